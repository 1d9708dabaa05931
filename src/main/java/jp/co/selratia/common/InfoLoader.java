/*
 * Loader callbacks that create an InfoAsyncTaskLoader for a URL chosen from the Bundle and pass
 * its result on to the MyLoaderCallbacks_Top given at construction.
 */
package jp.co.selratia.common;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;

import java.util.ArrayList;

import jp.co.selratia.kawasakigarbageapp.R;

public class InfoLoader implements LoaderManager.LoaderCallbacks<ArrayList<String>> {


    private MyLoaderCallbacks_Top myLoaderCallbacks = null;
    private  Context mContext = null;
    //　コンストラクタ
    public InfoLoader(MyLoaderCallbacks_Top myLoaderCallbacks, Context context){

        this.myLoaderCallbacks = myLoaderCallbacks;
        this.mContext = context;

    }

    @Override
    public Loader<ArrayList<String>> onCreateLoader(int id, Bundle bundle) {

        final String[] url_office = mContext.getResources().getStringArray(R.array.infourl_data);
        String url = null;

        if(bundle != null) {
            // office_num picks an entry of infourl_data, and that entry is the key looked up in
            // the bundle, not the URL itself: office_num 2 reads bundle.getString(url_office[2]).
            // A missing office_num reads as 0; a missing key or null bundle gives a null URL.
            url = bundle.getString(url_office[bundle.getInt("office_num")]);
        }
        return new InfoAsyncTaskLoader(mContext, url);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<String>> loader, ArrayList<String> result) {

        // result is null when no URL was given or the page could not be read.
        myLoaderCallbacks.InfoAsyncLoaderCallbacks(result);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<String>> loader) {

    }
}
