/*
 * Shows a scrolling 45-day garbage calendar that starts three days before today, so today is
 * always list position 3. Each onResume re-arms the personal alarms, then setListView calls
 * setWeekList to fill parallel per-day arrays (month, day, weekday, holiday flag, alarm labels and
 * times, two garbage drawable ids), wraps them in CalData rows and hands them to CalListadapter.
 * The adapter draws each row, adds cached weather for up to seven days starting today, and wires
 * taps either to a garbage-type dialog that can open SeparateWebview_Activity or to an alarm
 * dialog. getHoliDay is called day by day in date order and passes the substitute-holiday flag
 * mHurikae from one call to the next.
 */
package jp.co.selratia.kawasakigarbageapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.co.selratia.alarm.AlarmExtraData;
import jp.co.selratia.alarm.MyAlarmSetting;
import jp.co.selratia.calendar.CalendarExtraData;
import jp.co.selratia.calendar.CalendarExtraData.CalData;
import jp.co.selratia.setaddress.SetAddressExtraData.AddressData;
import jp.co.selratia.setaddress.SwitchingExtraData;
import jp.co.selratia.weather.WeatherExtra;

/**
 * Acts as its own scroll listener, which keeps the month label in step with the first visible row,
 * and as the click listener for the weather credit button. mCalstyleFlg chooses Japanese (false)
 * or English (true) month names, weekday names and row layout everywhere in the screen.
 */
public class Calendar_Activity extends Activity implements AbsListView.OnScrollListener, OnClickListener {

    /**
     * title is the navigation bar caption; mMonth shows the month of the top row.
     */
    private TextView title, mMonth;
    /**
     * Holds whichever dialog was created last, either the garbage-type dialog or the alarm dialog,
     * so the Cancel button of the garbage dialog can dismiss it.
     */
    private AlertDialog mAlertDialog;

    private ListView mCalListView;
    //リストを何日分作成するか
    private final static int LIST_WEEK_MAX = 45;
    //カレンダーデータクラス
    private CalendarExtraData mCalendarExtradata;
    //カレンダー表データ用
    private ArrayList<CalData> mCaldata;

    /**
     * Parallel arrays of LIST_WEEK_MAX entries, rebuilt by setWeekList; index i is the date three
     * days before today plus i days, so index 3 is today. mWeekMonth holds the Calendar.MONTH
     * value, 0 to 11.
     */
    private int[] mWeekMonth;
    private int[] mWeekDay;
    /**
     * Weekday index from 0 (Sunday) to 6 (Saturday), the DAY_OF_WEEK value minus one, used to
     * index mWeekName_jp and mWeekName_en.
     */
    private int[] mWeekID;
    private boolean[] mHoldayFlg;
    /**
     * Garbage drawable ids per day from getCollect and getCollect_Bigrefuse; 0 means no icon, and
     * January 1 to 3 always stay 0 because setWeekList skips them.
     */
    private int[] mNomalGomitype;
    private int[] mCustomtype;

    private CalListadapter mcalListadapter;
    /**
     * Alarm labels and times per day, each a newline-joined list in matching order; an empty label
     * string hides the alarm icon on that row.
     */
    private String[] mAlarmdata_lab;
    private String[] mAlarmdata_time;

    /**
     * Substitute-holiday flag passed between getHoliDay calls: it is set when a holiday falls on
     * Sunday, and the next call consumes it and returns true. It depends on days being checked one
     * after another in date order.
     */
    protected boolean mHurikae = false;
    /**
     * Day of the last third Monday of September seen by the formula branch of getHoliDay, used to
     * find a day sandwiched before the autumn equinox; it starts at 0.
     */
    private int tmpkeirouday = 0;
    /**
     * Indexed by year minus 2016, covering 2016 to 2030 in 15 entries: the September day of
     * Respect for the Aged Day and of the autumn equinox.
     */
    private final int[] mKeirouDayTable = {19, 18, 17, 16, 21, 20, 19, 18, 16, 15, 21, 20, 18, 17, 16};
    private final int[] mShunbunDayTable = {22, 23, 23, 23, 22, 23, 23, 23, 22, 23, 23, 23, 22, 23, 23};

    /**
     * Indexed by Calendar.MONTH, so 0 is January.
     */
    private final String[] mMonthData_jp = {"１月", "２月", "３月", "４月", "５月", "６月", "７月", "８月", "９月", "１０月", "１１月", "１２月"};
    private final String[] mMonthData_en = {"January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"};

    /**
     * Indexed by DAY_OF_WEEK minus one, so 0 is Sunday.
     */
    private final String[] mWeekName_jp = {"(日)", "(月)", "(火)", "(水)", "(木)", "(金)", "(土)"};
    private final String[] mWeekName_en = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    /**
     * false for Japanese, true for English; set only once, in onCreate, by getCalStyle.
     */
    private boolean mCalstyleFlg = false;

    /**
     * URL picked by the last setalartDialog call, handed to SeparateWebview_Activity when OK is
     * pressed.
     */
    private String mURL = "";


