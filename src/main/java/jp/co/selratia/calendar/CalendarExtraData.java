/*
 * Supplies the data a calendar needs per day. CalData holds one day's values, and getCollect and
 * getCollect_Bigrefuse map a weekday and an address's collection days to a drawable id.
 * getMyAlarmsetData lists the switched-on alarms that fall on a given date. The alarm lookup reads
 * AlarmExtraData through the stored Context and compares dates with months counted from 0, as
 * Calendar does.
 */
package jp.co.selratia.calendar;

import android.content.Context;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.selratia.alarm.AlarmExtraData;
import jp.co.selratia.kawasakigarbageapp.R;
import jp.co.selratia.setaddress.SetAddressExtraData;

public class CalendarExtraData implements Serializable {

    /**
     * Only getMyAlarmsetData uses it, to build AlarmExtraData.
     */
    private Context mContext = null;

    public CalendarExtraData(Context context){
        this.mContext = context;
    }







        /**
         * Holds one calendar cell's values as given to the constructor; it has no setters, and
         * values are read through the getters below.
         */
        public static class CalData {

            int month;
            int day;
            int weekId;

            String alarmdata_lab;   // アラームラベル
            String alarmdata_time;  // 設定アラーム時間
            int gomiId1;
            int gomiId2;
            boolean mHoldayFlg;

            public CalData(int month, int day, int weekId, String alarmdata_lab, String alarmdata_time, int gomiId1, int gomiId2, boolean holdayFlg) {
                this.month = month;
                this.day = day;
                this.weekId = weekId;

                this.alarmdata_lab = alarmdata_lab;
                this.alarmdata_time = alarmdata_time;

                this.gomiId1 = gomiId1;
                this.gomiId2 = gomiId2;
                this.mHoldayFlg = holdayFlg;
            }


            public int getDay() {
                return day;
            }

            public int getWeekId() {
                return weekId;
            }

            public String getAlarmdata_lab(){ return alarmdata_lab ;}
            public String getAlarmdata_time(){ return alarmdata_time ;}

            public int getGomiId1() {
                return gomiId1;
            }

            public int getGomiId2() {
                return gomiId2;
            }

            public boolean ismHoldayFlg() {
                return mHoldayFlg;
            }


        }



        //----------------------------------------------//
        //    通常ごみデータ (もえるGomi, びん缶紙 資源プラ)
        //----------------------------------------------//
        final int[] mGomiItem = {R.drawable.moeru, R.drawable.colorkanbinden, R.drawable.mixpaper, R.drawable.pla};

        /**
         * Returns the drawable for weekday index weekId (0 = Sunday … 6 = Saturday), or 0 when nothing
         * is collected or the address is null. Checks run in order, so the first matching type
         * wins: e.g. a day set as both a normal day and the bottle day shows the moeru icon.
         */
        public int getCollect(SetAddressExtraData.AddressData mAddressData, int weekId) {
            // Indexed by weekday, so weekId must be 0 to 6; anything else throws
            // ArrayIndexOutOfBoundsException.
            final String weekStr[] = {"日", "月", "火", "水", "木", "金", "土"};

            // 0 means no icon for this day.
            int collect = 0;
            if (mAddressData != null) {

                if (mAddressData.garbageNormal1.equals(weekStr[weekId]) ||
                        mAddressData.garbageNormal2.equals(weekStr[weekId])) {

                    collect = mGomiItem[0];

                } else if (mAddressData.garbageBottle.equals(weekStr[weekId])) {
                    collect = mGomiItem[1];

                } else if (mAddressData.garbageMixedPaper.equals(weekStr[weekId])) {
                    collect = mGomiItem[2];
                } else if (mAddressData.garbagePlast.equals(weekStr[weekId])) {
                    collect = mGomiItem[3];
                }
            }

            return collect;
        }


