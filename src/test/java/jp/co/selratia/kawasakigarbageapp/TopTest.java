/*
 * Checks the top screen against files served over HTTP by a local ReplacementServer: the area
 * stored when none exists, today's collection icons, the office notice, the forecast saved to
 * Weatherdata.dat and the screen each menu entry starts. The second test serves a copy of the
 * forecast whose first icon is changed to "hail", and checks that today's calendar row then has no
 * image while tomorrow's still does. Each test starts the server itself, and stopServer stops it
 * and clears replacement.dir afterwards. storedWeather reads the saved forecast back, and
 * shownResource reduces an ImageView to the resource id of its drawable, or 0.
 */
package jp.co.selratia.kawasakigarbageapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.selratia.weather.WeatherExtra;

import replacementserver.ReplacementServer;

/** The top screen: address, today's collection, office notices, the forecast for the calendar, the menu. */
@RunWith(RobolectricTestRunner.class)
public class TopTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ReplacementServer server;

    @After
    public void stopServer() {
        // start() returns any server already running in this JVM, so stopping it here lets the
        // next test get a fresh one that reads the current replacement.dir.
        server.stop();
        System.clearProperty("replacement.dir");
    }

    @Test
    public void topShowsTheDefaultTownTodayNoticesAndForecastAndOpensEveryScreen() throws Exception {
        server = ReplacementServer.start();
        AppTestSupport.loadOffline();
        MyApplicationEvent app = AppTestSupport.app();
        // The switching entry's date lies far ahead, so today falls before the switch, and the
        // icons expected below are those the test comment calls the old period.
        app.getSharedPreferences(app.getString(R.string.app_setting_prefname), 0).edit()
                .putString(app.getString(R.string.SwitchingDateKey), "[\"AreaData_old.csv\",\"AreaData_new.csv\",\"2099/01/01\"]").apply();
        Activity top = AppTestSupport.open(new Intent(app, Top_Activity.class));

        // no area stored: 川崎区 宮本町 is stored and a dialog says so
        assertEquals(app.getString(R.string.topdialog_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("宮本町", Utility.selectPrefAreaDataNew(app).townName);
        assertEquals("川崎区 宮本町", ((TextView) top.findViewById(R.id.top_address)).getText().toString());

        // 宮本町 (old period): 月木 normal, 火 plastics, 水 bottles, 金 paper; small metal 金 of weeks 1 and 3
        Calendar now = Calendar.getInstance();
        // The array is indexed by DAY_OF_WEEK - 1, with Sunday as 1. A Wednesday (4) reads index
        // 3, the bottles icon. Sunday and Saturday read 0, meaning no drawable is shown.
        int[] normal = {0, R.drawable.moeru, R.drawable.pla, R.drawable.colorkanbinden, R.drawable.moeru, R.drawable.mixpaper, 0};
        assertEquals(normal[now.get(Calendar.DAY_OF_WEEK) - 1], shownResource(top.getWindow().getDecorView(), R.id.top_collect_normal));
        // DAY_OF_WEEK_IN_MONTH counts the same weekday in the month. A Friday on the 15th is week
        // 3 and expects the metal icon; a Friday on the 8th is week 2 and expects 0.
        int week = now.get(Calendar.DAY_OF_WEEK_IN_MONTH);
        boolean metal = now.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY && (week == 1 || week == 3);
        assertEquals(metal ? R.drawable.kinsoda : 0, shownResource(top.getWindow().getDecorView(), R.id.top_collect_bigrefuse));

        TextView info = top.findViewById(R.id.top_info);
        // The notice and the forecast load in the background. The loop idles the main looper every
        // 50 ms for up to 10 s, until the notice text is filled and Weatherdata.dat exists.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && (info.length() == 0 || !top.getFileStreamPath("Weatherdata.dat").exists()); Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(info.getText().toString().startsWith("川崎生活環境事業所からのお知らせです。\n集積所のネット"));

        // the replacement forecast is dated from today on, so the stored days follow the date
        ArrayList<WeatherExtra> stored = storedWeather(top);
        // The server rewrites each "time" to midnight of today + i, so the stored days must run on
        // from today's date with no gap.
        assertEquals(8, stored.size());
        Calendar day = Calendar.getInstance();
        for (WeatherExtra w : stored) {
            assertEquals(day.get(Calendar.DATE), w.getDay());
            day.add(Calendar.DATE, 1);
        }

        // entries and screens are paired by index: index 0 is the calendar, checked for the
        // forecast, and index 5 is contact, checked for its office extra.
        int[] entries = {R.id.top_calendar, R.id.top_search, R.id.top_tips, R.id.top_game, R.id.top_slideshow,
                R.id.top_contact, R.id.top_infomation, R.id.top_disasterwaste, R.id.top_temporary};
        Class<?>[] screens = {Calendar_Activity.class, Search_Activity.class, Tips_Activity.class, Game_Activity.class,
                SlideShowController_Activity.class, Contact_Activity.class, Infomation_Activity.class,
                Disasterwaste_Activity.class, TemporaryLargeAmonutGarbage_Activity.class};
        for (int i = 0; i < entries.length; i++) {
            top.findViewById(entries[i]).performClick();
            Intent next = shadowOf(top).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (i == 0) {
                // the forecast (first day partly-cloudy-day, 2.4 / 10.7) shows in today's calendar row
                ListView rows = AppTestSupport.open(next).findViewById(R.id.cal_listview);
                // Row 3 is taken as today's row. The temperatures 10.7 and 2.4 appear as "10" and
                // "2", so the fraction is cut off rather than rounded.
                View today = rows.getAdapter().getView(3, null, rows);
                assertEquals("10", ((TextView) today.findViewById(R.id.list_cal_temphitxt)).getText().toString());
                assertEquals("2", ((TextView) today.findViewById(R.id.list_cal_templetxt)).getText().toString());
                assertEquals(R.drawable.weather_partly_cloudy_day, shownResource(today, R.id.list_cal_weatherimg));
            }
            if (i == 5) {
                // The office extra is 川崎, matching the ward of the stored default area 川崎区.
                assertEquals("川崎", next.getStringExtra("office"));
            }
        }
    }

    @Test
    public void anIconTheWeatherListLacksLeavesThatCalendarRowWithoutAnImage() throws Exception {
        Path dir = tmp.newFolder().toPath();
        // replaceFirst changes only the first "partly-cloudy-day", so only today's icon becomes
        // one the weather list lacks.
        String forecast = new String(Files.readAllBytes(Paths.get("stubs/www/forecast.json")), StandardCharsets.UTF_8);
        Files.write(dir.resolve("forecast.json"), forecast.replaceFirst("partly-cloudy-day", "hail").getBytes(StandardCharsets.UTF_8));
        // The property must be set before start(), since the server fixes its folder when it is
        // created.
        System.setProperty("replacement.dir", dir.toString());
        server = ReplacementServer.start();
        AppTestSupport.loadOffline();
        Activity top = AppTestSupport.open(new Intent(AppTestSupport.app(), Top_Activity.class));
        // The loop waits up to 200 × 50 ms = 10 s for the forecast file, idling the main looper on
        // each pass.
        for (int i = 0; i < 200 && !top.getFileStreamPath("Weatherdata.dat").exists(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        top.findViewById(R.id.top_calendar).performClick();
        ListView rows = AppTestSupport.open(shadowOf(top).getNextStartedActivity()).findViewById(R.id.cal_listview);
        View today = rows.getAdapter().getView(3, null, rows);
        assertEquals("10", ((TextView) today.findViewById(R.id.list_cal_temphitxt)).getText().toString());
        // 0 means the row's ImageView has no drawable, although the temperature in the same row is
        // still shown.
        assertEquals(0, shownResource(today, R.id.list_cal_weatherimg));
        // Row 4, tomorrow, keeps the icon unchanged from the file, so only the unknown icon is
        // left out.
        assertEquals(R.drawable.weather_clear_day, shownResource(rows.getAdapter().getView(4, null, rows), R.id.list_cal_weatherimg));
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<WeatherExtra> storedWeather(Activity top) throws Exception {
        // The app's file holds a serialized ArrayList of WeatherExtra. The cast is unchecked, so a
        // list of another type would fail only when its elements are read.
        try (ObjectInputStream in = new ObjectInputStream(top.openFileInput("Weatherdata.dat"))) {
            return (ArrayList<WeatherExtra>) in.readObject();
        }
    }

    private static int shownResource(View view, int id) {
        ImageView image = view.findViewById(id);
        // Robolectric records the resource a drawable was created from. A missing drawable maps to
        // 0, the value the tests use for no image.
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }
}
