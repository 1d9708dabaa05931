/*
 * Covers the user's own alarms from storage to notification, using AlarmExtraData for the stored
 * list and its parallel ON/OFF list, MyAlarmSetting for scheduling, and the scheduled, deliver,
 * notifications and day helpers shared with CollectionReminderTest. The first test writes three
 * alarms, opens Calendar_Activity and follows the one switched on through the schedule, the
 * calendar row, its dialog and its broadcast. The second fills the list past ten, edits and
 * removes entries, then drops past ones, checking after each step that titles and the ON/OFF list
 * stay aligned. The third stops the alarm before each system broadcast and expects that broadcast
 * alone to schedule it again.
 */
package jp.co.selratia.kawasakigarbageapp;

import static jp.co.selratia.kawasakigarbageapp.CollectionReminderTest.day;
import static jp.co.selratia.kawasakigarbageapp.CollectionReminderTest.deliver;
import static jp.co.selratia.kawasakigarbageapp.CollectionReminderTest.notifications;
import static jp.co.selratia.kawasakigarbageapp.CollectionReminderTest.scheduled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import jp.co.selratia.alarm.AlarmExtraData;
import jp.co.selratia.alarm.AlarmExtraData.MyAlarmsetListData;
import jp.co.selratia.alarm.MyAlarmSetting;

/** Job 13: the user's own alarms, stored, scheduled, posted and shown in the calendar. */
@RunWith(RobolectricTestRunner.class)
public class MyAlarmTest {

    @Test
    public void anOnAlarmIsScheduledShownOnItsDayAndPostsItsLabelAtItsMinute() throws Exception {
        AppTestSupport.loadOffline();
        MyApplicationEvent app = AppTestSupport.app();
        // day(..., 1) gives the day after now; all three alarms share it and differ only in hour.
        Calendar tomorrow = day(Calendar.getInstance(), 1);
        ArrayList<MyAlarmsetListData> list = new ArrayList<>(Arrays.asList(alarm("病院", tomorrow, 12, 0, "ON"),
                alarm("買い物", tomorrow, 13, 0, "OFF"), alarm("薬", tomorrow, 14, 0, "")));
        AlarmExtraData data = new AlarmExtraData(app);
        // The boolean is stored in the separate ON/OFF list; only index 0 is true here.
        data.setMyAlarmWri(0, list, true);
        data.setMyAlarmWri(1, list, false);
        data.setMyAlarmWri(2, list, false); // its ON/OFF field left empty: read back as off

        // opening the calendar writes Myalarm.dat and schedules the ON alarm
        Calendar_Activity calendar = Robolectric.buildActivity(Calendar_Activity.class).setup().get();
        // Of the three, only the alarm written with true ends up in the schedule.
        assertEquals(Arrays.asList("alarmKey_MyAlarm00"), new ArrayList<>(scheduled(app).keySet()));
        tomorrow.set(Calendar.HOUR_OF_DAY, 12);
        // assertMinute compares the trigger time with the next day at hour 12, to the minute.
        CollectionReminderTest.assertMinute(tomorrow.getTimeInMillis(), scheduled(app).get("alarmKey_MyAlarm00"));

        // the calendar shows it on its day (today is row 3), its icon opens label and time
        ListView days = calendar.findViewById(R.id.cal_listview);
        assertEquals(View.INVISIBLE, days.getAdapter().getView(3, null, days).findViewById(R.id.list_alarmbtn).getVisibility());
        // Row 4 is the next day, which holds the alarm, so its icon is visible there.
        View row = days.getAdapter().getView(4, null, days);
        assertEquals(View.VISIBLE, row.findViewById(R.id.list_alarmbtn).getVisibility());
        row.findViewById(R.id.list_alarmbtn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("病院", ((TextView) dialog.findViewById(R.id.item_caldialoglab)).getText().toString());
        assertEquals("12:00", ((TextView) dialog.findViewById(R.id.item_caldialogtime)).getText().toString());

        // its broadcast at another minute posts nothing
        deliver(app, shadowOf(scheduled(app).get("alarmKey_MyAlarm00").operation).getSavedIntent());
        assertEquals(0, notifications(app).length);

        // moved to the current minute, its broadcast posts the label
        for (int attempt = 0; attempt < 2 && notifications(app).length == 0; attempt++) {
            Calendar now = Calendar.getInstance();
            list.set(0, alarm("病院", now, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), "ON"));
            // The stored entry is replaced first; setAlarmData then reads it back and alarmSet
            // schedules it, so the order matters.
            data.renewMyAlarmWri(0, list, true);
            MyAlarmSetting setting = new MyAlarmSetting(app);
            setting.setAlarmData();
            setting.alarmSet();
            deliver(app, shadowOf(scheduled(app).get("alarmKey_MyAlarm00").operation).getSavedIntent());
        }
        assertEquals("病院", shadowOf(notifications(app)[0]).getContentTitle());
    }

