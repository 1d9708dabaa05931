/*
 * Shows garbage tips filtered by one of four category tabs and opens the tip detail screen for a
 * tapped row. init picks the Japanese or English tip list from MyApplicationEvent by the default
 * locale, marks tab 0 as selected, filters the list by mTipName through
 * TipsExtraData.setAddreslist, binds it to the ListView and turns each "/" in the titles into a
 * line break. A tab click sets the category name and index, redraws the tab buttons and rebuilds
 * the list with a new adapter. The selected index travels to the detail screen as "pagenum", where
 * it picks the page title.
 */
package jp.co.selratia.kawasakigarbageapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import jp.co.selratia.tips.TipsExtraData;

//リスト画面:出し方、準備など
public class Tips_Activity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener{

    /**
     * The four tab buttons; mTipsmenubtn, mTipsTitle and the two image arrays in setEnableBtn are
     * indexed in this same order, so a tab added here needs an entry in each of them.
     */
    private final int[] mTipsmenuId = {
            R.id.tabbtn0,
            R.id.tabbtn1,
            R.id.tabbtn2,
            R.id.tabbtn3
    };

    private ImageButton[] mTipsmenubtn = new ImageButton[mTipsmenuId.length];
    private final int[] mTipsTitle = {
            R.string.pagename_tips1,
            R.string.pagename_tips2,
            R.string.pagename_tips3,
            R.string.pagename_tips4
    };

    /**
     * Index of the selected tab, 0 to 3; it is sent as "pagenum" and the detail screen uses it to
     * index its own title array.
     */
    private int mtipnum=0;

