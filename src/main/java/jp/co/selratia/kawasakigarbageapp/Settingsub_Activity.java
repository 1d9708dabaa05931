/*
 * Lets the user pick a town within the area named by the "areaName" extra and stores it as the
 * garbage collection setting. onCreate loads the old-period and new-period address lists from the
 * application object, filters both to the area, and shows the list for the period the current date
 * falls in. A side index follows scrolling, and a drag strip passes touch positions to the list
 * helper. Tapping a row opens a confirmation dialog; on OK, setCollectionSetting writes the town
 * and both periods' data to preferences, the alarm routine runs, and a result code chosen from the
 * setup and re-setting flags is returned before the activity finishes.
 */
package jp.co.selratia.kawasakigarbageapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.selratia.setaddress.AreaTownExtraData;
import jp.co.selratia.setaddress.SetAddressExtraData;
import jp.co.selratia.setaddress.SwitchingExtraData;

public class Settingsub_Activity extends Activity implements View.OnTouchListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private ListView mAddresslist = null;
    /**
     * Rows of the period currently shown; the adapter is built on this same list, so click and
     * scroll positions index straight into it.
     */
    private ArrayList<SetAddressExtraData.AddressData> setAddres_data;
    /**
     * Index array from getBunruiIndex for the shown rows; onTouch passes it to setSelect together
     * with the touch y coordinate.
     */
    private int[] setAddres_position;
    /**
     * The default is replaced in onCreate by the intent extra, which is null when the extra is
     * absent.
     */
    private String mAreaName = "川崎区";
    private LinearLayout mLayoutDrag;
    /**
     * Copy of the tapped row position, kept because the dialog's OK listener runs after
     * onItemClick has returned.
     */
    private int mlistPositon = 0;

    private SetAddressExtraData setAddressExtraData;
    private TextView mIndextxt;

    /**
     * Result code sent with a "setAddresNum" extra when setup was already done and this is not an
     * area re-setting.
     */
    private final int RESULT = 1;
    /**
     * Result code sent without extras, both during first setup and after an area re-setting.
     */
    private final int SET_RESULT = 2;

    private SharedPreferences mpref;
    private boolean mFirst;

    /**
     * Dialog currently on screen; while it is showing, onItemClick ignores further taps.
     */
    private AlertDialog alertD;

    private boolean isAlarmShow = false;

    private TextView title;
    /**
     * Both periods' filtered lists are kept so setCollectionSetting can look up the chosen town in
     * the period that is not shown.
     */
    private ArrayList<SetAddressExtraData.AddressData> areaDataOldList;
    private ArrayList<SetAddressExtraData.AddressData> areaDataNewList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingsub_activity);

        Intent intent = getIntent();
        // Must come before selectionAreaDatas, which filters by this name.
        mAreaName = intent.getStringExtra("areaName");
        init();

        // 索引表示する
        mIndextxt = (TextView) findViewById(R.id.settownindex);
        // 地域データ用意
        setAddressExtraData = new SetAddressExtraData();

        // Must run before initList, because the adapter is created from setAddres_data, which this
        // sets.
        selectionAreaDatas();

        initList();

        mLayoutDrag = (LinearLayout) findViewById(R.id.list_bunrui_matome);
        mLayoutDrag.setOnTouchListener(this);
    }

    private void selectionAreaDatas(){

        // The application object holds the collection data for both periods, already loaded
        // elsewhere.
        MyApplicationEvent mMyApplicationEvent = (MyApplicationEvent) getApplicationContext();
        ArrayList<SetAddressExtraData.AddressData> mAreaDataOld;
        ArrayList<SetAddressExtraData.AddressData> mAreaDataNew;
        // A separate instance from the field; the town name and index state set on it below stay
        // on this local object and do not reach the field used by onTouch and onScroll.
        SetAddressExtraData setAddressExtraData = new SetAddressExtraData();

        // 期間区切り日
        SwitchingExtraData.SwitchingDate switchingDate = Utility.selectPrefSwitchingDate(this);
        Calendar calNext = Utility.switchingDateToCalender(switchingDate);

        // ごみ収集データ取得
        mAreaDataOld = mMyApplicationEvent.getmAreaDataOld();
        mAreaDataNew = mMyApplicationEvent.getmAreaDataNew();
        // Each period's full data is narrowed to the rows of mAreaName.
        areaDataOldList = setAddressExtraData.setAddreslist(mAreaDataOld, mAreaName);
        areaDataNewList = setAddressExtraData.setAddreslist(mAreaDataNew, mAreaName);

        // 現在日付と期間区切りカレンダー値が期間区切り日を＋していたら期間： new を選択
        Calendar calNow = Calendar.getInstance();
        SetAddressExtraData.AddressData mTownNameData;

        // When dateDiff returns true for now against the switching date, the new period's list and
        // stored town are used; otherwise the old period's.
        if (Utility.dateDiff(calNow, calNext)) {
            mTownNameData = Utility.selectPrefAreaDataNew(this);
            setAddres_data = areaDataNewList;
        } else {
            // old 期間を選択
            mTownNameData = Utility.selectPrefAreaDataOld(this);
            setAddres_data = areaDataOldList;
        }

        // Null when no town is stored for the chosen period, in which case no selected name is
        // set.
        if (mTownNameData != null) {
            setAddressExtraData.setSelectTownName(mTownNameData.townName);

        }

        // 表示リスト更新
        setAddres_position = setAddressExtraData.getBunruiIndex(setAddres_data);

        // Enables the index entries that have matching rows in the shown list.
        setAddressExtraData.setBunruiIndexEnabled(this, setAddres_position);
    }

    private void initList() {

        mAddresslist = (ListView) findViewById(R.id.settingsub_listview);
        mAddresslist.setOnItemClickListener(this);
        mAddresslist.setOnScrollListener(this);
        // The scrollbar is hidden because the side index and drag strip take its role.
        mAddresslist.setScrollingCacheEnabled(false);
        mAddresslist.setVerticalScrollBarEnabled(false);
        SetAddressExtraData.AddressDataAdapter adapter = new SetAddressExtraData.AddressDataAdapter(this, R.layout.list_area, setAddres_data);
        mAddresslist.setAdapter(adapter);


        mpref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Defaults to true when the flag has never been written.
        mFirst = mpref.getBoolean(getString(R.string.setarea_FirstSetflg), true);

    }

    /**
     * Hides and disables the nav bar's info and back buttons, and keeps the title view for
     * onResume.
     */
    private void init() {

        LinearLayout mmaplayout = (LinearLayout) findViewById(R.id.navi_settingsub);
        title = (TextView) mmaplayout.findViewById(R.id.navi_title);
        ImageButton infobtn = (ImageButton) mmaplayout.findViewById(R.id.navi_btn);
        infobtn.setEnabled(false);
        infobtn.setVisibility(View.INVISIBLE);
        ImageButton backbtn = (ImageButton) mmaplayout.findViewById(R.id.navi_backbtn);
        backbtn.setEnabled(false);
        backbtn.setVisibility(View.INVISIBLE);


    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is reset on every resume to the area name from the intent.
        title.setText(mAreaName);

    }

    @Override
    public void onBackPressed() {
        // No setResult call is made on this path, so the caller gets the default canceled result;
        // both flag branches below end in finish.
        super. onBackPressed();

        mpref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mFirst = mpref.getBoolean(getString(R.string.setarea_FirstSetflg), true);

        if(mFirst){
        finish();
        } else {
            finish();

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

    // リストビュー：ドラッグイベント
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Coordinates are relative to the drag strip, so the bounds test only accepts touches
        // inside it; for example, with a height of 400, y = 410 returns false and the touch is not
        // consumed.
        int x = (int) event.getX();
        int y = (int) event.getY();
        int height = mLayoutDrag.getHeight();
        int width = mLayoutDrag.getWidth();
        if (x >= 0 && x < width && y >= 0 && y < height) {
            setAddressExtraData.setSelect(this, mAddresslist, setAddres_position, y);
            return true;
        }
        return false;
    }

    // 選択イベント
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // アラートが表示されているのに連打して下さらないように連打ガード
        if(alertD != null && alertD.isShowing()){
            return ;
        }
        mlistPositon = position;

        mpref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // For example, town "X" gives start text + "「 X 」" + end text.
        String txtset = setDialogMessage(setAddres_data.get(position).townName);


        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.setdialog_title));
        alert.setMessage(txtset);
        alert.setCancelable(false);
        alert.setPositiveButton(getString(R.string.setdialog_OK), new DialogInterface.OnClickListener() {
            // OK button pressed
            public void onClick(DialogInterface dialog, int which) {
                // Stores the chosen town first; the alarm routine and device update then run after
                // the new values are saved.
                setCollectionSetting(mlistPositon);

                Utility.garbageCollectionAlarmSetting(Settingsub_Activity.this);

                SharedPreferences samp = PreferenceManager.getDefaultSharedPreferences(Settingsub_Activity.this);
                // A false or missing "setupflg" means first-time setup, which only reports
                // SET_RESULT.
                boolean setupFlg = samp.getBoolean("setupflg", false);

                if (!setupFlg){
                    setResult(SET_RESULT);
                } else {

                    Utility.ncmbDeviceInfoUpdate(Settingsub_Activity.this);

                    // 以降、エリア再設定のみの場合に通る箇所
                    boolean isReSetting = samp.getBoolean(getString(R.string.setAreaResetting), false);
                    // A re-setting reports SET_RESULT and clears the flag, so the next selection
                    // takes the RESULT branch.
                    if (isReSetting) {
                        setResult(SET_RESULT);
                        isCollectionResetting();

                    } else {

                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("setAddresNum", true);
                        intent.putExtras(bundle);
                        setResult(RESULT, intent);
                    }
                }

                // アラートを消去して即消す
                dismissAlert();

                finish();
            }
        });
        alert.setNegativeButton(getString(R.string.setdialog_CANCEL), new DialogInterface.OnClickListener() {
            // Cancel button pressed
            public void onClick(DialogInterface arg0, int arg1) {
                // アラートを消去して即消す
                dismissAlert();
            }
        });

        alert.create();
        // show() both creates and displays the dialog; the returned instance is what the tap guard
        // and dismissAlert check.
        alertD = alert.show();
    }

    /**
     * アラートを消す処理
     */
    public void dismissAlert(){
        // alertD is cleared only if the dialog was still showing; a dialog that is already closed
        // stays referenced.
        if(alertD == null){
            return;
        }
        if (alertD.isShowing()) {
            alertD.dismiss();
            alertD = null ;

            isAlarmShow = false ;
        }
    }

    /**
     * アラートに表示するメッセージを設定する
     */
    private String setDialogMessage(String data){
        String dialogmsg = getString(R.string.setdialog_messageS)
                + "「 " + data + " 」"
                + getString(R.string.setdialog_messageE);
        return dialogmsg;
    }

    /**
     * エリア再設定のフラグをリセットする
     */
    private void isCollectionResetting(){
        // apply() writes the cleared flag asynchronously.
        SharedPreferences mpref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor mEditor = mpref.edit();
        mEditor.putBoolean(getString(R.string.setAreaResetting), false);
        mEditor.apply();
    }

    /**
     * Saves the area and town for the tapped row, then stores collection data for both periods.
     * The current period gets its own match, and the other period gets its match or, when none is
     * found, a copy of the current one. For example, in the new period, a town missing from the
     * old list also has its new data written under the old key.
     */
    private void setCollectionSetting(int setPosition) {

        Calendar calNow = Calendar.getInstance();
        // 期間区切り日
        SwitchingExtraData.SwitchingDate switchingDate = Utility.selectPrefSwitchingDate(this);
        Calendar calNext = Utility.switchingDateToCalender(switchingDate);

        SetAddressExtraData.AddressData areaData = setAddres_data.get(setPosition);

        // areaTown 設定
        AreaTownExtraData areaTown = Utility.configuretionAreaTownValue(areaData);
        Utility.areaTownSetPreferences(this, areaTown);

        // Looks up the same area and town in each period's list; either lookup can be null.
        SetAddressExtraData.AddressData areaDataOld = Utility.getMatchingCollectionSetting(areaDataOldList, areaData.areaName, areaData.townName);
        SetAddressExtraData.AddressData areaDataNew = Utility.getMatchingCollectionSetting(areaDataNewList, areaData.areaName, areaData.townName);

        // 現在の期間の設定値を保存し、もう一方の期間が取得できなければ同じ設定値を使う
        if (Utility.dateDiff(calNow, calNext)) {
            Utility.areaDataSetPreferences(this, getString(R.string.AreaDataNew), areaDataNew);
            if (areaDataOld != null) {
                Utility.areaDataSetPreferences(this, getString(R.string.AreaDataOld), areaDataOld);

            } else {
                Utility.areaDataSetPreferences(this, getString(R.string.AreaDataOld), areaDataNew);
            }
        } else {
            Utility.areaDataSetPreferences(this, getString(R.string.AreaDataOld), areaDataOld);
            if (areaDataNew != null) {
                Utility.areaDataSetPreferences(this, getString(R.string.AreaDataNew), areaDataNew);

            } else {
                Utility.areaDataSetPreferences(this, getString(R.string.AreaDataNew), areaDataOld);
            }
        }

        //確認用 プリファレンスデータ の取得
        getPrefSetAddressData("old:", Utility.selectPrefAreaDataOld(this));
        getPrefSetAddressData("new:", Utility.selectPrefAreaDataNew(this));

    }

    // インデックス表示用
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The index character is the first character of the first visible row's townhead; for
        // example, a townhead of "か..." shows "か".
        int position = mAddresslist.getFirstVisiblePosition();
        if (mAddresslist != null && setAddres_data.size() > 0) {
            char s = setAddres_data.get(position).townhead.charAt(0);
            setAddressExtraData.setIndex(mIndextxt, s);
        }
    }

    /**
     * Required by OnScrollListener; scroll state changes are not used.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    //確認用
    /**
     * プリファレンスデータ の取得
     */
    private void getPrefSetAddressData(String tag, SetAddressExtraData.AddressData pref) {
        // Nothing is logged when no data is stored for the tag's period.
        if (pref != null) {
            Log.d("setTownName", tag + pref.areaName + "," + pref.townName + "," + pref.office);
            Log.d("setTownName", "普通ごみ:" + pref.garbageNormal1+"・"+ pref.garbageNormal2
                    + ","+"缶ビンペット:" + pref.garbageBottle
                    + ","+"プラ:" + pref.garbagePlast
                    + ","+"ミックスペーパー" + pref.garbageMixedPaper
                    + ","+"小物金属" + pref.garbageBigRefuse1+"・"+pref.garbageBigRefuse2+"週"+pref.garbageBigRefuse_date+"曜日");
        }
    }
}
