/*
 * Loads the app's CSV data sets into the shared MyApplicationEvent, then opens either
 * Setting_Activity or Top_Activity. On each onResume it reads the slide show data. If a network is
 * active, it then asks NCMB for all ten files by name; each answer is parsed with the quote-aware
 * getChangedCsv below, and any failure is replaced by the bundled copy through getCSVdata. Without
 * a network the bundled copies are parsed at once, and a Timer task moves on after a delay. Before
 * leaving, it stores the switching date and checks the user's saved area against the new data,
 * which may force the area setting screen.
 */
package jp.co.selratia.kawasakigarbageapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.nifcloud.mbaas.core.FetchFileCallback;
import com.nifcloud.mbaas.core.NCMB;
import com.nifcloud.mbaas.core.NCMBException;
import com.nifcloud.mbaas.core.NCMBFile;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.selratia.addcontent.AddContentExtraData;
import jp.co.selratia.common.ReadCSV;
import jp.co.selratia.gameplay.GameExtradata;
import jp.co.selratia.search.SearchExtraData;
import jp.co.selratia.setaddress.AreaTownExtraData;
import jp.co.selratia.setaddress.SetAddressExtraData;
import jp.co.selratia.setaddress.SwitchingExtraData;
import jp.co.selratia.slideshowcontroller.SlideShowControllerExtra;
import jp.co.selratia.tips.TipsExtraData;

import org.json.JSONArray;
import org.json.JSONException;

public class Splash_Activity extends Activity {



    //NCMBのアプリケーションキー
    private static final String APP_KEY = "YOUR_APPLICATION_KEY";

    //NCMBのクライアントキー
    private static final String CLIENT_KEY = "YOUR_CLIENT_KEY";

    /**
     * The Application object, cast from getApplicationContext; both load paths store every parsed
     * data set in it through its setters, so the data outlives this activity.
     */
    private MyApplicationEvent mMyApplicationEvent;
    /**
     * Set only on the offline path. onPause cancels it and sets it to null, and that null is also
     * the signal Task1's posted work checks before moving on.
     */
    private Timer mTimer;
    /**
     * True on first launch through the preference default, and set to true again by
     * collectionDataUpdate when the saved area cannot be kept; it decides between Setting_Activity
     * and Top_Activity.
     */
    private Boolean mSetAreaFlg;

    //ダウンロードするためのCSVファイル名
    private final String[] mCsvfileName
            = {"GarbageDataBase.csv","Tips.csv","QuizData.csv","GarbageDataBase_en.csv","Tips_en.csv",
               "SwitchingDate.csv","AreaData_old.csv","AreaData_new.csv","TemporaryLargeAmountGarbage.csv",
               "DisasterWaste.csv"
               };


    /**
     * Charset used by this class's getChangedCsv only when it must read a bundled file itself
     * because the line list it was given is empty; each download case sets it just before that
     * call.
     */
    private String mEncode;

    /**
     * True between onPause and the next onResume. pageNextsetup checks it, so a download that
     * finishes while the activity is in the background, or after back was pressed, does not start
     * the next screen.
     */
    private boolean mBackbtnFlg = false;

    // Downloads answered since loadDate started them; the last answer moves on.
    private int mDownloadedCount = 0;

    /**
     * Only prepares state, since loading starts from onResume; NCMB is initialized here, before
     * getNiftyCSV can create any NCMBFile.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        Log.d("Splash_Activity","onCreate");

        //初回地域設定フラグの取得
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Read with default true, so a fresh install goes to the area setting screen;
        // pageNextsetup and Task1 write false once that screen has been opened.
        mSetAreaFlg = prefs.getBoolean(getString(R.string.setarea_FirstSetflg),true); // 初期値true


        initNCMB();

        // Must be set before loadDate runs in onResume, because both load paths store their
        // results through this reference.
        mMyApplicationEvent = (MyApplicationEvent) getApplicationContext();

        //プロバイダーのセットアップ
        mMyApplicationEvent.providerInstallerSetting(this);

        //地域変更のリセット用のチェックフラグリセット
        isRemoveKeyName(getString(R.string.setAreaResetting));

    }

    /**
     * Starts loading for the current onResume; since it runs on every resume, returning to this
     * screen reloads every data set.
     */
    private void loadDate(){

        //ネットワークの接続を確認
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and only that null test
        // chooses the path below.
        NetworkInfo info = manager.getActiveNetworkInfo();

        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);

