/*
 * A Robolectric test of the web page screen opened with a "url" extra. It checks that the page is
 * loaded with JavaScript on, and it calls the `WebViewClient`'s callbacks directly to watch the
 * Loading dialog start and end. It then checks that the loaded page survives a stop and restart.
 * Finally it checks that back first walks the WebView history and only then finishes the screen.
 */
package jp.co.selratia.kawasakigarbageapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SeparateWebviewJobTest {

    /**
     * ShadowWebView only records the addresses given to `loadUrl`, so nothing is fetched from this
     * address.
     */
    private static final String URL = "http://localhost:8089/office/nanbu.html";

    @After
    public void restore() {
        Loading.showend();
    }

    @Test
    public void loadsTheUrlShowsLoadingUntilFinishedAndBackWalksTheHistoryFirst() throws Exception {
        ActivityController<SeparateWebview_Activity> screen = Robolectric.buildActivity(SeparateWebview_Activity.class,
                new Intent(AppTestSupport.app(), SeparateWebview_Activity.class).putExtra("url", URL)).setup();
        Activity web = screen.get();
        WebView view = web.findViewById(R.id.separete_webView);
        ShadowWebView shadow = shadowOf(view);
        assertEquals(URL, shadow.getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());

        WebViewClient client = shadow.getWebViewClient();
        // The shadow WebView fires no callbacks of its own, so the test calls them in the order a
        // real load would.
        client.onPageStarted(view, URL, null);
        assertTrue(Loading.showing());
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(web.getString(R.string.progres_separate_mes), shadowOf(loading).getMessage().toString());
        client.onPageFinished(view, URL);
        assertFalse(Loading.showing());
        // a failed load ends the dialog too
        client.onPageStarted(view, URL, null);
        // An error callback in place of `onPageFinished` must also end the dialog.
        client.onReceivedError(view, -2, "failed", URL);
        assertFalse(Loading.showing());

        // a page followed inside stays when the screen comes back
        view.loadUrl(URL + "#next");
        // A full pause, stop, restart and resume must not reload the address from the intent over
        // the page the user had moved to.
        screen.pause().stop().restart().resume();
        assertEquals(URL + "#next", shadow.getLastLoadedUrl());

        // a link followed inside the page: back returns to the first page, then closes the screen
        shadow.pushEntryToHistory(URL);
        shadow.pushEntryToHistory(URL + "#next");
        web.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.isFinishing());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }
}
