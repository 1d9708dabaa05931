/*
 * Shows the app's information screen, with a header bar, a fixed revision label and a button that
 * opens the privacy policy page after the user confirms in a dialog. The header is set up again on
 * every onResume, and it hides both header buttons. A tap on the button reads the policy address
 * from string resources and passes it to WebView. WebView builds the confirmation dialog and keeps
 * it in mAlertD, and dismissAlert clears it again. The checks on mAlertD keep to a single
 * confirmation dialog at a time.
 */
package jp.co.selratia.kawasakigarbageapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Infomation_Activity extends Activity implements View.OnClickListener
{
    /**
     * Builder for the current confirmation dialog; it is set to null together with mAlertD once
     * the dialog is dismissed.
     */
    private AlertDialog.Builder mAlert;
    /**
     * The confirmation dialog while it exists; WebView and dismissAlert both read it to decide
     * whether one is already showing.
     */
    private AlertDialog mAlertD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infomation_activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set up on every resume, not only in onCreate, so the header and listener are applied
        // again each time the screen returns.
        initInfo();
    }

    private void initInfo()
    {
        // The header views are looked up inside the navi_info layout, so they come from that bar
        // and not from elsewhere in the screen.
        LinearLayout info = findViewById(R.id.navi_info);
        TextView title = info.findViewById(R.id.navi_title);
        title.setText(getString(R.string.pagename_info));
        ImageButton btn = info.findViewById(R.id.navi_btn);
        // Disabled as well as made invisible, so the space stays taken in the layout but the
        // button cannot be tapped.
        btn.setEnabled(false);
        btn.setVisibility(View.INVISIBLE);
        ImageButton backbtn = info.findViewById(R.id.navi_backbtn);
        backbtn.setEnabled(false);
        backbtn.setVisibility(View.INVISIBLE);

        TextView ver = findViewById(R.id.info_ver);
        ver.setText("Rev.2.1.0");
        ImageButton okBtn = findViewById(R.id.info_urlbtn);
        okBtn.setOnClickListener(this);
    }

    /**
     * Asks for confirmation before leaving the app; a null url does nothing, and no second dialog
     * opens while one is on screen.
     */
    private void WebView(final String url)
    {
        if (url == null) return;
        try {
            if ((mAlertD != null) && mAlertD.isShowing()) {
                return;
            }
            mAlert = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.contact_dialogtitle))
                    .setMessage(getString(R.string.contact_mes_web))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.contact_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // An empty url closes the dialog without starting a viewer.
                            if (!url.equals("")) {
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    // no app opens web pages: the dialog just closes
                                    e.printStackTrace();
                                }
                            }
                            // Runs after the viewer is started, so mAlertD and mAlert are cleared
                            // and the next tap can open a new dialog.
                            dismissAlert();
                        }
                    })
                    .setNegativeButton(getString(R.string.contact_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissAlert();
                        }
                    });
            mAlert.create();
            // show returns the dialog it displays, which is kept so the guard above can see it is
            // still showing.
            mAlertD = mAlert.show();
        } catch (final ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears both references only when the dialog is still showing; a dialog that is already
     * hidden leaves them set, and the guard in WebView then lets a new one be built.
     */
    public void dismissAlert() {
        if (mAlertD == null) return;
        if (mAlertD.isShowing()) {
            mAlertD.dismiss();
            mAlert = null;
            mAlertD = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed and does nothing; any other item goes to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The policy address comes from a string resource and is read before the id check, so it
        // is read even for clicks on other views.
        String url = getString(R.string.appPrivacyPolicy);
        if (v.getId() == R.id.info_urlbtn)
        {
            WebView(url);
        }
    }
}
