/*
 * Receives alarm and system broadcasts and turns them into status-bar notifications or alarm
 * rescheduling. An intent with no type only reschedules the user's own alarms through
 * MyAlarmSetting. Otherwise its type is a key that setNotification resolves either to one of ten
 * garbage types (codes 0 to 9) or to a user alarm slot (codes 10 to 19). A garbage notification
 * appears only when the time stored under "set" plus the key equals the current minute, after
 * which the next alarm is scheduled or stopped, and a user alarm appears only when its entry in
 * the serialized list in Myalarm.dat falls on the current minute. The channel id, the type and the
 * loaded alarm list pass between methods through instance fields, so the steps in onReceive must
 * run in the order written.
 */
package jp.co.selratia.kawasakigarbageapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.selratia.alarm.AlarmSetting;
import jp.co.selratia.alarm.MyAlarmPref;
import jp.co.selratia.alarm.MyAlarmSetting;

public class BroadReceiver extends BroadcastReceiver {
    /**
     * Filled by setNotification and read by timeOfJust2, so it must be loaded before timeOfJust2
     * runs.
     */
    private ArrayList<MyAlarmPref> myAlarmData;
    /**
     * Set in onReceive before setNotification; timeOfJust2 compares it with the key of the matched
     * slot.
     */
    private String   type_Name; //intentから
    /**
     * Empty until createChanneIfNeeded runs on Android 8.0 or later; Notifi posts to this channel.
     */
    private String   mChannelID   = "";

    /**
     * Loaded at the start of each onReceive from the same resource typeJudge_MyAlarm reads, so an
     * index found there picks the same key here.
     */
    private String[] typeId_PatternMyAlarm;//配列から
    /**
     * Offset added to a user alarm's array index, keeping its codes 10 to 19 apart from the
     * garbage codes 0 to 9.
     */
    final int MyAlarm_hiku = 10;

    @Override
    public void onReceive(Context context, Intent in) {
        Log.d("BroadReceiver", "onReceive :");
        typeId_PatternMyAlarm = context.getResources().getStringArray(R.array.alarmKeypattern_MyAlarm);//マイアラーム用
        // Order matters: index 4 must stay the package-replaced action because it is checked by
        // position below.
        String[] action_array = new String[]{"android.intent.action.BOOT_COMPLETED",//自動再起動
                "android.intent.action.DATE_CHANGED",//日付設定
                "android.intent.action.TIME_SET",//時間設定
                "android.intent.action.TIMEZONE_CHANGED",//タイムゾーン設定
                "android.intent.action.PACKAGE_REPLACED"};//アプリアップデート


        String action    = in.getAction();
        // The alarm key travels in the intent's type field.
        String type_data = in.getType();
        // The data URI a package-replaced broadcast carries when this app itself was updated.
        String setting = "package:" + context.getPackageName();
        String mess      = in.getStringExtra("NotifiMessage");

        Log.e("BroadReceiver", "type_data " + type_data + ":");

        // Runs before any Notifi call so that mChannelID is set when a notification is built.
        createChanneIfNeeded(context);//チャンネル設定

        //マイアラーム
        if(type_data==null){
            alarmRestart(context);
        }else {
            //自動再起動Case
            if (action != null) {
                // A listed action leaves action non-null and shows nothing, unless it is this
                // app's own update; an unlisted non-null action also shows nothing.
                for (int i = 0; i < action_array.length; i++) {
                    if (action.equals(action_array[i])) {
                        // アップデートの場合
                        if (action.equals(action_array[4])) {
                            String stringData = "";
                            if (in.getData() != null) {
                                stringData = in.getData().toString();
                            }

                            // 自アプリのアップデートの場合のみ、通知処理へ進む。
                            if (stringData.equals(setting)) {
                                // Clearing the action sends this app's own update into the
                                // notification path with the intent's type.
                                action = null;
                            }
                        }
                        break;
                    }
                }
            }

            Log.d("BroadReceiver", "action :" + action);

            //アントロイドステータスバーで通知
            if (action == null) {
                type_Name = type_data;
                Log.d("BroadReceiver", "call calldata :" + type_data);

                setNotification(type_data, context,mess);
            }
        }
    }

