/*
 * Stores garbage alarm settings in SharedPreferences. setNomalgarbageWri writes a value and an
 * on/off flag for each garbage type to the default preferences. The other methods keep the user's
 * own alarms in the file named by R.string.myAlarmfile, as two JSON arrays under separate keys:
 * one of records made of seven '/'-joined fields, and a parallel array of booleans. setMyAlarmWri
 * appends to both arrays and keeps at most ten entries, renewMyAlarmWri replaces an entry and
 * removeMyAlarmWri deletes one at the same index in both, so entries stay matched by position.
 * CheckMyAlarmData deletes the records whose time has passed.
 */
package jp.co.selratia.alarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.selratia.kawasakigarbageapp.R;

import org.json.JSONArray;
import org.json.JSONException;

public class AlarmExtraData {

	public static class AlarmListData {
		public String alarmLabName;
		public String alarmLabtxt;
		public String alarmLabTime;
		public String alarmonoff;

		public AlarmListData(String name, String labtxt, String time,
				String onoff) {
			this.alarmLabName = name;
			this.alarmLabtxt = labtxt;
			this.alarmLabTime = time;
			this.alarmonoff = onoff;
		}
	}

	/**
	 * One user alarm held as strings in stored field order: title, year, month (1-based, as
	 * getCompareTo expects), day, hour, minute and the on/off text.
	 */
	public static class MyAlarmsetListData {

		public String myAlarmTitle = "";
		public String myAlarmSetyear = "";
		public String myAlarmSetmonth = "";
		public String myAlarmSetday = "";
		public String myAlarmSethour = "";
		public String myAlarmSetminute = "";
		public String myAlarmSetONOFF = "";

		public void setMyAlarmTitle(String myAlarmTitle) {
			this.myAlarmTitle = myAlarmTitle;
		}

		public void setMyAlarmSetyear(String myAlarmSetyear) {
			this.myAlarmSetyear = myAlarmSetyear;
		}

		public void setMyAlarmSetmonth(String myAlarmSetmonth) {
			this.myAlarmSetmonth = myAlarmSetmonth;
		}

		public void setMyAlarmSetday(String myAlarmSetday) {
			this.myAlarmSetday = myAlarmSetday;
		}

		public void setMyAlarmSethour(String myAlarmSethour) {
			this.myAlarmSethour = myAlarmSethour;
		}

		public void setMyAlarmSetminute(String myAlarmSetminute) {
			this.myAlarmSetminute = myAlarmSetminute;
		}

		public void setMyAlarmSetONOFF(String myAlarmSetONOFF) {
			this.myAlarmSetONOFF = myAlarmSetONOFF;
		}
	}

	/**
	 * Most user alarms kept; setMyAlarmWri drops the oldest entry once this many are stored.
	 */
	final public static int myAlarmMaxsize = 10;
	/**
	 * Field separator in stored records. No field may contain it, because reading splits on it and
	 * the fields after it would shift.
	 */
	private final String myAlarmMark1 = "/";

	private Context mContext;

	public AlarmExtraData(Context context) {
		this.mContext = context;

	}

	/**
	 * ゴミ種別ごとのアラームの値とON/OFFをPrefに書き込む
	 * */
	// 注意 nomal,bincan,mix,pla,sodai
	public void setNomalgarbageWri(boolean isToday, String name, String value,
			boolean onoff) {

		// The five arrays are parallel: index i of alarmName picks the keys of the same garbage
		// type in the other four.
		final int[] alarmName = { R.string.alarmlab_nomal,
				R.string.alarmlab_bincan, R.string.alarmlab_mix,
				R.string.alarmlab_pla, R.string.alarmlab_sodai };

		final int[] alarmTo = { R.string.alarmKey_nomal_to,
				R.string.alarmKey_bincan_to, R.string.alarmKey_mix_to,
				R.string.alarmKey_pla_to, R.string.alarmKey_sodai_to };

		final int[] alarmYes = { R.string.alarmKey_nomal_yes,
				R.string.alarmKey_bincan_yes, R.string.alarmKey_mix_yes,
				R.string.alarmKey_pla_yes, R.string.alarmKey_sodai_yes };

		final int[] alarmToONOFF = { R.string.alarmKey_nomalTo_ONOFF,
				R.string.alarmKey_bincanTo_ONOFF, R.string.alarmKey_mixTo_ONOFF,
				R.string.alarmKey_plaTo_ONOFF, R.string.alarmKey_sodaiTo_ONOFF };

		final int[] alarmYesONOFF = { R.string.alarmKey_nomalYes_ONOFF,
				R.string.alarmKey_bincanYes_ONOFF,
				R.string.alarmKey_mixYes_ONOFF, R.string.alarmKey_plaYes_ONOFF,
				R.string.alarmKey_sodaiYes_ONOFF };

		// A name that matches no label leaves index at 0, so the first type's keys are written.
		int index = 0;
		for (int i = 0; i < alarmName.length; i++) {
			if (name.equals(this.mContext.getString(alarmName[i]))) {
				index = i;
				break;
			}
		}

		final SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this.mContext);
		final SharedPreferences.Editor editor = sharedPref.edit();