    /**
     * Only sets up views and helpers; the list contents and alarms are built in onResume, which
     * follows onCreate, so they are rebuilt each time the activity returns to the foreground.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.calendar_activity);

        // Must exist before onResume, because setWeekList reads alarm and collection data through
        // it.
        mCalendarExtradata = new CalendarExtraData(this);
        // Read only here, so a changed preference takes effect only when the activity is created
        // again.
        mCalstyleFlg = getCalStyle();

        init();
    }

    /**
     * マイアラーム再セット
     */
    private void getNowTimedata() {
        //現在時刻を基準にアラームデータを確認する
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is 0-based, so month is passed as 0 to 11.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Alarm data is first checked against the current minute, then every key in
        // alarmKeypattern_MyAlarm is stopped, and only after that are the alarms loaded and set
        // again.
        AlarmExtraData alarmdata = new AlarmExtraData(this);
        alarmdata.CheckMyAlarmData(year, month, day, hour, minute);

        MyAlarmSetting mMyalarmsetting = new MyAlarmSetting(this);
        //一旦アラームをすべて停止させる
        String[] alarmKeypatternmyalarm = getResources().getStringArray(R.array.alarmKeypattern_MyAlarm);
        for (String akp : alarmKeypatternmyalarm) {
            mMyalarmsetting.alarmStop(akp);
        }
        //再度セットする
        mMyalarmsetting.setAlarmData();
        mMyalarmsetting.alarmSet();
    }

    /**
     * 言語設定
     * @return flg　日本語:false、それ以外:true
     */
    private boolean getCalStyle() {
        boolean flg = false;

        Locale locale = Locale.getDefault();

        //言語選択
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // If the cal_style preference was never saved, the locale decides: ja_JP (Locale.JAPAN) or
        // ja (Locale.JAPANESE) gives false, any other, e.g. en_US, gives true. Once saved, the
        // stored boolean is used instead.
        boolean hasKey = mPref.contains(getString(R.string.cal_style));
        if (hasKey == false) {
            if (Locale.JAPAN.equals(locale) || Locale.JAPANESE.equals(locale)) {
                flg = false;
            }
            else {
                flg = true;
            }
        }
        else {
            flg =	mPref.getBoolean(getString(R.string.cal_style), false);
        }
        return flg;
    }

    /**
     * 日数からリストデータを作成
     */
    private void setWeekList() {
        final Calendar mcal = Calendar.getInstance();
        int monthDay;
        int week;
        int weekoftheMonth; // 月内で何回目の曜日か
        int year;
        int month;
        boolean holidayflg;
        // Each call allocates fresh arrays, so data from an earlier resume is dropped; mHurikae
        // and tmpkeirouday are fields and keep their values across calls.
        mWeekMonth = new int[LIST_WEEK_MAX];
        mWeekDay = new int[LIST_WEEK_MAX];
        mWeekID = new int[LIST_WEEK_MAX];
        // Needed only for the bulky-refuse lookup, so it stays local.
        int[] mWeekOfTheMonth = new int[LIST_WEEK_MAX];
        mNomalGomitype = new int[LIST_WEEK_MAX];
        mCustomtype = new int[LIST_WEEK_MAX];
        mAlarmdata_lab = new String[LIST_WEEK_MAX];
        mAlarmdata_time = new String[LIST_WEEK_MAX];
        mHoldayFlg = new boolean[LIST_WEEK_MAX];

        //3日分を戻す これは今日の日付を中央にするため
        mcal.add(Calendar.DATE, -3);

        //切替前後の住所データ取得
        AddressData mAddressDataOld = Utility.selectPrefAreaDataOld(this);
        // The address data before and after the switching date, and that date itself, are read
        // once for the whole loop.
        AddressData mAddressDataNew = Utility.selectPrefAreaDataNew(this);

        //切替日
        SwitchingExtraData.SwitchingDate mKirikaeData = Utility.selectPrefSwitchingDate(this);
        Calendar calkirikaeday  = Utility.switchingDateToCalender(mKirikaeData);

        for (int i = 0; i < LIST_WEEK_MAX; i++) {
            // DAY_OF_WEEK_IN_MONTH counts which occurrence of this weekday the date is in its
            // month, e.g. the 8th to 14th give 2; getHoliDay and the bulky-refuse lookup use it
            // for rules such as a second Monday.
            weekoftheMonth = mcal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
            monthDay = mcal.get(Calendar.DATE);
            week = mcal.get(Calendar.DAY_OF_WEEK);
            month = mcal.get(Calendar.MONTH);
            year = mcal.get(Calendar.YEAR);
            //祝日設定
            holidayflg = getHoliDay(monthDay, month, weekoftheMonth, week, year);
            mHoldayFlg[i] = holidayflg;

            mWeekDay[i] = monthDay;
            mWeekMonth[i] = month;
            mWeekID[i] = week - 1; // 曜日変換のためー1
            mWeekOfTheMonth[i] = weekoftheMonth;

            //マイアラーム取得
            ArrayList<String> alarmsetdata = mCalendarExtradata.getMyAlarmsetData(year, month, monthDay);
            StringBuilder labbuilder = new StringBuilder();
            StringBuilder timebuilder = new StringBuilder();
            String[] alarm;
            String alarmlab;
            String alarmtime;
            String data;
            for (int j = 0; j < alarmsetdata.size(); j++) {
                data = alarmsetdata.get(j);
                // Each entry must contain a '/', split into label and time; e.g. entries
                // "Gym/07:00" and "Work/08:30" become label "Gym\nWork" and time "07:00\n08:30",
                // with no newline after the last one.
                alarm = data.split("/", 0);
                labbuilder.append(alarm[0]);
                timebuilder.append(alarm[1]);
                if (1 < alarmsetdata.size()) {
                    if (j != alarmsetdata.size() - 1) {
                        labbuilder.append("\n");
                        timebuilder.append("\n");
                    }
                }
            }
            alarmlab = labbuilder.toString();
            alarmtime = timebuilder.toString();

            mAlarmdata_lab[i] = alarmlab;
            mAlarmdata_time[i] = alarmtime;

            // January 1 to 3 get no garbage type, so both arrays keep 0 and the row shows no
            // garbage icon.
            if (month == 0 && (monthDay == 1 || monthDay == 2 || monthDay == 3)) {
                Log.d("setday", "setday" + (month + 1) + "/" + monthDay );
            }
            else {
                Log.d("setday", "setDate" + year + "/" + (month + 1) + "/"  + monthDay);
                //ごみタイプ
                AddressData baseDate = mAddressDataOld;

                //切替日との比較で使用する住所データを選択
                if (Utility.dateDiff(mcal, calkirikaeday)) {
                    baseDate = mAddressDataNew;
                }
                // Normal collection depends only on the weekday; the bulky-refuse lookup also
                // takes which occurrence of that weekday it is in the month.
                mNomalGomitype[i] = mCalendarExtradata.getCollect(baseDate, mWeekID[i]);
                mCustomtype[i] = mCalendarExtradata.getCollect_Bigrefuse(baseDate, mWeekID[i], mWeekOfTheMonth[i]);

                Log.d("setday", " ");
            }
            // Advances one day at the end of each pass, so the 45 passes cover three days back to
            // 41 days ahead.
            mcal.add(Calendar.DATE, 1);
        }
    }

