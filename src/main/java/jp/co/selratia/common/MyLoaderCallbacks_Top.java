/*
 * Callbacks through which loaders hand their results back: one takes a WeatherCode list, the other
 * the info text list.
 */
package jp.co.selratia.common;

import java.util.ArrayList;

import jp.co.selratia.weather.WeatherCode;

//-----------------------------------------//
// 自分でAsyncTaskLoaderのコールバックを作る    //
//-----------------------------------------//

public interface MyLoaderCallbacks_Top {
    public void WeatherAsynLoaderCallbacks(ArrayList<WeatherCode> result);
    public void InfoAsyncLoaderCallbacks(ArrayList<String> result);


}
