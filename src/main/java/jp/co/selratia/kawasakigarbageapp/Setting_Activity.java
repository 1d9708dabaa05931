/*
 * Settings screen with two lists: the district names for the current or the previous collection
 * period, and a two-entry calendar style choice. Tapping a district opens Settingsub_Activity for
 * a result, and the result code decides whether this screen passes the result back to its caller
 * or restarts at Top_Activity. The calendar choice is saved as a boolean in the default shared
 * preferences and read back in onCreate. Both list adapters draw their radio buttons from activity
 * fields (selectDistrictName, mCalstyleFlg) and share the row height in mheight, which the
 * district adapter computes.
 */
package jp.co.selratia.kawasakigarbageapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import jp.co.selratia.setaddress.SetAddressExtraData;

public class Setting_Activity extends Activity {

    /**
     * Row height in pixels, set by the district adapter and reused by the calendar adapter; 0
     * until a district row has been drawn.
     */
    private int mheight = 0;
    private TextView title;
    private ListView mSettingArea;
    private ArrayList<String> districtName;
    private ListView mCalChange;
    private ArrayList<String> setCalStyle;
    /**
     * true selects the second calendar entry (calstyle_en), false the first (calstyle_ja).
     */
    private boolean mCalstyleFlg;
    /**
     * Name of the saved district; the district row with an equal name gets the checked radio
     * button.
     */
    private String selectDistrictName = "";