    /**
     * 一覧作成
     */
    private void setListView() {
        //表データクリア
        mCaldata = new ArrayList<CalData>();
        final Calendar mCal = Calendar.getInstance();

        // Steps back three days like setWeekList, so this label shows the month of row 0;
        // changeCalStyle later sets the same month again from mWeekMonth[0].
        mCal.add(Calendar.DATE, -3);

        int mCurrentMonth = mCal.get(Calendar.MONTH);

        if (!mCalstyleFlg) {
            mMonth.setText(mMonthData_jp[mCurrentMonth]);
        }
        else {
            mMonth.setText(mMonthData_en[mCurrentMonth]);
        }

        //カレンダー表データ作成
        setWeekList();

        //日付一覧に表示するデータを配列にセット
        //(月,日,曜日ID,マイアラーム名前、時刻、大型ごみ,普通ゴミ、休日チェック)
        for (int i = 0; i < LIST_WEEK_MAX; i++) {
            // mCustomtype is passed before mNomalGomitype; the adapter treats getGomiId1 as the
            // bulky-refuse icon and getGomiId2 as the normal one.
            mCaldata.add(new CalData(mWeekMonth[i], mWeekDay[i], mWeekID[i], mAlarmdata_lab[i], mAlarmdata_time[i], mCustomtype[i], mNomalGomitype[i], mHoldayFlg[i]));
        }

        if (!mCalstyleFlg) {
            // English mode uses list_calendar_en; getView also swaps which TextView gets the day
            // number and which gets the weekday name.
            mcalListadapter = new CalListadapter(getApplicationContext(), R.layout.list_calendar, mCaldata);
        }
        else {
            mcalListadapter = new CalListadapter(getApplicationContext(), R.layout.list_calendar_en, mCaldata);
        }
        //リストにデータをセット
        mCalListView.setAdapter(mcalListadapter);
    }

    /**
     * changeCalStyle has to run after setListView because it reads mWeekMonth, which stays null
     * until setWeekList has filled it.
     */
    @Override
    public void onResume() {
        super.onResume();

        //マイアラーム再セット
        getNowTimedata();

        //リスト作成
        setListView();

        //　ナビゲーション設定
        title.setText(getString(R.string.pagename_calendar));

        //言語選択
        changeCalStyle();
    }

    /**
     * 初期化
     */
    private void init() {
        // Both navigation buttons are disabled and hidden, so this screen has no back or right
        // action in its bar.
        LinearLayout calendarNavi = (LinearLayout) findViewById(R.id.navi_calendar);
        //各ボタンセット
        title = (TextView) calendarNavi.findViewById(R.id.navi_title);
        //右ナビゲーション設定
        ImageButton rbutton = (ImageButton) calendarNavi.findViewById(R.id.navi_btn);
        rbutton.setEnabled(false);
        rbutton.setVisibility(View.INVISIBLE);
        //左ナビゲーション設定
        ImageButton lbutton = (ImageButton) calendarNavi.findViewById(R.id.navi_backbtn);
        lbutton.setEnabled(false);
        lbutton.setVisibility(View.INVISIBLE);

        mMonth = (TextView) findViewById(R.id.cal_monthindex);

        //リストビューオブジェクトを取得
        mCalListView = (ListView) findViewById(R.id.cal_listview);
        mCalListView.setScrollingCacheEnabled(false);
        // onScroll updates mMonth as the list scrolls.
        mCalListView.setOnScrollListener(this);

        // The weather button opens an external credit page in onClick.
        ImageButton wheabtn = (ImageButton) findViewById(R.id.cal_weatherbtn);
        wheabtn.setOnClickListener(this);
    }

    /**
     * 表示年月表示言語切り替え
     */
    private void changeCalStyle() {
        // The month of the first row, as setListView sets it, in the chosen language.
        if (!mCalstyleFlg) {
            mMonth.setText(mMonthData_jp[mWeekMonth[0]]);
        }
        else {
            mMonth.setText(mMonthData_en[mWeekMonth[0]]);
        }
    }