    /**
     * Full list for the current language; mTipsdata holds the part of it shown for the selected
     * tab.
     */
    private ArrayList<TipsExtraData.TipsData> mTipsAlldata;
    private ArrayList<TipsExtraData.TipsData> mTipsdata;
    private TipsExtraData mTipsExtra;
    private ListView mTipsView;
    /**
     * Category name used for the first filtering before any tab is clicked; setTitlename later
     * replaces it with the clicked tab's string resource.
     */
    private String mTipName="ルール";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tips_activity);

        init();

    }

    private void init() {
        LinearLayout navi = (LinearLayout) findViewById(R.id.navi_tips);
        TextView title = (TextView)navi.findViewById(R.id.navi_title);
        title.setText(getString(R.string.pagename_tips));

        ImageButton btn = (ImageButton) navi.findViewById(R.id.navi_btn);
        btn.setEnabled(false);
        btn.setVisibility(View.INVISIBLE);

        ImageButton baackbtn = (ImageButton) navi.findViewById(R.id.navi_backbtn);
        baackbtn.setOnClickListener(this);
        baackbtn.setEnabled(false);
        baackbtn.setVisibility(View.INVISIBLE);

        for(int i = 0; i < mTipsmenuId.length; i++){
            mTipsmenubtn[i] = (ImageButton)findViewById(mTipsmenuId[i]);
            mTipsmenubtn[i].setOnClickListener(this);
        }

        MyApplicationEvent myApp=(MyApplicationEvent)getApplicationContext();
        Locale locale = Locale.getDefault();
        // Locale.equals compares the whole locale, so ja and ja_JP get the Japanese list while any
        // other, such as en_US, gets the English one.
        if (locale.equals(Locale.JAPANESE) || locale.equals(Locale.JAPAN)) {
            mTipsAlldata = myApp.getmTipsData();
        } else {
            mTipsAlldata = myApp.getmTipsData_EN();
        }
        // Tab 0 starts selected, in line with mtipnum starting at 0.
        setEnableBtn(0);
        mTipsExtra = new TipsExtraData();
        mTipsdata = mTipsExtra.setAddreslist(mTipsAlldata, mTipName);
        setListView();
        // The titles are rewritten after the adapter is set; the adapter was given this same list,
        // whose items are changed in place.
        setlistTitledataSet();
    }

    private void setlistTitledataSet(){
        // Each item's title is rewritten in place; a second pass over the same items changes
        // nothing, since no "/" remains after the first.
        for(int i=0; i < mTipsdata.size(); i++){
            String titletxt=setTipsTxt(mTipsdata.get(i).tipsTitle);
            TipsExtraData.TipsData item=mTipsdata.get(i);
            item.tipsTitle =titletxt;
            mTipsdata.set(i,item);
        }
    }

    private String setTipsTxt(String titleTxt){
        StringBuilder sb = new StringBuilder();
        String flg = "/";
        // split with limit 0 drops trailing empty parts: "A/B" gives "A\nB", "A/" gives "A", and
        // "/A" keeps the leading empty part and gives "\nA".
        String array[] = titleTxt.split(flg,0);
        for(int i = 0; i < array.length; i++){
            if(i != 0){
                sb.append("\n");
            }
            sb.append(array[i]);
        }
        return sb.toString();
    }

    private void setListView() {
        mTipsView = (ListView)findViewById(R.id.tips_listview);
        mTipsView.setOnItemClickListener(this);
        mTipsView.setOnScrollListener(this);
        mTipsView.setScrollingCacheEnabled(false);

        TipsExtraData.TipsDataAdapter adapter = new TipsExtraData.TipsDataAdapter(
                this,
                R.layout.list_tips,
                mTipsdata);
        mTipsView.setAdapter(adapter);


    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void setTitlename(int num){
        mtipnum = num;
        // num must be 0 to 3; the four onClick cases pass only these values.
        int id = mTipsTitle[num];
        mTipName = getString(id);
    }

    private void reList(){
        // mTipsdata is reassigned to the result of setAddreslist, and a new adapter is built on
        // that result so row positions match the new list.
        mTipsdata = mTipsExtra.setAddreslist(mTipsAlldata, mTipName);
        setlistTitledataSet();
        TipsExtraData.TipsDataAdapter adapter = new TipsExtraData.TipsDataAdapter(
                this,
                R.layout.list_tips,
                mTipsdata);
        mTipsView.setAdapter(adapter);
    }

    private void setEnableBtn(int num){
        int[]imaOnId = {
                R.drawable.btn_rule_on,
                R.drawable.btn_tec_on,
                R.drawable.btn_dekigoto_on,
                R.drawable.btn_info_on
        };
        int[]imaOffId = {
                R.drawable.btn_rule,
                R.drawable.btn_tec,
                R.drawable.btn_dekigoto,
                R.drawable.btn_info
        };
        for(int i = 0; i < mTipsmenuId.length; i++){
            // The selected tab is disabled, so tapping it again does nothing, and shows its on
            // image; every other tab is enabled with its off image.
            if(i==num){
                mTipsmenubtn[i].setEnabled(false);
                mTipsmenubtn[i].setImageResource(imaOnId[i]);
            }else{
                mTipsmenubtn[i].setEnabled(true);
                mTipsmenubtn[i].setImageResource(imaOffId[i]);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // Each case calls setTitlename before reList, because reList filters by the mTipName
            // that setTitlename sets.
            case R.id.tabbtn0:
                setTitlename(0);
                setEnableBtn(0);
                reList();
                break;
            case R.id.tabbtn1:
                setTitlename(1);
                setEnableBtn(1);
                reList();
                break;
            case R.id.tabbtn2:
                setTitlename(2);
                setEnableBtn(2);
                reList();
                break;
            case R.id.tabbtn3:
                setTitlename(3);
                setEnableBtn(3);
                reList();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed here with no action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position indexes mTipsdata because the current adapter was built on it; the title sent
        // already has line breaks in place of "/".
        TipsExtraData.TipsData item = mTipsdata.get(position);
        Intent intent = new Intent(this, Tipssub_Activity.class);
        intent.putExtra("pagenum", mtipnum);
        intent.putExtra("TipsID", item.tipsID);
        intent.putExtra("TipsTitle", item.tipsTitle);
        intent.putExtra("TipsDetail", item.tipsDetail);
        intent.putExtra("TipsCategory", item.tipsGenre);
        intent.putExtra("TipsIMG", item.tipsimg);
        startActivity(intent);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }


}