    /**
     * type判別後、種類によって通知処理を振り分けます。
     * この処理で通知設定情報の存在チェックも行われています。
     *
     * @param : タイプ及びメッセージ
     */
    private void setNotification(String type, Context context, String message) {
        int type_int;

        if (type != null) {
            // Garbage keys are tried first; the assignment inside the condition keeps the code for
            // Notifi.
            if ((type_int = typeJudge(context, type)) != -1) {

                //通知設定情報の存在チェック及び通知
                if (isNotificationEnable(context, type)) {
                    Log.d("BroadReceiver", "Notifi: " + "(type)" + type + "(message)" + message);
                    Notifi(context, message, type_int);
                    // After notifying, the next garbage alarm is scheduled, or the alarm is
                    // stopped and its time removed.
                    garbageNextNotification(context, type);
                }else{
                    Log.d("BroadReceiver", "Notifi: " + "(type)" + type + "不一致");
                }
            }
            else if((type_int = typeJudge_MyAlarm(context, type)) != -1){

                //アラーム設定情報の読み込み
                myAlarmData = new ArrayList<>();

                // Re-read on every broadcast; a failed read gives an empty list.
                myAlarmData = getAlarmData(context);

                // Example: code 13 gives list index 3.
                int arrayNumber = type_int-MyAlarm_hiku;
                String message_Alarm;

                // Guards the list index, so a slot beyond the saved alarms shows nothing.
                if( arrayNumber < myAlarmData.size()) {
                    //アラーム設定情報の存在チェック及び通知
                    message_Alarm = myAlarmData.get(arrayNumber).getMyalarm_labname();
                    // timeOfJust2 relies on myAlarmData and type_Name set above.
                    if (timeOfJust2(type_int)){
                        Log.d("Notifi", "Notifi: " + message_Alarm);
                        Notifi(context, message_Alarm, type_int);
                    }
                }

            }

        }
    }

    private ArrayList<MyAlarmPref> getAlarmData(Context context){

        // Starts empty so that any failure below returns an empty list, not null.
        ArrayList myAlarmData = new ArrayList<MyAlarmPref>();
        // The file stream is closed on leaving the try, also when reading throws.
        try (FileInputStream fis_RE = context.openFileInput("Myalarm.dat")) {
            ObjectInputStream ois_RE = new ObjectInputStream(fis_RE);
            myAlarmData = (ArrayList) ois_RE.readObject();
            ois_RE.close();

        } catch (Exception e) {
            // A missing file, a stream error or an unknown class all end here; the caller then
            // sees an empty list and shows no user alarm.
            Log.d("Error","Error");
        }
        return myAlarmData;
    }
    /*
	 * 通知タイプ判別
	 */
    private int typeJudge(Context context, String type) {
        // Returns the index of the matching preference key (0 to 9) or -1; with duplicate keys the
        // first match wins.
        int type_int = -1;

        String[] type_array = new String[10];
        type_array[Type.NOMAL_BEFORE]   = context.getString(R.string.alarmKey_nomalYes_ONOFF);
        type_array[Type.NOMAL_TODAY]    = context.getString(R.string.alarmKey_nomalTo_ONOFF);
        type_array[Type.BINCAN_BEFORE]  = context.getString(R.string.alarmKey_bincanYes_ONOFF);
        type_array[Type.BINCAN_TODAY]   = context.getString(R.string.alarmKey_bincanTo_ONOFF);
        type_array[Type.MIXPAPER_BEFORE]= context.getString(R.string.alarmKey_mixYes_ONOFF);
        type_array[Type.MIXPAPER_TODAY] = context.getString(R.string.alarmKey_mixTo_ONOFF);
        type_array[Type.PLA_BEFORE]     = context.getString(R.string.alarmKey_plaYes_ONOFF);
        type_array[Type.PLA_TODAY]      = context.getString(R.string.alarmKey_plaTo_ONOFF);
        type_array[Type.SODAI_BEFORE]   = context.getString(R.string.alarmKey_sodaiYes_ONOFF);
        type_array[Type.SODAI_TODAY]    = context.getString(R.string.alarmKey_sodaiTo_ONOFF);

        // type must be non-null because equals is called on it; setNotification checks that first.
        for(int i = 0;i < type_array.length;i++){
            if(type.equals(type_array[i])){
                type_int = i;
                break;
            }
        }
        // Each code from 0 to 9 maps to itself and anything else to -1, so the result is the
        // matched index or -1.
        switch(type_int){
            case Type.NOMAL_BEFORE:
                type_int = Type.NOMAL_BEFORE;
                break;
            case Type.NOMAL_TODAY:
                type_int = Type.NOMAL_TODAY;
                break;
            case Type.BINCAN_BEFORE:
                type_int = Type.BINCAN_BEFORE;
                break;
            case Type.BINCAN_TODAY:
                type_int = Type.BINCAN_TODAY;
                break;
            case Type.MIXPAPER_BEFORE:
                type_int = Type.MIXPAPER_BEFORE;
                break;
            case Type.MIXPAPER_TODAY:
                type_int = Type.MIXPAPER_TODAY;
                break;
            case Type.PLA_BEFORE:
                type_int = Type.PLA_BEFORE;
                break;
            case Type.PLA_TODAY:
                type_int = Type.PLA_TODAY;
                break;
            case Type.SODAI_BEFORE:
                type_int = Type.SODAI_BEFORE;
                break;
            case Type.SODAI_TODAY:
                type_int = Type.SODAI_TODAY;
                break;
            default:
                type_int = -1;
                break;
        }
        return type_int;
    }

