/*
 * Checks the reminder path under Robolectric: per-type ON/OFF flags and times written through
 * AlarmExtraData become AlarmManager alarms via Utility.garbageCollectionAlarmSetting, and each
 * alarm's broadcast becomes a notification. scheduled() keys the shadow alarms by the MIME type of
 * their saved intents, and their trigger minutes are compared with next(), an independent
 * computation of the next notice. storeSwitchingDay puts a date in the app settings, so the old or
 * new area data must be chosen around that date. deliverAtItsMinute writes the current minute into
 * the "set" preference first, because delivery at any other minute is expected to post nothing.
 */
package jp.co.selratia.kawasakigarbageapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import jp.co.selratia.alarm.AlarmExtraData;
import jp.co.selratia.setaddress.SetAddressExtraData.AddressData;
import jp.co.selratia.setaddress.SwitchingExtraData.SwitchingDate;

/** Job 12: collection reminders, from the stored ON/OFF and times to the notification. */
@RunWith(RobolectricTestRunner.class)
public class CollectionReminderTest {

    /**
     * One character per weekday, Sunday first, so DAY_OF_WEEK - 1 indexes it; collection days are
     * written as strings of these characters, such as "月木".
     */
    private static final String WEEK = "日月火水木金土";

    @Test
    public void onTypesAreScheduledAtTheirNextCollectionAndPostTheirTitleAtTheStoredMinute() throws Exception {
        AppTestSupport.loadOffline();
        MyApplicationEvent app = AppTestSupport.app();
        storeSwitchingDay(app, "2099/01/01"); // the old area (宮本町: 月木, びん 水, 粗大 第1・3金) stays in force
        Utility.selectPrefDefaultTown(app);
        AlarmExtraData alarms = new AlarmExtraData(app);
        // The first argument selects a notice on the collection day (true, key suffix To) or the
        // evening before (false, suffix Yes), and the last one is ON/OFF; with ミックスペーパー OFF,
        // exactly three alarms are expected.
        alarms.setNomalgarbageWri(true, "普通ごみ", "7:30", true);
        alarms.setNomalgarbageWri(false, "空き缶・びん・ペットボトル", "20:05", true);
        alarms.setNomalgarbageWri(true, "小物金属・粗大ごみ", "6:00", true);
        alarms.setNomalgarbageWri(true, "ミックスペーパー", "9:00", false);

        Calendar now = Calendar.getInstance();
        Utility.garbageCollectionAlarmSetting(app);

        Map<String, ScheduledAlarm> scheduled = scheduled(app);
        assertEquals(scheduled.keySet().toString(), 3, scheduled.size());
        assertMinute(next(now, "月木", null, false, 7, 30), scheduled.get("alarmKey_nomalTo_ONOFF"));
        // Bottles are collected on 水, but this is a day-before kind, so the expected 20:05 notice
        // falls on the preceding 火.
        assertMinute(next(now, "水", null, true, 20, 5), scheduled.get("alarmKey_bincanYes_ONOFF"));
        assertMinute(next(now, "金", new int[]{1, 3}, false, 6, 0), scheduled.get("alarmKey_sodaiTo_ONOFF"));

        // the alarm's broadcast at another minute posts nothing
        Intent nomal = shadowOf(scheduled.get("alarmKey_nomalTo_ONOFF").operation).getSavedIntent();
        deliver(app, nomal);
        assertEquals(0, notifications(app).length);

        // at the stored minute it posts the type's title and schedules the next collection again
        String next = prefs(app).getString("setalarmKey_nomalTo_ONOFF", "");
        deliverAtItsMinute(app, nomal);
        Notification[] posted = notifications(app);
        assertEquals(1, posted.length);
        assertEquals("今日は普通ごみの収集日です", shadowOf(posted[0]).getContentTitle());
        assertEquals(next, prefs(app).getString("setalarmKey_nomalTo_ONOFF", ""));
        assertMinute(next(Calendar.getInstance(), "月木", null, false, 7, 30), scheduled(app).get("alarmKey_nomalTo_ONOFF"));
    }

