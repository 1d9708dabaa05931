/*
 * Robolectric tests of the tips screen. Its tabs filter the rows by genre, and a row opens a
 * detail screen. The detail image comes from the server copy when the download works, and from the
 * bundled drawable when it fails or the device is offline. The two are told apart by their bitmap
 * width, 32 and 48. A row without an image hides its image area, and the image stays after the
 * screen is paused and resumed. The locale, the base-URL system property, the Loading dialog and
 * the replacement server are all shared state, so `restore` resets each of them after every test.
 */
package jp.co.selratia.kawasakigarbageapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import jp.co.selratia.tips.TipsExtraData.TipsData;
import replacementserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class TipsJobTest {

    private final Locale savedLocale = Locale.getDefault();
    /**
     * This is set only by the test that starts the server, so `restore` stops it only when there
     * is one.
     */
    private ReplacementServer server;

    @After
    public void restore() {
        Locale.setDefault(savedLocale);
        // Clearing the property means later tests use the default base URL again, not the
        // unreachable one set below.
        System.clearProperty("ncmb.baseurl");
        Loading.showend();
        if (server != null) {
            server.stop();
        }
    }

    /** The bundled data loaded offline, then the network back on. */
    private static void loadThenOnline() throws Exception {
        // The data is loaded while offline. Only afterwards does the connectivity shadow report a
        // connected Wi-Fi network, so that the tip detail screens try to download their images.
        Locale.setDefault(Locale.JAPAN);
        AppTestSupport.loadOffline();
        shadowOf(AppTestSupport.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    private static List<String> titles(Activity tips) {
        ListView list = tips.findViewById(R.id.tips_listview);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TipsData) list.getAdapter().getItem(i)).tipsTitle);
        }
        return titles;
    }

    private static Activity openRow(Activity tips, int position) throws Exception {
        ListView list = tips.findViewById(R.id.tips_listview);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Activity sub = AppTestSupport.open(shadowOf(tips).getNextStartedActivity());
        // The detail screen loads its image in the background. The loop polls up to 100 times, 50
        // ms apart (about 5 seconds), and idles the main looper so that the posted completion can
        // end the Loading dialog. The assertion after it fails if the dialog is still showing.
        for (int i = 0; i < 100 && Loading.showing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(Loading.showing());
        return sub;
    }

    /** The shown image's width: 32 for the server's copy, 48 for the bundled drawable. */
    private static int imageWidth(Activity sub) {
        // The drawable must be a BitmapDrawable, or the cast fails.
        return ((BitmapDrawable) ((ImageView) sub.findViewById(R.id.tipssub_img)).getDrawable()).getBitmap().getWidth();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsFilterByGenreAndARowOpensItsTipWithTheServersImage() throws Exception {
        loadThenOnline();
        server = ReplacementServer.start();
        Activity top = AppTestSupport.open(new Intent(AppTestSupport.app(), Top_Activity.class));
        top.findViewById(R.id.top_tips).performClick();
        Activity tips = AppTestSupport.open(shadowOf(top).getNextStartedActivity());

        ImageButton rule = tips.findViewById(R.id.tabbtn0);
        // The first tab is selected when the screen opens. It is disabled and shows its "on"
        // drawable.
        assertFalse(rule.isEnabled());
        assertEquals(R.drawable.btn_rule_on, shadowOf(rule.getDrawable()).getCreatedFromResId());
        assertEquals(Arrays.asList("ごみは収集日の朝8時30分までに", "ミックスペーパーの出し方", "粗大ごみは\n事前申込制です"), titles(tips));
        tips.findViewById(R.id.tabbtn1).performClick();
        assertEquals(Arrays.asList("生ごみの水切り", "ペットボトルをつぶすコツ", "レジ袋を減らす"), titles(tips));
        // Selecting another tab disables that tab and enables the one that was selected before.
        assertTrue(rule.isEnabled());
        assertFalse(tips.findViewById(R.id.tabbtn1).isEnabled());
        tips.findViewById(R.id.tabbtn2).performClick();
        assertEquals(Arrays.asList("集積所のカラス対策", "年末年始の収集", "資源集団回収に協力しよう"), titles(tips));
        tips.findViewById(R.id.tabbtn3).performClick();
        assertEquals(Arrays.asList("生活環境事業所", "アプリのお知らせ機能", "多言語の案内"), titles(tips));

        // The test returns to the first tab, so row 0 is the first rule tip again.
        tips.findViewById(R.id.tabbtn0).performClick();
        Activity sub = openRow(tips, 0);
        assertEquals(tips.getString(R.string.pagename_tips1), text(sub, R.id.navi_title));
        assertEquals("ごみは収集日の朝8時30分までに", text(sub, R.id.tipssub_titlename));
        assertEquals("収集日の朝8時30分までに、決められた集積所に出してください。\n前の晩には出さないでください。",
                text(sub, R.id.tipssub_txtdata));
        // A width of 32 means the image came from the server.
        assertEquals(32, imageWidth(sub));
    }

    @Test
    public void theBundledImageShowsWhenTheDownloadFailsOrOfflineAndARowWithoutImageHasNoImageArea() throws Exception {
        loadThenOnline();
        // Downloads are pointed at a local port that this test expects to refuse the connection,
        // so the bundled image, 48 wide, must be shown.
        System.setProperty("ncmb.baseurl", "http://localhost:1");
        Activity tips = AppTestSupport.open(new Intent(AppTestSupport.app(), Tips_Activity.class));
        assertEquals(48, imageWidth(openRow(tips, 0)));

        // Row 2 has no image, so the image block is GONE and only the text block shows.
        Activity noImage = openRow(tips, 2);
        assertEquals("粗大ごみは\n事前申込制です", text(noImage, R.id.tipssub_titlename));
        assertEquals(android.view.View.GONE, noImage.findViewById(R.id.tipsimg_top).getVisibility());
        assertEquals(android.view.View.VISIBLE, noImage.findViewById(R.id.tipstxt_top).getVisibility());

        // Once offline, no download is tried, so the bundled image shows again.
        AppTestSupport.setOnline(false);
        tips.findViewById(R.id.tabbtn1).performClick();
        Activity offline = openRow(tips, 0);
        assertEquals("生ごみの水切り", text(offline, R.id.tipssub_titlename));
        assertEquals(48, imageWidth(offline));
        // partly covered, then back: the image stays
        ActivityController<Tipssub_Activity> covered = Robolectric.buildActivity(Tipssub_Activity.class, offline.getIntent()).setup();
        covered.pause().resume();
        assertEquals(48, imageWidth(covered.get()));
    }
}