        // No active network means the bundled files are parsed synchronously. A timer then moves
        // on after the delay given by R.string.info_splash_count, which is parsed as milliseconds.
        // With a network, no timer is set, and the move happens from the download callback that
        // answers last.
        if (info == null) {

            //CSVデータの取得(端末から取得)
            for (int i = 0; i < mCsvfileName.length; i++) {

                // Index i selects a case in getCSVdata, so the order of mCsvfileName decides which
                // setter receives each file.
                getCSVdata(i);
            }

            // Prevents a second schedule while a task is pending; onPause clears the field, so the
            // next resume schedules again.
            if (mTimer == null) {
                mTimer = new Timer();
                Task1 task1 = new Task1(this);
                String splash_space = getResources().getString(R.string.info_splash_count);
                // The resource string must be a plain integer, or Long.parseLong throws
                // NumberFormatException; for example "1500" waits 1.5 seconds.
                mTimer.schedule(task1, Long.parseLong(splash_space));

            }

        } else {

            // CSVデータの取得(サーバー)
            mDownloadedCount = 0;
            // Each request runs in the background, so this loop returns at once and the next
            // screen is opened later from a callback.
            for (int i = 0; i < mCsvfileName.length; i++) {

                // The index travels with the request so the callback can pick the matching parse
                // case and the matching bundled fallback.
                getNiftyCSV(i, mCsvfileName[i]);
            }

        }
    }

    @Override
    public void onBackPressed() {

        Log.d("Splash_Activity","onBackPressed");

        // Finishing leads to onPause, which sets mBackbtnFlg, so callbacks still pending do not
        // open the next screen.
        finish();

    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d("Splash_Activity","onStart");

    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("Splash_Activity","onResume");

        // Cleared so that the downloads started by loadDate below may move on to the next screen.
        mBackbtnFlg = false;

        // Read through SlideShowControllerExtra on both paths; it is not in mCsvfileName and not
        // part of the download count.
        getSlideShow();
        loadDate();

    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d("Splash_Activity","onPause");

        // Cancelling drops a task not yet run; setting the field to null makes any run already
        // posted to the handler return without acting.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        mBackbtnFlg = true;

    }

    /**
     * Must run before any NCMBFile is built; onCreate calls it before onResume can reach
     * getNiftyCSV.
     */
    private void initNCMB() {

        NCMB.initialize(this, APP_KEY, CLIENT_KEY);

    }

    /**
     * Offline loader and download fallback: reads the file with index itemNum through each data
     * class's own getChangedCsv and stores the result in the application object. An index outside
     * 0 to 9 matches no case and does nothing.
     */
    private void getCSVdata(int itemNum) {

        switch (itemNum){

            case 0:

                //GarbageDataBase.csvの読み取り
                SearchExtraData sed = new SearchExtraData();
                ArrayList<String[]> GomiData = sed.getChangedCsv(this,"GarbageDataBase.csv");
                // Cases 0 and 3 differ only in file name and the last listSort argument, which is
                // 1 here and 2 for the English data.
                sed.listSort(sed.getGomiData(GomiData),getApplicationContext(),1);

                break;

            case 1:

                //TipsData
                TipsExtraData ted = new TipsExtraData();
                ArrayList<String[]> TipsCsv = ted.getChangedCsv(this,"Tips.csv");
                ArrayList<TipsExtraData.TipsData> TipsData = ted.getTipsData(TipsCsv);
                mMyApplicationEvent.setmTipsData(TipsData);

                break;

            case 2:

                //QuizData
                GameExtradata ged = new GameExtradata();
                ArrayList<String[]> GameCsv = ged.getChangedCsv(this);
                ArrayList<GameExtradata.GameQuizData> GameData = ged.getQuizData(GameCsv);
                mMyApplicationEvent.setmGamequizExtra(GameData);

                break;

            case 3:

                //GarbageDataBase_en.csvの読み取り(英語)
                SearchExtraData sedEN = new SearchExtraData();
                ArrayList<String[]> GomiDataEN = sedEN.getChangedCsv(this,"GarbageDataBase_en.csv");
                sedEN.listSort(sedEN.getGomiData(GomiDataEN),getApplicationContext(),2);

                break;

            case 4:

                //TipsData(英語)
                TipsExtraData tedEN = new TipsExtraData();
                ArrayList<String[]> TipsCsvEN = tedEN.getChangedCsv(this,"Tips_en.csv");
                ArrayList<TipsExtraData.TipsData> TipsDataEN = tedEN.getTipsData(TipsCsvEN);
                mMyApplicationEvent.setmTipsData_EN(TipsDataEN);

                break;

            case 5:

                //切替日時日指定CSVファイルの読み込み
                SwitchingExtraData sde = new SwitchingExtraData();
                mEncode = "Shift_JIS";
                ArrayList<String[]> SwitchingCsv = sde.getChangedCsv(this);
                ArrayList<SwitchingExtraData.SwitchingDate> SwitchingData = sde.getSwitingDate(SwitchingCsv);
                mMyApplicationEvent.setmSwitingDate(SwitchingData);

                break;

            case 6:

                //住所地域CSVファイルの読み込み(切替前)
                SetAddressExtraData sad_old = new SetAddressExtraData(mCsvfileName[6]);
                mEncode = "Shift_JIS";
                ArrayList<String[]> AddresCsv_old = sad_old.getChangedCsv(this);
                ArrayList<SetAddressExtraData.AddressData> AddresData_old = sad_old.getAddresData(AddresCsv_old);
                mMyApplicationEvent.setmAreaDataOld(AddresData_old);

                break;

            case 7:

                //住所地域CSVファイルの読み込み(切替後)
                SetAddressExtraData sad_new = new SetAddressExtraData(mCsvfileName[7]);
                mEncode = "Shift_JIS";
                ArrayList<String[]> AddresCsv_new = sad_new.getChangedCsv(this);
                ArrayList<SetAddressExtraData.AddressData> AddresData_new = sad_new.getAddresData(AddresCsv_new);
                mMyApplicationEvent.setmAreaDataNew(AddresData_new);

                break;

            case 8:

                //臨時のごみ収集日時のCSVファイルの読み込み
                AddContentExtraData acd = new AddContentExtraData();
                mEncode = "Shift_JIS";
                ArrayList<String[]> TemporaryLargeAmountGarbageCsv = acd.getChangedCsv(this,mCsvfileName[8]);
                ArrayList<AddContentExtraData.AddContentData> TemporaryLargeAmountGarbageData = acd.getAddContentData(TemporaryLargeAmountGarbageCsv);
                mMyApplicationEvent.setmTemporaryLargeAmonutGarbageData(TemporaryLargeAmountGarbageData);
                // The list is stored first and read back through the getter, so lodDataView
                // receives the list as held by the application object.
                AddContentExtraData.lodDataView(mMyApplicationEvent.getmTemporaryLargeAmonutGarbageData());

                break;

            case 9:

                //災害ゴミ情報のCSVファイルの読み込み
                AddContentExtraData acd2 = new AddContentExtraData();
                mEncode = "Shift_JIS";
                ArrayList<String[]> DisasterWasteCsv = acd2.getChangedCsv(this,mCsvfileName[9]);
                ArrayList<AddContentExtraData.AddContentData> DisasterWaste = acd2.getAddContentData(DisasterWasteCsv);
                mMyApplicationEvent.setmDisasterWasteData(DisasterWaste);
                AddContentExtraData.lodDataView(mMyApplicationEvent.getmDisasterWasteData());

                break;

        }

    }

    /**
     * Called on every onResume before loadDate, so the slide show list is set on both the online
     * and the offline path.
     */
    private void getSlideShow(){

        //SlideShow用情報CSVファイルの読み込み
        SlideShowControllerExtra ssc = new SlideShowControllerExtra();
        mEncode = "Shift_JIS";
        ArrayList<String[]> SlideShowCsv = ssc.getChangedCsv(this);
        ArrayList<SlideShowControllerExtra.SlideShowExtra> SlideShowDate = ssc.getSlideShowData(SlideShowCsv);
        mMyApplicationEvent.setmSlideShowExtra(SlideShowDate);

    }

    /**
     * Same mapping of index to data class and setter as getCSVdata, but for downloaded lines.
     * ArrayBase holds the file's lines with the header removed, and this class's getChangedCsv
     * parses them. If ArrayBase is empty, that parser reads the bundled file named FileName
     * instead, using the Shift_JIS set in each case.
     */
    private void getDownloadCSVdata(int itemNum, ArrayList<String> ArrayBase, String FileName) {

        switch (itemNum){

            case 0:

                //GarbageDataBase.csvの読み取り
                SearchExtraData sed = new SearchExtraData();
                mEncode = "Shift_JIS";
                ArrayList<String[]> GomiData = getChangedCsv(this,ArrayBase,FileName);
                sed.listSort(sed.getGomiData(GomiData),getApplicationContext(),1);

                break;

            case 1:

                //TipsData
                TipsExtraData ted = new TipsExtraData();
                mEncode = "Shift_JIS";
                ArrayList<String[]> TipsCsv = getChangedCsv(this,ArrayBase,FileName);
                ArrayList<TipsExtraData.TipsData> TipsData = ted.getTipsData(TipsCsv);
                mMyApplicationEvent.setmTipsData(TipsData);

                break;

            case 2:

                //QuizData
                GameExtradata ged = new GameExtradata();
                mEncode = "Shift_JIS";
                ArrayList<String[]> GameCsv = getChangedCsv(this,ArrayBase,FileName);
                ArrayList<GameExtradata.GameQuizData> GameData = ged.getQuizData(GameCsv);
                mMyApplicationEvent.setmGamequizExtra(GameData);

                break;

            case 3:

                //GarbageDataBase_en.csvの読み取り(英語)
                SearchExtraData sedEN = new SearchExtraData();
                mEncode = "Shift_JIS";
                ArrayList<String[]> GomiDataEN = getChangedCsv(this,ArrayBase,FileName);
                sedEN.listSort(sedEN.getGomiData(GomiDataEN),getApplicationContext(),2);

                break;

            case 4:

                //TipsData(英語)
                TipsExtraData tedEN = new TipsExtraData();
                mEncode = "Shift_JIS";
                ArrayList<String[]> TipsCsvEN = getChangedCsv(this,ArrayBase,FileName);
                ArrayList<TipsExtraData.TipsData> TipsDataEN = tedEN.getTipsData(TipsCsvEN);
                mMyApplicationEvent.setmTipsData_EN(TipsDataEN);

                break;

            case 5:

                //切替日時日指定CSVファイルの読み込み
                SwitchingExtraData sde = new SwitchingExtraData();
                mEncode = "Shift_JIS";
                ArrayList<String[]> SwitchingCsv = getChangedCsv(this,ArrayBase,FileName);
                ArrayList<SwitchingExtraData.SwitchingDate> SwitchingData = sde.getSwitingDate(SwitchingCsv);
                mMyApplicationEvent.setmSwitingDate(SwitchingData);

                break;

            case 6:

                //住所地域CSVファイルの読み込み(切替前)
                SetAddressExtraData sad_old = new SetAddressExtraData(FileName);
                mEncode = "Shift_JIS";
                ArrayList<String[]> AddresCsv_old = getChangedCsv(this,ArrayBase,FileName);
                ArrayList<SetAddressExtraData.AddressData> AddresData_old = sad_old.getAddresData(AddresCsv_old);
                mMyApplicationEvent.setmAreaDataOld(AddresData_old);

                break;

            case 7:

                //住所地域CSVファイルの読み込み(切替後)
                SetAddressExtraData sad_new = new SetAddressExtraData(FileName);
                mEncode = "Shift_JIS";
                ArrayList<String[]> AddresCsv_new = getChangedCsv(this,ArrayBase,FileName);
                ArrayList<SetAddressExtraData.AddressData> AddresData_new = sad_new.getAddresData(AddresCsv_new);
                mMyApplicationEvent.setmAreaDataNew(AddresData_new);

                break;

            case 8:

                //臨時のごみ収集日時のCSVファイルの読み込み
                AddContentExtraData acd = new AddContentExtraData();
                mEncode = "Shift_JIS";
                ArrayList<String[]> TemporaryLargeAmountGarbageCsv = getChangedCsv(this,ArrayBase,FileName);
                ArrayList<AddContentExtraData.AddContentData> TemporaryLargeAmountGarbageData = acd.getAddContentData(TemporaryLargeAmountGarbageCsv);
                mMyApplicationEvent.setmTemporaryLargeAmonutGarbageData(TemporaryLargeAmountGarbageData);
                AddContentExtraData.lodDataView(mMyApplicationEvent.getmTemporaryLargeAmonutGarbageData());

                break;

            case 9:

                //災害ゴミ情報のCSVファイルの読み込み
                AddContentExtraData acd2 = new AddContentExtraData();
                mEncode = "Shift_JIS";
                ArrayList<String[]> DisasterWasteCsv = getChangedCsv(this,ArrayBase,FileName);
                ArrayList<AddContentExtraData.AddContentData> DisasterWaste = acd2.getAddContentData(DisasterWasteCsv);
                mMyApplicationEvent.setmDisasterWasteData(DisasterWaste);
                AddContentExtraData.lodDataView(mMyApplicationEvent.getmDisasterWasteData());

                break;

        }

    }

    /**
     * Splits each line into fields, keeping commas that lie inside double quotes and dropping the
     * quote characters. Quoted commas are swapped for '、' so that split(",", -1) does not cut
     * there, then put back by position. For example, 1,"a,b",c gives the fields 1, a,b and c. The
     * -1 keeps trailing empty fields, so x,, gives three fields.
     */
    public ArrayList<String[]> getChangedCsv(Context con,ArrayList<String> ArrayBase,String FileName){

        ArrayList<String[]> ResultList = new ArrayList<String[]>();

        // An empty list, such as a downloaded file that held only its header line, makes the
        // parser read the bundled file with mEncode.
        if (ArrayBase.size() <= 0){

            ArrayBase = ReadCSV.ListCSV(con, FileName,mEncode);

        }

        for (int i = 0; i < ArrayBase.size(); i++) {

            String GetLine = ArrayBase.get(i);

            ArrayList<CommaPlace>ComPlAllList = new ArrayList<CommaPlace>();
            // comma_separate is the index of the current field, counted from the commas seen
            // outside quotes. comma_place_in_cell is the character index inside that field, with
            // the opening quote at index 0. comma_cell counts the replaced commas.
            int comma_cell = 0, in_quote = 0, comma_separate = 0,comma_place_in_cell = 0;

            // Lines without any quote skip the scan and go straight to the plain split.
            if (GetLine.contains("\"")){

                for (int j = 0; j < GetLine.length(); j++){

                    char LookChar = GetLine.charAt(j);

                    // Each quote toggles the state; a closing quote also resets the in-field
                    // position for the next quoted field.
                    if (LookChar == '"'){

                        if (in_quote == 0){

                            in_quote = 1;

                        }else{

                            in_quote = 0;
                            comma_place_in_cell = 0;

                        }

                    }else if (LookChar == ','){

                        // A comma inside quotes is replaced and its field and position recorded.
                        // In 1,"a,b",c the comma after a is recorded as field 1, position 2,
                        // because the quote sits at 0 and a at 1.
                        if (in_quote != 0){
                            StringBuilder sb = new StringBuilder();
                            sb.append(GetLine);
                            // "で囲まれたカンマを一時的に読点に置き換える
                            sb.setCharAt(j, '、');
                            // The swap keeps the string length, so j and every later position stay
                            // valid.
                            GetLine = sb.toString();
                            comma_cell++;
                            comma_place_in_cell = comma_place_in_cell + 1;
                            CommaPlace ComPl = new CommaPlace(comma_separate, comma_place_in_cell);
                            ComPlAllList.add(ComPl);
                        }else{

                            // A comma outside quotes ends a field, so positions recorded after it
                            // belong to the next field.
                            comma_separate = comma_separate + 1;

                        }

                    }else {
                        // Only characters inside quotes advance the position, since a recorded
                        // comma can only lie inside quotes.
                        if (in_quote != 0) {

                            comma_place_in_cell = comma_place_in_cell + 1;

                        }
                    }

                }

            }

            //"を考慮した","区切りに分ける。
            String[] list = GetLine.split(",",-1);

            // 置き換えた読点をカンマに戻す
            if (comma_cell > 0){

                // Runs only when a comma was replaced; each record puts ',' back at its field and
                // position, so the quoted a、b becomes a,b again.
                for (int k = 0; k < ComPlAllList.size(); k++){

                    int get_comma_separate = ComPlAllList.get(k).comma_separate;
                    int get_comma_place_in_cell = ComPlAllList.get(k).comma_place_in_cell;

                    StringBuilder set_sb = new StringBuilder();
                    set_sb.append(list[get_comma_separate]);
                    set_sb.setCharAt(get_comma_place_in_cell, ',');
                    list[get_comma_separate] = set_sb.toString();

                }
            }

            //文字内の"を削除
            for (int j = 0; j < list.length; j++){

                // Removes every quote in the field by splitting on it and joining the pieces, so
                // the quoted a,b becomes a,b.
                if (list[j].contains("\"")){

                    String[] changedList = list[j].split("\"");
                    StringBuilder set_sb = new StringBuilder();
                    for (String str : changedList) {

                        set_sb.append(str);

                    }

                    list[j] = set_sb.toString();

                }

            }

            // One array per input line, kept in input order; a blank line gives a single empty
            // field.
            ResultList.add(list);

        }

        return ResultList;

    }

    /**
     * Position of one swapped comma: comma_separate is the field index after the split, and
     * comma_place_in_cell is the character index within that field.
     */
    private class CommaPlace{

        int comma_separate,comma_place_in_cell;

        CommaPlace(int separate, int place_in_cell){
            this.comma_separate = separate;
            this.comma_place_in_cell = place_in_cell;
        }

    }

    /**
     * Runs once after the offline splash delay. It performs the same transition as pageNextsetup.
     * onPause cancels the timer and clears mTimer, so a run posted before the pause does nothing,
     * and the next resume schedules again.
     */
    private class Task1 extends TimerTask {
        /**
         * Created when loadDate builds Task1 during onResume, so it is bound to the main thread,
         * and the posted work runs there, in order with onPause.
         */
        private Handler handler = new Handler();
        private Context context;

        Task1(Context con){
            context = con;
        }

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    if (mTimer == null) {
                        return;
                    }

                    setPrifSwitchingDate(getString(R.string.SwitchingDateKey));
                    areaDataSetting();

                    // Must follow areaDataSetting, which may have set mSetAreaFlg to true when the
                    // saved area could not be kept.
                    if (mSetAreaFlg){
                        Intent	intent = new Intent(context, Setting_Activity.class);
                        startActivity(intent);

                        //フラグを編集
                        SharedPreferences pref = PreferenceManager
                                .getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean((getString(R.string.setarea_FirstSetflg)), false);
                        editor.apply();

                    }else{
                        Intent	intent = new Intent(Splash_Activity.this, Top_Activity.class);
                        startActivity(intent);
                    }
                    finish();
                    mTimer.cancel();
                }
            });
        }
    }

    /**
     * Called when the last download callback answers. It stores the switching date, checks the
     * saved area against the new data, and then opens the next screen unless the activity has been
     * paused.
     */
    private void pageNextsetup(){

        // Reads element 0 of the data from SwitchingDate.csv; the download count guarantees that
        // every file, including that one, has been handled first.
        setPrifSwitchingDate(getString(R.string.SwitchingDateKey));
        areaDataSetting();

        // Storing the switching date and area data above still happens while paused; only the
        // screen change is skipped.
        if (!mBackbtnFlg){

            if (mSetAreaFlg){
                Intent	intent = new Intent(Splash_Activity.this, Setting_Activity.class);
                startActivity(intent);

                //フラグを編集
                SharedPreferences pref = PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = pref.edit();
                // Written whenever Setting_Activity is opened, so the first-launch flag stays true
                // until that screen has been shown once.
                editor.putBoolean((getString(R.string.setarea_FirstSetflg)), false);
                editor.apply();

            }else{
                Intent	intent = new Intent(Splash_Activity.this, Top_Activity.class);
                startActivity(intent);
            }

            finish();

        }

    }

    /**
     * Downloads one file from NCMB file storage by name. When the callback answers, it parses the
     * file or falls back to the bundled copy, then counts the answer.
     */
    private void getNiftyCSV(final int itemNum, final String fileName){

        // 取得するファイルのNCMBFileオブジェクトの作成
        NCMBFile file = null;
        try {
            file = new NCMBFile(fileName);
        } catch (NCMBException e) {
            e.printStackTrace();
        }

        // ダウンロード
        file.fetchInBackground(new FetchFileCallback() {

            @Override
            public void done(byte[] data, NCMBException e) {

                // Stays null on a failed download; it is passed on only after a successful read.
                ArrayList<String> ReadArray = null;
                // True means use the bundled copy. It is cleared only when the download returned
                // no error, and set again by any caught exception.
                boolean CatchFlg = true;

                if (e != null){

                    CatchFlg = true;
                    e.printStackTrace();
                    Log.e("nucmbe","nucmbe :" + fileName);

                }else{

                    CatchFlg = false;

                    InputStreamReader is = null;
                    BufferedReader br = null;
                    ByteArrayInputStream bais = null;

                    try {

                        bais = new ByteArrayInputStream(data);

                        // Every name in mCsvfileName contains ".csv", so downloads are decoded as
                        // Shift_JIS.
                        if (fileName.contains(".csv")) {

                            is = new InputStreamReader(bais,"Shift_JIS");

                        }

                        br = new BufferedReader(is);

                        String readStr;
                        ReadArray = new ArrayList<String>();

                        // Collects the raw lines; quote handling happens later in getChangedCsv.
                        while ((readStr = br.readLine()) != null) {

                            ReadArray.add(readStr);

                        }

                       //ヘッダー行を除外
                       if(ReadArray.get(0).contains("id") || ReadArray.get(0).contains("ID")
                               || ReadArray.get(0).contains("切替前ファイル名")){
                           // Only a first line containing id, ID or 切替前ファイル名 is removed; otherwise
                           // every line is kept as data.
                           ReadArray.remove(0);
                       }

                        //一覧設定
                        getDownloadCSVdata(itemNum,ReadArray,fileName);

                        br.close();
                        bais.close();

                    } catch (FileNotFoundException e2) {

                        CatchFlg = true;
                        e2.printStackTrace();

                    } catch (UnsupportedEncodingException e3) {

                        CatchFlg = true;
                        e3.printStackTrace();

                    } catch (IOException e4) {

                        CatchFlg = true;
                        e4.printStackTrace();

                    } catch (IndexOutOfBoundsException e5) {

                        // an empty file has no first line
                        CatchFlg = true;
                        e5.printStackTrace();

                    }

                }

                // This also catches any IndexOutOfBoundsException raised while parsing inside the
                // try, so a download that fails during parsing is replaced by the bundled data.
                if (CatchFlg == true){

                    //端末からデータを取ってくる
                    getCSVdata(itemNum);
                }

                // Downloads end in any order: only the callback that answers last, when every
                // file is loaded, moves on to the next screen.
                if (++mDownloadedCount == mCsvfileName.length){

                    // Counting happens after the fallback, so the data from every answer,
                    // downloaded or bundled, is stored before moving on.
                    pageNextsetup();

                }

            }
        });

    }

    //切替日情報を元にプリファレンスに格納
    private void setPrifSwitchingDate(String keyName){

        //切替日情報を元にプリファレンスに格納
        SharedPreferences savePref = getSharedPreferences(getString(R.string.app_setting_prefname), MODE_PRIVATE);

        // Uses only the first SwitchingDate entry, in a fixed order: old file name, then new file
        // name, then switching day.
        ArrayList<String> switingList =  new ArrayList<>();
        switingList.add(mMyApplicationEvent.getmSwitingDate().get(0).getOldFileName());
        switingList.add(mMyApplicationEvent.getmSwitingDate().get(0).getNewFileName());
        switingList.add(mMyApplicationEvent.getmSwitingDate().get(0).getSwitchingDay());

        //stringデータをjsonarrayに変換
        JSONArray datajson = new JSONArray();
        for (int i = 0; i < switingList.size(); i++){
            try {
                datajson.put(i,switingList.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 保存
        SharedPreferences.Editor editor = savePref.edit();
        // Saved as a JSON array string under keyName in the app_setting_prefname preferences,
        // before the area data is checked.
        editor.putString(keyName, datajson.toString());
        editor.apply();

    }

    /**
     * Calls areaDataRead, which may set the setAreaResetting flag. apply updates the in-memory
     * preferences at once, so the read just below sees that flag in the same run.
     */
    private void areaDataSetting(){

        //プリファレンスからのデータ読み取り
        areaDataRead();

        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        //チェックフラグの読み取り
        boolean check = pref.getBoolean(getString(R.string.setAreaResetting),false);

        // Only when the saved area was kept: logs the stored old and new area data and sets the
        // local notifications again.
        if (!check){

            SetAddressExtraData.AddressData oldAreaData = Utility.selectPrefAreaDataOld(this);
            getPrefSetAddressData("old:" , oldAreaData);
            SetAddressExtraData.AddressData newAreaData = Utility.selectPrefAreaDataNew(this);
            getPrefSetAddressData("new:" , newAreaData);

            //ローカル通知の再設定
            Utility.garbageCollectionAlarmSetting(this);

        }

    }

    /**
     * Finds the user's area and town from Utility.getAreaTownValue or, when that is null, from the
     * origin address data held by Utility. Either one is looked up in both the old and the new
     * area lists. When neither source exists, nothing is updated.
     */
    private void areaDataRead(){

        //ひとまずデータ取り込み
        MyApplicationEvent myApp = (MyApplicationEvent) getApplicationContext();

        ArrayList<SetAddressExtraData.AddressData>oldADList = myApp.getmAreaDataOld();
        ArrayList<SetAddressExtraData.AddressData>newADList = myApp.getmAreaDataNew();

        AreaTownExtraData ATExtra = Utility.getAreaTownValue(this);

        if (ATExtra == null){

            //データの再設定
            SetAddressExtraData.AddressData or_data = Utility.selectPrefAreaDataOrigin(this);
            if (or_data != null){
                SetAddressExtraData.AddressData adEx = Utility.getMatchingCollectionSetting(oldADList,or_data.areaName,or_data.townName);
                SetAddressExtraData.AddressData adEx_new = Utility.getMatchingCollectionSetting(newADList,or_data.areaName,or_data.townName);
                collectionDataUpdate(adEx,adEx_new);

            }

        }else{

            SetAddressExtraData.AddressData adEx = Utility.getMatchingCollectionSetting(oldADList,ATExtra.getAreaName(),ATExtra.getTownName());
            SetAddressExtraData.AddressData adEx_new = Utility.getMatchingCollectionSetting(newADList,ATExtra.getAreaName(),ATExtra.getTownName());
            collectionDataUpdate(adEx,adEx_new);

        }

    }


    /**
     * Saves area data for the lists in which the user's area was found. If both were found, old
     * and new are saved, and area and town come from the new data. If only old was found, it is
     * saved as both when Utility.dateDiff(today, switching date) is false; if only new was found,
     * when it is true. Otherwise, and when neither was found, the area must be set again.
     */
    private void collectionDataUpdate(SetAddressExtraData.AddressData old_data,SetAddressExtraData.AddressData new_data){

        // Computed up front, though only the branches with a single match use it.
        SwitchingExtraData.SwitchingDate switingDate = Utility.selectPrefSwitchingDate(this);
        Calendar switing_cal = Utility.switchingDateToCalender(switingDate);
        Calendar today_cal = Calendar.getInstance();

        if (old_data != null && new_data != null){
            //基本データの修正
            Utility.areaDataSetPreferences(this,getString(R.string.AreaDataOld),old_data);
            Utility.areaDataSetPreferences(this,getString(R.string.AreaDataNew),new_data);

            AreaTownExtraData ATE = Utility.configuretionAreaTownValue(new_data);
            Utility.areaTownSetPreferences(this,ATE);

        }else if (old_data != null){

            if (!Utility.dateDiff(today_cal,switing_cal)){

                Utility.areaDataSetPreferences(this,getString(R.string.AreaDataOld),old_data);
                Utility.areaDataSetPreferences(this,getString(R.string.AreaDataNew),old_data);

                //地域・町名を設定
                AreaTownExtraData ATE = Utility.configuretionAreaTownValue(old_data);
                Utility.areaTownSetPreferences(this,ATE);

            }else{

                // Forces Setting_Activity and marks the reset, which makes areaDataSetting skip
                // its notification step.
                mSetAreaFlg = true;
                isCollectionResetting();

            }

        }else if (new_data != null){

            if (Utility.dateDiff(today_cal,switing_cal)){
                Utility.areaDataSetPreferences(this,getString(R.string.AreaDataNew),new_data);
                Utility.areaDataSetPreferences(this,getString(R.string.AreaDataOld),new_data);

                //地域・町名を設定
                AreaTownExtraData ATE = Utility.configuretionAreaTownValue(new_data);
                Utility.areaTownSetPreferences(this,ATE);

            }else{

                mSetAreaFlg = true;
                isCollectionResetting();

            }

        }else {

            mSetAreaFlg = true;
            isCollectionResetting();

        }

    }

    /**
     * Sets setAreaResetting to true; onCreate removes the key, so the mark lasts only until the
     * next instance of this activity is created.
     */
    private void isCollectionResetting(){

        //フラグを編集
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean((getString(R.string.setAreaResetting)), true);
        editor.apply();

    }

    private void isRemoveKeyName(String keyName){

        //フラグを削除
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        // apply writes to disk in the background but updates the in-memory preferences at once.
        pref.edit().remove(keyName).apply();

    }

    /**
     * Debug logging only: text is the "old:" or "new:" prefix, and null data logs nothing.
     */
    private void getPrefSetAddressData(String text, SetAddressExtraData.AddressData or_data){

        if (or_data != null){

            Log.d("setTownName", text + or_data.areaName + "," + or_data.townName + ","+ or_data.office);
            Log.d("setTownName", "普通ごみ:"+ or_data.garbageNormal1 + "・" + or_data.garbageNormal2 + ","
                                + "缶ビンペット:" + or_data.garbageBottle + ","
                                + "プラ:" + or_data.garbagePlast + ","
                                + "ミックスペーパー" + or_data.garbageMixedPaper + ","
                                + "小物金属" + or_data.garbageBigRefuse1 + "・"
                                + or_data.garbageBigRefuse2 + "週" + or_data.garbageBigRefuse_date
                                + "曜日"
            );

        }

    }

}
