/*
 * Checks the disaster-waste and temporary-garbage lists and their details against a
 * ReplacementServer, which is started before each test and stopped after it. The first test opens
 * each list from the top screen and its first row's detail, waits for loading to end, checks the
 * texts and the image width, then follows the link button through its confirmation dialog to a
 * view intent. The second test makes every file download fail by pointing ncmb.baseurl at a closed
 * port. It then checks that details show the app's own image, 48 pixels wide against the server's
 * 32, and that a detail without one hides its image area.
 */
package jp.co.selratia.kawasakigarbageapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.util.List;

import replacementserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class WasteListJobTest {

    private ReplacementServer server;

    @Before
    public void startServer() {
        server = ReplacementServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void bothListsOpenTheirDetailsWithTheServersImageAndConfirmTheirLinks() throws Exception {
        AppTestSupport.launch();
        AppTestSupport.awaitNextActivity(10000);
        Activity top = AppTestSupport.open(new Intent(AppTestSupport.app(), Top_Activity.class));
        // The five arrays are paired by index: index 0 covers the disaster-waste screen and index
        // 1 the temporary large-garbage screen.
        int[] entries = {R.id.top_disasterwaste, R.id.top_temporary};
        int[] lists = {R.id.disasterwaste_listview, R.id.largeatonetime_listview};
        int[] links = {R.id.disasterwasteLinkBtn1, R.id.kawasakiCitybtn};
        String[] firstTitles = {"災害時の\nごみの出し方", "引っ越しなどで\n一時的に多量のごみが出るとき"};
        String[] firstDetails = {"災害で出たごみは、市の案内にしたがって出してください。\n集積所の場所が変わることがあります。",
                "一時的に多量に出るごみは、収集日に出さずに\n生活環境事業所へお申し込みください。"};
        for (int i = 0; i < 2; i++) {
            top.findViewById(entries[i]).performClick();
            Activity list = AppTestSupport.open(shadowOf(top).getNextStartedActivity());
            List<String> texts = AppTestSupport.visibleTexts(list);
            assertTrue(texts.contains(firstTitles[i]));
            ListView rows = list.findViewById(lists[i]);
            // Five rows prove the list came from the server's data.
            assertEquals(5, rows.getAdapter().getCount()); // the server's lists have a fifth row
            rows.performItemClick(null, 0, 0);
            Activity detail = AppTestSupport.open(shadowOf(list).getNextStartedActivity());
            awaitLoading();
            texts = AppTestSupport.visibleTexts(detail);
            assertTrue(texts.contains(firstTitles[i]));
            assertTrue(texts.contains(firstDetails[i]));
            // A width of 32 shows the detail used the downloaded image rather than the app's own,
            // which the second test measures as 48.
            assertEquals(32, imageWidth(detail));

            list.findViewById(links[i]).performClick();
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("ブラウザでホームページを開きますか？", shadowOf(confirm).getMessage().toString());
            // Pressing the positive button and then idling the main looper lets the browser intent
            // be started before it is read.
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent web = shadowOf(list).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            // Each screen opens its own URL string resource: disasterWasterURL01 for index 0 and
            // temporaryLargeAmonutGarbageURL for index 1.
            assertEquals(list.getString(i == 0 ? R.string.disasterWasterURL01 : R.string.temporaryLargeAmonutGarbageURL), web.getDataString());
        }
    }

    @Test
    public void aDetailFallsBackToTheAppsImageAndWithoutOneCollapsesTheImageArea() throws Exception {
        int closedPort;
        // Binding to port 0 gets a free port. Closing the socket leaves nothing listening there,
        // so each fetch's connection is refused and its callback gets an error.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The property is set before launch so that every download goes to the closed port. It is
        // cleared in finally so later tests reach the server again.
        System.setProperty("ncmb.baseurl", "http://localhost:" + closedPort);
        try {
            AppTestSupport.launch();
            AppTestSupport.awaitNextActivity(10000);
            MyApplicationEvent app = AppTestSupport.app();
            // online, the download fails
            Activity detail = AppTestSupport.open(new Intent(app, DisasterwasteDetail_Activity.class)
                    .putExtra("DisasterwasteInfo", app.getmDisasterWasteData().get(0)));
            awaitLoading();
            // After the failed download the detail shows the app's image, 48 wide, instead of
            // leaving the image empty.
            assertEquals(48, imageWidth(detail));

            AppTestSupport.setOnline(false);
            detail = AppTestSupport.open(new Intent(app, TemporaryLargeAmonutGarbageDetail_Activity.class)
                    .putExtra("TemporaryLargeAmonutGarbageInfo", app.getmTemporaryLargeAmonutGarbageData().get(0)));
            // Offline, the first temporary item still shows the app's 48-wide image.
            assertEquals(48, imageWidth(detail));
            detail = AppTestSupport.open(new Intent(app, TemporaryLargeAmonutGarbageDetail_Activity.class)
                    .putExtra("TemporaryLargeAmonutGarbageInfo", app.getmTemporaryLargeAmonutGarbageData().get(1)));
            // The second temporary item has no image of the app's, so img_top is set to GONE.
            assertEquals(View.GONE, detail.findViewById(R.id.img_top).getVisibility());
        } finally {
            System.clearProperty("ncmb.baseurl");
        }
    }

    private static void awaitLoading() throws InterruptedException {
        // The loop polls up to 100 × 50 ms = 5 s while the loading indicator shows. The final
        // assert makes a load that never ends fail here, not at a later text check.
        for (int i = 0; i < 100 && Loading.showing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(Loading.showing());
    }

    private static int imageWidth(Activity detail) {
        ImageView image = detail.findViewById(R.id.addContentsImgView);
        // The cast assumes a bitmap drawable. Its pixel width tells the server's image (32) from
        // the app's (48).
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }
}
