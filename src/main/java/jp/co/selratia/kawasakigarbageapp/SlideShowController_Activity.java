/*
 * Menu screen whose two image buttons each open SlideShowControllerSub_Activity, passing
 * "titlenum" 0 or 1 to choose which slide show it shows.
 */
package jp.co.selratia.kawasakigarbageapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlideShowController_Activity extends Activity implements View.OnClickListener {

    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.slideshowcontroller_activity);

        init();

    }

    /**
     * The nav bar's info and back buttons are hidden and disabled, and each slide-show button is
     * routed to onClick.
     */
    private void init() {
        LinearLayout mmaplayout = (LinearLayout) findViewById(R.id.navi_slideshowc);
        title = (TextView) mmaplayout.findViewById(R.id.navi_title);
        ImageButton infobtn = (ImageButton) mmaplayout.findViewById(R.id.navi_btn);
        infobtn.setEnabled(false);
        infobtn.setVisibility(View.INVISIBLE);
        ImageButton backbtn = (ImageButton) mmaplayout.findViewById(R.id.navi_backbtn);
        backbtn.setOnClickListener(this);
        backbtn.setEnabled(false);
        backbtn.setVisibility(View.INVISIBLE);


        ImageButton paper00 = (ImageButton) findViewById(R.id.silde_paper00);
        paper00.setOnClickListener(this);
        ImageButton paper01 = (ImageButton) findViewById(R.id.silde_paper01);
        paper01.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen title is reset on each resume.
        title.setText(getString(R.string.pagename_slideshowcontroller));
    }

    @Override
    public void onClick(View view) {

        // Built on every click, but started only for the two slide-show buttons; any other view
        // ends in the default case.
        Intent intent = new Intent(this, SlideShowControllerSub_Activity.class);

        switch (view.getId()) {
            case R.id.silde_paper00:
                intent.putExtra("titlenum", 0);
                startActivity(intent);
                break;
            case R.id.silde_paper01:
                intent.putExtra("titlenum", 1);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int viewId = item.getItemId();
        // The settings menu item is consumed with no action.
        if (viewId == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
