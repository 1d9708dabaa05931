/*
 * Robolectric tests of app start-up. One test launches offline with no stored town and expects the
 * setting screen, with the area and garbage data already loaded. It then stores a town and expects
 * the next launch to open the top screen showing that town. The other test opens every declared
 * activity, each with the same generous set of extras, and checks that each one sets a content
 * view.
 */
package jp.co.selratia.kawasakigarbageapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.selratia.setaddress.SetAddressExtraData;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void firstRunOpensSettingThenAStoredTownOpensTop() throws Exception {
        // Going offline makes the start use the bundled data rather than a download.
        AppTestSupport.setOnline(false);
        AppTestSupport.launch();
        // This waits up to 5000 ms for the splash to start its next screen.
        Intent next = AppTestSupport.awaitNextActivity(5000);
        assertEquals(Setting_Activity.class.getName(), next.getComponent().getClassName());
        MyApplicationEvent app = AppTestSupport.app();
        assertTrue(app.getmAreaDataOld().size() > 0);
        assertTrue(app.getmGomiData().size() > 0);

        // a town chosen: the next start goes to Top
        SetAddressExtraData.AddressData town = Utility.getMatchingCollectionSetting(app.getmAreaDataOld(), "川崎区", "宮本町");
        Utility.areaTownSetPreferences(app, Utility.configuretionAreaTownValue(town));
        Utility.selectPrefDefaultTown(app);
        AppTestSupport.launch();
        next = AppTestSupport.awaitNextActivity(5000);
        assertEquals(Top_Activity.class.getName(), next.getComponent().getClassName());
        // The top screen shows the stored area and town joined by a space.
        assertTrue(AppTestSupport.visibleTexts(AppTestSupport.open(next)).contains("川崎区 宮本町"));
    }

    @Test
    public void everyActivityOpensWithItsLayout() throws Exception {
        AppTestSupport.loadOffline();
        PreferenceManager.getDefaultSharedPreferences(AppTestSupport.app()).edit().putBoolean("setupflg", true).apply();
        ActivityInfo[] activities = AppTestSupport.app().getPackageManager()
                .getPackageInfo(AppTestSupport.app().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // The count of declared activities is fixed, so adding or removing one changes this
        // assertion.
        assertEquals(21, activities.length);
        for (ActivityInfo info : activities) {
            // A single intent carries the extras read by several of the activities, and the others
            // ignore what they don't read. The two data extras take the first entry of lists
            // loaded by `loadOffline`, so those lists must not be empty.
            Intent intent = new Intent().setClassName(AppTestSupport.app(), info.name)
                    .putExtra("url", "about:blank").putExtra("gameLevel", "初").putExtra("areaName", "川崎区")
                    .putExtra("ItemTitle", "x").putExtra("ItemdashikataTop", "").putExtra("Itemdashikatasub", "")
                    .putExtra("Itempoint", "").putExtra("ItemURLLink", "").putExtra("TipsTitle", "t")
                    .putExtra("TipsDetail", "d").putExtra("TipsIMG", "").putExtra("office", "")
                    .putExtra("DisasterwasteInfo", AppTestSupport.app().getmDisasterWasteData().get(0))
                    .putExtra("TemporaryLargeAmonutGarbageInfo", AppTestSupport.app().getmTemporaryLargeAmonutGarbageData().get(0));
            Activity activity = AppTestSupport.open(intent);
            ViewGroup content = activity.findViewById(android.R.id.content);
            // The activity's class name is the assertion message, so a failure names the activity
            // that broke.
            assertNotNull(info.name, content);
            assertTrue(info.name, content.getChildCount() > 0);
        }
    }
}