		// isToday picks the "to" key pair when true and the "yes" key pair when false.
		if (isToday) {
			editor.putString(this.mContext.getString(alarmTo[index]), value);
			editor.putBoolean(this.mContext.getString(alarmToONOFF[index]), onoff);
		} else {
			editor.putString(this.mContext.getString(alarmYes[index]), value);
			editor.putBoolean(this.mContext.getString(alarmYesONOFF[index]), onoff);
		}

		// apply() updates the in-memory preferences at once and writes them to disk in the
		// background.
		editor.apply();
	}

	/**
	 * 設定日時が現在日時より前かどうかを比較する
	 * */
	private boolean getCompareTo(int year, int month, int day, int hour,
			int minute, int nowyear, int nowmonth, int nowday, int nowhour,
			int nowminute) {

		boolean complete = false;

		final Calendar calBool = Calendar.getInstance();
		calBool.set(year, // Calendarの月は0始まり
				month - 1, day, hour, minute);

		final Calendar nowCal = Calendar.getInstance();
		Log.d("nowday", "nowday :" + nowyear + "/" + (nowmonth + 1) + "/"
				+ nowday + " " + nowhour + " : " + nowminute);
		// nowmonth is used as given, so callers pass it 0-based while the stored month is 1-based;
		// for example, a stored 3 and a nowmonth of 2 both mean March.
		nowCal.set(nowyear, nowmonth, nowday, nowhour, nowminute);

		// calBoolの方が前の場合はTrue
		if (calBool.compareTo(nowCal) < 0) {
			complete = true;
		}
		return complete;
	}

	/**
	 * 比較※これは検討の余地あり setまたはrenewMyAlarmWri前にこれ書くこと 比較して満了しているものは削除する
	 * */
	public void CheckMyAlarmData(int nowyear, int nowmonth, int nowday,
			int nowhour, int nowminute) {
		final ArrayList<MyAlarmsetListData> dataArray = getMyAlarmdataArray();
		final int arraySize = dataArray.size();

		final int[][] myAlarmSetdataarray = new int[arraySize][5];
		final ArrayList<Integer> removeSelectList = new ArrayList<Integer>();
		for (int i = 0; i < arraySize; i++) {

			// Integer.parseInt throws NumberFormatException on any field that is not a number,
			// such as an empty string, and that stops the whole check.
			myAlarmSetdataarray[i][0] = Integer
					.parseInt(dataArray.get(i).myAlarmSetyear);
			myAlarmSetdataarray[i][1] = Integer
					.parseInt(dataArray.get(i).myAlarmSetmonth);
			myAlarmSetdataarray[i][2] = Integer
					.parseInt(dataArray.get(i).myAlarmSetday);
			myAlarmSetdataarray[i][3] = Integer
					.parseInt(dataArray.get(i).myAlarmSethour);
			myAlarmSetdataarray[i][4] = Integer
					.parseInt(dataArray.get(i).myAlarmSetminute);

			// complete is true only when the alarm time is strictly before the given current time.
			final boolean complete = getCompareTo(myAlarmSetdataarray[i][0],
					myAlarmSetdataarray[i][1], myAlarmSetdataarray[i][2],
					myAlarmSetdataarray[i][3], myAlarmSetdataarray[i][4],
					nowyear, nowmonth, nowday, nowhour, nowminute);

			if (complete) {
				// 満了しているもの
				removeSelectList.add(i);

			}
		}

		// 行数が0でない場合
		if (removeSelectList.size() > 0) {
			// Removes from the highest index down, so one removal does not shift the indices still
			// waiting; expired indices 1 and 3 are removed as 3, then 1. Each call rereads the
			// preferences, which apply() has already updated in memory.
			for (int i = removeSelectList.size() - 1; i >= 0; i--) {
				this.removeMyAlarmWri(removeSelectList.get(i));
				removeSelectList.remove(i);
			}
		}

	}

	/**
	 * getする
	 * */
	public ArrayList<MyAlarmsetListData> getMyAlarmdataArray() {
		final ArrayList<MyAlarmsetListData> data = new ArrayList<MyAlarmsetListData>();

		final SharedPreferences defaultPref = this.mContext
				.getSharedPreferences(this.mContext
						.getString(R.string.myAlarmfile), Context.MODE_PRIVATE);

		// A missing key reads as an empty string, which means nothing is stored yet and gives an
		// empty list.
		final String myALarmJson = defaultPref.getString(this.mContext
				.getString(R.string.alarmKey_myGarbage), "");

		if (!myALarmJson.equals("")) {
			final ArrayList<String> getWri = getPredata(myALarmJson);

			data.clear();
			data.addAll(getPref_setMyalarmData(getWri));
		}

		return data;
	}

	/**
	 * ONOFFをgetする
	 * */
	public ArrayList<Boolean> getMyAlarmdataONOFF() {
		// Gives an empty list when no flags are stored.
		final ArrayList<Boolean> data = new ArrayList<Boolean>();

		final SharedPreferences defaultPref = this.mContext
				.getSharedPreferences(this.mContext
						.getString(R.string.myAlarmfile), Context.MODE_PRIVATE);

		final String myALarmJson = defaultPref.getString(this.mContext
				.getString(R.string.alarmKey_myGarbage_ONOFF), "");

		if (!myALarmJson.equals("")) {

			data.clear();
			// boolでゲットする
			data.addAll(this.getMyAlarmOnOff(myALarmJson));
		}
		return data;
	}

	/**
	 * 保存されている文字列をMyAlarmsetListDataに変換する
	 * */
	private ArrayList<MyAlarmsetListData> getPref_setMyalarmData(
			ArrayList<String> myAlarmData) {
		// Splits each record on '/', then maps the field arrays to MyAlarmsetListData.
		return getMyAlarmData(getMyAlarmPreData(myAlarmData));
	}

	private ArrayList<String[]> getMyAlarmPreData(
			ArrayList<String> myAlarmSettings) {
		final ArrayList<String[]> myAlarm = new ArrayList<String[]>();

		String[] txt;
		for (int i = 0; i < myAlarmSettings.size(); i++) {
			// The -1 limit keeps trailing empty fields, so a record with an empty ON/OFF field
			// still splits into its seven fields.
			txt = myAlarmSettings.get(i).split(this.myAlarmMark1, -1);
			myAlarm.add(txt);
		}
		return myAlarm;
	}

	private ArrayList<MyAlarmsetListData> getMyAlarmData(
			ArrayList<String[]> data) {
		final ArrayList<MyAlarmsetListData> mdata = new ArrayList<MyAlarmsetListData>();

		for (int i = 0; i < data.size(); i++) {
			final MyAlarmsetListData lodata = new MyAlarmsetListData();
			final String[] txt = data.get(i);
			// Fields are copied in the same order setMyAlarmWri joins them.
			if (4 < txt.length) {
				lodata.myAlarmTitle = txt[0];
				lodata.myAlarmSetyear = txt[1];
				lodata.myAlarmSetmonth = txt[2];
				lodata.myAlarmSetday = txt[3];
				lodata.myAlarmSethour = txt[4];
				lodata.myAlarmSetminute = txt[5];
				lodata.myAlarmSetONOFF = txt[6];

				mdata.add(lodata);

			}
		}

		return mdata;
	}

	/**
	 * 注意setの場合はこれ mMyAlarmsettingsにAddする またこれで自分の設定しているアラームを取得してもらうことができる
	 * 登録したものの数が10以上の場合は先頭を削除してから追加する
	 * */
	public void setMyAlarmWri(int lastmyAlarm, ArrayList<MyAlarmsetListData> mMyAlarmsettings,
			Boolean turnOnOFF) {
		String writerdate = "";
		final SharedPreferences defaultPref = this.mContext
				.getSharedPreferences(this.mContext
						.getString(R.string.myAlarmfile), Context.MODE_PRIVATE);

		final ArrayList<String> myAlarmData = new ArrayList<String>();
		ArrayList<String> getIndex;

		// Record layout is title/year/month/day/hour/minute/onoff, matching the field order
		// getMyAlarmData reads.
		writerdate = mMyAlarmsettings.get(lastmyAlarm).myAlarmTitle
				+ myAlarmMark1
				+ mMyAlarmsettings.get(lastmyAlarm).myAlarmSetyear
				+ myAlarmMark1
				+ mMyAlarmsettings.get(lastmyAlarm).myAlarmSetmonth
				+ myAlarmMark1
				+ mMyAlarmsettings.get(lastmyAlarm).myAlarmSetday
				+ myAlarmMark1
				+ mMyAlarmsettings.get(lastmyAlarm).myAlarmSethour
				+ myAlarmMark1
				+ mMyAlarmsettings.get(lastmyAlarm).myAlarmSetminute
				+ myAlarmMark1
				+ mMyAlarmsettings.get(lastmyAlarm).myAlarmSetONOFF;

		String myALarmJson_ONOFFtxt;
		final String myALarmJson = defaultPref.getString(this.mContext
				.getString(R.string.alarmKey_myGarbage), "");

		// The first write stores a one-element array; after that, the stored array is read,
		// trimmed if needed, appended to and rewritten whole.
		if (myALarmJson.equals("")) {
			myAlarmData.add(writerdate);
			setPredata(myAlarmData);
		} else {
			getIndex = new ArrayList<String>(getPredata(myALarmJson));

			// At ten entries the oldest (index 0) is dropped before appending, so the count stays
			// at ten. The on/off array below is trimmed the same way, which keeps the two arrays
			// matched by position.
			if (myAlarmMaxsize <= getIndex.size()) {
				getIndex.remove(0);
				// 10個以上削除
			}
			getIndex.add(writerdate);
			setPredata(getIndex);
		}

		myALarmJson_ONOFFtxt = defaultPref.getString(this.mContext
				.getString(R.string.alarmKey_myGarbage_ONOFF), "");

		if (myALarmJson_ONOFFtxt.equals("")) {
			final ArrayList<Boolean> setwri = new ArrayList<Boolean>();
			setwri.add(turnOnOFF);
			setMyAlarmOnOff(setwri);
		} else {
			final ArrayList<Boolean> setwri = this
					.getMyAlarmOnOff(myALarmJson_ONOFFtxt);

			if (myAlarmMaxsize <= setwri.size()) {
				setwri.remove(0);
				// 10個以上削除
			}
			setwri.add(turnOnOFF);
			setMyAlarmOnOff(setwri);
		}
	}

	/**
	 * 注意alm再設定の場合はこれ 選択した行を返送、renewに送る
	 * */
	public void renewMyAlarmWri(int lastmyAlarm,
			ArrayList<MyAlarmsetListData> mMyAlarmsettings, Boolean turnOnOFF) {
		String remakedate = "";
		final SharedPreferences defaultPref = this.mContext
				.getSharedPreferences(this.mContext
						.getString(R.string.myAlarmfile), Context.MODE_PRIVATE);

		ArrayList<String> getIndex;
		ArrayList<Boolean> getbool;
		remakedate = mMyAlarmsettings.get(lastmyAlarm).myAlarmTitle
				+ myAlarmMark1
				+ mMyAlarmsettings.get(lastmyAlarm).myAlarmSetyear
				+ myAlarmMark1
				+ mMyAlarmsettings.get(lastmyAlarm).myAlarmSetmonth
				+ myAlarmMark1
				+ mMyAlarmsettings.get(lastmyAlarm).myAlarmSetday
				+ myAlarmMark1
				+ mMyAlarmsettings.get(lastmyAlarm).myAlarmSethour
				+ myAlarmMark1
				+ mMyAlarmsettings.get(lastmyAlarm).myAlarmSetminute
				+ myAlarmMark1
				+ mMyAlarmsettings.get(lastmyAlarm).myAlarmSetONOFF;

		String myALarmJson_ONOFFtxt;
		final String myALarmJson = defaultPref.getString(this.mContext
				.getString(R.string.alarmKey_myGarbage), "");

		if (!myALarmJson.equals("")) {
			getIndex = new ArrayList<String>(getPredata(myALarmJson));
			// lastmyAlarm must be below the stored count, or ArrayList.set throws
			// IndexOutOfBoundsException; when nothing is stored, this key is left unwritten.
			getIndex.set(lastmyAlarm, remakedate);
			setPredata(getIndex);
		}

		myALarmJson_ONOFFtxt = defaultPref.getString(this.mContext
				.getString(R.string.alarmKey_myGarbage_ONOFF), "");

		if (!myALarmJson_ONOFFtxt.equals("")) {
			getbool = this.getMyAlarmOnOff(myALarmJson_ONOFFtxt);
			// The flag at the same index is replaced, so both arrays keep the same positions.
			getbool.set(lastmyAlarm, turnOnOFF);
			setMyAlarmOnOff(getbool);
		}
	}

	/**
	 * 注意delの場合はこれ 選択した行を返送後
	 * */
	public void removeMyAlarmWri(int lastmyAlarm) {
		final SharedPreferences defaultPref = this.mContext
				.getSharedPreferences(this.mContext
						.getString(R.string.myAlarmfile), Context.MODE_PRIVATE);

		ArrayList<String> getIndex;
		ArrayList<Boolean> getbool;

		final String myALarmJson = defaultPref.getString(this.mContext
				.getString(R.string.alarmKey_myGarbage), "");

		if (!myALarmJson.equals("")) {
			getIndex = new ArrayList<String>(getPredata(myALarmJson));
			// lastmyAlarm is an int, so this removes by position. The same holds for the Boolean
			// list below, where an int argument picks remove by index and not remove by value.
			getIndex.remove(lastmyAlarm);
			setPredata(getIndex);
		}

		final String myALarmJson_ONOFFtxt = defaultPref.getString(this.mContext
				.getString(R.string.alarmKey_myGarbage_ONOFF), "");

		if (!myALarmJson_ONOFFtxt.equals("")) {
			getbool = this.getMyAlarmOnOff(myALarmJson_ONOFFtxt);
			getbool.remove(lastmyAlarm);
			setMyAlarmOnOff(getbool);
		}

	}

	/**
	 * Parses a JSON array of strings; on a parse error the stack trace is printed and the strings
	 * read so far, possibly none, are returned.
	 */
	private ArrayList<String> getPredata(String jsonTxt) {
		final ArrayList<String> data = new ArrayList<String>();
		try {
			final JSONArray jsonArray = new JSONArray(jsonTxt);
			for (int i = 0; i < jsonArray.length(); i++) {
				final String output = jsonArray.getString(i);
				data.add(output);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Replaces the whole stored array. An empty list is written as [], which later parses to an
	 * empty list instead of reading as a missing key.
	 */
	private void setPredata(ArrayList<String> data) {
		String outText;
		final SharedPreferences pref = this.mContext.getSharedPreferences(
				this.mContext.getString(R.string.myAlarmfile),
				Context.MODE_PRIVATE);

		final JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < data.size(); i++) {
			outText = data.get(i);
			try {
				jsonArray.put(i, outText);
			} catch (final JSONException e) {
				e.printStackTrace();
			}
		}

		final SharedPreferences.Editor editor = pref.edit();
		editor.putString(this.mContext.getString(R.string.alarmKey_myGarbage),
				jsonArray.toString());
		editor.apply();
	}

	/**
	 * アラームのON/OFF一覧をSharedPreferencesに書き込む
	 * **/
	private void setMyAlarmOnOff(ArrayList<Boolean> data) {
		// Stores the flags as a JSON array of booleans under their own key, matched by index to
		// the record array.
		final SharedPreferences pref = this.mContext.getSharedPreferences(
				this.mContext.getString(R.string.myAlarmfile),
				Context.MODE_PRIVATE);

		final JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < data.size(); i++) {
				final Boolean bool = data.get(i);
				jsonArray.put(i, bool);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		final SharedPreferences.Editor editor = pref.edit();
		editor.putString(
				this.mContext.getString(R.string.alarmKey_myGarbage_ONOFF),
				jsonArray.toString());
		editor.apply();
	}

	/**
	 * Parses the flag array; as with getPredata, a parse error leaves only the flags read before
	 * it.
	 */
	private ArrayList<Boolean> getMyAlarmOnOff(String jsontxt) {
		final ArrayList<Boolean> data = new ArrayList<Boolean>();
		try {
			final JSONArray jsonArray = new JSONArray(jsontxt);
			for (int i = 0; i < jsonArray.length(); i++) {
				final boolean output = jsonArray.getBoolean(i);
				data.add(output);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return data;
	}



}
