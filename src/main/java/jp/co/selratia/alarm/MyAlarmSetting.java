/*
 * Turns the alarm list held by AlarmExtraData into serializable MyAlarmPref records, saves them to
 * the private file Myalarm.dat, and later reads that file back to register or cancel each alarm
 * with AlarmManager. setAlarmData writes the file and alarmSet reads it, so alarmSet only sees
 * values saved by an earlier setAlarmData. Each saved record is paired by position with the entry
 * at the same index in the alarmKeypattern_MyAlarm string array. That entry, set as the intent
 * type, is what keeps one alarm's PendingIntent apart from another's.
 */
package jp.co.selratia.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.selratia.kawasakigarbageapp.BroadReceiver;
import jp.co.selratia.kawasakigarbageapp.R;

// 設定アラームClass
public class MyAlarmSetting {

    /**
     * Used for file access, resources and the alarm service by every method here.
     */
    private Context mContext = null;

    public MyAlarmSetting(Context context){

        this.mContext = context;

    }


    //---------------------------------
    // 設定アラームのパラメータfile save //
    //---------------------------------
    public void setAlarmData(){

        AlarmExtraData myaleamData = new AlarmExtraData(mContext);
        // Records are built in list order, so index i here is also the index alarmSet later uses
        // to pick the intent type.
        ArrayList<AlarmExtraData.MyAlarmsetListData> AlarmdataArray = myaleamData.getMyAlarmdataArray();
        int dataSize = AlarmdataArray.size();
        ArrayList<MyAlarmPref> myalarmPref = new ArrayList<MyAlarmPref>();

        for(int i = 0; i <  dataSize; i++){
            MyAlarmPref pref = new MyAlarmPref();

            pref.setMyalarm_labname(AlarmdataArray.get(i).myAlarmTitle);
            // The fields are text, so parseInt throws NumberFormatException on a non-numeric
            // value; this happens outside the try, so nothing is written.
            pref.setMyalarm_year(Integer.parseInt(AlarmdataArray.get(i).myAlarmSetyear));
            // Stored 0-based to match Calendar.MONTH: a saved month of "3" becomes 2.
            pref.setMyalarm_month(Integer.parseInt(AlarmdataArray.get(i).myAlarmSetmonth) -1);
            pref.setMyalarm_day(Integer.parseInt(AlarmdataArray.get(i).myAlarmSetday));
            pref.setMyalarm_hour(Integer.parseInt(AlarmdataArray.get(i).myAlarmSethour));
            pref.setMyalarm_minute(Integer.parseInt(AlarmdataArray.get(i).myAlarmSetminute));
            // Only the exact text "ON" enables the alarm; any other value, including "on", stores
            // false.
            pref.setMyalarm_onoff(AlarmdataArray.get(i).myAlarmSetONOFF.equals("ON"));

            myalarmPref.add(pref);
        }


        try {
            // MODE_PRIVATE replaces any earlier file, so the whole list is rewritten on each save.
            FileOutputStream fileOutStream = mContext.openFileOutput("Myalarm.dat", Context.MODE_PRIVATE);
            ObjectOutputStream objOutStream = new ObjectOutputStream(fileOutStream);
            objOutStream.writeObject(myalarmPref);
            objOutStream.close();
        }catch(Exception e){
            // A write failure is only logged; the caller is not told.
            Log.e("Error", e.toString());
        }
    }


    //---------------------------------
    // 設定アラームのパラメータfile load //
    //---------------------------------
    private ArrayList<MyAlarmPref> getAlarmData(){
        // Returned unchanged when the file is missing or cannot be read, so alarmSet then has
        // nothing to schedule.
        ArrayList<MyAlarmPref> preference = new ArrayList<MyAlarmPref>();

        // The file stream is closed on leaving the try, also when the file is corrupt and the
        // stream constructor or readObject throws.
        try (FileInputStream fileInStream = mContext.openFileInput("Myalarm.dat")) {
            ObjectInputStream objInStream = new ObjectInputStream(fileInStream);
            preference = (ArrayList<MyAlarmPref>)objInStream.readObject();
            objInStream.close();
        }catch(Exception e){
            Log.d("Error", "Error");
        }
        return preference ;
    }

    //----------------------//
    // アラーム設定部   //
    //----------------------//
    public void alarmSet(){
        // Needs at least as many entries as saved alarms, since index a picks the key; fewer
        // entries throw ArrayIndexOutOfBoundsException.
        String[] mTypeValue = mContext.getResources().getStringArray(R.array.alarmKeypattern_MyAlarm);


        // Reused for each alarm: all five slots are overwritten before each alarmStart call, which
        // reads them at once.
        int[] setDateData = new int[5];
        ArrayList<MyAlarmPref> AlarmPref = getAlarmData();
        int len = AlarmPref.size();

        for(int a = 0; a < len; a++ ) {
            if (AlarmPref.get(a).isMyalarm_onoff()) {
                setDateData[0] = AlarmPref.get(a).getMyalarm_year();
                setDateData[1] = AlarmPref.get(a).getMyalarm_month();
                setDateData[2] = AlarmPref.get(a).getMyalarm_day();
                setDateData[3] = AlarmPref.get(a).getMyalarm_hour();
                setDateData[4] = AlarmPref.get(a).getMyalarm_minute();

                alarmStart(setDateData, mTypeValue[a]);

            } else {
                // Switched-off alarms are cancelled, so an alarm turned off after being scheduled
                // does not fire.
                alarmStop(mTypeValue[a]);
            }
        }
    }

    private void alarmStart(int[] setDate, String alarmVal){
        Intent intent = new Intent(mContext, BroadReceiver.class);
        intent.setType(alarmVal);

        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // getInstance starts from the current moment and only year to minute are set, so seconds
        // and milliseconds come from now: at 10:15:42.300 a 7:30 alarm is set for 7:30:42.300.
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, setDate[0]);
        calendar.set(Calendar.MONTH, setDate[1]);
        calendar.set(Calendar.DATE, setDate[2]);
        calendar.set(Calendar.HOUR_OF_DAY, setDate[3]);
        calendar.set(Calendar.MINUTE, setDate[4]);

        // Same component, type and request code 0 as any earlier registration of this alarm, so
        // cancel removes that one and leaves alarms with other types alone.
        PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pendingIntentCancel);

        // FLAG_CANCEL_CURRENT drops any existing matching PendingIntent and issues a new one.
        PendingIntent pintent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        int SDK_INT = Build.VERSION.SDK_INT;
        // Before KitKat, set fires at the exact time; from KitKat on, set may be delayed, so
        // setExact is used.
        if(SDK_INT < Build.VERSION_CODES.KITKAT ) {
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pintent);
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pintent);
        }

    }


    /**
     * Rebuilds the intent exactly as alarmStart does, so the PendingIntent matches and the
     * registered alarm is removed; cancelling an alarm that was never set does nothing.
     */
    public void alarmStop(String alarmVal) {
        //下記はアラームを解除する処理です。
        Intent intent = new Intent(mContext, BroadReceiver.class);
        intent.setType(alarmVal);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) mContext.getSystemService(mContext.ALARM_SERVICE);
        am.cancel(pendingIntent);

    }

}
