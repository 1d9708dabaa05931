/*
 * Robolectric tests that drive Setting_Activity and Settingsub_Activity through list taps and
 * dialog buttons. They check the town stored for both periods, scheduled alarms, the kana index
 * strip, the result codes passed back up and the refresh of Top_Activity. Each test starts from an
 * offline launch through AppTestSupport, so the ward and town counts and names come from the
 * bundled CSVs. The helpers at the end write the switching-day preference, open screens from
 * intents, tap list rows and answer the latest alert dialog.
 */
package jp.co.selratia.kawasakigarbageapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import jp.co.selratia.setaddress.SetAddressExtraData;

/** Setting → Settingsub → the town stored for both periods, and the result codes. */
@RunWith(RobolectricTestRunner.class)
public class AreaSettingTest {

    /**
     * The application Robolectric creates for each test; later preference writes and data edits go
     * through it.
     */
    private final MyApplicationEvent app = AppTestSupport.app();

    @Test
    public void firstSetupStoresTheTownForBothPeriodsAndOpensTop() throws Exception {
        AppTestSupport.setOnline(false);
        AppTestSupport.launch();
        Intent toSetting = AppTestSupport.awaitNextActivity(5000);
        // The normal alarm is switched on before a town is chosen; the later check that alarms
        // were scheduled depends on this.
        prefs().edit().putBoolean(app.getString(R.string.alarmKey_nomalTo_ONOFF), true).apply();
        Activity setting = AppTestSupport.open(toSetting);
        ListView wards = setting.findViewById(R.id.setting_listview);
        assertEquals(7, wards.getCount());
        assertEquals("川崎区", wards.getItemAtPosition(0));

        // The tap returns the for-result intent that Setting_Activity started, which is needed
        // both to open Settingsub and to feed a result back later.
        ShadowActivity.IntentForResult toSub = tap(setting, wards, 0);
        Activity sub = AppTestSupport.open(toSub.intent);
        ListView towns = sub.findViewById(R.id.settingsub_listview);
        assertEquals(4, towns.getCount());
        // Position 2 of 川崎区 is 宮本町, as the town-name check confirms.
        answer(sub, 2, DialogInterface.BUTTON_POSITIVE);
        assertTrue(sub.isFinishing());
        // On first setup the sub screen returns 2; passing that 2 back to Setting makes it start
        // Top_Activity and finish.
        assertEquals(2, shadowOf(sub).getResultCode());
        assertEquals("宮本町", Utility.getAreaTownValue(app).getTownName());
        // The two periods' rows differ in plastics day (火 and 土), which shows that each period
        // received its own row.
        assertEquals("火", Utility.selectPrefAreaDataOld(app).garbagePlast);
        assertEquals("土", Utility.selectPrefAreaDataNew(app).garbagePlast);
        assertFalse(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());

        shadowOf(setting).receiveResult(toSub.intent, 2, null);
        assertEquals(Top_Activity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void settingListsTheWardsOfThePeriodInForceAndATapStoresTheCalendarStyle() throws Exception {
        AppTestSupport.loadOffline();
        // Keeping only the first four old-period rows leaves a single ward. A far-future switching
        // day keeps the old data in force (1 ward), and a past one brings in the new data (7
        // wards).
        app.setmAreaDataOld(new ArrayList<>(app.getmAreaDataOld().subList(0, 4)));
        storeSwitchingDay("2099/01/01");
        assertEquals(1, ((ListView) openSetting().findViewById(R.id.setting_listview)).getCount());
        storeSwitchingDay("2000/01/01");
        Activity setting = openSetting();
        assertEquals(7, ((ListView) setting.findViewById(R.id.setting_listview)).getCount());

        ListView styles = setting.findViewById(R.id.calchange_listview);
        // Position 1 stores cal_style true and position 0 stores false; each read uses the
        // opposite default, so the check passes only if the value was actually written.
        styles.performItemClick(null, 1, 0);
        assertTrue(prefs().getBoolean(app.getString(R.string.cal_style), false));
        styles.performItemClick(null, 0, 0);
        assertFalse(prefs().getBoolean(app.getString(R.string.cal_style), true));
    }

    @Test
    public void theKanaIndexIsEnabledWhereTownsExistJumpsOnTouchAndFollowsTheScroll() throws Exception {
        AppTestSupport.loadOffline();
        // Twenty extra rows of 渡田 lengthen the town list so that it can scroll far enough for a
        // jump to change the first visible position.
        SetAddressExtraData.AddressData watarida = Utility.getMatchingCollectionSetting(app.getmAreaDataOld(), "川崎区", "渡田");
        for (int i = 0; i < 20; i++) {
            app.getmAreaDataOld().add(watarida);
            app.getmAreaDataNew().add(watarida);
        }
        Activity sub = openSub("川崎区");
        ListView towns = sub.findViewById(R.id.settingsub_listview);
        TextView index = sub.findViewById(R.id.settownindex);
        // Among 川崎区's towns, the あ and ま rows have entries while か has none, so only か is
        // disabled.
        assertTrue(sub.findViewById(R.id.area_index_a).isEnabled());
        assertFalse(sub.findViewById(R.id.area_index_k).isEnabled());
        assertTrue(sub.findViewById(R.id.area_index_m).isEnabled());
        assertEquals("あ", index.getText().toString());

        touchStrip(sub, 1);   // か: no town, no jump
        assertEquals(0, towns.getFirstVisiblePosition());
        touchStrip(sub, 6);   // ま: 宮本町
        assertEquals(2, towns.getFirstVisiblePosition());
        assertEquals("ま", index.getText().toString());
    }

    @Test
    public void aTownInOnlyOnePeriodIsStoredForBoth() throws Exception {
        AppTestSupport.loadOffline();
        SetAddressExtraData.AddressData oldRow = Utility.getMatchingCollectionSetting(app.getmAreaDataOld(), "川崎区", "宮本町");
        SetAddressExtraData.AddressData newRow = Utility.getMatchingCollectionSetting(app.getmAreaDataNew(), "川崎区", "宮本町");

        // With the old period in force and 宮本町 removed from the new data, choosing it still fills
        // the new-period slot with the old row's 火.
        storeSwitchingDay("2099/01/01");
        app.getmAreaDataNew().remove(newRow);
        answer(openSub("川崎区"), 2, DialogInterface.BUTTON_POSITIVE);
        assertEquals("火", Utility.selectPrefAreaDataNew(app).garbagePlast);

        storeSwitchingDay("2000/01/01");
        // Reinserting at index 2 restores the town's position, so tapping position 2 again picks
        // 宮本町. Now that the new period is in force, the old slot gets the new row's 土.
        app.getmAreaDataNew().add(2, newRow);
        app.getmAreaDataOld().remove(oldRow);
        answer(openSub("川崎区"), 2, DialogInterface.BUTTON_POSITIVE);
        assertEquals("土", Utility.selectPrefAreaDataOld(app).garbagePlast);
    }

    @Test
    public void aLaterChangeFromTopReturnsOneAndTopRefreshesCancelStoresNothingAResetReturnsTwo() throws Exception {
        AppTestSupport.loadOffline();
        // Top_Activity is opened directly, after the offline load has stored 宮本町.
        Activity top = AppTestSupport.open(new Intent(app, Top_Activity.class));
        top.findViewById(R.id.navi_btn).performClick();
        ShadowActivity.IntentForResult toSetting = shadowOf(top).getNextStartedActivityForResult();
        assertEquals(Setting_Activity.class.getName(), toSetting.intent.getComponent().getClassName());
        Activity setting = AppTestSupport.open(toSetting.intent);
        ShadowActivity.IntentForResult toSub = tap(setting, (ListView) setting.findViewById(R.id.setting_listview), 1);
        Activity sub = AppTestSupport.open(toSub.intent);

        // The negative button stores nothing and keeps the sub screen open, so the earlier town
        // stays.
        answer(sub, 0, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(sub.isFinishing());
        assertEquals("宮本町", Utility.getAreaTownValue(app).getTownName());

        // A positive answer on a later change returns 1 with setAddresNum set. Setting passes 1
        // on, and Top_Activity's handler for request 10 redraws the address with the first town of
        // the second ward.
        answer(sub, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, shadowOf(sub).getResultCode());
        assertTrue(shadowOf(sub).getResultIntent().getBooleanExtra("setAddresNum", false));
        shadowOf(setting).receiveResult(toSub.intent, 1, shadowOf(sub).getResultIntent());
        assertTrue(setting.isFinishing());
        assertEquals(1, shadowOf(setting).getResultCode());
        shadowOf(top).receiveResult(toSetting.intent, 1, shadowOf(setting).getResultIntent());
        assertEquals("幸区 小倉", ((TextView) top.findViewById(R.id.top_address)).getText().toString());

        String resetKey = app.getString(R.string.setAreaResetting);
        // With the reset flag set, a selection returns 2 instead of 1 and clears the flag.
        prefs().edit().putBoolean(resetKey, true).apply();
        sub = AppTestSupport.open(toSub.intent);
        answer(sub, 1, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, shadowOf(sub).getResultCode());
        assertFalse(prefs().getBoolean(resetKey, true));
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private void storeSwitchingDay(String day) {
        // The value is a JSON array of the old CSV name, the new CSV name and the switching day.
        app.getSharedPreferences(app.getString(R.string.app_setting_prefname), 0).edit()
                .putString(app.getString(R.string.SwitchingDateKey), "[\"AreaData_old.csv\",\"AreaData_new.csv\",\"" + day + "\"]").apply();
    }

    private Activity openSetting() throws Exception {
        return AppTestSupport.open(new Intent(app, Setting_Activity.class));
    }

    private Activity openSub(String ward) throws Exception {
        return AppTestSupport.open(new Intent(app, Settingsub_Activity.class).putExtra("areaName", ward));
    }

    private static ShadowActivity.IntentForResult tap(Activity activity, ListView list, int position) {
        // A null view is enough, because the list's click listener uses only the position.
        list.performItemClick(null, position, 0);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Taps a town on Settingsub and answers the confirm dialog with the given button. */
    private static void answer(Activity sub, int position, int button) {
        ((ListView) sub.findViewById(R.id.settingsub_listview)).performItemClick(null, position, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        // Idling the main looper runs any work posted by the button before the caller's checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touchStrip(Activity sub, int row) {
        View strip = sub.findViewById(R.id.list_bunrui_matome);
        // The y position lands one pixel inside the given entry, assuming every entry is as tall
        // as the あ entry; for example, a height of 40 and entry 6 give y = 241.
        int y = sub.findViewById(R.id.area_index_a).getHeight() * row + 1;
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
