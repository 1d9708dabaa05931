/*
 * Shows one page-by-page slide show, picked by the "titlenum" extra, which indexes both the title
 * labels and the image set (0 for the first set, 1 for the second). For each page, setupTextdata
 * collects the rows for that page number and title label from the application's slide-show data
 * into two parallel lists of speaker parts and talk texts. setTalktxtdata then inflates one item
 * view per row into mTxtTop. The back and next buttons move mNowpage between 0 and the last image
 * index, clear the old rows before adding the new ones, and switch each button's enabled state and
 * icon at the ends.
 */
package jp.co.selratia.kawasakigarbageapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.selratia.slideshowcontroller.SlideShowControllerExtra;

public class SlideShowControllerSub_Activity extends Activity implements View.OnClickListener {

    private ImageView mSlideShowimg;
    private ImageButton mSlideShowBackbtn,mSlideShowNextbtn;
    private LinearLayout mTxtTop;
    private ScrollView mScrollview;

    /**
     * Helper whose setSlideShowlist selects the rows for one page and title.
     */
    private SlideShowControllerExtra slideshowdata;
    private ArrayList<SlideShowControllerExtra.SlideShowExtra> mSlidShowarray;
    private MyApplicationEvent mMyApplicationEvent;

    /**
     * Last inflated row view; page changes clear mTxtTop only when it is non-null.
     */
    private View view ;
    private int titleNumber = 0 ;
    /**
     * Zero-based page index; the data lookup uses it plus one.
     */
    private int mNowpage = 0 ;
    /**
     * Last valid page index: 13 images give 12, and 12 images give 11.
     */
    private int mPageMaxpage;

    /**
     * Parallel to mslidShowTxt; the same index is the same row.
     */
    private ArrayList<String> mslidShowpart;
    private ArrayList<String> mslidShowTxt;

    /**
     * Indexed by mNowpage when titleNumber is 0.
     */
    private final int[] mSlideShowImgTab1 =
            { R.drawable.page_img_01,
            R.drawable.page_img_02,
            R.drawable.page_img_03,
            R.drawable.page_img_04,
            R.drawable.page_img_05,
            R.drawable.page_img_06,
            R.drawable.page_img_07,
            R.drawable.page_img_08,
            R.drawable.page_img_09,
            R.drawable.page_img_10,
            R.drawable.page_img_11,
            R.drawable.page_img_12,
            R.drawable.page_img_13,
    };
    /**
     * Indexed by mNowpage for any other titleNumber.
     */
    private final int[] mSlideShowImgTab2 =
            { R.drawable.vol2_page_img_01,
                    R.drawable.vol2_page_img_02,
                    R.drawable.vol2_page_img_03,
                    R.drawable.vol2_page_img_04,
                    R.drawable.vol2_page_img_05,
                    R.drawable.vol2_page_img_06,
                    R.drawable.vol2_page_img_07,
                    R.drawable.vol2_page_img_08,
                    R.drawable.vol2_page_img_09,
                    R.drawable.vol2_page_img_10,
                    R.drawable.vol2_page_img_11,
                    R.drawable.vol2_page_img_12,
            };
    /**
     * Indexed by titleNumber; each label is both the nav title and the key used to select slide
     * rows.
     */
    private final int[] titlelabTab = {
            R.string.pagename_slideshowsub1,
            R.string.pagename_slideshowsub2
    };

