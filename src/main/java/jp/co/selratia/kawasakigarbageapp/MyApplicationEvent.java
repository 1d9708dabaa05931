/*
 * Holds data for the whole process: lists of search, tips, quiz, slideshow, address, switching and
 * added-content records, with English copies of the search and tips lists and index arrays for
 * both languages. Screens store loaded data through the setters and read it back through the
 * getters, so every getter returns null until its setter has run. It also logs analytics events,
 * checks and requests the accounts permission on Android 6.0 and later, and starts an asynchronous
 * update of the security provider. The analytics instance is created in onCreate, so event logging
 * works only after the application has been created.
 */
package jp.co.selratia.kawasakigarbageapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import jp.co.selratia.addcontent.AddContentExtraData;
import jp.co.selratia.gameplay.GameExtradata;
import jp.co.selratia.search.SearchExtraData;
import jp.co.selratia.setaddress.SetAddressExtraData;
import jp.co.selratia.setaddress.SwitchingExtraData;
import jp.co.selratia.slideshowcontroller.SlideShowControllerExtra;
import jp.co.selratia.tips.TipsExtraData;

public class MyApplicationEvent extends Application
{
    /**
     * Request code passed with the permission request; the parent activity gets it back in its
     * permission result callback and can match it there.
     */
    public final int REQUEST_PERMISSIONS = 1234;
    private ArrayList<SearchExtraData.GomiData> mGomiData;
    private ArrayList<TipsExtraData.TipsData> mTipsData;
    private ArrayList<GameExtradata.GameQuizData> mGamequizExtra;
    private ArrayList<SlideShowControllerExtra.SlideShowExtra> mSlideShowExtra;
    private ArrayList<SearchExtraData.GomiData> mGomiData_EN;
    private ArrayList<TipsExtraData.TipsData> mTipsData_EN;
    /**
     * Index arrays for the Japanese and English search lists; they are stored and returned as
     * given, with no check against the list sizes.
     */
    private int[] mGomiDataHeadindex, mGomiDataHeadindex_EN;
    public void setmGomiDataHeadindex_EN(int[] mGomiDataHeadindex_EN) {
        this.mGomiDataHeadindex_EN = mGomiDataHeadindex_EN;
    }
    public void setmGomiDataHeadindex(int[] mGomiDataHeadindex) {
        this.mGomiDataHeadindex = mGomiDataHeadindex;
    }
    public int[] getmGomiDataHeadindex() { return this.mGomiDataHeadindex; }
    public int[] getmGomiDataHeadindex_EN() {return this.mGomiDataHeadindex_EN; }

    /**
     * Constants for the two supported languages, Japanese as 1 and English as 2.
     */
    static class LanguageState {
        final static int LANGUAGE_JAPANESE = 1;
        final static int LANGUAGE_ENGLISH = 2;
    }

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per process here, before any activity runs, so eventTrackerSearchWord can
        // use it.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Both ids name string resources: the event name and the parameter key are looked up, and the
     * search word is logged under that key, for example one event carrying the key set to the
     * typed word.
     */
    public void eventTrackerSearchWord(int ev_name,int key_name, String searchWord)
    {
        String eventName = getResources().getString(ev_name);
        String keyName = getResources().getString(key_name);

        Bundle data = new Bundle();
        data.putString(keyName, searchWord);
        mFirebaseAnalytics.logEvent(eventName, data);
    }