        //----------------------------------------------//
        //    大型ごみデータ
        //----------------------------------------------//
        public int getCollect_Bigrefuse(SetAddressExtraData.AddressData mAddressData, int weekId, int weekOfMonth) {

            // Returns the kinsoda drawable only when weekId names the bulky-refuse weekday and
            // weekOfMonth equals one of the two stored week numbers, else 0: with
            // garbageBigRefuse_date "火" and numbers "2" and "4", only the second and fourth
            // Tuesday get the icon.
            int collect = 0;
            final String weekStr[] = {"日", "月", "火", "水", "木", "金", "土"};

            if (mAddressData != null) {
                // Both numbers are parsed before the weekday check, so a non-numeric value throws
                // NumberFormatException for every day, not only the matching one.
                int data1 = Integer.parseInt(mAddressData.garbageBigRefuse1);
                int data2 = Integer.parseInt(mAddressData.garbageBigRefuse2);
                if (mAddressData.garbageBigRefuse_date.equals(weekStr[weekId])) {
                    if (data1 == weekOfMonth ||
                            data2 == weekOfMonth) {

                        final int[] mGomiItem1 = {R.drawable.kinsoda};

                        collect = mGomiItem1[0];
                    }

                }
            }

            return collect;
        }
    //---------------------------//
    // 設定アラームデータ取得             //
    //---------------------------//
    public ArrayList<String> getMyAlarmsetData(int year, int month, int date){
        // Each entry is "title/hour:minute" built from the raw strings, so hour "7" and minute "5"
        // give "Gomi/7:5" with no zero padding; the month argument must be 0-based.
        ArrayList<String> resultStr = new ArrayList<String>();

        AlarmExtraData myAlarm = new AlarmExtraData(mContext);
        ArrayList<AlarmExtraData.MyAlarmsetListData> AlarmdataArray = myAlarm.getMyAlarmdataArray();

        int length = AlarmdataArray.size();

        // One row per alarm holding year, 0-based month and day; each row is used only in its own
        // loop pass.
        int Alarmdate[][] = new int[length][3];
        for(int a=0; a <length; a++ ) {

            Alarmdate[a][0] = Integer.parseInt(AlarmdataArray.get(a).myAlarmSetyear);
            Alarmdate[a][1] = Integer.parseInt(AlarmdataArray.get(a).myAlarmSetmonth);
            Alarmdate[a][2] = Integer.parseInt(AlarmdataArray.get(a).myAlarmSetday);
            Alarmdate[a][1] = Alarmdate[a][1] -1;  //0-11の月に変更



            // 2つの時間が等しいとtrue, 異なればfalse         //

            if (getCompareto(Alarmdate[a][0], Alarmdate[a][1], Alarmdate[a][2], year, month, date)) {
                // Alarms on the date that are not switched "ON" are left out.
                if(AlarmdataArray.get(a).myAlarmSetONOFF.equals("ON") ) {

                    resultStr.add(AlarmdataArray.get(a).myAlarmTitle + "/" + AlarmdataArray.get(a).myAlarmSethour + ":" + AlarmdataArray.get(a).myAlarmSetminute);

                }
            }
        }
        return resultStr;
    }

    private boolean getCompareto(int checkyear, int checkmonth, int checkdate, int year, int month, int date){
        // 2つの時間が等しいとtrue, 異なればfalse    //

        Calendar check = Calendar.getInstance();
        // clear zeroes the time fields, so two dates on the same day compare equal; without it,
        // each Calendar would keep the time of its own creation and could differ by milliseconds.
        check.clear();
        // Calendar is lenient by default, so out-of-range days roll over: month 1 day 30 in a
        // 28-day February becomes month 2 day 2 and matches that date.
        check.set(checkyear, checkmonth, checkdate);

        Calendar target = Calendar.getInstance();
        target.clear();
        target.set(year, month, date);

        // compareTo compares the two instants; 0 means the same day, since both times are
        // midnight.
        final int res = check.compareTo(target);
        if (res == 0) {
            return true;
        } else {
            return false;
        }
    }





}