    private int typeJudge_MyAlarm(Context context, String type) {
        int type_int = -1;

        String alarmReceiver_id[] = context.getResources().getStringArray(R.array.alarmKeypattern_MyAlarm);

        //クライアントから送られてくる値から（配列の位置 + 10）
        for(int i = 0;i < alarmReceiver_id.length;i++){
            if(type.equals(alarmReceiver_id[i])){
                type_int = i + MyAlarm_hiku;
                break;
            }
        }
        // Only codes 10 to 19 pass; an entry at index 10 or beyond gives 20 or more and so -1.
        switch(type_int){
            case MyAlarmType.MYALARM00:
                type_int = MyAlarmType.MYALARM00;
                break;
            case MyAlarmType.MYALARM01:
                type_int = MyAlarmType.MYALARM01;
                break;
            case MyAlarmType.MYALARM02:
                type_int = MyAlarmType.MYALARM02;
                break;
            case MyAlarmType.MYALARM03:
                type_int = MyAlarmType.MYALARM03;
                break;
            case MyAlarmType.MYALARM04:
                type_int = MyAlarmType.MYALARM04;
                break;
            case MyAlarmType.MYALARM05:
                type_int = MyAlarmType.MYALARM05;
                break;
            case MyAlarmType.MYALARM06:
                type_int = MyAlarmType.MYALARM06;
                break;
            case MyAlarmType.MYALARM07:
                type_int = MyAlarmType.MYALARM07;
                break;
            case MyAlarmType.MYALARM08:
                type_int = MyAlarmType.MYALARM08;
                break;
            case MyAlarmType.MYALARM09:
                type_int = MyAlarmType.MYALARM09;
                break;
            default:
                type_int = -1;
                break;
        }
        return type_int;
    }

    /**
     * タイプ（通知種別）
     * ここで指定することにより通知処理を振り分けるようにしてます。
     */
    private class Type {
        /**
         * Indexes of the key array in typeJudge, also used as notification IDs.
         */
        private static final int NOMAL_BEFORE    = 0;
        private static final int NOMAL_TODAY     = 1;
        private static final int BINCAN_BEFORE   = 2;
        private static final int BINCAN_TODAY    = 3;
        private static final int MIXPAPER_BEFORE = 4;
        private static final int MIXPAPER_TODAY  = 5;
        private static final int PLA_BEFORE      = 6;
        private static final int PLA_TODAY       = 7;
        private static final int SODAI_BEFORE    = 8;
        private static final int SODAI_TODAY     = 9;
    }

    /**
     * User alarm codes, also used as notification IDs, kept apart from the Type codes so the two
     * never replace each other's notification.
     */
    private class MyAlarmType {
        private static final int MYALARM00    = 10;
        private static final int MYALARM01    = 11;
        private static final int MYALARM02    = 12;
        private static final int MYALARM03    = 13;
        private static final int MYALARM04    = 14;
        private static final int MYALARM05    = 15;
        private static final int MYALARM06    = 16;
        private static final int MYALARM07    = 17;
        private static final int MYALARM08    = 18;
        private static final int MYALARM09    = 19;
    }

