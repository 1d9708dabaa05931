/*
 * Reads SwitchingDate.csv as Shift_JIS, preferring the downloaded copy and falling back to the
 * bundled asset when that list is empty. Each line is split on commas, and rows with exactly three
 * fields become SwitchingDate objects holding an old file name, a new file name and the switching
 * day as text. dateConversion parses that day text in yyyy/MM/dd form into a Calendar.
 */
package jp.co.selratia.setaddress;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.selratia.common.ReadCSV;

public class SwitchingExtraData {

	private String mCsvName;
	private String mEncode;

	public SwitchingExtraData() {
		mCsvName = "SwitchingDate.csv";
		mEncode = "Shift_JIS";
	}
	public ArrayList<String[]> getChangedCsv(final Context context){
		ArrayList<String[]> addressList = new ArrayList<String[]>();
		// ダウンロードしたCSVのリストを取得
		ArrayList<String> stringArray = ReadCSV.getDownloadCSV(context,mCsvName, mEncode);
		if(stringArray.size() <= 0){
			// ダウンロード済みのCSVなし
			// assetのCSVを取得
			stringArray = ReadCSV.ListCSV(context,mCsvName, mEncode);
		}

		for(int i=0;i< stringArray.size();i++){
			String addressResult = stringArray.get(i);
			// The limit -1 keeps trailing empty fields, so the column count reflects every comma
			// in the line.
			addressList.add(addressResult.split(",",-1));
		}
		return addressList;
	}

	/*****************************************/
	/* 　切替日情報格納メソッド 						 */
	/*****************************************/

	/**
	 * 切替日情報を格納
	 * @param stringArray
	 * @return switchingList
	 */
	public ArrayList<SwitchingDate> getSwitingDate(final ArrayList<String[]> stringArray){
		ArrayList<SwitchingDate> switchingList = new ArrayList<SwitchingDate>();
			// 一行ずつ処理 旧ファイル名,新ファイル名,切替日
		for(int i=0;i < stringArray.size();i++){
			SwitchingDate switchingDate = new SwitchingDate();
			String[] switching = stringArray.get(i);
			// Requires exactly three fields, so a line with a trailing comma gives four and is
			// dropped.
			if(3 == switching.length){
				switchingDate.setOldFileName(switching[0]);
				switchingDate.setNewFileName(switching[1]);
				switchingDate.setSwitchingDay(switching[2]);
				switchingList.add(switchingDate);
			}
		}
		return switchingList;
	}

	private Calendar dateConversion(String switchingDay) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

		try {
			// On a ParseException, the trace is printed and the Calendar keeps the current time
			// set by getInstance.
			cal.setTime(sdf.parse(switchingDay));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return cal;
	}


	/**
	 * Values stay as raw CSV text; nothing here checks them.
	 */
	public static class SwitchingDate{

		private String newFileName = null;
		private String oldFileName = null;
		private String switchingDay = null;

		public void setOldFileName(String oldFileName) {
			this.oldFileName = oldFileName;
		}
		public String getOldFileName() {
			return oldFileName;
		}
		public void setNewFileName(String newFileName) {
			this.newFileName = newFileName;
		}
		public String getNewFileName() {
			return newFileName;
		}
		public void setSwitchingDay(String switchingDay) {
			this.switchingDay = switchingDay;
		}
		public String getSwitchingDay() {
			return switchingDay;
		}
	}

}
