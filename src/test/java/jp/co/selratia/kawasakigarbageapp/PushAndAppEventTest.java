/*
 * Covers push handling in MyCustomService, the area written to the NCMB installation by
 * Utility.ncmbDeviceInfoUpdate, and MyApplicationEvent's analytics logging, security-provider
 * update and GET_ACCOUNTS request. Firebase Analytics is shadowed by RecordedAnalytics, which
 * keeps the last event name and parameters in static fields for the analytics test to read. Values
 * kept in private fields without getters, such as the installation's values map and the push
 * dialog's displayType, are read through the reflective field() helper.
 */
package jp.co.selratia.kawasakigarbageapp;

import static jp.co.selratia.kawasakigarbageapp.CollectionReminderTest.notifications;
import static jp.co.selratia.kawasakigarbageapp.CollectionReminderTest.storeSwitchingDay;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;
import com.nifcloud.mbaas.core.NCMBInstallation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import jp.co.selratia.setaddress.SetAddressExtraData.AddressData;

/** Job 14 (push and the device's area registration) and job 15 (MyApplicationEvent's services). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushAndAppEventTest.RecordedAnalytics.class)
public class PushAndAppEventTest {

    /** Records what reaches Firebase Analytics (whose measurement service does not run here). */
    @Implements(FirebaseAnalytics.class)
    public static class RecordedAnalytics {
        /**
         * Static so the test can read them without a handle on the shadow; each logEvent call
         * overwrites the previous one.
         */
        static String event;
        static Bundle params;

        @Implementation
        protected void logEvent(String name, Bundle data) {
            event = name;
            params = data;
        }
    }

    @Test
    public void dialogPushesGoToTheDialogHandlerAndOthersToTheDefaultNotification() throws Exception {
        MyCustomService service = Robolectric.buildService(MyCustomService.class).create().get();
        // A message carrying the Dialog key set to "true" is shown as a toast of title and message
        // joined by a newline, and posts no notification.
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("com.nifcloud.mbaas.Dialog", "true")
                .addData("title", "お知らせ").addData("message", "収集日が変わります").build());
        // The toast is only shown once the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("お知らせ\n収集日が変わります", ShadowToast.getTextOfLatestToast());
        assertEquals(1, field(MyCustomService.dialogPushConfiguration, "displayType"));
        assertEquals(0, notifications(service).length);

        // Without the Dialog key the same title and message arrive as a posted notification.
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("title", "お知らせ").addData("message", "台風のため中止").build());
        Notification posted = notifications(service)[0];
        assertEquals("お知らせ", shadowOf(posted).getContentTitle());
        assertEquals("台風のため中止", shadowOf(posted).getContentText());
    }

    @Test
    public void theDeviceRegistersTheWardInForceWithoutKu() throws Exception {
        MyApplicationEvent app = AppTestSupport.app();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A switching day in the future.
        storeSwitchingDay(app, "2099/01/01"); // as the start stores it
        // A preset value, so the first check can show the update left it untouched.
        NCMBInstallation.getCurrentInstallation().put("areaInfo", "-");
        Utility.ncmbDeviceInfoUpdate(activity); // no area stored: only initialised
        assertEquals("-", areaInfo());

        AddressData oldArea = CollectionReminderTest.area("月", "火");
        AddressData newArea = CollectionReminderTest.area("月", "火");
        newArea.areaName = "中原区";
        Utility.areaDataSetPreferences(app, app.getString(R.string.AreaDataOld), oldArea);
        Utility.areaDataSetPreferences(app, app.getString(R.string.AreaDataNew), newArea);
        Utility.ncmbDeviceInfoUpdate(activity);
        // Before the switching day the value comes from the old area as
        // CollectionReminderTest.area builds it.
        assertEquals("川崎", areaInfo());
        storeSwitchingDay(app, "2000/01/01");
        Utility.ncmbDeviceInfoUpdate(activity);
        // Once the switching day is past, the new area's ward is sent with its trailing 区 removed:
        // 中原区 becomes 中原.
        assertEquals("中原", areaInfo());
    }

    @Test
    public void searchWordsAreLoggedUnderTheirStringIds() {
        MyApplicationEvent app = AppTestSupport.app();
        // Category and action are string resource IDs; the word is logged under zero_hit_word in
        // the event garbage_search.
        app.eventTrackerSearchWord(R.string.analytics_category, R.string.analytics_action_zeroWord, "ふとん");
        assertEquals("garbage_search", RecordedAnalytics.event);
        assertEquals("ふとん", RecordedAnalytics.params.getString("zero_hit_word"));
        // ID 0 names no resource, so resolving it throws NotFoundException.
        assertThrows(Resources.NotFoundException.class, () -> app.eventTrackerSearchWord(0, R.string.analytics_action_zeroWord, "x"));
    }

    @Test
    public void theSecurityProviderUpdateReachesItsListener() throws InterruptedException {
        // The update reports back asynchronously; the loop waits up to 50 rounds of 100 ms,
        // running the main looper, until a Cycle log appears.
        AppTestSupport.app().providerInstallerSetting(AppTestSupport.app());
        for (int i = 0; i < 50 && ShadowLog.getLogsForTag("Cycle").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        String reached = ShadowLog.getLogsForTag("Cycle").get(0).msg;
        // Either outcome passes: the test checks only that one of the two listener methods was
        // reached.
        assertTrue(reached, reached.equals("onProviderInstalled:") || reached.equals("onProviderInstallFailed:"));
    }

    @Test
    public void getAccountsIsRequestedUntilGranted() {
        MyApplicationEvent app = AppTestSupport.app();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(app.requestGetAccountsStatu());
        // Without the grant, the request asks for GET_ACCOUNTS alone under the app's
        // REQUEST_PERMISSIONS code.
        app.executeRequestPermissions(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.GET_ACCOUNTS}, request.requestedPermissions);
        assertEquals(app.REQUEST_PERMISSIONS, request.requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        assertTrue(app.requestGetAccountsStatu());
        // A fresh activity has no earlier request on record, so null proves that no request was
        // made once the permission was granted.
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        app.executeRequestPermissions(next);
        assertNull(shadowOf(next).getLastRequestedPermission());
    }

    private static Object areaInfo() throws Exception {
        // The installation's private values map holds what was put under areaInfo.
        return ((Map<?, ?>) field(NCMBInstallation.getCurrentInstallation(), "values")).get("areaInfo");
    }

    /** Reads a stand-in's private state, which has no getter. */
    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the object's own runtime class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
