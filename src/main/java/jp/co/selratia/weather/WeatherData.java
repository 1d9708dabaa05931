/*
 * Reads the bundled weatherList.csv through ReadCSV.ListCSV and maps the first two fields of each
 * row to a WeatherImgData id and image name; call getChangedCsv, then pass its rows to
 * getweatherData.
 */
package jp.co.selratia.weather;

import android.content.Context;

import java.util.ArrayList;

import jp.co.selratia.common.ReadCSV;

public class WeatherData {

	private String mCsvName;
	private String mEncode;
	
	public WeatherData(){
		mCsvName = "weatherList.csv";
		mEncode = "Shift_JIS";
	}
	/** WeatherCode */
	public static class WeatherImgData {
		public String weather_id = null;
		public String weather_imgName = null;

		WeatherImgData(){}
	}
	
	public ArrayList<WeatherImgData> getweatherData(ArrayList<String[]> arrList){
		ArrayList<WeatherImgData> arrWeatherData = new ArrayList<WeatherData.WeatherImgData>();
		
		for(int i = 0; i< arrList.size(); i++){
			WeatherImgData weatherData = new WeatherImgData();
			String[] arrweather = arrList.get(i);
			
			// Every row is kept, and missing fields stay null rather than the row being dropped.
			if(arrweather.length > 0){
				weatherData.weather_id = arrweather[0];
			}
			if(arrweather.length > 1){
				weatherData.weather_imgName = arrweather[1];
			}
			arrWeatherData.add(weatherData);
		}
		return arrWeatherData;
	}
	
	/**
	 * Changed CSV
	 * @param context
	 * @return
	 */
	public ArrayList<String[]> getChangedCsv(Context context){
		ArrayList<String[]> arrWeatherList = new ArrayList<String[]>();
		
		// ローカルのcsvを取得
		ArrayList<String> List = new ArrayList<String>();
		List = ReadCSV.ListCSV(context, mCsvName , mEncode);
		
		
		for(int cou = 0; cou < List.size(); cou++){
			String str = List.get(cou);
			// split without a limit drops trailing empty fields, so a row ending in a comma gives
			// one field and later a null image name.
			String[] fixedStr = str.split(",");
			
			arrWeatherList.add(fixedStr);
		}
		return arrWeatherList;
	}
	
}
