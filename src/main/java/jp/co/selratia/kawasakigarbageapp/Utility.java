/*
 * Static helpers that store and read the app's garbage-collection settings in one private
 * SharedPreferences file, pick which schedule applies today, and push the chosen area to the NCMB
 * installation record. Each area record, the chosen area/town pair and the switching date are
 * saved as a JSON array string of positional fields. The writer and reader of each kind must agree
 * on index order: 0–13 for area data, 0–1 for area/town, and 0–2 for the switching date.
 * getTodayCollectionSetting and ncmbDeviceInfoUpdate both turn the stored switching date into a
 * Calendar and use the "new" record once that day has begun, otherwise the "old" one. Alarm setup
 * instead reads on/off flags from the default SharedPreferences.
 */
package jp.co.selratia.kawasakigarbageapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.nifcloud.mbaas.core.DoneCallback;
import com.nifcloud.mbaas.core.NCMB;
import com.nifcloud.mbaas.core.NCMBException;
import com.nifcloud.mbaas.core.NCMBInstallation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.co.selratia.alarm.AlarmSetting;
import jp.co.selratia.setaddress.AreaTownExtraData;
import jp.co.selratia.setaddress.SetAddressExtraData;
import jp.co.selratia.setaddress.SwitchingExtraData;

import org.json.JSONArray;
import org.json.JSONException;

public class Utility {

    /**
     * switchingDate日付が現在日付を過ぎているかどうか判定
     * true:現在日付が過ぎている
     * false:現在日付はきていない
     */
    public static boolean dateDiff(Calendar today,Calendar switchingDate) {

        // Only the switching day's date counts: today is compared with 00:00 of that day, so the
        // result turns true at the start of the switching day whatever time either calendar holds.
        Calendar switchingDay = (Calendar) switchingDate.clone();
        switchingDay.set(Calendar.HOUR_OF_DAY, 0);
        switchingDay.set(Calendar.MINUTE, 0);
        switchingDay.set(Calendar.SECOND, 0);
        switchingDay.set(Calendar.MILLISECOND, 0);
        Date dtToday = today.getTime();
        Date dtSwitching = switchingDay.getTime();
        // A non-negative difference means the switching day has started. For example, 02:00 on the
        // switching day gives sa equal to two hours in milliseconds, so the result is true. 23:59
        // on the day before gives a negative sa, so the result is false.
        long sa = dtToday.getTime() - dtSwitching.getTime();
        return 0L <= sa;
    }

