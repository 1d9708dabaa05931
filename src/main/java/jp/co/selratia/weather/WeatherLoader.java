/*
 * Loader callbacks that create a WeatherAsyncTaskLoader for a URL passed in the loader arguments
 * and hand each finished result to MyLoaderCallbacks_Top.
 */
package jp.co.selratia.weather;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;

import java.util.ArrayList;

import jp.co.selratia.common.MyLoaderCallbacks_Top;
import jp.co.selratia.kawasakigarbageapp.R;

public class WeatherLoader implements LoaderManager.LoaderCallbacks<ArrayList<WeatherCode>> {
	private MyLoaderCallbacks_Top myLoaderCallbacks_top;
	private Context mcontext;
	
	public WeatherLoader(Context context, MyLoaderCallbacks_Top top){
		mcontext = context;
		myLoaderCallbacks_top = top;
	}
	@Override
	public Loader<ArrayList<WeatherCode>> onCreateLoader(int id, Bundle args) {
		String url = null;
		// Without arguments the URL stays null and the loader returns null; the key is read from
		// the key_weather_xml string resource.
		if(args != null){
			url = args.getString(mcontext.getResources().getString(R.string.key_weather_xml));
		}
		return new WeatherAsyncTaskLoader(mcontext, url);
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<WeatherCode>> loader, ArrayList<WeatherCode> data) {
		// data may be null or empty and is forwarded unchanged.
		myLoaderCallbacks_top.WeatherAsynLoaderCallbacks(data);
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<WeatherCode>> loader) {
	}

}