    //--------------
    //リスナーメソッド
    //------------
    /**
     * スクロール状態の変化時に呼び出されるメソッド
     *
     * view 		:イベントが発生したAbsListViewオブジェクト
     * scrollState 	:変更後のスクロール状態
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * スクロール時に呼び出されるメソッド
     *
     * view 				  :イベントが発生したAbsListViewオブジェクト
     * firstVisibleItem 	:画面に表示されている最初のアイテムのインデックス値
     * visibleItemCount 	:画面に表示されているアイテムの数
     * totalItemCount 		:リストアイテムの合計数
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //今日の日付
        Calendar mCal = Calendar.getInstance();
        mCal.add(Calendar.DATE, -3);

        // Uses the list's own first visible position rather than the firstVisibleItem argument;
        // the label changes only once the adapter has drawn that position, and the null check
        // covers calls made before setListView sets the adapter.
        int index = mCalListView.getFirstVisiblePosition();

        //インデックス用
        View wview = mcalListadapter != null ? mcalListadapter.getPositionView(index) : null;

        if (wview != null) {
            // mWeekMonth shares indexes with the adapter rows, e.g. when the row for the 1st of
            // next month reaches the top, the label switches to that month.
            int i = mWeekMonth[index];
            if (!mCalstyleFlg) {
                mMonth.setText(mMonthData_jp[i]);
            }
            else {
                mMonth.setText(mMonthData_en[i]);
            }
        }
    }

    /**
     * Only action_settings is consumed, doing nothing; any other item goes to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Only the weather button is handled; if no app can open the link, the
        // ActivityNotFoundException is caught and its stack trace printed.
        if (v.getId() == R.id.cal_weatherbtn) {
            try {
                Uri uri = Uri.parse("https://darksky.net/poweredby/");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
            catch (ActivityNotFoundException e) {
                // 例外処理
                e.printStackTrace();
            }
        }
    }

    //--------------------------------
    // ゴミ情報アダプターのインナークラス
    //--------------------------------
    public class CalListadapter extends ArrayAdapter<CalData> {

        /**
         * Row layout chosen in setListView, list_calendar or list_calendar_en.
         */
        private int m_textViewResouceId = 0;
        private List<CalData> m_item;
        private LayoutInflater m_inflate;
        /**
         * View of the most recently opened alarm dialog.
         */
        private View mlayout;
        /**
         * Scratch values for the row getView is drawing, overwritten on every call; the click
         * listeners read from mCaldata instead, since these fields change as other rows are drawn.
         */
        private int customicon = 0;
        private int nomalicon = 0;
        private String alarmdata_lab = "";
        /**
         * Records the View last returned for each position; onScroll only checks for a non-null
         * entry. Because convertView is reused, one View object can be stored under several
         * positions.
         */
        private SparseArray<View> positionView = new SparseArray<View>();

        /**
         * objects is the same list as mCaldata, which the click listeners in getView index by
         * position.
         */
        CalListadapter(Context _context, int textViewResourceId,  List<CalData> objects) {
            super(_context, textViewResourceId, objects);
            m_item =  objects;
            m_textViewResouceId = textViewResourceId;
            m_inflate = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Sets every part of the row on each call, including visibility, colours and background,
         * because a recycled convertView keeps whatever its previous row set.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = m_inflate.inflate(m_textViewResouceId, null);
            }

            //高さ指定用
            final int height_N = findViewById(R.id.cal_listview).getHeight();


            final CalData mcaldata = m_item.get(position);

            //ゴミアイコンID
            customicon = mcaldata.getGomiId1();
            nomalicon = mcaldata.getGomiId2();
            alarmdata_lab = mcaldata.getAlarmdata_lab();

            TextView daytview = (TextView) convertView.findViewById(R.id.list_cal_week);
            TextView weekview = (TextView) convertView.findViewById(R.id.list_cal_day);
            LinearLayout weahtop = (LinearLayout) convertView.findViewById(R.id.list_cal_weathertop);

            String week_indx;
            String day_indx;
            // Japanese puts the weekday name into weekview and the day number into daytview;
            // English does the reverse, e.g. a Sunday the 5th gives weekview "(日)" and daytview
            // "5" in Japanese, but weekview "5" and daytview "Sun" in English.
            if (!mCalstyleFlg) {
                week_indx = mWeekName_jp[mcaldata.getWeekId()];
                day_indx = String.valueOf(mcaldata.getDay());
            }
            else {
                week_indx = String.valueOf(mcaldata.getDay());
                day_indx = mWeekName_en[mcaldata.getWeekId()];
            }

            // Weather stays hidden unless this row has a valid entry below.
            weahtop.setVisibility(LinearLayout.INVISIBLE);
            //天気データの取得
            ArrayList<WeatherExtra> wemodata = getWeatherData();
            // Weather entries line up with rows from position 3 (today) and are capped at seven,
            // e.g. 5 entries fill rows 3 to 7, 9 entries still stop at row 9, and an empty list
            // gives wlen 3 so no row qualifies.
            int wlen = 3 + wemodata.size();
            if (7 < wemodata.size()) {
                wlen = 10;
            }