    @Test
    public void theNewAreaTakesOverOnTheSwitchingDayAndOffTypesAreCancelled() throws Exception {
        MyApplicationEvent app = AppTestSupport.app();
        Calendar now = Calendar.getInstance();
        // Midnight three days ahead; with the area days below, the old bottle day (tomorrow) falls
        // before it and the old mixed-paper day (in five days) falls after it.
        Calendar switching = day(now, 3);
        storeSwitchingDay(app, switching.get(Calendar.YEAR) + "/" + (switching.get(Calendar.MONTH) + 1) + "/" + switching.get(Calendar.DATE));
        // びん: old area collects tomorrow (before the switch); ミックスペーパー: old area only after the switch, new area the day after it
        Utility.areaDataSetPreferences(app, app.getString(R.string.AreaDataOld), area(weekday(now, 1), weekday(now, 5)));
        Utility.areaDataSetPreferences(app, app.getString(R.string.AreaDataNew), area(weekday(now, 2), weekday(now, 4)));
        AlarmExtraData alarms = new AlarmExtraData(app);
        alarms.setNomalgarbageWri(true, "空き缶・びん・ペットボトル", "10:00", true);
        alarms.setNomalgarbageWri(true, "ミックスペーパー", "11:00", true);

        Utility.garbageCollectionAlarmSetting(app);

        Map<String, ScheduledAlarm> scheduled = scheduled(app);
        // Tomorrow's weekday in the old data, so next() normally gives tomorrow at 10:00, before
        // the switch; if tomorrow is January 1-3, next() jumps a week past the switch, and the new
        // area's day counted from the switching day is expected instead.
        long bincanOld = next(now, weekday(now, 1), null, false, 10, 0);
        assertMinute(bincanOld < switching.getTimeInMillis() ? bincanOld
                : next(switching, weekday(now, 2), null, false, 10, 0), scheduled.get("alarmKey_bincanTo_ONOFF"));
        // The old mixed-paper day (day 5) would fall after the switch, so the new area's day 4
        // applies: four days from now at 11:00, counted from the switching midnight.
        assertMinute(next(switching, weekday(now, 4), null, false, 11, 0), scheduled.get("alarmKey_mixTo_ONOFF"));

        // switched OFF: the alarm is cancelled and its stored minute dropped
        alarms.setNomalgarbageWri(true, "空き缶・びん・ペットボトル", "10:00", false);
        Utility.garbageCollectionAlarmSetting(app);
        assertFalse(scheduled(app).containsKey("alarmKey_bincanTo_ONOFF"));
        assertFalse(prefs(app).contains("setalarmKey_bincanTo_ONOFF"));
        assertTrue(scheduled(app).containsKey("alarmKey_mixTo_ONOFF"));

        // switched OFF after scheduling: the due notice is still posted, then the alarm stops
        Intent mix = shadowOf(scheduled(app).get("alarmKey_mixTo_ONOFF").operation).getSavedIntent();
        // Turned OFF after the intent was captured, so the broadcast delivered below is one that
        // was scheduled while the type was ON.
        alarms.setNomalgarbageWri(true, "ミックスペーパー", "11:00", false);
        deliverAtItsMinute(app, mix);
        assertEquals("今日はミックスペーパーの収集日です", shadowOf(notifications(app)[0]).getContentTitle());
        assertTrue(scheduled(app).isEmpty());
        assertFalse(prefs(app).contains("setalarmKey_mixTo_ONOFF"));
    }

