/*
 * The home screen shows the stored address, today's collection icons, the office notice and the
 * weather, and opens the other screens. onCreate marks setup as done and registers a default town
 * when no area is stored. It then starts the weather loader and calls setAreaView, which restarts
 * the notice loader for the matching office. The loaders answer through
 * WeatherAsynLoaderCallbacks, which writes Weatherdata.dat for the calendar screen, and
 * InfoAsyncLoaderCallbacks, which fills the notice text. The settings button uses request code 10,
 * and a result code of 1 redraws the area part of the screen.
 */
package jp.co.selratia.kawasakigarbageapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.selratia.calendar.CalendarExtraData;
import jp.co.selratia.common.InfoLoader;
import jp.co.selratia.common.MyLoaderCallbacks_Top;
import jp.co.selratia.setaddress.AreaTownExtraData;
import jp.co.selratia.setaddress.SetAddressExtraData;
import jp.co.selratia.weather.WeatherCode;
import jp.co.selratia.weather.WeatherData;
import jp.co.selratia.weather.WeatherExtra;
import jp.co.selratia.weather.WeatherLoader;

/**
 * トップ画面：住所・今日の収集・事業所のお知らせ・天気を表示し、各画面へ移動する
 */
public class Top_Activity extends Activity implements MyLoaderCallbacks_Top, View.OnClickListener {

    /** 事業所の並び（Contact_Activity・infourl_dataと同じ順） */
    private final String[] mOfficeName = {"南部", "川崎", "中原", "宮前", "多摩"};

    /**
     * Parallel to mMenuActivity: the button at index i opens the activity at index i, so onClick
     * needs both arrays to keep the same length and order.
     */
    private final int[] mMenuBtnID = {R.id.top_calendar, R.id.top_search, R.id.top_tips, R.id.top_game,
            R.id.top_slideshow, R.id.top_contact, R.id.top_infomation, R.id.top_disasterwaste, R.id.top_temporary};

    private final Class<?>[] mMenuActivity = {Calendar_Activity.class, Search_Activity.class, Tips_Activity.class,
            Game_Activity.class, SlideShowController_Activity.class, Contact_Activity.class, Infomation_Activity.class,
            Disasterwaste_Activity.class, TemporaryLargeAmonutGarbage_Activity.class};