    private TextView title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.slideshowcontrollersub_activity);

        Intent intent = getIntent();
        titleNumber = intent.getIntExtra("titlenum", 0);


        // Must come first, because setupTextdata fills the lists created here.
        initCSVdate();


        // Must come before setTalktxtdata, which adds rows into mTxtTop found here.
        init();

        setupTextdata(mNowpage);

        if (titleNumber==0) {
            mPageMaxpage = mSlideShowImgTab1.length - 1;
            mSlideShowimg.setImageResource(mSlideShowImgTab1[mNowpage]);
        }else{
            mPageMaxpage = mSlideShowImgTab2.length - 1;
            mSlideShowimg.setImageResource(mSlideShowImgTab2[mNowpage]);
        }
        setTalktxtdata(mslidShowpart.size(), mslidShowpart, mslidShowTxt);

    }

    private void initCSVdate(){
        // CSVファイルのデータを入れるためのオブジェクト
        slideshowdata = new SlideShowControllerExtra();
        mMyApplicationEvent = (MyApplicationEvent) getApplicationContext();

        mSlidShowarray = new ArrayList<>();
        mslidShowTxt = new ArrayList<>();
        mslidShowpart = new ArrayList<>();
    }

    /**
     * Rebuilds the part and talk lists for one page. For example, page index 0 is looked up as "1"
     * under the current title label. The old rows are cleared only when both lists are non-empty,
     * and then each selected row's talk and part are appended in order.
     */
    private void setupTextdata(int nowpagenumber) {

        // スライドショーデータ取得
        ArrayList<SlideShowControllerExtra.SlideShowExtra> mSlideShowDataScreen =
                mMyApplicationEvent.getmSlideShowExtra();

        String lavelnowpage = getString(titlelabTab[titleNumber]);
        int mpage = nowpagenumber+1;
        String nowpage = String.valueOf(mpage);
        mSlidShowarray = slideshowdata.setSlideShowlist(mSlideShowDataScreen, nowpage, lavelnowpage);

        if(mslidShowpart.size()!=0&&mslidShowTxt.size()!=0) {
            mslidShowpart.clear();
            mslidShowTxt.clear();
        }
        for(int idx=0;idx<mSlidShowarray.size();idx++){
            mslidShowTxt.add(mSlidShowarray.get(idx).slideshowTalk);
            mslidShowpart.add(mSlidShowarray.get(idx).slideshowPart);

        }

    }

    /**
     * Besides hiding the nav bar buttons, it sets the start state: back disabled on page 0 and
     * next enabled.
     */
    private void init() {

        LinearLayout mmaplayout = (LinearLayout) findViewById(R.id.navi_slideshowcsub);
        title = (TextView) mmaplayout.findViewById(R.id.navi_title);
        ImageButton infobtn = (ImageButton) mmaplayout.findViewById(R.id.navi_btn);
        infobtn.setEnabled(false);
        infobtn.setVisibility(View.INVISIBLE);
        ImageButton backbtn = (ImageButton) mmaplayout.findViewById(R.id.navi_backbtn);
        backbtn.setEnabled(false);
        backbtn.setVisibility(View.INVISIBLE);

        mSlideShowimg = (ImageView) findViewById(R.id.slidessub_img);
        mTxtTop = (LinearLayout) findViewById(R.id.slidessub_txttop);
        mSlideShowBackbtn = (ImageButton) findViewById(R.id.slideshow_backbtn);
        mSlideShowBackbtn.setOnClickListener(this);
        mSlideShowNextbtn = (ImageButton) findViewById(R.id.slideshow_nextbtn);
        mSlideShowNextbtn.setOnClickListener(this);

        mSlideShowBackbtn.setEnabled(false);
        mSlideShowBackbtn.setImageResource(R.drawable.slideshowoff_le);
        mSlideShowNextbtn.setEnabled(true);
        mSlideShowNextbtn.setImageResource(R.drawable.slideshowon_ri);

        mScrollview = (ScrollView) findViewById(R.id.slide_scrollView);

    }

    @Override
    public void onResume() {
        super.onResume();
        title.setText(getString(titlelabTab[titleNumber]));

    }

    /**
     * Adds a 30-pixel spacer before the first row, then each row's item view followed by a
     * 30-pixel spacer, so n rows add 2n + 1 children and zero rows add none. The scroll to the top
     * is posted so it runs after the new views are laid out.
     */
    private void setTalktxtdata(int partsize,ArrayList<String> part,ArrayList<String>talktxt){

        for(int i=0;i<partsize;i++) {

            if(i==0) {
                LinearLayout topspace = new LinearLayout(this);
                LinearLayout.LayoutParams topspaceparams =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 30);
                mTxtTop.addView(topspace, topspaceparams);
            }
            LayoutInflater layoutInflater = getLayoutInflater();
            // Inflated without a parent, so addView gives the item default layout parameters.
            view = layoutInflater.inflate(R.layout.item_slidesshow, null);
            mTxtTop.addView(view);
            TextView textview = (TextView) view.findViewById(R.id.item_slidesyaku);
            // The speaker part is right-aligned and the talk text left-aligned.
            textview.setGravity(Gravity.RIGHT);
            String vartext = part.get(i);
            textview.setText(vartext);
            TextView textconect = (TextView) view.findViewById(R.id.item_slidestalk);
            textconect.setGravity(Gravity.LEFT);
            String t = talktxt.get(i);
            String nowstring = setTalkText(t);
            textconect.setText(nowstring);

            LinearLayout bottomspace = new LinearLayout(this);
            LinearLayout.LayoutParams bottomspaceparams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 30);
            mTxtTop.addView(bottomspace, bottomspaceparams);

        }
        mScrollview.post(new Runnable() {
            @Override
            public void run() {
                mScrollview.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * Turns each "/" into a line break; for example, "A/B" becomes "A\nB". With a split limit of
     * 0, trailing empty pieces are dropped, so "A/" gives just "A".
     */
    private String setTalkText(String t) {

        StringBuilder talkstring = new StringBuilder();
        String[] talkarray = t.split("/", 0);

        for(int i=0;i<talkarray.length;i++){
            if(i!=0) {
                talkstring.append("\n");
            }
            talkstring.append(talkarray[i]);
        }

        return talkstring.toString();

    }

    /**
     * Moving forward always leaves a previous page, so back is enabled at once. On the last page
     * nothing else changes. For example, with the first title on page index 11, it moves to index
     * 12 and disables next.
     */
    private void pushRightButton() {
        mSlideShowBackbtn.setEnabled(true);
        mSlideShowBackbtn.setImageResource(R.drawable.slideshowon_le);
        if(mNowpage<mPageMaxpage){
            mNowpage++;
            setupTextdata(mNowpage);

            // Removes the previous page's rows before the new ones are added, so pages do not pile
            // up.
            if(view!=null){
                view=null;
                mTxtTop=null;
                mTxtTop = (LinearLayout) findViewById(R.id.slidessub_txttop);
                mTxtTop.removeAllViews();
            }
            if (titleNumber==0) {
                mSlideShowimg.setImageResource(mSlideShowImgTab1[mNowpage]);
            }else{
                mSlideShowimg.setImageResource(mSlideShowImgTab2[mNowpage]);
            }
            int mPartsize = mslidShowpart.size();
            setTalktxtdata(mPartsize, mslidShowpart, mslidShowTxt);

            if(mNowpage<mPageMaxpage) {
                mSlideShowNextbtn.setEnabled(true);
                mSlideShowNextbtn.setImageResource(R.drawable.slideshowon_ri);
            }else{
                mSlideShowNextbtn.setEnabled(false);
                mSlideShowNextbtn.setImageResource(R.drawable.slideshowoff_ri);
            }
        }

    }

    /**
     * Mirror of pushRightButton: next is enabled at once, and back is disabled on reaching page
     * index 0.
     */
    private void pushLeftButton() {
        mSlideShowNextbtn.setEnabled(true);
        mSlideShowNextbtn.setImageResource(R.drawable.slideshowon_ri);
        if(mNowpage>0){
            mNowpage--;
            setupTextdata(mNowpage);

            if(view!=null){
                view=null;
                mTxtTop=null;
                mTxtTop = (LinearLayout) findViewById(R.id.slidessub_txttop);
                mTxtTop.removeAllViews();
            }
            if (titleNumber==0) {
                mSlideShowimg.setImageResource(mSlideShowImgTab1[mNowpage]);
            }else{
                mSlideShowimg.setImageResource(mSlideShowImgTab2[mNowpage]);
            }
            int mPartsize = mslidShowpart.size();
            setTalktxtdata(mPartsize, mslidShowpart, mslidShowTxt);

            if(mNowpage>0) {
                mSlideShowBackbtn.setEnabled(true);
                mSlideShowBackbtn.setImageResource(R.drawable.slideshowon_le);
            }else{
                mSlideShowBackbtn.setEnabled(false);
                mSlideShowBackbtn.setImageResource(R.drawable.slideshowoff_le);
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // ナビバーボタン
            case R.id.navi_backbtn:
                finish();
                break;
            // 戻る
            case R.id.slideshow_backbtn:
                pushLeftButton();
                break;

            case R.id.slideshow_nextbtn:
                pushRightButton();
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