            if (3 <= position && position < wlen) {

                ImageView wicon = (ImageView) convertView.findViewById(R.id.list_cal_weatherimg);
                TextView hitxt = (TextView) convertView.findViewById(R.id.list_cal_temphitxt);
                TextView letxt = (TextView) convertView.findViewById(R.id.list_cal_templetxt);
                int inindex = position - 3;

                    //日付が0のデータは未登録として表示しない
                if (wemodata.get(inindex).getDay() != 0) {
                    // The weather string is a drawable resource name looked up with getIdentifier,
                    // which returns 0 when no such drawable exists.
                    wicon.setImageResource(
                            getResources().getIdentifier(
                                    wemodata.get(inindex).getWeather(),
                                    "drawable",
                                    getPackageName()
                            )
                    );
                    hitxt.setText(wemodata.get(inindex).getTemphi());
                    letxt.setText(wemodata.get(inindex).getTemple());
                    weahtop.setVisibility(LinearLayout.VISIBLE);
                }

            }

            weekview.setText(week_indx);
            daytview.setText(day_indx);
            // Sunday or any holiday uses the Sunday colour, Saturday the Saturday colour and other
            // days white, so a holiday on a Saturday gets the Sunday colour.
            final int satcolor = getApplicationContext().getResources().getColor(R.color.cal_sat_color);
            final int suncolor = getApplicationContext().getResources().getColor(R.color.cal_sun_color);
            final boolean holiflg = mcaldata.ismHoldayFlg();
            //日曜・祝日・土曜日の文字色
            if ((mcaldata.getWeekId() == 0) || (holiflg)) {
                daytview.setTextColor(suncolor);
                weekview.setTextColor(suncolor);
            }
            else {
                if (mcaldata.getWeekId() == 6) {
                    daytview.setTextColor(satcolor);
                    weekview.setTextColor(satcolor);
                }
                else {
                    daytview.setTextColor(Color.WHITE);
                    weekview.setTextColor(Color.WHITE);
                }
            }

            int height;

            // Today's row (position 3) is twice as tall as the others and gets the today
            // background, which is cleared on other rows because views are reused; e.g. a list 800
            // pixels high gives 200 for today and 100 for the rest.
            if (position == 3) {
                height = height_N / 4;
                convertView.setBackgroundResource(R.color.cal_today);
            }
            else {
                height = height_N / 8;
                convertView.setBackgroundResource(0);
            }

            //リストアイコンを設定
            ImageButton gomiIcon1 = (ImageButton) convertView.findViewById(R.id.list_garbage1btn);
            // Both icons are made visible first and then hidden case by case, again because views
            // are reused.
            gomiIcon1.setVisibility(View.VISIBLE);
            ImageButton gomiIcon2 = (ImageButton) convertView.findViewById(R.id.list_garbage2btn);
            gomiIcon2.setVisibility(View.VISIBLE);

