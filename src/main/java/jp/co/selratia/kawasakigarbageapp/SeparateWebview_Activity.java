/*
 * Displays the URL passed in the "url" extra in a WebView with JavaScript and zoom enabled,
 * showing the Loading indicator from the start of each page load until it finishes or fails. The
 * back key steps back through the page history before closing the screen.
 */
package jp.co.selratia.kawasakigarbageapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SeparateWebview_Activity extends  Activity implements View.OnClickListener{

    private WebView mSeparateview;
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.separatewebview_activity);

        Intent intent = getIntent();
        mUrl = intent.getStringExtra("url");

        setWebview();
    }

    @Override
    public void onResume(){
        super.onResume();
        // The start URL is loaded on the first resume only, so a return keeps any navigation done
        // inside the page.
        if (mSeparateview.getUrl() == null) {
            mSeparateview.loadUrl(mUrl);
        }

        // Pan mode keeps a focused input field in view by shifting the window instead of resizing
        // the page.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }

    private void setWebview(){
        mSeparateview = (WebView)findViewById(R.id.separete_webView);
        WebSettings webSettings = mSeparateview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Wide viewport with overview mode lays the page out at its own width and zooms out to fit
        // the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);

        mSeparateview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon){
                super.onPageStarted(view, url, favicon);
                // The isFinishing check skips showing the loading indicator for a screen that is
                // already closing.
                if(!isFinishing()){
                    Loading.showWebview(SeparateWebview_Activity.this);
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!isFinishing()) {
                    Loading.showend();
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
                super.onReceivedError(view, errorCode, description, failingUrl);
               // Ending the indicator on errors too keeps a failed load from leaving it shown.
               if(!isFinishing()) Loading.showend();
            }


        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Also called on destroy, since a page may still be loading when the screen closes and the
        // isFinishing guards skip it then.
        Loading.showend();
    }
    @Override
    public void onBackPressed(){

        // A page opened by following links inside the WebView is left by going back in its history
        // first.
        if(mSeparateview.canGoBack()){
            mSeparateview.goBack();
        }else{
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }


        return super.onOptionsItemSelected(item);
    }
}
