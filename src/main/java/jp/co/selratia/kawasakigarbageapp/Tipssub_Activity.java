/*
 * Shows one tip: a page title picked by the tab index, the tip title and detail text, and an
 * optional image. init reads the values the list screen put in the intent and looks up the views,
 * onResume fills the texts with each "/" turned into a line break, and onStart loads the image.
 * With no image name the image area is collapsed; with no active network a bundled drawable of the
 * same name is shown; otherwise "<name>.png" is fetched in the background through NCMBFile,
 * falling back to the drawable on error. onStop clears the image so that onStart loads it again on
 * return.
 */
package jp.co.selratia.kawasakigarbageapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nifcloud.mbaas.core.FetchFileCallback;
import com.nifcloud.mbaas.core.NCMBException;
import com.nifcloud.mbaas.core.NCMBFile;

//コンテンツ画面:出し方、詳細など
public class Tipssub_Activity extends Activity {

    private TextView title;
    private LinearLayout mTipsTxttop;
    private LinearLayout mTipsimgtop;
    private String mTipsName;
    private String mTipsDetail;
    private String mTipsIMGName;
    private TextView mTipsDataName;
    private TextView mTipsDataTxt;
    private ImageView mTipsIMG;

    /**
     * Same order as in the tips list screen, so the "pagenum" index names the same tab here.
     */
    private final int[] mTipsTitle = {
            R.string.pagename_tips1,
            R.string.pagename_tips2,
            R.string.pagename_tips3,
            R.string.pagename_tips4
    };

    private int mTipsNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tipssub_activity);

        init();
    }

    private void init() {
        Intent intent = this.getIntent();
        // The tab index sent by the list screen; 0 is used when the intent carries none.
        mTipsNum = intent.getIntExtra("pagenum", 0);
        mTipsName = intent.getStringExtra("TipsTitle");
        mTipsDetail = intent.getStringExtra("TipsDetail");
        mTipsIMGName = intent.getStringExtra("TipsIMG");


        LinearLayout navi = (LinearLayout) findViewById(R.id.navi_tipssub);
        title = (TextView)navi.findViewById(R.id.navi_title);

        ImageButton btn = (ImageButton) navi.findViewById(R.id.navi_btn);
        btn.setEnabled(false);
        btn.setVisibility(View.INVISIBLE);

        ImageButton baackbtn = (ImageButton) navi.findViewById(R.id.navi_backbtn);
        baackbtn.setEnabled(false);
        baackbtn.setVisibility(View.INVISIBLE);

        mTipsDataName = (TextView)findViewById(R.id.tipssub_titlename);
        mTipsDataTxt = (TextView)findViewById(R.id.tipssub_txtdata);
        mTipsIMG = (ImageView)findViewById(R.id.tipssub_img);
        mTipsTxttop = (LinearLayout)findViewById(R.id.tipstxt_top);
        mTipsimgtop = (LinearLayout)findViewById(R.id.tipsimg_top);
    }

    @Override
    public void onStart() {
        super.onStart();
        // When a loading indicator is already showing at start, it is closed and no image load
        // starts this time; otherwise loadDate runs.
        if (!Loading.showing()) {
            loadDate();
        } else {
            Loading.showend();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mTipsNum indexes this array directly, so it must be 0 to 3.
        int id = mTipsTitle[mTipsNum];
        title.setText(getString(id));
        // Runs on every resume; after the first pass no "/" remains, so repeating it changes
        // nothing.
        mTipsName=setTipsTxt(mTipsName);
        mTipsDataName.setText(mTipsName);
        mTipsDetail=setTipsTxt(mTipsDetail);
        mTipsDataTxt.setText(mTipsDetail);
    }

    private String setTipsTxt(String titleTxt){
        StringBuilder sb = new StringBuilder();
        String flg = "/";
        // split with limit 0 drops trailing empty parts: "A/B" becomes "A\nB" and "A/" becomes
        // "A".
        String array[] = titleTxt.split(flg,0);
        for(int i = 0; i < array.length; i++){
            if(i != 0){
                sb.append("\n");
            }
            sb.append(array[i]);
        }
        return sb.toString();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The image is cleared when the screen stops. onStart runs again on return and loads it
        // again.
        mTipsIMG.setImageBitmap(null);
    }

    private void loadDate() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which selects the
        // bundled drawable below.
        NetworkInfo info = cm.getActiveNetworkInfo();

        //imgデータがないときは画像欄を隠す
        if (mTipsIMGName.equals("")) {
            mTipsimgtop.setVisibility(View.GONE);
            // Height 0 with weight 35/2f = 17.5 lets the text area take its size from the weight
            // once the image area is gone.
            mTipsTxttop.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0,
                    35 / 2f));
        } else if (info == null) {
            setImgeData(mTipsIMGName);
        } else {
            Loading.showCommunication(this);
            getNiftyTipsimg(mTipsIMGName);
        }
    }

    private void setImgeData(String fileName) {
        if(fileName != null) {
            // getIdentifier returns 0 when no drawable has this name; an empty name clears the
            // image, and a null name leaves it unchanged.
            if (!fileName.equals("")) {
                int imgID = getResources().getIdentifier(fileName, "drawable", getPackageName());
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), imgID);
                mTipsIMG.setImageBitmap(bmp);
            } else {
                mTipsIMG.setImageBitmap(null);
            }
        }
    }

    private void getNiftyTipsimg(String fileName) {
        final String imgfileName;
        // The name without extension is kept for the fallback: "abc" is fetched as "abc.png",
        // while the fallback looks for the drawable "abc".
        imgfileName=fileName;
        fileName = fileName + ".png";
        NCMBFile file = null;
        try {
            file = new NCMBFile(fileName);
        } catch (NCMBException e) {
            e.printStackTrace();
        }
        file.fetchInBackground(new FetchFileCallback() {
            @Override
            public void done(byte[] data, NCMBException e) {
                // On error the bundled drawable is used; on success with null data the image stays
                // as it was.
                if (e != null) {
                    e.printStackTrace();
                    setImgeData(imgfileName);
                } else {
                    if (data != null) {
                        Bitmap bm = BitmapFactory.decodeByteArray(
                                data,
                                0,
                                data.length);
                        mTipsIMG.setImageBitmap(bm);
                    }
                }
                // Runs on every path, closing the indicator shown in loadDate.
                Loading.showend();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