    public void setmGomiData(ArrayList<SearchExtraData.GomiData> data) { mGomiData = data; }
    public void setmTipsData(ArrayList<TipsExtraData.TipsData> data) { mTipsData = data; }
    public void setmSlideShowExtra(ArrayList<SlideShowControllerExtra.SlideShowExtra> data) { mSlideShowExtra = data; }
    public void setmGamequizExtra(ArrayList<GameExtradata.GameQuizData> data) { mGamequizExtra = data; }
    public void setmGomiData_EN(ArrayList<SearchExtraData.GomiData> data) { mGomiData_EN = data; }
    public void setmTipsData_EN(ArrayList<TipsExtraData.TipsData> data) { mTipsData_EN = data; }
    /**
     * Asks only on Android 6.0 and later and only if the permission is not yet granted; the answer
     * comes back asynchronously to the parent activity, not to this class.
     */
    public void executeRequestPermissions(Activity parent)
    {
        // Before Android 6.0 permissions are granted at install time, so there is nothing to
        // request.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)) {
                {
                    String[] permissions = {Manifest.permission.GET_ACCOUNTS};
                    parent.requestPermissions(permissions, REQUEST_PERMISSIONS);
                }
            }
        }
    }

    /**
     * Returns true on versions before Android 6.0, where the permission is granted at install; on
     * later versions it returns the current grant state.
     */
    public boolean requestGetAccountsStatu()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = checkSelfPermission(Manifest.permission.GET_ACCOUNTS);
            if(permission == PackageManager.PERMISSION_GRANTED)
            {return true;}
            return false;
        }
        return true;
    }

    /**
     * Each getter returns the stored list itself, so changes made by a caller are seen by every
     * other screen.
     */
    public ArrayList<SearchExtraData.GomiData> getmGomiData() {     return mGomiData;     }
    public ArrayList<TipsExtraData.TipsData> getmTipsData() {     return mTipsData;     }
    public ArrayList<SlideShowControllerExtra.SlideShowExtra> getmSlideShowExtra() {     return mSlideShowExtra;     }
    public ArrayList<GameExtradata.GameQuizData> getmGamequizExtra() {     return mGamequizExtra;     }
    public ArrayList<SearchExtraData.GomiData> getmGomiData_EN() {     return mGomiData_EN;     }
    public ArrayList<TipsExtraData.TipsData> getmTipsData_EN() {     return mTipsData_EN;     }
    public ArrayList<SetAddressExtraData.AddressData> getmAreaDataOld() {     return mAreaDataOld;     }
    public ArrayList<SetAddressExtraData.AddressData> getmAreaDataNew() {     return mAreaDataNew;     }
    public ArrayList<SwitchingExtraData.SwitchingDate> getmSwitingDate() {     return mSwitingDate;     }
    public ArrayList<AddContentExtraData.AddContentData> getmTemporaryLargeAmonutGarbageData() {     return mTemporaryLargeAmonutGarbageData;     }
    public ArrayList<AddContentExtraData.AddContentData> getmDisasterWasteData() {     return mDisasterWasteData;     }
    /**
     * Replaces the stored reference; passing null clears it, and later getter calls then return
     * null.
     */
    public void setmAreaDataOld(ArrayList<SetAddressExtraData.AddressData> areaDataOld) {
        mAreaDataOld = areaDataOld;
    }
    public void setmAreaDataNew(ArrayList<SetAddressExtraData.AddressData> areaDataNew) {
        mAreaDataNew = areaDataNew;
    }
    public void setmSwitingDate(ArrayList<SwitchingExtraData.SwitchingDate> switingDate) {
        mSwitingDate = switingDate;
    }
    public void setmTemporaryLargeAmonutGarbageData(ArrayList<AddContentExtraData.AddContentData> data) { mTemporaryLargeAmonutGarbageData = data;     }
    public void setmDisasterWasteData(ArrayList<AddContentExtraData.AddContentData> data) { mDisasterWasteData = data;     }

    /**
     * Declared below the accessors; Java allows field use before the declaration inside methods.
     */
    private ArrayList<SetAddressExtraData.AddressData> mAreaDataOld, mAreaDataNew;
    private ArrayList<SwitchingExtraData.SwitchingDate> mSwitingDate;
    private ArrayList<AddContentExtraData.AddContentData> mTemporaryLargeAmonutGarbageData, mDisasterWasteData;


    /**
     * Runs in the background and returns at once; both callbacks only log, so the app carries on
     * whether the update succeeds or fails.
     */
    public void providerInstallerSetting(Context context)
    {
        ProviderInstaller.installIfNeededAsync(context, new ProviderInstaller.ProviderInstallListener() {
            @Override
            public void onProviderInstalled() {
                // Provider を更新後の処理
                Log.d("Cycle", "onProviderInstalled:");
            }

            @Override
            public void onProviderInstallFailed(int errorCode, Intent intent) {
                // Provider を更新失敗の際の処理
                Log.d("Cycle", "onProviderInstallFailed:");
            }
        });
    }
}