    /**
     * Set when a district tap starts Settingsub_Activity, so further taps before it returns don't
     * start a second copy; cleared in onActivityResult and onPause.
     */
    private boolean isTownPageShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);

        Locale locale = Locale.getDefault();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (pref.contains(getString(R.string.cal_style))) {
            mCalstyleFlg = pref.getBoolean(getString(R.string.cal_style), false);
        } else {
            // With no saved choice the default follows the device locale: ja_JP or plain ja give
            // false, and any other locale, such as en_US, gives true.
            mCalstyleFlg = !Locale.JAPAN.equals(locale) && !Locale.JAPANESE.equals(locale);
        }

        init();
        setListdata();


    }

    @Override
    public void onResume() {
        super.onResume();
        title.setText(getString(R.string.pagename_setting));
        ListAreadata listAreadata = makelist();
        listAreadata.notifyDataSetChanged();
        // Both lists are re-enabled on every resume.
        mCalChange.setEnabled(true);
        mSettingArea.setEnabled(true);

    }

    @Override
    protected void onPause() {
        super.onPause();
        if(isTownPageShow){
            isTownPageShow = false;
        }

    }

    private void selectionAreaDatas() {
        MyApplicationEvent myApplication = (MyApplicationEvent) getApplicationContext();
        SetAddressExtraData ext = new SetAddressExtraData();
        Calendar cal;
        Calendar nowCal;
        boolean isNow;
        SetAddressExtraData.AddressData selectArea;
        nowCal = Calendar.getInstance();
        // When Utility.dateDiff returns true for the current time and the stored switching date,
        // the new area data and its saved selection are used; otherwise the old ones.
        cal = Utility.switchingDateToCalender(Utility.selectPrefSwitchingDate(this));
        isNow = Utility.dateDiff(nowCal, cal);
        if (isNow) {
            districtName = ext.setDistrictNameList(myApplication.getmAreaDataNew());
            selectArea = Utility.selectPrefAreaDataNew(this);

        } else {
            districtName = ext.setDistrictNameList(myApplication.getmAreaDataOld());
            selectArea = Utility.selectPrefAreaDataOld(this);
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // A saved district is marked only while the setAreaResetting preference is false;
        // otherwise selectDistrictName stays as it was, empty on first load, and no row is
        // checked.
        if (!pref.getBoolean(getString(R.string.setAreaResetting), false)) {
            if (selectArea != null) {
                selectDistrictName = selectArea.areaName;
            }
        }

    }

    private void setListdata() {

        selectionAreaDatas();
        mSettingArea = (ListView) findViewById(R.id.setting_listview);
        mSettingArea.setAdapter(makelist());
        mSettingArea.setScrollingCacheEnabled(false);
        mSettingArea.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mSettingArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a second tap starting another Settingsub_Activity before the
                // first returns.
                if (!isTownPageShow) {
                    isTownPageShow = true;
                    Intent intent = new Intent(Setting_Activity.this, Settingsub_Activity.class);
                    intent.putExtra("areaName", districtName.get(position));
                    intent.putExtra("setposition", position);
                    // Request code 20 is the one handled in onActivityResult.
                    startActivityForResult(intent, 20);
                }
            }
        });
        // Returning false leaves the touch unconsumed, so the list still scrolls and receives item
        // clicks.
        mSettingArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        mCalChange = (ListView) findViewById(R.id.calchange_listview);
        setCalStyle = new ArrayList<String>();
        String[] setData = {getString(R.string.calstyle_ja), getString(R.string.calstyle_en)};
        Collections.addAll(setCalStyle, setData);

        CalchangeArrayAdapter ca = new CalchangeArrayAdapter(this, R.layout.list_calchange, setCalStyle);

        mCalChange.setAdapter(ca);
        mCalChange.setScrollingCacheEnabled(false);
        mCalChange.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mCalChange.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // Position 0 (calstyle_ja) stores false and position 1 (calstyle_en) stores true.
                mCalstyleFlg = position == 0 ? false : true;
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(getString(R.string.cal_style), mCalstyleFlg);
                // apply writes the preference in the background, so the click handler doesn't wait
                // for storage.
                editor.apply();
                // A new adapter is set so every row is redrawn and the radio buttons reflect the
                // new mCalstyleFlg.
                CalchangeArrayAdapter ca = new CalchangeArrayAdapter(Setting_Activity.this, R.layout.list_calchange, setCalStyle);
                mCalChange.setAdapter(ca);

            }
        });
        mCalChange.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });


    }

    /**
     * District list adapter: one row per name in districtName, showing the name and a radio button
     * checked only for selectDistrictName.
     */
    private class ListAreadata extends ArrayAdapter<String> {

        Context context = null;
        int textviewResourceId;
        List<String> objectes;
        LayoutInflater inflater;
        RadioButton setAreacheck;

        public ListAreadata(Context context, int textviewResourceId, List<String> objectes) {
            super(context, textviewResourceId, objectes);
            this.context = context;
            this.textviewResourceId = textviewResourceId;
            this.objectes = objectes;
            this.inflater = (LayoutInflater) Setting_Activity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            String areaText;
            if (rowView == null) {
                // Recycled rows from convertView are reused as they are, so every field set below
                // must be set on each call.
                rowView = inflater.inflate(R.layout.list_area, null);
            }
            areaText = this.objectes.get(position);
            TextView itemText = (TextView) rowView.findViewById(R.id.list_areaname);
            itemText.setText(areaText);
            ListView list = (ListView) findViewById(R.id.setting_listview);
            // Row height is a twelfth of the list's current height, e.g. a 1200-pixel list gives
            // 100-pixel rows; before layout the list height is 0 and so is the row height.
            mheight = list.getHeight() / 12;
            setAreacheck = (RadioButton) rowView.findViewById(R.id.list_areaonoffbnt);
            // Cleared first because a recycled row may still carry the check from another
            // district.
            setAreacheck.setChecked(false);

            if (selectDistrictName != null) {
                if (selectDistrictName.equals(areaText)) {
                    setAreacheck.setChecked(true);
                }
            }


            itemText.setHeight(mheight);


            return rowView;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }

    /**
     * Calendar style adapter: two rows, with one radio button checked according to mCalstyleFlg.
     */
    private class CalchangeArrayAdapter extends ArrayAdapter<String> {

        Context context = null;
        int textviewResourceId;
        List<String> objectes;
        LayoutInflater inflater;
        RadioButton onoffradio;
        int getPosition;

        public CalchangeArrayAdapter(Context context, int textviewResourceId, List<String> objectes) {
            super(context, textviewResourceId, objectes);
            this.context = context;
            this.textviewResourceId = textviewResourceId;
            this.objectes = objectes;
            this.inflater = (LayoutInflater) Setting_Activity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            String setStyleText;
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.list_calchange, null);
            }
            setStyleText = this.objectes.get(position);
            TextView itemText = (TextView) rowView.findViewById(R.id.list_calstylename);
            itemText.setText(setStyleText);
            getPosition = position;
            onoffradio = (RadioButton) rowView.findViewById(R.id.list_calstyleonoffbnt);
            // Checked by default, then unchecked by parity: with mCalstyleFlg true, position 0 is
            // cleared so only position 1 stays checked; with false, position 1 is cleared, leaving
            // position 0.
            onoffradio.setChecked(true);
            if (mCalstyleFlg) {
                if (getPosition % 2 == 0) {
                    onoffradio.setChecked(false);
                }
            } else {
                if (getPosition % 2 != 0) {
                    onoffradio.setChecked(false);
                }
            }

            // Drawing the second row also re-enables the district list.
            if (position == 1) {
                mSettingArea.setEnabled(true);
            }
            // Uses the height last computed by the district adapter, so both lists get rows of the
            // same height.
            itemText.setHeight(mheight);


            return rowView;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

    }

    private ListAreadata makelist() {
        // Builds a new adapter over the same districtName list on each call.
        return new ListAreadata(this, R.layout.list_area, districtName);
    }

    private void init() {

        // The navigation bar's right-hand and back buttons are disabled and hidden on this screen.
        LinearLayout navi = (LinearLayout) findViewById(R.id.navi_setting);
        title = (TextView) navi.findViewById(R.id.navi_title);
        ImageButton btn = (ImageButton) navi.findViewById(R.id.navi_btn);
        btn.setEnabled(false);
        btn.setVisibility(View.INVISIBLE);
        ImageButton backbtn = (ImageButton) navi.findViewById(R.id.navi_backbtn);
        backbtn.setEnabled(false);
        backbtn.setVisibility(View.INVISIBLE);


    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case 20:
                // The guard is cleared for any result, so districts can be tapped again.
                isTownPageShow = false;
                // Result 1 forwards the returned intent to this screen's caller with the same code
                // and closes; result 2 opens Top_Activity and closes this screen; any other result
                // leaves it open.
                if(resultCode == 1){
                    setResult(1, data);
                    finish();
                }else if(resultCode == 2){
                    Intent intent = new Intent(this, Top_Activity.class);
                    startActivity(intent);
                    finish();
                }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no further action; other items go to the default
            // handling.
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

}
