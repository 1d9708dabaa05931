/*
 * Robolectric tests of Calendar_Activity, whose 45-row list starts three days before today. They
 * check the weather and personal-alarm markers, and that collection icons come from the old or new
 * area data around the switching day. They also check the dialogs that open SeparateWebview and
 * getHoliDay against a fixed holiday set. Finally, they check the Japanese or English style, taken
 * from the stored choice or else the locale. setUpTown stores 宮本町 and a switching day ten days
 * ahead; openFromTop replaces Top_Activity's weather file with the test's own list. Several tests
 * change the default locale, and restore puts it back.
 */
package jp.co.selratia.kawasakigarbageapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import jp.co.selratia.alarm.AlarmExtraData;
import jp.co.selratia.calendar.CalendarExtraData.CalData;
import jp.co.selratia.weather.WeatherExtra;

@RunWith(RobolectricTestRunner.class)
public class CalendarJobTest {

    /**
     * JUnit creates a new instance for each test, so this captures the locale as it was before
     * each one.
     */
    private final Locale savedLocale = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(savedLocale);
        Loading.showend();
    }

    /** An offline start with 川崎区 宮本町 stored and the switching day moved to today + 10. */
    private static Calendar setUpTown() throws Exception {
        AppTestSupport.loadOffline();
        MyApplicationEvent app = AppTestSupport.app();
        Utility.areaTownSetPreferences(app, Utility.configuretionAreaTownValue(
                Utility.getMatchingCollectionSetting(app.getmAreaDataOld(), "川崎区", "宮本町")));
        Utility.selectPrefDefaultTown(app);
        // A switching day ten days ahead is row 13 of the list (rows 0 to 44 cover today − 3 to
        // today + 41), so both old and new data appear.
        return storeSwitchingDay(10);
    }

    /** Stores today + days as the switching day, in Splash_Activity's format. */
    private static Calendar storeSwitchingDay(int days) {
        Context app = AppTestSupport.app();
        Calendar switching = Calendar.getInstance();
        switching.add(Calendar.DATE, days);
        // Locale.US keeps the digits ASCII whatever default locale the test has set, which the
        // yyyy/MM/dd switching-day value needs.
        String day = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(switching.getTime());
        app.getSharedPreferences(app.getString(R.string.app_setting_prefname), Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.SwitchingDateKey),
                        new JSONArray(Arrays.asList("AreaData_old.csv", "AreaData_new.csv", day)).toString()).apply();
        return switching;
    }

    /** Top_Activity, once its (offline) weather load has written Weatherdata.dat; then its calendar button. */
    private static Activity openFromTop(ArrayList<WeatherExtra> weather) throws Exception {
        Context app = AppTestSupport.app();
        Activity top = AppTestSupport.open(new Intent(app, Top_Activity.class));
        // The loop polls for up to 100 × 50 ms, that is 5 s, for Top_Activity's own write, so that
        // the test's file written next is not overwritten afterwards.
        for (int i = 0; i < 100 && !app.getFileStreamPath("Weatherdata.dat").exists(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // try-with-resources closes the stream, so the file is complete before the calendar reads
        // it.
        try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("Weatherdata.dat", Context.MODE_PRIVATE))) {
            out.writeObject(weather);
        }
        top.findViewById(R.id.top_calendar).performClick();
        // The calendar is opened from the intent that Top_Activity's button produced, exactly as a
        // user would reach it.
        Activity calendar = AppTestSupport.open(shadowOf(top).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        return calendar;
    }

    private static View row(Activity calendar, int position) {
        ListView list = calendar.findViewById(R.id.cal_listview);
        // A new row is built with a null convertView on each call, so its texts and visibilities
        // reflect only that position.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The helper clicks, confirms the latest dialog, idles the looper and returns the next started
     * activity, which is null if none was started.
     */
    private static Intent okOpens(View button, Activity calendar) {
        button.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(calendar).getNextStartedActivity();
    }

    @Test
    public void calendarShowsDaysIconsWeatherAndAlarmAndAnIconOpensItsPage() throws Exception {
        Locale.setDefault(Locale.JAPAN);
        setUpTown();
        Context app = AppTestSupport.app();
        // a my-alarm tomorrow
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        AlarmExtraData.MyAlarmsetListData alarm = new AlarmExtraData.MyAlarmsetListData();
        alarm.myAlarmTitle = "通院";
        alarm.myAlarmSetyear = String.valueOf(tomorrow.get(Calendar.YEAR));
        alarm.myAlarmSetmonth = String.valueOf(tomorrow.get(Calendar.MONTH) + 1);
        alarm.myAlarmSetday = String.valueOf(tomorrow.get(Calendar.DATE));
        alarm.myAlarmSethour = "9";
        alarm.myAlarmSetminute = "30";
        alarm.myAlarmSetONOFF = "ON";
        new AlarmExtraData(app).setMyAlarmWri(0, new ArrayList<>(Arrays.asList(alarm)), true);

        // weather as Top_Activity writes it: today and tomorrow, then an entry without a day
        ArrayList<WeatherExtra> weather = new ArrayList<>();
        // Each entry's high temperature carries its day number, so the text shown in a row tells
        // which entry landed there; the entry with day 0 must appear on no row.
        for (int day : new int[]{17, 18, 0}) {
            WeatherExtra w = new WeatherExtra();
            w.setDay(day);
            w.setWeather("weather_clear_day");
            w.setTemphi(day + "℃");
            w.setTemple("3℃");
            weather.add(w);
        }
        Activity calendar = openFromTop(weather);
        ListView list = calendar.findViewById(R.id.cal_listview);
        // 45 rows; because the list starts three days back, row 3 is today.
        assertEquals(45, list.getAdapter().getCount());
        Calendar today = Calendar.getInstance();
        View todayRow = row(calendar, 3);
        assertEquals(String.valueOf(today.get(Calendar.DATE)), text(todayRow, R.id.list_cal_week));
        assertEquals(app.getColor(R.color.cal_today), ((ColorDrawable) todayRow.getBackground()).getColor());
        View otherRow = row(calendar, 2);
        assertNull(otherRow.getBackground());
        int tall = ((TextView) todayRow.findViewById(R.id.list_cal_day)).getMinHeight();
        int normal = ((TextView) otherRow.findViewById(R.id.list_cal_day)).getMinHeight();
        // Today's day cell is about twice as tall as a normal one; a difference of 1 pixel is
        // allowed for rounding.
        assertTrue(normal > 0 && Math.abs(tall - 2 * normal) <= 1);

        // weather: rows 3 and 4, not the entry without a day, nothing before today
        assertEquals(View.VISIBLE, todayRow.findViewById(R.id.list_cal_weathertop).getVisibility());
        assertEquals("17℃", text(todayRow, R.id.list_cal_temphitxt));
        assertEquals("18℃", text(row(calendar, 4), R.id.list_cal_temphitxt));
        assertEquals(View.INVISIBLE, row(calendar, 5).findViewById(R.id.list_cal_weathertop).getVisibility());
        assertEquals(View.INVISIBLE, otherRow.findViewById(R.id.list_cal_weathertop).getVisibility());

        // my alarm on tomorrow's row only; its icon shows the label and time
        assertEquals(View.INVISIBLE, todayRow.findViewById(R.id.list_alarmbtn).getVisibility());
        View alarmRow = row(calendar, 4);
        assertEquals(View.VISIBLE, alarmRow.findViewById(R.id.list_alarmbtn).getVisibility());
        alarmRow.findViewById(R.id.list_alarmbtn).performClick();
        AlertDialog alarmDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(alarmDialog.isShowing());
        assertEquals("通院", ((TextView) alarmDialog.findViewById(R.id.item_caldialoglab)).getText().toString());
        assertEquals("9:30", ((TextView) alarmDialog.findViewById(R.id.item_caldialogtime)).getText().toString());

        // the next day with a collection: its icon's dialog, then OK opens the page
        int r = 3;
        // The scan starts at today's row and moves forward to the first day with a
        // normal-collection icon.
        while (((CalData) list.getAdapter().getItem(r)).getGomiId2() == 0) {
            r++;
        }
        Intent page = okOpens(row(calendar, r).findViewById(R.id.list_garbage2btn), calendar);
        assertEquals(SeparateWebview_Activity.class.getName(), page.getComponent().getClassName());
        Activity web = AppTestSupport.open(page);
        // The web view must have loaded exactly the URL passed in the intent's "url" extra.
        ShadowWebView webView = shadowOf((android.webkit.WebView) web.findViewById(R.id.separete_webView));
        assertEquals(page.getStringExtra("url"), webView.getLastLoadedUrl());
        assertTrue(page.getStringExtra("url").startsWith("http"));

        // the weather credit's button spans its words: a tap at their right end opens the provider's page
        ViewGroup credit = (ViewGroup) calendar.findViewById(R.id.cal_weatherbtn).getParent();
        // The credit's two children are equally wide, so a tap two pixels from the right edge
        // still falls on the button.
        assertEquals(credit.getChildAt(1).getWidth(), credit.getChildAt(0).getWidth());
        long t = SystemClock.uptimeMillis();
        float x = credit.getWidth() - 2, y = credit.getHeight() / 2f;
        credit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        credit.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The tap must start a view intent with the weather provider's page as its data.
        assertEquals("https://darksky.net/poweredby/", shadowOf(calendar).getNextStartedActivity().getDataString());
    }

    /** Japan's national holidays and substitute holidays of 2025 to 2027. */
    private static final Set<String> HOLIDAYS = new HashSet<>(Arrays.asList(
            "2025-01-01", "2025-01-13", "2025-02-11", "2025-02-23", "2025-02-24", "2025-03-20", "2025-04-29",
            "2025-05-03", "2025-05-04", "2025-05-05", "2025-05-06", "2025-07-21", "2025-08-11", "2025-09-15",
            "2025-09-23", "2025-10-13", "2025-11-03", "2025-11-23", "2025-11-24",
            "2026-01-01", "2026-01-12", "2026-02-11", "2026-02-23", "2026-03-20", "2026-04-29", "2026-05-03",
            "2026-05-04", "2026-05-05", "2026-05-06", "2026-07-20", "2026-08-11", "2026-09-21", "2026-09-22",
            "2026-09-23", "2026-10-12", "2026-11-03", "2026-11-23",
            "2027-01-01", "2027-01-11", "2027-02-11", "2027-02-23", "2027-03-21", "2027-03-22", "2027-04-29",
            "2027-05-03", "2027-05-04", "2027-05-05", "2027-07-19", "2027-08-11", "2027-09-20", "2027-09-23",
            "2027-10-11", "2027-11-03", "2027-11-23"));

    private static String key(Calendar c) {
        // The yyyy-MM-dd format in Locale.US produces keys in the same form as the HOLIDAYS
        // entries.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /** The holiday flag a row must carry: a holiday not on a Sunday (Sundays are red anyway). */
    private static boolean holidayFlag(Calendar c) {
        // A holiday that falls on a Sunday is expected to have no flag.
        return HOLIDAYS.contains(key(c)) && c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY;
    }

    @Test
    public void getHoliDayGivesEveryHolidayAndSubstituteDayOf2025To2027() {
        // The activity is built but not set up, because only getHoliDay is called on it.
        Calendar_Activity calendar = org.robolectric.Robolectric.buildActivity(Calendar_Activity.class).get();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2025, Calendar.JANUARY, 1);
        List<String> wrong = new ArrayList<>();
        // one call per day in date order, as setWeekList makes them
        while (c.get(Calendar.YEAR) < 2028) {
            // MONTH is passed zero-based as Calendar gives it, together with the weekday's
            // occurrence in the month and the weekday itself.
            boolean flag = calendar.getHoliDay(c.get(Calendar.DATE), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_WEEK_IN_MONTH), c.get(Calendar.DAY_OF_WEEK), c.get(Calendar.YEAR));
            if (flag != holidayFlag(c)) {
                wrong.add(key(c) + "=" + flag);
            }
            c.add(Calendar.DATE, 1);
        }
        // Comparing against an empty list makes a failure print every wrong date together with its
        // flag.
        assertEquals(new ArrayList<String>(), wrong);
    }

    /** 宮本町's days in AreaData_old.csv / AreaData_new.csv: the new data moves plastics from Tuesday to Saturday. */
    private static int normalIcon(boolean isNew, int dayOfWeek) {
        // 0 means no icon. The old and new data differ only on Tuesday and Saturday.
        switch (dayOfWeek) {
            case Calendar.MONDAY: case Calendar.THURSDAY: return R.drawable.moeru;
            case Calendar.WEDNESDAY: return R.drawable.colorkanbinden;
            case Calendar.FRIDAY: return R.drawable.mixpaper;
            case Calendar.TUESDAY: return isNew ? 0 : R.drawable.pla;
            case Calendar.SATURDAY: return isNew ? R.drawable.pla : 0;
            default: return 0;
        }
    }

    /** Big refuse on Fridays: the 1st and 3rd in the old data, the 2nd and 4th in the new. */
    private static int bigRefuseIcon(boolean isNew, Calendar c) {
        // For example, a Friday on the 8th has DAY_OF_WEEK_IN_MONTH 2, so it shows big refuse only
        // in the new data.
        int n = c.get(Calendar.DAY_OF_WEEK_IN_MONTH);
        boolean week = isNew ? (n == 2 || n == 4) : (n == 1 || n == 3);
        return c.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY && week ? R.drawable.kinsoda : 0;
    }

    @Test
    public void iconsComeFromTheOldDataBeforeTheSwitchingDayAndEachOpensItsTypesPage() throws Exception {
        Locale.setDefault(Locale.JAPAN);
        Calendar switching = setUpTown();
        Activity calendar = AppTestSupport.open(new Intent(AppTestSupport.app(), Calendar_Activity.class));
        ListView list = calendar.findViewById(R.id.cal_listview);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -3);
        java.util.Map<Integer, View> buttonOf = new java.util.HashMap<>();
        for (int i = 0; i < 45; i++, c.add(Calendar.DATE, 1)) {
            CalData day = (CalData) list.getAdapter().getItem(i);
            assertEquals(key(c), c.get(Calendar.DATE), day.getDay());
            // Fixed-width yyyy-MM-dd keys compare as strings in date order, so a key at or after
            // the switching day's key means the new data is in force.
            boolean isNew = key(c).compareTo(key(switching)) >= 0;
            // The first three days of January are expected to have no icons at all.
            boolean newYear = c.get(Calendar.MONTH) == Calendar.JANUARY && c.get(Calendar.DATE) <= 3;
            assertEquals(key(c), newYear ? 0 : normalIcon(isNew, c.get(Calendar.DAY_OF_WEEK)), day.getGomiId2());
            assertEquals(key(c), newYear ? 0 : bigRefuseIcon(isNew, c), day.getGomiId1());
            View row = row(calendar, i);
            if (day.getGomiId2() != 0) {
                // When a day has both icons, big refuse sits in garbage1btn and the normal
                // collection in garbage2btn; when only big refuse is present, it takes
                // garbage2btn. The map keeps the last button seen for each icon.
                buttonOf.put(day.getGomiId2(), row.findViewById(R.id.list_garbage2btn));
            }
            if (day.getGomiId1() != 0) {
                buttonOf.put(day.getGomiId1(), row.findViewById(day.getGomiId2() != 0 ? R.id.list_garbage1btn : R.id.list_garbage2btn));
            }
        }
        // each kind: its dialog's title, and OK opens SeparateWebview with its page
        int[][] kinds = {
                {R.drawable.moeru, R.string.gabagelab_nomal, R.string.sepurl_nomal},
                {R.drawable.colorkanbinden, R.string.gabagelab_bottle, R.string.cal_canbinpetden},
                {R.drawable.pla, R.string.gabagelab_pla, R.string.sepurl_pla},
                {R.drawable.mixpaper, R.string.gabagelab_mixpaper, R.string.sepurl_mixpaper},
                {R.drawable.kinsoda, R.string.gabagelab_sodai, R.string.cal_kinsodai}};
        // Each of the five kinds must appear within the 45 days, or buttonOf returns null for it.
        for (int[] kind : kinds) {
            View button = buttonOf.get(kind[0]);
            assertEquals(View.VISIBLE, button.getVisibility());
            Intent page = okOpens(button, calendar);
            // The title of the dialog that okOpens confirmed, read after it has opened the page.
            assertEquals(calendar.getString(kind[1]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            assertEquals(calendar.getString(kind[2]), page.getStringExtra("url"));
        }
    }

    private static Activity openWithStyle(Locale locale, Boolean storedEnglish) throws Exception {
        Locale.setDefault(locale);
        // A null value leaves the preference unset, so the locale decides the style; commit writes
        // it synchronously before the screen opens.
        if (storedEnglish != null) {
            PreferenceManager.getDefaultSharedPreferences(AppTestSupport.app()).edit()
                    .putBoolean(AppTestSupport.app().getString(R.string.cal_style), storedEnglish).commit();
        }
        Activity calendar = AppTestSupport.open(new Intent(AppTestSupport.app(), Calendar_Activity.class));
        shadowOf(Looper.getMainLooper()).idle();
        return calendar;
    }

    /** "12月" in full-width digits, or "December". */
    private static String monthName(Calendar c, boolean english) {
        if (english) {
            return new java.text.DateFormatSymbols(Locale.US).getMonths()[c.get(Calendar.MONTH)];
        }
        StringBuilder name = new StringBuilder();
        for (char ch : String.valueOf(c.get(Calendar.MONTH) + 1).toCharArray()) {
            // Adding 0xFEE0 shifts an ASCII digit to its full-width form, for example '1' (0x31)
            // to '１' (0xFF11); month 12 becomes "１２月".
            name.append((char) (ch + 0xFEE0));
        }
        return name.append("月").toString();
    }

    private static void assertStyle(Activity calendar, boolean english) {
        Calendar first = Calendar.getInstance();
        // The month heading follows the first row, which is today − 3.
        first.add(Calendar.DATE, -3);
        assertEquals(monthName(first, english), ((TextView) calendar.findViewById(R.id.cal_monthindex)).getText().toString());
        Calendar today = Calendar.getInstance();
        String date = String.valueOf(today.get(Calendar.DATE));
        int dow = today.get(Calendar.DAY_OF_WEEK);
        // getShortWeekdays is indexed by DAY_OF_WEEK from 1 to 7, while the kana string is indexed
        // from 0; for example, Wednesday 4 gives '水'.
        String weekday = english ? new java.text.DateFormatSymbols(Locale.US).getShortWeekdays()[dow]
                : "(" + "日月火水木金土".charAt(dow - 1) + ")";
        View row = row(calendar, 3);
        // the first column is the date in the Japanese style, the weekday in the English one
        assertEquals(english ? weekday : date, text(row, R.id.list_cal_week));
        assertEquals(english ? date : weekday, text(row, R.id.list_cal_day));
    }

    @Test
    public void styleFollowsTheStoredChoiceElseTheLocaleAndSundaysHolidaysAndSaturdaysAreColoured() throws Exception {
        // No town is stored here, so only dates, the holiday flag and colours are checked.
        storeSwitchingDay(10);
        Activity calendar = openWithStyle(Locale.US, null);
        assertStyle(calendar, true);
        ListView list = calendar.findViewById(R.id.cal_listview);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -3);
        for (int i = 0; i < 45; i++, c.add(Calendar.DATE, 1)) {
            CalData day = (CalData) list.getAdapter().getItem(i);
            int year = c.get(Calendar.YEAR);
            // Inside the years of the set, the expected flag comes from HOLIDAYS; outside them,
            // the row's own flag is accepted and only the colours are checked.
            boolean holiday = year >= 2025 && year <= 2027 ? holidayFlag(c) : day.ismHoldayFlg();
            assertEquals(key(c), holiday, day.ismHoldayFlg());
            int dow = c.get(Calendar.DAY_OF_WEEK);
            // Sundays and holidays get the Sunday colour, Saturdays the Saturday colour, and every
            // other day is white, in both columns.
            int colour = dow == Calendar.SUNDAY || holiday ? calendar.getColor(R.color.cal_sun_color)
                    : dow == Calendar.SATURDAY ? calendar.getColor(R.color.cal_sat_color) : android.graphics.Color.WHITE;
            View row = row(calendar, i);
            assertEquals(key(c), colour, ((TextView) row.findViewById(R.id.list_cal_week)).getCurrentTextColor());
            assertEquals(key(c), colour, ((TextView) row.findViewById(R.id.list_cal_day)).getCurrentTextColor());
        }
        // A stored choice overrides the locale: false gives the Japanese style under Locale.US,
        // and true gives English under Locale.JAPAN.
        assertStyle(openWithStyle(Locale.US, false), false);
        assertStyle(openWithStyle(Locale.JAPAN, true), true);
    }
}