    /**
     * 切り替え日を取得する
     */
    public static SwitchingExtraData.SwitchingDate selectPrefSwitchingDate(Context con) {

        // 共有プリファレンスの取得
        SharedPreferences preferences =
                con.getSharedPreferences(con.getString(R.string.app_setting_prefname), Activity.MODE_PRIVATE);
        // This empty object is returned unchanged when nothing is stored or when parsing fails, so
        // this method itself never returns null.
        SwitchingExtraData.SwitchingDate r_data = new SwitchingExtraData.SwitchingDate();

        // 読み込んだ文字列を格納する用のリスト
        ArrayList<String> aszList = new ArrayList<String>();
        String pref = preferences.getString(con.getString(R.string.SwitchingDateKey), "");
        // 保存されている場合
        if (false == pref.equals("")) {
            JSONArray arr = null;
            try {
                // 文字列からJSONArray型へ戻す
                arr = new JSONArray(pref);
                for (int i = 0; i < arr.length(); i++) {
                    aszList.add(arr.getString(i));
                }
                // The stored array must hold at least three strings. A shorter one makes
                // getPrefSwitchingDate throw IndexOutOfBoundsException, which the catch swallows,
                // leaving r_data as the empty default.
                r_data = getPrefSwitchingDate(aszList);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return r_data;
    }

    /**
     * ゴミ収集メーカー切替前の日付分を取得する
     */
    public static SetAddressExtraData.AddressData selectPrefAreaDataOld(Context con) {
        // The three selectPrefAreaData* wrappers differ only in the preference key, so each saved
        // record lives under its own key and one never overwrites another.
        return selectPrefAreaData(con, con.getString(R.string.AreaDataOld));
    }

    /**
     * ゴミ収集メーカー切替後の日付分を取得する
     */
    public static SetAddressExtraData.AddressData selectPrefAreaDataNew(Context con) {
        return selectPrefAreaData(con, con.getString(R.string.AreaDataNew));
    }

    /**
     * 元のゴミ出し設定分を取得する
     */
    static SetAddressExtraData.AddressData selectPrefAreaDataOrigin(Context con) {
        return selectPrefAreaData(con, con.getString(R.string.setting_Garbagekey));
    }

    /**
     * 今日のゴミ情報を取得する
     */
    static SetAddressExtraData.AddressData getTodayCollectionSetting(Context con) {

        // Both records are loaded on every call even though only one is returned. Either may be
        // null if it was never saved or fails to parse, so callers must handle a null result.
        SetAddressExtraData.AddressData gs_data_old = selectPrefAreaDataOld(con);
        SetAddressExtraData.AddressData gs_data_new = selectPrefAreaDataNew(con);
        SwitchingExtraData.SwitchingDate switchingDate = selectPrefSwitchingDate(con);
        Calendar cl_switching = switchingDateToCalender(switchingDate);
        Calendar cl_today  = Calendar.getInstance();
        // A switching date string that is not in three-part form yields "now" from
        // switchingDateToCalender. dateDiff then compares now with today's midnight and returns
        // true, so the new data is used.
        boolean b_date_diff = dateDiff(cl_today,cl_switching);
        if(b_date_diff) {
            // 日付が過ぎている場合は、新しい日付を適用する
            return gs_data_new;
        } else {
            // 日付が過ぎていない場合は、前回の日付を適用する
            return gs_data_old;
        }
    }
    /**
     * デフォルトの登録は川崎区宮本町
     */
    static void selectPrefDefaultTown(Context con) {

        // ゴミ出しカレンダー設定値取得
        MyApplicationEvent myApp = (MyApplicationEvent) con.getApplicationContext();

        // ゴミ収集日更新
        SetAddressExtraData.AddressData gs_data_old = null;
        SetAddressExtraData.AddressData gs_data_new = null;
        // This fixed area and town pair is the fallback registration. Each record is saved only if
        // that pair exists in the matching list held by the application object, so a missing entry
        // leaves that key's stored value as it was.
        String selectArea = "川崎区";
        String selectTown = "宮本町";
        // The old and new lists come from MyApplicationEvent and must already be loaded. An empty
        // list simply yields null, and nothing is saved for that key.
        gs_data_old = getMatchingCollectionSetting(myApp.getmAreaDataOld(),selectArea,selectTown);
        if(null != gs_data_old) {
            areaDataSetPreferences(con, con.getString(R.string.AreaDataOld), gs_data_old);
        }
        gs_data_new = getMatchingCollectionSetting(myApp.getmAreaDataNew(),selectArea,selectTown);
        if(null != gs_data_new) {
            areaDataSetPreferences(con, con.getString(R.string.AreaDataNew), gs_data_new);
        }
    }
    /**
     * 一致する地区分を返す
     */
    static SetAddressExtraData.AddressData getMatchingCollectionSetting(ArrayList<SetAddressExtraData.AddressData> oldOrNew, String AreaName, String TownName) {

        SetAddressExtraData.AddressData gs_data = null;

        // This is a linear scan and the first entry matching both names wins, so any later
        // duplicate is ignored. The comparison is exact and case-sensitive, and the method returns
        // null when nothing matches.
        for (int i = 0; i < oldOrNew.size(); i++) {
            // 該当のゴミ出し設定取得
            if (AreaName.equals(oldOrNew.get(i).areaName)
                    && TownName.equals(oldOrNew.get(i).townName)) {
               gs_data = oldOrNew.get(i);
               break;
            }
        }
        return gs_data;
    }


    /**
     * 指定キーで保存された地区分を取得する
     */
    private static SetAddressExtraData.AddressData selectPrefAreaData(Context con, String prefKey) {

        // 共有プリファレンスの取得
        SharedPreferences preferences =
                con.getSharedPreferences(con.getString(R.string.app_setting_prefname), Activity.MODE_PRIVATE);

        // 読み込んだ文字列を格納する用のリスト
        ArrayList<String> aszList = new ArrayList<String>();

        // An empty-string default stands for "not stored", which is why the next test checks for
        // it before parsing.
        String pref = preferences.getString(prefKey, "");
        // 保存されている場合
        if(false == pref.equals("")) {
            JSONArray arr = null;
            try {
                // 文字列からJSONArray型へ戻す
                arr = new JSONArray(pref);
                for (int i = 0; i < arr.length(); i++) {
                    aszList.add(arr.getString(i));

                }
                // getPrefAreaData reads indexes 0–13, so an array with fewer than 14 entries
                // throws. The catch then falls through to return null.
                return getPrefAreaData(aszList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 住所の設定を保存する
     */
    static void areaTownSetPreferences(Context con, AreaTownExtraData area_town) {

        // 共有プリファレンスを取得
        SharedPreferences preferences =
                con.getSharedPreferences(con.getString(R.string.app_setting_prefname), Activity.MODE_PRIVATE);

        // 保存する文字列を格納します。
        ArrayList<String> aszList = new ArrayList<String>();
        // Index 0 is the area and index 1 is the town. getPrefAreaTownValue reads them back in
        // this same order.
        aszList.add(area_town.getAreaName());      // 0
        aszList.add(area_town.getTownName());      // 1

        // JSONオブジェクトに夫々の値をセット
        JSONArray arr = new JSONArray();
        for (int i = 0; i < aszList.size(); i++) {
            try {
                arr.put(i, aszList.get(i));
            } catch (JSONException e){
                e.printStackTrace();
            }
        }

        // Editorを取得します。
        SharedPreferences.Editor editor = preferences.edit();

        // エディタに上記の配列を書き込みます。
        editor.putString(con.getString(R.string.AreaTownKey), arr.toString());
        // apply() writes to disk asynchronously, but later reads through the same
        // SharedPreferences already see the new value in memory.
        editor.apply();
    }

    /**
     * 住所値を取得する（表示用）
     */
    static AreaTownExtraData getAreaTownValue(Context con) {

        // 共有プリファレンスの取得
        SharedPreferences preferences =
                con.getSharedPreferences(con.getString(R.string.app_setting_prefname), Activity.MODE_PRIVATE);

        // 読み込んだ文字列を格納する用のリスト
        ArrayList<String> aszList = new ArrayList<String>();
        String pref = preferences.getString(con.getString(R.string.AreaTownKey), "");
        // 保存されている場合
        if(false == pref.equals("")) {
            JSONArray arr = null;
            try {
                // 文字列からJSONArray型へ戻す
                arr = new JSONArray(pref);
                for (int i = 0; i < arr.length(); i++) {
                    aszList.add(arr.getString(i));
                }
                return getPrefAreaTownValue(aszList);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 住所選択後の各地域分を保存する
     */
    static void areaDataSetPreferences(Context con, String prefKey, SetAddressExtraData.AddressData ad_data) {

        // 共有プリファレンスを取得
        SharedPreferences preferences =
                con.getSharedPreferences(con.getString(R.string.app_setting_prefname), Activity.MODE_PRIVATE);

        // 保存する文字列を格納します。
        ArrayList<String> aszList = new ArrayList<String>();
        // These indexes are the storage format read by getPrefAreaData. Reordering them breaks
        // records already saved on devices, so a new field has to be appended after index 13 in
        // both methods.
        aszList.add(ad_data.areaIndex);                 // 0
        aszList.add(ad_data.areaName);                  // 1
        aszList.add(ad_data.townName);                  // 2
        aszList.add(ad_data.townNameyomi);              // 3
        aszList.add(ad_data.townhead);                  // 4
        aszList.add(ad_data.office);                    // 5
        aszList.add(ad_data.garbageNormal1);            // 6
        aszList.add(ad_data.garbageNormal2);            // 7
        aszList.add(ad_data.garbageBottle);             // 8
        aszList.add(ad_data.garbagePlast);              // 9
        aszList.add(ad_data.garbageMixedPaper);         // 10
        aszList.add(ad_data.garbageBigRefuse_date);     // 11
        aszList.add(ad_data.garbageBigRefuse1);         // 12
        aszList.add(ad_data.garbageBigRefuse2);         // 13

        // JSONに変換してSharedPreferencesに保存する
        JSONArray arr = new JSONArray();
        for (int i = 0; i < aszList.size(); i++) {
            try {
                arr.put(i, aszList.get(i));
            } catch (JSONException e){
                e.printStackTrace();
            }
        }

        // Editorを取得します。
        SharedPreferences.Editor editor = preferences.edit();

        // エディタに上記の配列を書き込みます。
        editor.putString(prefKey, arr.toString());
        editor.apply();
    }

    /**
     * This is the exact inverse of areaDataSetPreferences: index n here is the field written at
     * index n there.
     */
    private static SetAddressExtraData.AddressData getPrefAreaData(ArrayList<String> aszList) {
        SetAddressExtraData.AddressData rt_value = new SetAddressExtraData.AddressData();

        rt_value.setAreaIndex(aszList.get(0));
        rt_value.setAreaName(aszList.get(1));
        rt_value.setTownName(aszList.get(2));
        rt_value.setTownNameyomi(aszList.get(3));
        rt_value.setTownhead(aszList.get(4));
        rt_value.setOffice(aszList.get(5));
        rt_value.setGarbageNormal1(aszList.get(6));
        rt_value.setGarbageNormal2(aszList.get(7));
        rt_value.setGarbageBottle(aszList.get(8));
        rt_value.setGarbagePlast(aszList.get(9));
        rt_value.setGarbageMixedPaper(aszList.get(10));
        rt_value.setGarbageBigRefuse_date(aszList.get(11));
        rt_value.setGarbageBigRefuse1(aszList.get(12));
        rt_value.setGarbageBigRefuse2(aszList.get(13));
        return rt_value;
    }

    /**
     * Index 2 holds the switching day as "year/month/day" text, which switchingDateToCalender
     * splits on "/".
     */
    private static SwitchingExtraData.SwitchingDate getPrefSwitchingDate(ArrayList<String> aszList) {
        SwitchingExtraData.SwitchingDate rt_value = new SwitchingExtraData.SwitchingDate();

        rt_value.setOldFileName(aszList.get(0));
        rt_value.setNewFileName(aszList.get(1));
        rt_value.setSwitchingDay(aszList.get(2));
        return rt_value;
    }

    private static AreaTownExtraData getPrefAreaTownValue(ArrayList<String> aszList) {
        AreaTownExtraData rt_data = new AreaTownExtraData();

        rt_data.setAreaName(aszList.get(0));
        rt_data.setTownName(aszList.get(1));
        return rt_data;
    }

    /**
     * ゴミ出しメーカー切替日を変換
     */
    public static Calendar switchingDateToCalender(SwitchingExtraData.SwitchingDate all_string_date){

        // The calendar starts at the current instant. It keeps that value whenever the day string
        // does not split into exactly three parts, and its time of day is never changed here;
        // dateDiff discards it.
        Calendar rt_date = Calendar.getInstance();

        String[] splitString = all_string_date.getSwitchingDay().split("/");

        // 年/月/日の形式の場合のみ設定する
        int compareLength = 3;
        if(compareLength == splitString.length){
            rt_date.set(Calendar.YEAR,Integer.parseInt(splitString[0]));
            // Calendar months are zero-based, so a month part of "4" is stored as 3, which is
            // Calendar.APRIL. Non-numeric parts throw NumberFormatException, which this method
            // does not catch.
            rt_date.set(Calendar.MONTH,Integer.parseInt(splitString[1]) - 1);
            rt_date.set(Calendar.DATE,Integer.parseInt(splitString[2]));
        }
        return rt_date;
    }

    /**
     * Androidスマートフォンの登録情報を更新する
     */
    static void ncmbDeviceInfoUpdate(Activity con) {

        // 地区分のフルネーム（例 : "川崎区"）
        String full_AreaName;

        // 「区」を除いた地区名（例 : "川崎"）
        String obj_AreaName;

        // The record is chosen with the same rule as getTodayCollectionSetting: the new record
        // from the switching day onward, otherwise the old one.
        SetAddressExtraData.AddressData gs_data = null;
        // 現在と切替日時の比較結果を取り出す
        if(dateDiff(Calendar.getInstance(),switchingDateToCalender(selectPrefSwitchingDate(con)))) {
            gs_data = Utility.selectPrefAreaDataNew(con);
        } else {
            gs_data = Utility.selectPrefAreaDataOld(con);
        }
        if(null != gs_data) {
            // The "区" suffix is removed before upload. For example, "川崎区" becomes "川崎", and that
            // value is sent as the installation's areaInfo field.
            full_AreaName = gs_data.areaName;
            // oo区 ⇒ ooに変換する
            obj_AreaName = full_AreaName.replace("区","");
            // mbaas初期設定を行う。
            NCMB.initialize(con.getApplicationContext(),
                    "YOUR_NCMB_APPLICATION_KEY",
                    "YOUR_NCMB_CLIENT_KEY");
            // NCMB.initialize has already run above, so the current installation is fetched only
            // after the SDK is set up.
            final NCMBInstallation installation = NCMBInstallation.getCurrentInstallation();
            try {
                installation.put("areaInfo", obj_AreaName);
            } catch (NCMBException e) {
                Log.e("error",e.getMessage());
            }

            // The save runs off the calling thread and returns at once. A failure is only logged
            // and is not retried.
            installation.saveInBackground(new DoneCallback() {
                @Override
                public void done(NCMBException e) {
                    if (e != null) {
                        Log.e("error",e.getMessage());
                    }
                }
            });
        } else {
            // mbaas初期設定を行う。
            NCMB.initialize(con,
                    "YOUR_NCMB_APPLICATION_KEY",
                    "YOUR_NCMB_CLIENT_KEY");
        }
    }

    /**
     * ゴミ収集日をもとにアラーム設定を行う
     */
    static void garbageCollectionAlarmSetting(Context con) {

        // There are ten preference keys: five ending "To" and five ending "Yes", covering the same
        // five garbage kinds. Each key is both a default-preference flag and the identifier passed
        // to AlarmSetting.
        int[] getSelect = {R.string.alarmKey_nomalTo_ONOFF, R.string.alarmKey_bincanTo_ONOFF
                , R.string.alarmKey_mixTo_ONOFF, R.string.alarmKey_plaTo_ONOFF
                , R.string.alarmKey_sodaiTo_ONOFF
                , R.string.alarmKey_nomalYes_ONOFF, R.string.alarmKey_bincanYes_ONOFF
                , R.string.alarmKey_mixYes_ONOFF, R.string.alarmKey_plaYes_ONOFF
                , R.string.alarmKey_sodaiYes_ONOFF};
        AlarmSetting alarmSetting = new AlarmSetting();
        // デフォルトのSharedPreferencesを取得
        SharedPreferences dfltSp = PreferenceManager.getDefaultSharedPreferences(con);
        for (int i = 0; i < getSelect.length; i++){
            // A key that was never saved reads as false, so its alarm is stopped rather than set.
            if (dfltSp.getBoolean(con.getString(getSelect[i]),false)){
                alarmSetting.alarmSetting(con, con.getString(getSelect[i]));
            } else {
                alarmSetting.alarmStop(con, con.getString(getSelect[i]));
                Log.i("setCalendar","Stop:" + con.getString(getSelect[i]));
                SharedPreferences.Editor editor = dfltSp.edit();
                // Along with stopping the alarm, the companion entry named "set" followed by the
                // key is removed from the default preferences.
                editor.remove("set" + con.getString(getSelect[i]));
                editor.apply();
            }
            Log.i("setCalendar","             ");
        }
    }

    /**
     * Only the area and town names are copied into the new object. A null gs_data throws
     * NullPointerException here.
     */
    static AreaTownExtraData configuretionAreaTownValue(SetAddressExtraData.AddressData gs_data) {
        final AreaTownExtraData top_set_data = new AreaTownExtraData();
        top_set_data.setAreaName(gs_data.areaName);
        top_set_data.setTownName(gs_data.townName);
        return top_set_data;
    }

    //接続状態確認
    static boolean isActiveNetWorkInfo(Context context) {
        //システムから接続サービスマネージャを取得する
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //アクティブな接続のネットワーク情報を取得する。
        //接続されていない場合はnullが返るので、それは未接続を判定することができる。
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        // Only the presence of an active network is tested. A non-null NetworkInfo counts as
        // connected whatever state it reports.
        return info != null;
    }

}