    /**
     * チャンネル作成
     *
     * android8.0以上端末のみチャンネルを作成しにいきます。
     */
    private void createChanneIfNeeded(Context context) {
        // Notification channels exist only from API 26.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // メッセージ用
            String id = context.getString(R.string.app_name);
            String name = context.getString(R.string.appGroup);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int notify_importance = NotificationManager.IMPORTANCE_DEFAULT;

            Uri setSound =  RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationChannel notify_channel = new NotificationChannel(id, name, notify_importance);

            notify_channel.setDescription(context.getString(R.string.appGroup));
            notify_channel.canShowBadge();
            notify_channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notify_channel.setSound(setSound, null);
            notify_channel.enableVibration(true);
            notify_channel.setShowBadge(true);

            // Creating a channel with an id that already exists does not add a second channel, so
            // running this on every broadcast is harmless.
            notificationManager.createNotificationChannel(notify_channel);

            mChannelID = id;
        }
    }


    /**
     * 通知する
     *
     * @param context　メッセージ　バイブレータのタイプ
     *　バイブレータのタイプは通知IDとして使われます。
     */
    public void Notifi(Context context, String message, int vibrator_type) {
        // vibrator_type becomes the notification ID, so a new notification of the same type
        // replaces the earlier one while other types stay.
        Intent intent;
        intent = new Intent(context, Splash_Activity.class);

        // An existing Splash_Activity at the top of the task is reused instead of started again.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 and the same intent give every notification an equivalent PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

        Log.d("BroadReceiver", "通知 一致");

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // On API 26 and later a channel is required, so the builder takes mChannelID.
            manager.notify(vibrator_type, new Notification.Builder(context, mChannelID)
                    .setSmallIcon(R.drawable.notification_kawarun)
                    .setColor(ContextCompat.getColor(context,R.color.notification_color))
                    .setTicker(message)
                    .setContentTitle(message)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .build());
        } else {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setTicker(message);
            builder.setContentTitle(message);

            builder.setSmallIcon(R.drawable.notification_kawarun);
            builder.setAutoCancel(true);
            builder.setDefaults(Notification.DEFAULT_ALL);

            builder.setContentIntent(contentIntent);

            // setColor exists only from API 21.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
                builder.setColor(ContextCompat.getColor(context,R.color.notification_color) );
            }

            // build() is available from API 16; older versions use getNotification().
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                manager.notify(vibrator_type, builder.build());
            } else {
                manager.notify(vibrator_type, builder.getNotification());
            }
        }
    }

    /**
     * 通知を発行するかの判定をする
     *
     * @return
     * 　真偽値以外に現在の通知時刻と設定した通知による時刻を比較して等しいものじゃないと通知はできないようにした。
     */
    private boolean isNotificationEnable(Context context, String type) {
        // Example: a stored value of 2021/01/05 07:03 is matched only while the clock reads 7:03
        // on that day.
        boolean result = false;

        // 現在の時刻を設定
        Calendar now = Calendar.getInstance();

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
        // Key is "set" plus the type; the empty default leaves the result false.
        String str = SP.getString("set" + type, "");

        if (!str.equals("")) {
            // The stored value must hold a date and a time separated by a space, or strDate[1]
            // fails.
            String[] strDate = str.split(" ", 0);
            int[] day = this.strSplitDay(strDate[0]);
            int[] time = this.strSplitTime(strDate[1]);

            // MONTH is zero-based, hence the +1; parts have no zero padding.
            String now_time = now.get(Calendar.YEAR) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DATE) + " " + now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE);

            // Rebuilt from parsed ints, so 2021/01/05 07:03 becomes 2021/1/5 7:3, the same format
            // as now_time; equality holds to the minute.
            String notificationSet = day[0] + "/" +  day[1] + "/" + day[2] + " " + time[0] + ":" + time[1];
            Log.d("BroadReceiver", "Notification 今取得(type)" + type + "(Notifi)" + now_time);
            Log.d("BroadReceiver", "Notification 通知設定(type)" + type + "(Notifi)" + notificationSet);

            if(now_time.equals(notificationSet))
                result = true;
        }
        return result;
    }

    /**
     * String変数（引数）をintの配列に変換して戻り値に帰します。
     *
     * @param strDay　例："2021/1/1"
     * @return intの配列 例：｛2021,1,1)
     */
    private int[] strSplitDay(String strDay) {
        // A part that fails to parse becomes -1, which never matches a real date part.
        String[] split = strDay.split("/", 0);
        int length = split.length;

        int[] splitInt = new int[length];

        for (int i = 0; i < length; i++) {
            try {
                splitInt[i] = Integer.parseInt(split[i]);
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
                splitInt[i] = -1;
            }
        }

        return splitInt;
    }

    public int[] strSplitTime(String str) {
        // Unlike strSplitDay, a non-numeric part throws NumberFormatException, which
        // isNotificationEnable does not catch.
        String[] split = str.split(":", 0); // :で分割される
        int length = split.length;
        int[] splitInt = new int[length];

        for (int i = 0; i < length; i++) {
            splitInt[i] = Integer.parseInt(split[i]);
        }
        return splitInt;
    }
    private boolean timeOfJust2(int type){
        boolean resultDay   = false;
        boolean resultTime  = false;
        boolean resultType  = false;
        boolean resultTotal = false;

        Calendar cal = Calendar.getInstance(); //今の現在時間を取得　分からミリ秒まで

        int MYALARM_YEAR    = 0;
        int MYALARM_MONTH   = 0;
        int MYALARM_DAY     = 0;
        int MYALARM_HOUR    = 0;
        int MYALARM_MINUTE  = 0;

        int date       = 0;

        String typesubName = "";

        // 今の時間を取得する
        int now_year   = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based and compared with the stored month directly, without the +1
        // isNotificationEnable adds.
        int now_month  = cal.get(Calendar.MONTH);
        int now_day    = cal.get(Calendar.DAY_OF_MONTH);
        int now_hour   = cal.get(Calendar.HOUR_OF_DAY);
        int now_minute = cal.get(Calendar.MINUTE);

        // Each case reads list entry type minus 10; callers pass only codes 10 to 19 after the
        // size check.
        switch (type) {
            case MyAlarmType.MYALARM00:
                date = 0;
                MYALARM_YEAR   = myAlarmData.get(date).getMyalarm_year();
                MYALARM_MONTH  = myAlarmData.get(date).getMyalarm_month();
                MYALARM_DAY    = myAlarmData.get(date).getMyalarm_day();
                MYALARM_HOUR   = myAlarmData.get(date).getMyalarm_hour();
                MYALARM_MINUTE = myAlarmData.get(date).getMyalarm_minute();
                break;
            case MyAlarmType.MYALARM01:
                date = 1;
                MYALARM_YEAR   = myAlarmData.get(date).getMyalarm_year();
                MYALARM_MONTH  = myAlarmData.get(date).getMyalarm_month();
                MYALARM_DAY    = myAlarmData.get(date).getMyalarm_day();
                MYALARM_HOUR   = myAlarmData.get(date).getMyalarm_hour();
                MYALARM_MINUTE = myAlarmData.get(date).getMyalarm_minute();
                break;
            case MyAlarmType.MYALARM02:
                date = 2;
                MYALARM_YEAR   = myAlarmData.get(date).getMyalarm_year();
                MYALARM_MONTH  = myAlarmData.get(date).getMyalarm_month();
                MYALARM_DAY    = myAlarmData.get(date).getMyalarm_day();
                MYALARM_HOUR   = myAlarmData.get(date).getMyalarm_hour();
                MYALARM_MINUTE = myAlarmData.get(date).getMyalarm_minute();
                break;
            case MyAlarmType.MYALARM03:
                date = 3;
                MYALARM_YEAR   = myAlarmData.get(date).getMyalarm_year();
                MYALARM_MONTH  = myAlarmData.get(date).getMyalarm_month();
                MYALARM_DAY    = myAlarmData.get(date).getMyalarm_day();
                MYALARM_HOUR   = myAlarmData.get(date).getMyalarm_hour();
                MYALARM_MINUTE = myAlarmData.get(date).getMyalarm_minute();
                break;
            case MyAlarmType.MYALARM04:
                date = 4;
                MYALARM_YEAR   = myAlarmData.get(date).getMyalarm_year();
                MYALARM_MONTH  = myAlarmData.get(date).getMyalarm_month();
                MYALARM_DAY    = myAlarmData.get(date).getMyalarm_day();
                MYALARM_HOUR   = myAlarmData.get(date).getMyalarm_hour();
                MYALARM_MINUTE = myAlarmData.get(date).getMyalarm_minute();
                break;
            case MyAlarmType.MYALARM05:
                date = 5;
                MYALARM_YEAR   = myAlarmData.get(date).getMyalarm_year();
                MYALARM_MONTH  = myAlarmData.get(date).getMyalarm_month();
                MYALARM_DAY    = myAlarmData.get(date).getMyalarm_day();
                MYALARM_HOUR   = myAlarmData.get(date).getMyalarm_hour();
                MYALARM_MINUTE = myAlarmData.get(date).getMyalarm_minute();
                break;
            case MyAlarmType.MYALARM06:
                date = 6;
                MYALARM_YEAR   = myAlarmData.get(date).getMyalarm_year();
                MYALARM_MONTH  = myAlarmData.get(date).getMyalarm_month();
                MYALARM_DAY    = myAlarmData.get(date).getMyalarm_day();
                MYALARM_HOUR   = myAlarmData.get(date).getMyalarm_hour();
                MYALARM_MINUTE = myAlarmData.get(date).getMyalarm_minute();
                break;
            case MyAlarmType.MYALARM07:
                date = 7;
                MYALARM_YEAR   = myAlarmData.get(date).getMyalarm_year();
                MYALARM_MONTH  = myAlarmData.get(date).getMyalarm_month();
                MYALARM_DAY    = myAlarmData.get(date).getMyalarm_day();
                MYALARM_HOUR   = myAlarmData.get(date).getMyalarm_hour();
                MYALARM_MINUTE = myAlarmData.get(date).getMyalarm_minute();
                break;
            case MyAlarmType.MYALARM08:
                date = 8;
                MYALARM_YEAR   = myAlarmData.get(date).getMyalarm_year();
                MYALARM_MONTH  = myAlarmData.get(date).getMyalarm_month();
                MYALARM_DAY    = myAlarmData.get(date).getMyalarm_day();
                MYALARM_HOUR   = myAlarmData.get(date).getMyalarm_hour();
                MYALARM_MINUTE = myAlarmData.get(date).getMyalarm_minute();
                break;
            case MyAlarmType.MYALARM09:
                date = 9;
                MYALARM_YEAR   = myAlarmData.get(date).getMyalarm_year();
                MYALARM_MONTH  = myAlarmData.get(date).getMyalarm_month();
                MYALARM_DAY    = myAlarmData.get(date).getMyalarm_day();
                MYALARM_HOUR   = myAlarmData.get(date).getMyalarm_hour();
                MYALARM_MINUTE = myAlarmData.get(date).getMyalarm_minute();
                break;
        }

        // Key at the same index as the slot, taken from the array loaded in onReceive.
        typesubName = typeId_PatternMyAlarm[date];

        resultDay  = MYALARM_YEAR == now_year && MYALARM_MONTH == now_month && MYALARM_DAY == now_day;
        resultTime = MYALARM_HOUR == now_hour && MYALARM_MINUTE == now_minute;
        // Also requires the intent's type to be that slot's key.
        resultType = resultDay && resultTime && type_Name.equals(typesubName);

        resultTotal = resultDay && resultTime && resultType;

        return resultTotal;
    }

    // 次回の通知を設定する。無効な場合は停止して設定を削除する
    private void garbageNextNotification(Context context, String type){
        AlarmSetting alarm = new AlarmSetting();
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
        // A true flag under the type key schedules the next alarm; an absent flag counts as false.
        if(SP.getBoolean(type,false)) {
            alarm.alarmSetting(context, type);
        }else{
            alarm.alarmStop(context,type);
            Log.i("setCalendar", "Stop:" + type);

            SharedPreferences.Editor editor = SP.edit();
            // Removing the stored time makes later isNotificationEnable calls for this type return
            // false.
            editor.remove("set" + type);
            editor.apply();
        }
    }

    /**
     * Rebuilds the user's alarm schedule: setAlarmData runs before alarmSet, in that order.
     */
    private void alarmRestart(Context context){
        //アラーム設定
        MyAlarmSetting myAlarmSetting = new MyAlarmSetting(context);
        myAlarmSetting.setAlarmData();
        myAlarmSetting.alarmSet();
    }
}