            // With a normal icon, slot 1 shows the bulky-refuse icon (hidden when 0) and slot 2
            // the normal icon; without one, slot 1 is hidden and the bulky-refuse icon moves to
            // slot 2, hidden too when 0. So a day with only bulky refuse shows it in slot 2.
            if (nomalicon != 0) {
                gomiIcon1.setImageResource(customicon);
                if (customicon == 0) {
                    gomiIcon1.setVisibility(View.INVISIBLE);
                }
                gomiIcon2.setImageResource(nomalicon);
                if (nomalicon == 0) {
                    gomiIcon2.setVisibility(View.INVISIBLE);
                }
            }
            else {
                gomiIcon1.setImageResource(0);
                gomiIcon1.setVisibility(View.INVISIBLE);
                gomiIcon2.setImageResource(customicon);
                if (customicon == 0) {
                    gomiIcon2.setVisibility(View.INVISIBLE);
                }
            }
            //マイアラーム
            ImageButton malarmicon = (ImageButton) convertView.findViewById(R.id.list_alarmbtn);
            // The alarm icon shows only when the day has at least one alarm label.
            if (!alarmdata_lab.equals("")) {
                malarmicon.setVisibility(View.VISIBLE);
            }
            else {
                malarmicon.setVisibility(View.INVISIBLE);
            }
            //クリックリスナー
            gomiIcon1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads mCaldata at click time with the captured position, not the adapter's
                    // scratch fields.
                    int gomiId1 = mCaldata.get(position).getGomiId1();
                    setalartDialog(gomiId1);
                }
            });
            gomiIcon2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This matches the icon layout: when a row has no normal icon, slot 2 shows
                    // the gomiId1 icon.
                    int gomiId1 = mCaldata.get(position).getGomiId1();
                    int gomiId2 = mCaldata.get(position).getGomiId2();
                    //2つ目のゴミIDがない場合は1つ目のIDでダイアログを表示
                    if (gomiId2 == 0) {
                        setalartDialog(gomiId1);
                    }
                    else {
                        setalartDialog(gomiId2);
                    }
                }
            });

            malarmicon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // コンテキストからLayoutInflaterを取得する
                    LayoutInflater alalayout = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    // レイアウトからViewを生成する
                    mlayout = alalayout.inflate(R.layout.item_calalarmdialog, (ViewGroup)findViewById(R.id.item_calmyalarmdia));

                    // Label and time are the newline-joined lists built in setWeekList, so each
                    // alarm shows on its own line in matching order.
                    String lab = mCaldata.get(position).getAlarmdata_lab();
                    String time = mCaldata.get(position).getAlarmdata_time();

                    TextView alarmlab = (TextView) mlayout.findViewById(R.id.item_caldialoglab);
                    alarmlab.setText(lab);
                    TextView alarmtime = (TextView) mlayout.findViewById(R.id.item_caldialogtime);
                    alarmtime.setText(time);

                    // アラートダイアログを組み立てる
                    AlertDialog.Builder dialog = new AlertDialog.Builder(Calendar_Activity.this);
                    dialog.setView(mlayout);

                    // Stored in mAlertDialog, replacing any earlier reference; it closes on a
                    // touch outside.
                    mAlertDialog = dialog.create();
                    mAlertDialog.setCanceledOnTouchOutside(true);
                    mAlertDialog.show();
                }
            });

            //高さの設定
            weekview.setHeight(height);
            daytview.setHeight(height);

            // Recorded after the row is fully set up, so onScroll can tell that this position has
            // been drawn.
            positionView.put(position, convertView);

            return convertView;
        }
        /**
         * Returns null for a position that has not been drawn yet.
         */
        View getPositionView(int position) {
            return positionView.get(position);
        }

    }

    /**
     * Reads the serialized weather list from the app-private file Weatherdata.dat. Any exception,
     * such as a missing file or a class that does not match, is only logged; if it comes before
     * the read finishes, the empty list is returned.
     */
    public ArrayList<WeatherExtra> getWeatherData() {
        ArrayList<WeatherExtra> data = new ArrayList<WeatherExtra>();

        FileInputStream inputFStream = null;
        try {
            inputFStream = openFileInput("Weatherdata.dat");
            ObjectInputStream inputOStream = new ObjectInputStream(inputFStream);
            data = (ArrayList<WeatherExtra>) inputOStream.readObject();
            inputOStream.close();
        }
        catch (Exception e) {
            Log.d("Error", "Error");
        }
        finally {
            // The file stream is closed here in every case; closing a FileInputStream that the
            // ObjectInputStream already closed has no effect.
            try {
                if (inputFStream != null) {
                    inputFStream.close();
                }
            }
            catch (Exception e) {
                Log.d("Error", "Error");
            }
        }
        return data;
    }

    //---------------------------------
    //　パネル用
    //-------------------------------
    private void setalartDialog(int gomiId) {
        // アラートダイアログを組み立てる

        String[] GomitripText = getResources().getStringArray(R.array.cal_noticedata);
        //ゴミ分別名前
        final int[] gomiLabID = {
                                R.string.gabagelab_nomal,
                                R.string.gabagelab_bottle,
                                R.string.gabagelab_pla,
                                R.string.gabagelab_mixpaper,
                                R.string.gabagelab_sodai
        };

        final int[] gomiURLID = {
                R.string.sepurl_nomal, // 0
                R.string.cal_canbinpetden, // 1
                R.string.sepurl_pla, // 2
                R.string.sepurl_mixpaper, // 3
                R.string.cal_kinsodai // 4
        };

        String gomiString = "";
        int titleText = 0;

        // gomiId is a drawable id from the garbage types. The same index picks the notice text, the
        // title and the URL, so cal_noticedata, gomiLabID and gomiURLID must keep this order. Any
        // other id leaves titleText at 0, and getString(0) throws.
        switch (gomiId) {
            case R.drawable.moeru: // 0
                gomiString = GomitripText[0];
                titleText = gomiLabID[0];
                mURL = getString(gomiURLID[0]);
                break;
            case R.drawable.colorkanbinden: //1
                gomiString = GomitripText[1];
                titleText = gomiLabID[1];
                mURL = getString(gomiURLID[1]);
                break;
            case R.drawable.pla: // 2
                gomiString = GomitripText[2];
                titleText = gomiLabID[2];
                mURL = getString(gomiURLID[2]);
                break;
            case R.drawable.mixpaper: // 3
                gomiString = GomitripText[3];
                titleText = gomiLabID[3];
                mURL = getString(gomiURLID[3]);
                break;
            case R.drawable.kinsoda: // 4
                gomiString = GomitripText[4];
                titleText = gomiLabID[4];
                mURL = getString(gomiURLID[4]);
                break;

            default:
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(Calendar_Activity.this);
        builder.setTitle(getString(titleText));
        builder.setMessage(gomiString);

        // Back and outside touches do not cancel it, so the user must press OK or Cancel.
        builder.setCancelable(false);

        // OK opens SeparateWebview_Activity with mURL under the extra key "url"; AlertDialog
        // closes itself after any button press.
        builder.setPositiveButton(getString(R.string.caldialog_OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

                //Webviewへ移動するための処理
                Intent intent = new Intent(Calendar_Activity.this, SeparateWebview_Activity.class);
                intent.putExtra("url", mURL);
                startActivity(intent);
            }
        });

        // Cancel dismisses the dialog through mAlertDialog and clears that reference; it relies on
        // mAlertDialog still holding this dialog, which the assignment below sets.
        builder.setNegativeButton(getString(R.string.caldialog_Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                if (mAlertDialog != null) {
                    if (mAlertDialog.isShowing()) {
                        mAlertDialog.dismiss();
                        mAlertDialog = null;
                    }
                }
            }
        });
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    //--------------------------
    //祝日設定
    //-------------------------
    /**
     * 祝日設定
     * @param day 日
     * @param month 月(0始まり)
     * @param weekofMonth 月内で何回目の曜日か
     * @param dweek 曜日
     * @param nenn 年
     * @return 祝日・振替休日ならtrue
     */
    protected boolean getHoliDay (int day, int month, int weekofMonth, int dweek, int nenn) {
        // Returns true for holidays and substitute holidays, using weekofMonth for the
        // Monday-based ones. A holiday on a Sunday returns false but sets mHurikae, and the next
        // call returns true and clears it; several months also find the substitute Monday directly
        // by testing whether yesterday was the holiday.
        int shunbun = 0; //春分の日・秋分の日
        float siNenda;
        int asa_month = month + 1;

        // Switches on the 1-based month.
        switch (asa_month) {
              case 1: // 元日・成人の日
                    // January 1 or the second Monday; e.g. when the 1st is a Sunday the flag is
                    // set, and the 2nd, a Monday, returns true both through the day - 1 == 1 test
                    // and through the flag.
                    if (day == 1) {
                        if (dweek == Calendar.SUNDAY) {
                          //１日が日曜なら２日をふりかえ
                          mHurikae = true;
                          break;
                        }
                        else {
                          mHurikae = false;
                          return true;
                        }
                    }
                    else {
                        if ((weekofMonth == 2) && (dweek == Calendar.MONDAY)) {
                          return true;
                        }
                        else if (((day - 1) ==  1) && (dweek == Calendar.MONDAY)) {

                          mHurikae = true;
                        }
                    }
                    if (mHurikae) {
                        mHurikae = false;
                        return true;
                    }
                    break;

              case 2: // 建国記念の日２月11日
                    // February 11 and, from 2020, February 23; e.g. if the 23rd is a Sunday, the
                    // 24th, a Monday, returns true through the day - 1 == 23 test.
                    if (day == 11) {
                        if (dweek == Calendar.SUNDAY) {
                          //１１日が日曜なら１２日を振替
                          mHurikae = true;
                          break;
                        }
                        else {
                          //１１日が日曜出ない場合は休日
                          mHurikae = false;
                          return true;
                        }
                    }
                    else if ((2020 <= nenn) && (day == 23)) {
                        if (dweek == Calendar.SUNDAY) {
                          // 天皇誕生日の曜日が日曜の場合
                          mHurikae = true;
                          break;
                        }
                        else {
                          // 天皇誕生日が日曜以外の場合は休みになる
                          mHurikae = false;
                          return true;
                        }
                    }
                    else {
                        if (
                        //  前日が祝日で月曜日のときの処理
                        (((2020 <= nenn) && ((day - 1) == 23)) || (((day - 1) == 11)))
                         && (dweek == Calendar.MONDAY)) {
                          //振替を使用する
                          mHurikae = true;
                        }
                    }
                    if (mHurikae) {
                        mHurikae = false;
                        return true;
                    }
                    break;
              //春分の日　三月
              case 3:
                    siNenda =  nenn - 1980;
                    // Vernal equinox estimate: e.g. for 2024, siNenda is 44, 20.8431 + 0.242194 ×
                    // 44 = 31.4996, minus int(44 / 4) = 11 gives 20.4996, which truncates to March
                    // 20.
                    shunbun = (int)((20.8431f + (0.242194f * siNenda))-(int)(siNenda / 4.0f));
                    // Only a Sunday equinox leads to a substitute, and it is found solely through
                    // the flag, since March has no yesterday test.
                    if (day == shunbun) {
                        if (dweek == Calendar.SUNDAY) {
                          // 春分の日が日曜の場合の分月曜日に振替動く
                          mHurikae = true;
                          break;
                        }
                        else {
                        //春分の日が日曜以外の場合
                          mHurikae = false;
                          return true;
                        }
                    }
                    if (mHurikae) {
                        mHurikae = false;
                        return true;
                   }
                  break;

              case 4:
                      //昭和の日４月２９日
                      if (day ==  29) {
                            if (dweek == Calendar.SUNDAY) {
                            //昭和の日が日曜の場合
                            mHurikae = true;
                            break;
                            }
                            else {
                                  //昭和の日が日曜以外の場合
                                  mHurikae = false;
                                  return true;
                            }
                      }
                      if (mHurikae) {
                            mHurikae = false;
                            return true;
                      }
                  break;

              case 5: // 憲法記念３日　みどりの日４　こどもの日５
                    // May 3 to 5 return true without clearing mHurikae, so a Sunday among them
                    // carries the flag past the run: e.g. with the 3rd on a Sunday, the 4th and
                    // 5th return true as holidays and the 6th returns true through the flag.
                    if ((day == 3) || (day == 4) || (day == 5)) {
                          if (dweek == Calendar.SUNDAY) {
                              //ＧＷ内の休みは次の月曜は休米になる
                              mHurikae = true;
                              break;
                        }
                        else {
                            //祝日
                            return true;
                        }
                    }
                    //2020年のみ ５月６日
                    else if ((2020 == nenn) && (day == 6)) {
                        mHurikae = false;
                        return true;
                    }
                    if (mHurikae) {
                        mHurikae = false;
                        return true;
                    }
                  break;

                  //7月　海の日
              case 7:
                    //2020年のみ オリンピック関係
                    if ((2020 == nenn) && ((day == 23) || (day == 24))) {
                        // In 2020 the two fixed July days replace the third-Monday rule, which the
                        // else-if leaves out for that year.
                        mHurikae = false;
                        return true;
                    }
                    //通常パターン
                    else if (((2020 != nenn) && (weekofMonth == 3)) && (dweek == Calendar.MONDAY)) {
                        mHurikae = false;
                        return true;
                    }
                    if (mHurikae) {
                        mHurikae = false;
                        return true;
                     }
                  break;

            //８月 山の日
            case 8:
                //2020年のみ ８月１０日
                if ((2020 == nenn) && (day == 10)) {
                    // In 2020 the holiday is August 10; when it is a Sunday, the flag makes the
                    // next day a holiday.
                    if (dweek == Calendar.SUNDAY) {
                        mHurikae = true;
                        break;
                    }
                    else {
                        mHurikae = false;
                        return true;
                    }
                }
                //山の日１１日
                else if (((2020 != nenn) && (2016 <= nenn)) && (day == 11)) {
                    // For August 11 on a Sunday the flag is set and then consumed by the check
                    // below in the same call, so the Sunday itself returns true; the Monday after
                    // is still found by the day - 1 == 11 test.
                    if (dweek == Calendar.SUNDAY) {
                        mHurikae = true;
                    }
                    else {
                        mHurikae = false;
                        return true;
                    }
                }
                //振替休日の判定
                else if (((2020 == nenn) && (((day - 1) == 10))
                                    && (dweek == Calendar.MONDAY))
                        || ((2020 != nenn) && (((day - 1) == 11)) && (dweek == Calendar.MONDAY))) {
                    // The Monday after that year's August holiday is a substitute, found without
                    // relying on the flag.
                    mHurikae = true;
                }
                if (mHurikae) {
                    mHurikae = false;
                    return true;
                }
              break;
              //敬老の日・９月
          case 9://敬老の日
              // index_9 is only used in the 2016–2030 branch, where it runs from 0 to 14 and so
              // stays inside both tables.
              int index_9 = nenn - 2016;
              siNenda =  nenn - 1980;
              // Autumn equinox estimate: e.g. for 2032, siNenda is 52, 23.2488 + 12.594088 =
              // 35.842888, minus 13 gives 22.84, which truncates to September 22.
              shunbun = (int)((23.2488f + (0.242194f * siNenda))-(int)(siNenda / 4.0f));
                // Years 2016 to 2030 read both days from the tables; other years compute them.
                if (!((nenn > 2015) && (nenn < 2031))) {
                    // 振り替えパターン 第3週月曜日>　敬老　春分の日　
                    if ((weekofMonth == 3) && (dweek == Calendar.MONDAY)) {
                        // The third Monday is Respect for the Aged Day; its day is kept in
                        // tmpkeirouday for the sandwiched-day test further down.
                        tmpkeirouday = day;
                        return true;
                    }

                    if (day == shunbun) {
                        if (dweek == Calendar.SUNDAY) {
                            mHurikae = true;
                        }
                        else {
                            mHurikae = false;
                            return true;
                        }
                    }
                    else if (mHurikae) {
                        mHurikae = false;
                        return true;
                    }
                    //休となった曜日以外も振替パターン
                    //敬老の日＋１日==春分の日-1
                    int keirou_p = tmpkeirouday;
                    int shuun_m = shunbun;
                    // A day right between Respect for the Aged Day and the equinox is also a
                    // holiday, e.g. a third Monday on the 21st and the equinox on the 23rd make
                    // the 22nd a holiday.
                    if (((keirou_p + 1) == day) && ((shuun_m - 1) == day)) {
                        mHurikae = false;
                        return true;
                    }

                    break;
                }
                else {
                    // For example, 2016 is index 0, which gives the 19th and the 22nd.
                    if (mKeirouDayTable[index_9] == day) {
                        return true;
                    }
                    if (mShunbunDayTable[index_9] == day) {
                        if ((dweek == Calendar.SUNDAY)) {
                            mHurikae = true;
                        }
                        else {
                            mHurikae = false;
                            return true;
                        }
                    }
                    else if (mHurikae) {
                        mHurikae = false;
                        return true;
                    }
                    //休となった曜日以外も振替パターン
                    //敬老の日＋１日==春分の日-1
                    if (((mKeirouDayTable[index_9]+1) == day) && ((mShunbunDayTable[index_9] - 1) == day)) {
                        return true;
                    }

                    // A Monday right after either table day is returned as a substitute without
                    // the flag.
                    if ((mKeirouDayTable[index_9] == (day - 1)) || (mShunbunDayTable[index_9] == (day - 1))) {
                        if (dweek == Calendar.MONDAY) {
                            return true;
                        }
                   }
                   break;
                }

            //スポーツの日１０月
            case 10:
                // Second Monday of October, except in 2020, which has no October holiday here.
                if ((2020 != nenn) && ((weekofMonth == 2) && (dweek == Calendar.MONDAY))) {
                        mHurikae = false;
                        return true;
                }
                break;
            //文化の日１１月３日　勤労感謝の日２３日
            case 11:
                // November 3 and 23; a Sunday only sets the flag and returns false, and the Monday
                // after is recognised by the day - 1 test, which sets and consumes the flag in the
                // same call.
                if ((day == 3) || (day == 23)) {
                    if (dweek == Calendar.SUNDAY) {
                        mHurikae = true;
                    }
                    else {
                        mHurikae = false;
                        return true;
                    }
                }
                else {
                    if (
                            (((day - 1) == 3) && (dweek == Calendar.MONDAY))
                            ||
                            (((day - 1) == 23) && (dweek == Calendar.MONDAY))
                       ) {
                        mHurikae = true;
                     }

                    if (mHurikae) {
                        mHurikae = false;
                        return true;
                    }
                }
                break;
                //天皇誕生日　2018年まで
              case 12:
                  // December 23 counts only before 2019; later years get no December holiday here.
                  if (nenn < 2019) {
                      if (day == 23) {
                            if (dweek == Calendar.SUNDAY) {
                              mHurikae = true;
                            }
                            else {
                              mHurikae = false;
                              return true;
                            }
                      }
                      else if (mHurikae) {
                            mHurikae = false;
                            return true;
                      }
                  }
                  break;
              default:
        }

        // Any date not matched above, including all of June, returns false; months with no case
        // leave mHurikae unchanged.
        return false;
    }
}
