/*
 * Fetches a daily forecast as JSON over HTTP on a background thread and turns it into WeatherCode
 * entries. loadInBackground reads the daily.data array and takes each day's time, icon, minimum
 * and maximum temperature. It formats the day of month, truncates the temperatures, and builds the
 * list only after the connection is closed. deliverResult caches a non-empty result in
 * mWeatherList, onStartLoading hands that cache back and loads again when content changed or
 * nothing is cached, and onReset drops the cache.
 */
package jp.co.selratia.weather;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherAsyncTaskLoader extends AsyncTaskLoader<ArrayList<WeatherCode>>{
	private String mUrl;
	private ArrayList<WeatherCode> mWeatherList = null;
	
	WeatherAsyncTaskLoader(Context context, String url){
		super(context);
		mUrl = url;
	}
	/**
	 * バックグランドで処理
	 */
	@Override
	public ArrayList<WeatherCode> loadInBackground() {
		// With no URL the result is null rather than an empty list, and deliverResult then caches
		// nothing.
		if(mUrl == null){
			return null;
		}
		
		// A list of this load's own: mWeatherList is the delivered result, read on the main thread.
		ArrayList<WeatherCode> weatherList = new ArrayList<WeatherCode>();
		weatherList.clear();
		// response
		String response = "";
		
		// Weatherリスト
		ArrayList<String> dayList = new ArrayList<String>();
		ArrayList<String> weather_listnum = new ArrayList<String>();
		ArrayList<String> weather_list_tempMax = new ArrayList<String>();
		ArrayList<String> weather_list_tempMin = new ArrayList<String>();
		HttpURLConnection connection = null;
		
		try {
			
			URL url = new URL(mUrl);
			connection = (HttpURLConnection) url.openConnection();
			// 設定する.
			connection.setRequestMethod("GET");
			connection.setInstanceFollowRedirects(false);
			connection.setDoInput(true);
			connection.setDoOutput(false);
			connection.connect();
			// 実行.
			InputStream inputStream = connection.getInputStream();
			response = readInputStream(inputStream);
			JSONObject jsonCurrentObject = new JSONObject(response);
			JSONObject jsonObject = jsonCurrentObject.getJSONObject("daily");
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			
			String time_tenki = "";
			String weather_itext = "";
			String min_temp = "";
			String max_temp = "";
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject_tenki = jsonArray.getJSONObject(i);
				// time is in Unix seconds; setTime scales it to milliseconds and formats it as
				// yyyy-MM-dd in the device's default time zone.
				time_tenki = setTime(Long.parseLong(jsonObject_tenki.getString("time")));
				weather_itext = jsonObject_tenki.getString("icon");
				min_temp = jsonObject_tenki.getString("temperatureMin");
				max_temp = jsonObject_tenki.getString("temperatureMax");
				
				// A day with any empty field is skipped, so the four lists stay the same length.
				if((!time_tenki.equals("")) && (!weather_itext.equals("")) && (!min_temp.equals("")) && (!max_temp.equals(""))){
					// The third part of yyyy-MM-dd is the day of month, kept with its leading
					// zero.
					String day = time_tenki.split("-",0)[2];
					// リストに設定
					dayList.add(day);
					weather_listnum.add(weather_itext);
					weather_list_tempMax.add(valroundDown(Double.valueOf(max_temp)));
					weather_list_tempMin.add(valroundDown(Double.valueOf(min_temp)));
				}
			}
			
		}catch (MalformedURLException e) {
			// Any failure, including a parse error part way through, returns the empty list: days
			// collected so far are discarded because weatherList is filled only after the loop.
			e.printStackTrace();
			return weatherList;
		}catch (IOException e) {
			e.printStackTrace();
			return weatherList;
		}catch (JSONException e){
			e.printStackTrace();
			return weatherList;
		}catch (Exception e){
			e.printStackTrace();
			return weatherList;
		}finally {
			if(connection != null){
				connection.disconnect();
			}
		}
		
		int size = weather_listnum.size();
		// More than eight parsed days leaves the list empty instead of cutting it to eight.
		if((dayList.size() <= 8) && (size<=8) && (weather_list_tempMax.size() <= 8) && (weather_list_tempMin.size() <=8)){
			for (int count = 0; count < size; count++) {
				weatherList.add(new WeatherCode(dayList.get(count), weather_listnum.get(count), weather_list_tempMax.get(count), weather_list_tempMin.get(count)));
			}
		}
		return weatherList;
	}

	/**
	 * 時間設定
	 * @param unixTime
	 * @return
	 */
	private String setTime(long unixTime){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(unixTime * 1000L);
		return format.format(date);
	}
	
	/**
	 * リスポンス読み取り
	 * @param stream
	 * @return
	 * @throws IOException
	 */
	private String readInputStream(InputStream stream) throws IOException {
		StringBuilder builder = new StringBuilder();
		String line = null;
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
		// Lines are joined without separators, which the JSON parsing tolerates.
		while ((line = reader.readLine()) != null) {
			builder.append(line);
		}
		try{
			stream.close();
		}catch (Exception e){
			e.printStackTrace();
		}
		return builder.toString();
	}
	
	/**
	 * 切り捨て
	 * @param temp
	 * @return
	 */
	private String valroundDown(double temp){
		// ROUND_DOWN truncates toward zero: 15.9 gives "15" and -2.7 gives "-2".
		BigDecimal bigDecimal = new BigDecimal(temp);
		double d_temp = bigDecimal.setScale(0, BigDecimal.ROUND_DOWN).doubleValue();
		return String.valueOf((int)d_temp);
	}
	/**
	 * 結果
	 */
	@Override
	public void deliverResult(ArrayList<WeatherCode> data) {
		// A reset loader delivers nothing and keeps no result.
		if(isReset()){
			return;
		}
		// An empty result (a failed load) is not kept, so the next start loads again.
		mWeatherList = (data != null && !data.isEmpty()) ? data : null;
		super.deliverResult(data);
	}

	/**
	 * 読み込み開始されたときの処理
	 */
	@Override
	protected void onStartLoading() {
		// A cached list is delivered at once; the load below runs only if the content was flagged
		// as changed or no list is cached.
		if(mWeatherList != null){
			deliverResult(mWeatherList);
		}
		if(takeContentChanged() || mWeatherList == null){
			forceLoad();
		}
	}
	/**
	 * 読み込みを中止できるようにする場合
	 */
	@Override
	protected void onStopLoading() {
		// Cancels a load in progress, while a cached list stays for the next start.
		cancelLoad();
	}
	/**
	 *  Stops the loader thus when it's reset will not load any data anymore.
	 */
	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		mWeatherList = null;
	}

}