    @Test
    public void theLastOldCollectionOnTheDayBeforeTheSwitchingDayGetsItsReminder() throws Exception {
        AppTestSupport.loadOffline();
        MyApplicationEvent app = AppTestSupport.app();
        // 百合丘: plastics on 月 in the old data, 金 in the new; the switch comes the day after the next 月
        long lastOld = next(Calendar.getInstance(), "月", null, false, 8, 20);
        Calendar monday = Calendar.getInstance();
        monday.setTimeInMillis(lastOld);
        Calendar switching = day(monday, 1);
        storeSwitchingDay(app, switching.get(Calendar.YEAR) + "/" + (switching.get(Calendar.MONTH) + 1) + "/" + switching.get(Calendar.DATE));
        new AlarmExtraData(app).setNomalgarbageWri(true, "プラスチック製容器包装", "8:20", true);

        // Picks the town through the settings screen as a user would: find 百合丘 in 麻生区's list by
        // townName, click it, and confirm the dialog.
        Activity sub = AppTestSupport.open(new Intent(app, Settingsub_Activity.class).putExtra("areaName", "麻生区"));
        ListView towns = sub.findViewById(R.id.settingsub_listview);
        int position = 0;
        while (!"百合丘".equals(((AddressData) towns.getItemAtPosition(position)).townName)) {
            position++;
        }
        towns.performItemClick(null, position, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Expected on the last Monday of the old period, even though the new data's 金 takes over
        // from the next day.
        assertMinute(lastOld, scheduled(app).get("alarmKey_plaTo_ONOFF"));
    }

    @Test
    public void theDayBeforeTheSwitchingDayIsStillTheOldPeriodAndItsMidnightIsTheNew() {
        Calendar tomorrow = day(Calendar.getInstance(), 1);
        SwitchingDate stored = new SwitchingDate();
        stored.setSwitchingDay(tomorrow.get(Calendar.YEAR) + "/" + (tomorrow.get(Calendar.MONTH) + 1) + "/" + tomorrow.get(Calendar.DATE));
        // the switching day as Utility reads it (tomorrow at this time of day), and "now" read a millisecond after it
        Calendar switching = Utility.switchingDateToCalender(stored);
        Calendar now = (Calendar) switching.clone();
        now.add(Calendar.DATE, -1);
        now.add(Calendar.MILLISECOND, 1);
        // Today is expected to count as the old period even a millisecond past the time of day
        // that Utility gives the switching day.
        assertFalse(Utility.dateDiff(now, switching));
        // Tomorrow's midnight is earlier than switching as an instant, yet it is expected to count
        // as the new period, so the comparison goes by calendar day.
        assertTrue(Utility.dateDiff(tomorrow, switching));
    }

    // ---- helpers

    /**
     * The first notice after from: a collection day on one of the weekdays (for big refuse also
     * the n-th such weekday of its month), never January 1-3, at h:m, a day early for the
     * day-before kinds.
     */
    static long next(Calendar from, String weekdays, int[] nth, boolean dayBefore, int h, int m) {
        // Walks day by day from the day of from with no upper bound, ending only when a matching
        // notice after from is found.
        for (int i = 0; ; i++) {
            Calendar c = day(from, i);
            c.set(Calendar.HOUR_OF_DAY, h);
            c.set(Calendar.MINUTE, m);
            // When nth is given it needs at least two entries; either one may match the weekday's
            // occurrence in the month.
            boolean nthOk = nth == null || nth[0] == c.get(Calendar.DAY_OF_WEEK_IN_MONTH) || nth[1] == c.get(Calendar.DAY_OF_WEEK_IN_MONTH);
            boolean newYear = c.get(Calendar.MONTH) == Calendar.JANUARY && c.get(Calendar.DATE) <= 3;
            boolean collects = weekdays.indexOf(WEEK.charAt(c.get(Calendar.DAY_OF_WEEK) - 1)) >= 0 && nthOk && !newYear;
            // The collection check runs on the collection day itself, and only then is the notice
            // moved to the evening before.
            if (dayBefore) {
                c.add(Calendar.DATE, -1);
            }
            // The notice must be strictly after from. Example: from a 水 at 21:00 with "水",
            // dayBefore and 20:05, day 0 gives 火 20:05, which has passed, so the result is the 火
            // six days later at 20:05.
            if (collects && c.after(from)) {
                return c.getTimeInMillis();
            }
        }
    }

    /** Midnight, days after the day of from. */
    static Calendar day(Calendar from, int days) {
        Calendar c = (Calendar) from.clone();
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    static String weekday(Calendar from, int days) {
        return String.valueOf(WEEK.charAt(day(from, days).get(Calendar.DAY_OF_WEEK) - 1));
    }

    static AddressData area(String bottle, String mixedPaper) throws IllegalAccessException {
        AddressData a = new AddressData();
        // Sets every public field of AddressData to "1" first, then overrides the area name and
        // the two types under test.
        for (Field f : AddressData.class.getFields()) {
            f.set(a, "1");
        }
        a.areaName = "川崎区";
        a.garbageBottle = bottle;
        a.garbageMixedPaper = mixedPaper;
        return a;
    }

    static void storeSwitchingDay(Context app, String day) {
        // Stored as a JSON array of two area data file names followed by the day in y/M/d form.
        app.getSharedPreferences(app.getString(R.string.app_setting_prefname), Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.SwitchingDateKey),
                        new JSONArray().put("AreaData_old.csv").put("AreaData_new.csv").put(day).toString())
                .apply();
    }

    static void assertMinute(long expected, ScheduledAlarm alarm) {
        // Compared in whole minutes (millisecond values divided by 60000), so seconds do not
        // matter; the message shows both values as dates.
        assertEquals(new java.util.Date(expected) + " vs " + new java.util.Date(alarm.triggerAtTime),
                expected / 60000, alarm.triggerAtTime / 60000);
    }

    static Map<String, ScheduledAlarm> scheduled(Context app) {
        Map<String, ScheduledAlarm> byType = new HashMap<>();
        for (ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Keyed by the saved intent's MIME type, which holds the type's ON/OFF key; two alarms
            // of the same type keep only the last one listed.
            byType.put(shadowOf(a.operation).getSavedIntent().getType(), a);
        }
        return byType;
    }

    static Notification[] notifications(Context app) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().toArray(new Notification[0]);
    }

    private static SharedPreferences prefs(Context app) {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Sends an alarm's broadcast as the system does when it goes off. */
    static void deliver(Context app, Intent alarm) {
        app.sendBroadcast(alarm);
        // Idling the main looper runs the receiver and any work it queued, so its effects are
        // visible right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Delivers the alarm as if now were its stored minute (once more if the minute turned meanwhile). */
    private static void deliverAtItsMinute(Context app, Intent alarm) {
        // Makes at most two attempts: if the minute turns between writing and delivering, for
        // example writing "8:59" at 8:59:59.9 and delivering at 9:00, the second attempt uses the
        // new minute.
        for (int attempt = 0; attempt < 2; attempt++) {
            String minute = nowText();
            prefs(app).edit().putString("set" + alarm.getType(), minute).apply();
            deliver(app, alarm);
            if (minute.equals(nowText())) {
                return;
            }
        }
    }

    /** The current minute in the form the app stores ("y/M/d H:m", no padding). */
    static String nowText() {
        Calendar c = Calendar.getInstance();
        // Calendar months are 0-based, hence the + 1; nothing is padded, so 8:05 becomes "8:5".
        return c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DATE) + " "
                + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
    }
}