    @Test
    public void theListKeepsTenAlignedWithItsOnOffListAndDropsExpiredOnes() {
        MyApplicationEvent app = AppTestSupport.app();
        Calendar now = Calendar.getInstance();
        AlarmExtraData data = new AlarmExtraData(app);
        ArrayList<MyAlarmsetListData> list = new ArrayList<>();
        // Eleven writes, i = 0..10, each ON when i % 3 == 0; the list keeps only ten, so a0 is
        // dropped.
        for (int i = 0; i <= 10; i++) { // odd ones yesterday (expired), even ones tomorrow
            list.add(alarm("a" + i, day(now, i % 2 == 1 ? -1 : 1), 9, 0, "ON"));
            data.setMyAlarmWri(i, list, i % 3 == 0);
        }
        assertEquals("a1 a2 a3 a4 a5 a6 a7 a8 a9 a10", titles(data));
        // For a1..a10 the true entries are i = 3, 6, 9, at positions 2, 5 and 8.
        assertEquals("[false, false, true, false, false, true, false, false, true, false]", data.getMyAlarmdataONOFF().toString());

        ArrayList<MyAlarmsetListData> stored = data.getMyAlarmdataArray();
        // a3 at index 2 is replaced by x two days ahead; removing index 0 then drops a1 from both
        // lists.
        stored.set(2, alarm("x", day(now, 2), 9, 0, "OFF"));
        data.renewMyAlarmWri(2, stored, true);
        data.removeMyAlarmWri(0);
        assertEquals("a2 x a4 a5 a6 a7 a8 a9 a10", titles(data));
        assertEquals("[false, true, false, false, true, false, false, true, false]", data.getMyAlarmdataONOFF().toString());
        // The string field still says "OFF" while the ON/OFF list holds true for x: the two are
        // stored apart.
        assertEquals("OFF", data.getMyAlarmdataArray().get(1).myAlarmSetONOFF);

        // Entries before the given time are dropped: a5, a7 and a9 are the odd ones still left,
        // each dated yesterday, and their ON/OFF entries at positions 3, 5 and 7 go with them.
        data.CheckMyAlarmData(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        assertEquals("a2 x a4 a6 a8 a10", titles(data));
        assertEquals("[false, true, false, true, false, false]", data.getMyAlarmdataONOFF().toString());
    }

    @Test
    public void bootTimeAndUpdateBroadcastsRearmTheOnAlarms() {
        MyApplicationEvent app = AppTestSupport.app();
        ArrayList<MyAlarmsetListData> list = new ArrayList<>(Arrays.asList(alarm("病院", day(Calendar.getInstance(), 1), 12, 0, "ON")));
        new AlarmExtraData(app).setMyAlarmWri(0, list, true);
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIME_CHANGED,
                Intent.ACTION_TIMEZONE_CHANGED, Intent.ACTION_PACKAGE_REPLACED}) {
            // Stopping first means a filled schedule afterwards can only come from this broadcast.
            new MyAlarmSetting(app).alarmStop("alarmKey_MyAlarm00");
            assertTrue(scheduled(app).isEmpty());
            if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                // Robolectric registers manifest receivers without their data schemes: handed over directly
                new BroadReceiver().onReceive(app, new Intent(action, Uri.parse("package:" + app.getPackageName())));
            } else {
                deliver(app, new Intent(action));
            }
            // The action is the failure message, naming which broadcast did not rearm.
            assertEquals(action, Arrays.asList("alarmKey_MyAlarm00"), new ArrayList<>(scheduled(app).keySet()));
        }
    }

    /**
     * Month is stored one-based (MONTH + 1) and minute padded to two digits, 5 giving "05", while
     * hour is not padded, 9 giving "9".
     */
    private static MyAlarmsetListData alarm(String title, Calendar day, int hour, int minute, String onoff) {
        MyAlarmsetListData a = new MyAlarmsetListData();
        a.myAlarmTitle = title;
        a.myAlarmSetyear = String.valueOf(day.get(Calendar.YEAR));
        a.myAlarmSetmonth = String.valueOf(day.get(Calendar.MONTH) + 1);
        a.myAlarmSetday = String.valueOf(day.get(Calendar.DATE));
        a.myAlarmSethour = String.valueOf(hour);
        a.myAlarmSetminute = String.format("%02d", minute);
        a.myAlarmSetONOFF = onoff;
        return a;
    }

    /**
     * Titles joined by single spaces, in stored order, for one-line comparisons.
     */
    private static String titles(AlarmExtraData data) {
        StringBuilder s = new StringBuilder();
        for (MyAlarmsetListData a : data.getMyAlarmdataArray()) {
            s.append(s.length() == 0 ? "" : " ").append(a.myAlarmTitle);
        }
        return s.toString();
    }
}