    /**
     * The navigation bar's title, found in init; onResume sets its text each time the screen
     * returns.
     */
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top_activity);

        // 初回設定が済んだ印（Settingsub_Activityが読む）
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("setupflg", true).apply();

        // init has to come after setContentView because it looks up views in that layout, and it
        // fills title before onResume reads it.
        init();

        // 地域が未登録ならデフォルトの町を登録して知らせる
        if (Utility.getAreaTownValue(this) == null) {
            // The default town is stored first, so the collection row read back on the next line
            // reflects it; that row is then turned into the displayed area and town, before
            // setAreaView runs at the end of onCreate.
            Utility.selectPrefDefaultTown(this);
            SetAddressExtraData.AddressData defaultData = Utility.getTodayCollectionSetting(this);
            if (defaultData != null) {
                Utility.areaTownSetPreferences(this, Utility.configuretionAreaTownValue(defaultData));
            }
            DlgFragment.newInstance().showtownFirstset(getString(R.string.topdialog_title), getString(R.string.topdialog_message), this);
        }

        MyApplicationEvent application = (MyApplicationEvent) getApplicationContext();
        // The permission request goes out only when the application reports the accounts status as
        // false; the answer is only logged, in onRequestPermissionsResult.
        if (!application.requestGetAccountsStatu()) {
            application.executeRequestPermissions(this);
        }
        Utility.ncmbDeviceInfoUpdate(this);

        // 天気予報
        Bundle weatherArgs = new Bundle();
        weatherArgs.putString(getString(R.string.key_weather_xml), getString(R.string.weather_url));
        // initLoader with id 0 reuses an existing loader when the activity is recreated, whereas
        // the notice loader uses restartLoader so that each setAreaView call reloads it.
        getLoaderManager().initLoader(0, weatherArgs, new WeatherLoader(this, this));

        setAreaView();
    }

    private void init() {
        LinearLayout naviLayout = (LinearLayout) findViewById(R.id.navi_top);
        title = (TextView) naviLayout.findViewById(R.id.navi_title);
        naviLayout.findViewById(R.id.navi_btn).setOnClickListener(this);
        naviLayout.findViewById(R.id.navi_backbtn).setVisibility(View.INVISIBLE);

        for (int id : mMenuBtnID) {
            findViewById(id).setOnClickListener(this);
        }
        // The build flag hides the disaster-waste button; init has already given it a click
        // listener, but a GONE view cannot be tapped.
        if (BuildConfig.INVALID_DISASTERWASTE) {
            findViewById(R.id.top_disasterwaste).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        title.setText(getString(R.string.pagename_top));
    }

    /**
     * 住所・今日の収集・事業所のお知らせを表示する
     */
    private void setAreaView() {
        // When no area is stored, the address text is left as the layout gives it.
        AreaTownExtraData areaTown = Utility.getAreaTownValue(this);
        if (areaTown != null) {
            ((TextView) findViewById(R.id.top_address)).setText(areaTown.getAreaName() + " " + areaTown.getTownName());
        }

        SetAddressExtraData.AddressData today = Utility.getTodayCollectionSetting(this);
        Calendar cal = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0 to 6; for
        // example, Wednesday 4 becomes 3. DAY_OF_WEEK_IN_MONTH counts the occurrence of that
        // weekday, so the 15th is always the 3rd one.
        CalendarExtraData calendarExtraData = new CalendarExtraData(this);
        ((ImageView) findViewById(R.id.top_collect_normal)).setImageResource(
                calendarExtraData.getCollect(today, cal.get(Calendar.DAY_OF_WEEK) - 1));
        ((ImageView) findViewById(R.id.top_collect_bigrefuse)).setImageResource(
                calendarExtraData.getCollect_Bigrefuse(today, cal.get(Calendar.DAY_OF_WEEK) - 1, cal.get(Calendar.DAY_OF_WEEK_IN_MONTH)));

        // 事業所のお知らせ
        int officeNum = 0;
        // The office stays at 0 (南部) when there is no collection setting or its office matches no
        // name; for example, "中原" gives 2.
        for (int i = 0; today != null && i < mOfficeName.length; i++) {
            if (mOfficeName[i].equals(today.office)) {
                officeNum = i;
            }
        }
        // The infourl_data array is indexed with the same position, so it must keep the order of
        // mOfficeName.
        String url = getResources().getStringArray(R.array.infourl_data)[officeNum];
        Bundle infoArgs = new Bundle();
        infoArgs.putInt("office_num", officeNum);
        infoArgs.putString(url, url);
        // restartLoader drops any earlier loader with id 1, so a refresh after an address change
        // fetches the new office's notice.
        getLoaderManager().restartLoader(1, infoArgs, new InfoLoader(this, this));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.navi_btn) {
            // The request code 10 is the one onActivityResult checks for.
            startActivityForResult(new Intent(this, Setting_Activity.class), 10);
            return;
        }
        for (int i = 0; i < mMenuBtnID.length; i++) {
            if (v.getId() == mMenuBtnID[i]) {
                Intent intent = new Intent(this, mMenuActivity[i]);
                // Only the contact screen receives the office, as an extra; it is an empty string
                // when there is no collection setting.
                if (mMenuActivity[i] == Contact_Activity.class) {
                    SetAddressExtraData.AddressData today = Utility.getTodayCollectionSetting(this);
                    intent.putExtra("office", today == null ? "" : today.office);
                }
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 地域が変わったら表示を更新する
        if (requestCode == 10 && resultCode == 1) {
            setAreaView();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ((MyApplicationEvent) getApplicationContext()).REQUEST_PERMISSIONS) {
            Log.d("Top_Activity", "GET_ACCOUNTS:" + ((MyApplicationEvent) getApplicationContext()).requestGetAccountsStatu());
        }
    }

    @Override
    public void WeatherAsynLoaderCallbacks(ArrayList<WeatherCode> result) {
        // On a null result nothing is written, so the calendar keeps whatever Weatherdata.dat
        // already holds.
        if (result == null) {
            return;
        }
        WeatherData weatherData = new WeatherData();
        ArrayList<WeatherData.WeatherImgData> imgList = weatherData.getweatherData(weatherData.getChangedCsv(this));
        ArrayList<WeatherExtra> extraList = new ArrayList<WeatherExtra>();
        for (WeatherCode code : result) {
            WeatherExtra extra = new WeatherExtra();
            // A non-numeric day makes parseInt throw, which ends the whole callback before the
            // file is written.
            extra.setDay(Integer.parseInt(code.getDay()));
            // 一覧にないアイコンは名前のまま渡し、カレンダー側で画像なしになる
            extra.setWeather(code.getWeather());
            // Each matching image row overwrites the name, so when several rows share a weather
            // id, the last one wins.
            for (WeatherData.WeatherImgData img : imgList) {
                if (code.getWeather().equals(img.weather_id)) {
                    extra.setWeather(img.weather_imgName);
                }
            }
            extra.setTemphi(code.getTemphi());
            extra.setTemple(code.getTemple());
            extraList.add(extra);
        }
        // Calendar_Activityが読む
        try {
            // MODE_PRIVATE replaces the file on every write. Closing the ObjectOutputStream also
            // closes the file stream. Any failure is only printed, which leaves the old file in
            // place.
            FileOutputStream outputFStream = openFileOutput("Weatherdata.dat", MODE_PRIVATE);
            ObjectOutputStream outputOStream = new ObjectOutputStream(outputFStream);
            outputOStream.writeObject(extraList);
            outputOStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void InfoAsyncLoaderCallbacks(ArrayList<String> result) {
        if (result == null) {
            return;
        }
        // The lines are joined with newlines and no trailing newline, so ["a","b"] becomes "a\nb";
        // an empty list clears the notice text.
        StringBuilder info = new StringBuilder();
        for (String line : result) {
            if (info.length() > 0) {
                info.append("\n");
            }
            info.append(line);
        }
        ((TextView) findViewById(R.id.top_info)).setText(info.toString());
    }
}
