package jp.co.selratia.kawasakigarbageapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import jp.co.selratia.setaddress.AreaTownExtraData;

import replacementserver.ReplacementServer;

/** The online start, its fallbacks, and how a start reconciles the stored town. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static final String AREA_HEADER = "id,区コード,区名,地区,頭文字,町名,町名よみ,普通ごみ1,普通ごみ2,びん缶ペット,ミックスペーパー,プラ,週1,週2,曜日,事業所\n";
    private static final String KASE_OLD = "1,14132,幸区,4,み,南加瀬,みなみかせ,水,土,月,火,木,2,4,火,川崎\n";
    private static final String KASE_NEW = "1,14132,幸区,4,み,南加瀬,みなみかせ,月,木,火,水,金,1,3,月,川崎\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ReplacementServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        System.clearProperty("replacement.dir");
        System.clearProperty("replacement.port");
        System.clearProperty("ncmb.baseurl");
    }

    @Test
    public void onlineStartTakesTheServerFiles() throws Exception {
        serve();
        assertEquals(Setting_Activity.class.getName(), start());
        MyApplicationEvent app = AppTestSupport.app();
        assertTrue(Utility.getMatchingCollectionSetting(app.getmAreaDataOld(), "幸区", "南加瀬") != null);
        assertEquals("2027/03/01", Utility.selectPrefSwitchingDate(app).getSwitchingDay());
        assertFalse(prefs().getBoolean(app.getString(R.string.setarea_FirstSetflg), true));
    }

    @Test
    public void aFileTheServerLacksOrAServerThatIsDownFallsBackToTheBundledCopy() throws Exception {
        MyApplicationEvent app = AppTestSupport.app();
        // the server has only SwitchingDate.csv and an empty AreaData_old.csv
        serve("SwitchingDate.csv", switching("2031/05/05"), "AreaData_old.csv", "");
        assertEquals(Setting_Activity.class.getName(), start());
        assertEquals("2031/05/05", Utility.selectPrefSwitchingDate(app).getSwitchingDay());
        assertEquals(24, app.getmAreaDataOld().size());
        assertTrue(app.getmGomiData().size() > 0);

        // server down (nothing on the port); no longer a first run, so Top
        System.setProperty("ncmb.baseurl", "http://localhost:" + freePort());
        app.setmAreaDataOld(null);
        assertEquals(Top_Activity.class.getName(), start());
        assertEquals("2027/04/01", Utility.selectPrefSwitchingDate(app).getSwitchingDay());
        assertEquals(24, app.getmAreaDataOld().size());
    }

    @Test
    public void theSplashMovesOnWhenItsLastDownloadAnswersWhateverTheFile() throws Exception {
        // SwitchingDate.csv is answered a second after the nine other files
        HttpServer slow = AppTestSupport.serveFiles("SwitchingDate.csv");
        try {
            assertEquals(Setting_Activity.class.getName(), start());
            assertEquals("2027/03/01", Utility.selectPrefSwitchingDate(AppTestSupport.app()).getSwitchingDay());
        } finally {
            slow.stop(0);
        }
    }

    @Test
    public void aStartReconcilesTheStoredTownWithTheOldAndNewAreaData() throws Exception {
        MyApplicationEvent app = AppTestSupport.app();
        prefs().edit().putBoolean(app.getString(R.string.setarea_FirstSetflg), false).apply();
        String resetKey = app.getString(R.string.setAreaResetting);
        storeTown("幸区", "南加瀬");

        // only the old one, before the switching day: it serves both periods
        serve("SwitchingDate.csv", switching("2099/01/01"), "AreaData_old.csv", AREA_HEADER + KASE_OLD);
        assertEquals(Top_Activity.class.getName(), start());
        assertFalse(prefs().getBoolean(resetKey, false));
        assertEquals("水", Utility.selectPrefAreaDataNew(app).garbageNormal1);
        assertEquals("南加瀬", Utility.selectPrefAreaDataOld(app).townName);

        // only the old one, from the switching day: Setting
        serve("SwitchingDate.csv", switching("2000/01/01"), "AreaData_old.csv", AREA_HEADER + KASE_OLD);
        assertEquals(Setting_Activity.class.getName(), start());
        assertTrue(prefs().getBoolean(resetKey, false));

        // only the new one, from the switching day: it serves both periods
        serve("SwitchingDate.csv", switching("2000/01/01"), "AreaData_new.csv", AREA_HEADER + KASE_NEW);
        assertEquals(Top_Activity.class.getName(), start());
        assertEquals("月", Utility.selectPrefAreaDataOld(app).garbageNormal1);

        // only the new one, before the switching day: Setting
        serve("SwitchingDate.csv", switching("2099/01/01"), "AreaData_new.csv", AREA_HEADER + KASE_NEW);
        assertEquals(Setting_Activity.class.getName(), start());
        assertTrue(prefs().getBoolean(resetKey, false));

        // neither found (bundled data, offline): reset flag and Setting
        AppTestSupport.setOnline(false);
        assertEquals(Setting_Activity.class.getName(), start());
        assertTrue(prefs().getBoolean(resetKey, false));

        // both found: each period gets its own row, and the reminders are armed
        storeTown("川崎区", "宮本町");
        prefs().edit().putBoolean(app.getString(R.string.alarmKey_plaTo_ONOFF), true).apply();
        assertEquals(Top_Activity.class.getName(), start());
        assertEquals("火", Utility.selectPrefAreaDataOld(app).garbagePlast);
        assertEquals("土", Utility.selectPrefAreaDataNew(app).garbagePlast);
        assertFalse(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppTestSupport.app());
    }

    private static void storeTown(String area, String town) {
        AreaTownExtraData at = new AreaTownExtraData();
        at.setAreaName(area);
        at.setTownName(town);
        Utility.areaTownSetPreferences(AppTestSupport.app(), at);
    }

    private static String switching(String day) {
        return "切替前ファイル名,切替後ファイル名,切替日\nAreaData_old.csv,AreaData_new.csv," + day + "\n";
    }

    /** Launches the app and returns the class of the screen the splash opens; stops the server. */
    private String start() throws Exception {
        AppTestSupport.launch();
        String next = AppTestSupport.awaitNextActivity(10000).getComponent().getClassName();
        if (server != null) {
            server.stop();
            server = null;
        }
        return next;
    }

    /**
     * Serves stubs/www, or a folder whose files/ holds only the given CSVs (name, text), on a free
     * port, and points NCMBFile there.
     */
    private void serve(String... nameAndText) throws Exception {
        if (nameAndText.length > 0) {
            Path files = Files.createDirectory(tmp.newFolder().toPath().resolve("files"));
            for (int i = 0; i < nameAndText.length; i += 2) {
                Files.write(files.resolve(nameAndText[i]), nameAndText[i + 1].getBytes("Shift_JIS"));
            }
            System.setProperty("replacement.dir", files.getParent().toString());
        }
        String port = String.valueOf(freePort());
        System.setProperty("replacement.port", port);
        System.setProperty("ncmb.baseurl", "http://localhost:" + port);
        server = ReplacementServer.start();
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
