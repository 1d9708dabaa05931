/*
 * Computes the next notification time for one garbage-collection kind, registers it with
 * AlarmManager, and cancels such alarms. alarmSetting compares the current time with a stored
 * switching date. Before that date, the old address is used unless the nearest collection falls on
 * or after the switching day at midnight; in that case the search moves to the new address from
 * that day. After it, only the new address is used. Both paths skip collections on January 1–3,
 * move day-before kinds back one day, and end in alarmStart, which also writes the chosen time to
 * default SharedPreferences under "set" plus the key.
 */
package jp.co.selratia.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import jp.co.selratia.kawasakigarbageapp.BroadReceiver;
import jp.co.selratia.kawasakigarbageapp.R;
import jp.co.selratia.kawasakigarbageapp.Utility;
import jp.co.selratia.setaddress.SetAddressExtraData;

/**
 * Keeps no instance state, so one instance can serve any number of calls; its only field is the
 * constant candidate count maxDate, which sizes the two-candidate arrays whose indexes 0 and 1
 * compareNowDay reads.
 */
public class AlarmSetting {
    /** ごみ捨て曜日の最大数*/
    private static final int maxDate = 2;

    /**
     * 通知設定
     * @param context {@link Context}
     * @param typeKey 種類
     */
	public void alarmSetting(final Context context,final String typeKey) {
		Log.i("setCalendar", "alarmSetting============ "+typeKey);
        // The current time is the search base, and in the before-switch path it is also the lower
        // bound for the new-address start date.
        final Calendar mCalendar = Calendar.getInstance();
        // 保存されている切り替え日を取得して、比較
        final Calendar mSwitchingDay = Utility.switchingDateToCalender(Utility
                .selectPrefSwitchingDate(context));
        // The clone can be moved to 00:00 without changing mSwitchingDay, which the comparison
        // below still uses with its original time.
        final Calendar mTmpSwitchingDay = (Calendar) mSwitchingDay.clone();
        // Only hour and minute are zeroed here; seconds and milliseconds are zeroed on the further
        // copy made in functionBeforeSwitchingDate.
        mTmpSwitchingDay.set(Calendar.HOUR_OF_DAY, 00);
        mTmpSwitchingDay.set(Calendar.MINUTE, 00);
        // 設定されている切替日と比較し、旧住所・新住所のどちらを取得するか判定する
        if (!Utility.dateDiff(mCalendar, mSwitchingDay)) {
            // 切替日より前の場合の処理
        	functionBeforeSwitchingDate(mTmpSwitchingDay, mCalendar, context,typeKey);
        } else {
            // 切替日/切替日を超えていた場合の処理
        	functionAfterSwitchingDate(mCalendar, context,typeKey);
        }
	}

    /**
     * 切替日前の設定
     *
     * @param mTmpSwitchingDay 切替日
     * @param mCalendar        基準日
     * @param context          {@link Context}
     * @param typeKey          種類
     */
	private void functionBeforeSwitchingDate(final Calendar mTmpSwitchingDay,final Calendar mCalendar,final Context context,final String typeKey) {
		// Set once a notice is scheduled or the search is handed to the new-address path; the loop
		// repeats only after a January 1–3 skip replaces the base.
		boolean brunout = false;
        // 通知設定の基準日(カレンダークラス)
        Calendar mSettingCal;
        // 切替日
        final Calendar mSwitchCalender ;
        // 切替前の住所データ
        final SetAddressExtraData.AddressData mAddressData =
        		 Utility.selectPrefAreaDataOld(context);
        // The search starts from now; each January skip replaces this base with January 4, or
        // January 3 for day-before kinds, at midnight.
        mSettingCal = (Calendar) mCalendar.clone();
        // Fully reset to midnight so that a collection on the switching day itself, whatever its
        // notification time, is not before the switch and goes to the new-address path.
        mSwitchCalender = (Calendar) mTmpSwitchingDay.clone();
        mSwitchCalender.set(Calendar.HOUR_OF_DAY, 00);
        mSwitchCalender.set(Calendar.MINUTE, 00);
        mSwitchCalender.set(Calendar.SECOND, 00);
        mSwitchCalender.set(Calendar.MILLISECOND, 00);

        viewLog("基準日:",mSettingCal);

        do {
        	Log.i("setCalendar", "=====================================");
        	// 大型ごみか判定
        	if (typeKey.equals(context.getString(R.string.alarmKey_sodaiYes_ONOFF))
        			|| typeKey.equals(context.getString(R.string.alarmKey_sodaiTo_ONOFF))) {
                // 切替前のデータ(大型ごみ)、直近のごみ回収日を取得します。
                mSettingCal =
                		collectionNearestSodaiData(context, mSettingCal, mAddressData, typeKey);
            } else {
                // 切替前のデータ(通常ごみ)、直近のごみ回収日を取得します。
                mSettingCal = collectionNearestDate(mSettingCal, context, mAddressData, typeKey);
            }
        	// 取得した直近の回収日時と切替日の0時を比較する
        	if (mSettingCal.before(mSwitchCalender)) {
        		// 回収日が切替日より前のため、設定しにいく
    			// 年末と正月の接続の判定
                if (!isNotNewYearsHoliday(mSettingCal)) {
                	// 取得した基準日が1/1~1/3の場合、除外して次の基準日をセットします。
                    mSettingCal = afterNewYearsHoliday(
                    		mSettingCal,isNotificationYesterday(context, typeKey));
                } else {
                	// Only the alarm time moves back a day; the switch test above already ran on
                	// the collection date itself.
                	if (isNotificationYesterday(context, typeKey)) {
    					// 前日通知の場合、回収日の前日に通知を設定
    					mSettingCal.add(Calendar.DATE, -1);
    				}
                    Log.d("setCalendar",
                    		"(type:)" + typeKey+ " " + "通知設定日:" + mSettingCal.get(Calendar.YEAR) + "/"
                            + (mSettingCal.get(Calendar.MONTH) + 1) + "/" + mSettingCal.get
                            (Calendar.DATE) + " " + mSettingCal.get(Calendar.HOUR_OF_DAY)
                            + ":" + mSettingCal.get(Calendar.MINUTE));
                    // alarmStart replaces any alarm already set for this typeKey.
                    alarmStart(context,mSettingCal, typeKey);
                    // Ends the loop; the new-address path is not run once an old-address
                    // collection has been scheduled.
                    brunout = true;
                }
        	}else{
        		// 基準日が切替日以上の場合の処理
        		viewLog("切替日超える:",mCalendar);
        		// The new-address search starts from the switching day at 00:00, not from the date
        		// just found. For day-before kinds it starts a day earlier (not before now), so a
        		// collection on the switching day keeps its notice on the day before.
        		final Calendar mNewBase = (Calendar) mTmpSwitchingDay.clone();
        		if (isNotificationYesterday(context, typeKey)) {
        			mNewBase.add(Calendar.DATE, -1);
        		}
        		// Example: switching day May 20, a day-before kind and now May 19 22:00 give a
        		// base of May 19 00:00, which is earlier than now, so the new-address search
        		// starts from now instead.
        		functionAfterSwitchingDate(mNewBase.before(mCalendar) ? mCalendar : mNewBase, context, typeKey);
        		// Ends the loop because functionAfterSwitchingDate has already scheduled its own
        		// alarm.
        		brunout = true;
        	}
        }while(!brunout);
	}
    /**
     * 切替日以降の設定
     * @param myData  基準日
     * @param context {@link Context}
     * @param typeKey 種類
     */
    private void functionAfterSwitchingDate(final Calendar myData ,final Context context,final String typeKey) {
        // 直近のごみ回収日
        Calendar mSettingCal;
        // 切替後の住所データ
        final SetAddressExtraData.AddressData mAddressData =
        		Utility.selectPrefAreaDataNew(context);

        // Works on a copy; later steps reassign mSettingCal to clones, so the caller's base,
        // possibly the current time, is never changed here.
        mSettingCal  = (Calendar) myData.clone();
        viewLog("基準日:",mSettingCal);

        // Stays false only while the collection found is on January 1–3; each such round restarts
        // from January 4 of the same year, or January 3 for day-before kinds.
        boolean brout = false;
		do {
        	Log.i("setCalendar", "=====================================");
        	// Both large-refuse keys use the monthly week-of-month search; every other key uses
        	// the weekly search.
        	if (typeKey.equals(context.getString(R.string.alarmKey_sodaiYes_ONOFF))
        			|| typeKey.equals(context.getString(R.string.alarmKey_sodaiTo_ONOFF))) {
        		// 大型ごみ、直近のごみ回収日を取得します。
        		mSettingCal =
        				 collectionNearestSodaiData(context, mSettingCal, mAddressData, typeKey);
        	} else {
        		// 通常ごみ、直近のごみ回収日を取得します。
        		mSettingCal = collectionNearestDate(mSettingCal,context,mAddressData,typeKey);
        	}

            // 対象日が1/1~1/3かを判定します。
        	if (isNotNewYearsHoliday(mSettingCal)) {
        		// The holiday test above checks the collection date, so a day-before notice for a
        		// January 4 collection falls on January 3 and is still set.
        		if (isNotificationYesterday(context, typeKey)) {
					// 前日通知の場合、回収日の前日に通知を設定
					mSettingCal.add(Calendar.DATE, -1);

        		}
                Log.d("setCalendar",
                		"(type:)" + typeKey+ " " + "通知設定日:" + mSettingCal.get(Calendar.YEAR) + "/"
                        + (mSettingCal.get(Calendar.MONTH) + 1) + "/" + mSettingCal.get(Calendar
                        .DATE) + " " + mSettingCal.get(Calendar.HOUR_OF_DAY) + ":"
                        + mSettingCal.get(Calendar.MINUTE));
                // alarmStart replaces any alarm already set for this typeKey.
                alarmStart(context,mSettingCal, typeKey);
                brout = true;
        	}else{
            	// 年末と正月の接続の判定
                mSettingCal = afterNewYearsHoliday(mSettingCal,isNotificationYesterday(context, typeKey));
        	};
		} while (!brout);
    }

    /**
     * ログ表示用
     * @param text 追加テキスト
     * @param mSettingCal 日付情報
     */
    private void viewLog(final String text, final Calendar mSettingCal){
        // Minutes and months are not zero-padded, so 08:05 on May 3 logs as 5/3 8:5.
        Log.d("setCalendar", text + mSettingCal.get(Calendar.YEAR) + "/"
                        + (mSettingCal.get(Calendar.MONTH) + 1) + "/"
                        + mSettingCal.get(Calendar.DATE) + " "
                        + mSettingCal
                        .get(Calendar.HOUR_OF_DAY) + ":"
                        + mSettingCal.get(Calendar.MINUTE));
    }

    /**
     * 基準日が1/1~1/3の場合、除外します。
     * @param cal 基準日
     * @param isNotificationYesterday  true:ごみ回収前日に設定するか false:ごみ回収日のその日に設定するか
     * @return 次の基準日
     */
    private Calendar afterNewYearsHoliday(final Calendar cal, final boolean isNotificationYesterday) {
        // 次の基準日をセット 今日:01/01 → 01/04に設定
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        // Example: a collection found on January 2 becomes a base of January 4 00:00 in that same
        // year, and the caller's next search returns the first collection after it. The argument
        // itself is changed and returned.
        cal.set(Calendar.DATE, 04);
        // Day-before kinds compare the day before each candidate with the base. A January 3 base
        // keeps a January 4 collection eligible, because its notice at January 3 08:00 is later
        // than January 3 00:00. A January 4 base would push that collection a week or a month
        // further.
        if (isNotificationYesterday) {
        	cal.add(Calendar.DATE, -1);
		}
        // Seconds and milliseconds keep whatever values they had.
        cal.set(Calendar.HOUR_OF_DAY, 00);
        cal.set(Calendar.MINUTE,00);
        // 日付変更チェック
        viewLog("基準日変更:",cal);
        return cal;
    }

    /**
     * 設定されている処理種類によって回収日をそれぞれに取得します。
     * 大型の場合、ごみ日が2つあるため、判定を行います。
     *
     * @param context    {@link Context}
     * @param cal        基準日
     * @param addressData 住所情報
     * @param typeKey    種類
     * @return 取得した最も直近のごみ回収日
     */
    private Calendar collectionNearestSodaiData(final Context context, final Calendar cal,
            SetAddressExtraData.AddressData addressData, final String typeKey) {
        // One candidate is built for each week-of-month ordinal, garbageBigRefuse1 and
        // garbageBigRefuse2, both on the weekday from garbageBigRefuse_date; compareNowDay returns
        // the nearer one.
        Calendar[] mGarbageCalendar = new Calendar[maxDate];
        Calendar mCalendar;
        // 1. ごみの種類の曜日配列作成(大型のみ)
        ArrayList<Integer> dateList = collectionDataList(addressData, typeKey);

        // 2. 基準日
        mCalendar = (Calendar) cal.clone();

        // 3. 第何週かの配列作成
        int[] dateArray = {Integer.parseInt(addressData.garbageBigRefuse1),
                Integer.parseInt(addressData.garbageBigRefuse2)};

        // 4. 第何週の曜日かで直近の回収日を取得する。
        mGarbageCalendar[0] =
        		collectionDateSodai(context, mCalendar, dateList.get(0), dateArray[0], typeKey);
        // Uses get(0) again because large refuse has one weekday and only the ordinal differs. An
        // empty dateList makes get(0) throw IndexOutOfBoundsException, and a non-numeric ordinal
        // makes parseInt throw NumberFormatException.
        mGarbageCalendar[1] =
        		collectionDateSodai(context, mCalendar, dateList.get(0), dateArray[1], typeKey);
        viewLog("収集日 (取得):",mGarbageCalendar[0]);
        viewLog("収集日 (取得):",mGarbageCalendar[1]);
        // 5. 基準日と比較して取得日を返す
        return compareNowDay(mGarbageCalendar, mCalendar);
    }


    /**
     * 第何週の曜日かで直近の回収日を取得する。
     *
     * @param context   {@link Context}
     * @param cal       基準日
     * @param baseDate  対象曜日
     * @param baseCount 対象の第何週の曜日か
     * @param typeKey   種類
     * @return 直近のごみ回収日
     */
    private Calendar collectionDateSodai(final Context context, final Calendar cal,
    		final int baseDate,
            final int baseCount, final String typeKey) {
        // Example: a base of Friday May 10, 2024 12:00, Wednesday (4), ordinal 2 and a time of
        // 8:00 first give May 8 08:00. That is not after the base, so addDate moves it to the
        // second Wednesday of June, June 12.
        Calendar mSettingCal;
        Calendar mTodayCal;
        // 基準日
        mTodayCal = (Calendar) cal.clone();
        // 基準日を保存
        mSettingCal = (Calendar) mTodayCal.clone();
        viewLog("収集日 (基準日):",mSettingCal);

        // 第何週の曜日を設定
        mSettingCal = convertCalendarDays(mSettingCal, baseDate, baseCount);
        // 時間を変更
        mSettingCal = notificationTimeSetting(mSettingCal, context, typeKey);
        viewLog("収集日 (取得):",mSettingCal);
        // 基準日と日付を比較
        boolean isget = getCompareTo(mSettingCal, mTodayCal, isNotificationYesterday(context, typeKey));
        // Steps one month at a time until getCompareTo accepts a candidate later than the base;
        // for day-before kinds the base is compared with the day before the candidate.
        while (!isget) {
            // 1か月後にすすむ
            mSettingCal = addDate(mSettingCal,true);
            isget = (getCompareTo(mSettingCal, mTodayCal,isNotificationYesterday(context, typeKey)));
        }
        return mSettingCal;
    }

    /**
     * 設定されている処理種類によって回収日をそれぞれに取得します。
     * 通常ごみの場合、ごみ日が2つあるため、判定を行います。
     *
     * @param cal        基準日
     * @param context    {@link Context}
     * @param addressData 住所情報
     * @param typeKey    種類
     * @return 取得した最も直近のごみ回収日
     */
    private Calendar collectionNearestDate(final Calendar cal,final Context context,
            SetAddressExtraData.AddressData addressData, final String typeKey) {
        // Normal garbage has two weekdays and yields two weekly candidates, of which the nearer is
        // kept; every other kind reaching here has one weekday and returns its single candidate
        // directly.
        Calendar[] mGarbageCalendar = new Calendar[maxDate];
        Calendar mCalendar;
        // 1. ごみの種類の曜日配列作成
        ArrayList<Integer> dateList = collectionDataList(addressData, typeKey);
        // 2. 基準日
        mCalendar = (Calendar) cal.clone();
        // 3. 直近の曜日を取得
        if (typeKey.equals(context.getString(R.string.alarmKey_nomalYes_ONOFF))
                || typeKey.equals(context.getString(R.string.alarmKey_nomalTo_ONOFF))) {
        	mGarbageCalendar[0] = collectionDateNomal(context, mCalendar,dateList.get(0),typeKey);
        	// dateList is in day-number order, not in the order of garbageNormal1 and
        	// garbageNormal2, and a repeated weekday appears once. This get(1) therefore throws
        	// IndexOutOfBoundsException unless two different weekdays matched.
        	mGarbageCalendar[1] = collectionDateNomal(context, mCalendar,dateList.get(1),typeKey);
            viewLog("収集日 (取得):",mGarbageCalendar[0]);
            viewLog("収集日 (取得):",mGarbageCalendar[1]);
            // 4. 基準日と比較して取得日を返す
            return compareNowDay(mGarbageCalendar, mCalendar);
        } else {
             // Uses only the first matched weekday, so a second entry in dateList would be
             // ignored.
             mCalendar = collectionDateNomal(context, mCalendar,dateList.get(0),typeKey);
            return mCalendar;
        }
    }

    /**
     * 直近の曜日を取得
     *
     * @param context {@link Context}
     * @param cal     基準日
     * @param baseDate 対象曜日
     * @param typeKey 種類
     * @return 直近のごみ日
     */
    private Calendar collectionDateNomal(final Context context, final Calendar cal, final int baseDate,
            final String typeKey) {
        // Example: a base of Wednesday May 8, 2024 10:00 and Monday (2) first give Monday May 6 in
        // the base's week. That is earlier than the base, so one weekly step gives May 13 at the
        // notification time.
        Calendar mSettingCal;
        Calendar mTodayCal;
        // 基準日
        mTodayCal = (Calendar) cal.clone();
        // 基準日を保存
        mSettingCal = (Calendar) mTodayCal.clone();
        viewLog("収集日 (基準日):",mSettingCal);
        // 基準日の週の曜日を取得する。(Ex:月曜日)
        mSettingCal = convertCalendarDays(mSettingCal, baseDate,-1);
        // 時間を変更
        mSettingCal = notificationTimeSetting(mSettingCal, context, typeKey);
        viewLog("収集日 (取得):",mSettingCal);
        
        boolean isget = getCompareTo(
        		mSettingCal, mTodayCal, isNotificationYesterday(context, typeKey));
        // For a day-before kind the notice, not the collection, must be after the base. A base of
        // Tuesday 20:00 and a Wednesday 08:00 collection give a Tuesday 08:00 notice, so the
        // search moves to the next Wednesday.
        while (!isget) {
            // 1週間後にすすむ
            mSettingCal = addDate(mSettingCal,false);
            isget = (getCompareTo(mSettingCal, mTodayCal,
            		isNotificationYesterday(context, typeKey)));
        }
        return mSettingCal;
    }

    /**
     * 基準の週の曜日を取得します。
     *
     * @param cal  基準日
     * @param day  曜日
     * @param week 第何週目(-1:指定なし)
     * @return 変換後のカレンダー
     */
    private Calendar convertCalendarDays(final Calendar cal, final int day,final int week) {
        // Setting only DAY_OF_WEEK keeps the base's calendar week, whose first day depends on the
        // locale, so the result can fall before the base. Setting DAY_OF_WEEK_IN_MONTH as well
        // picks that numbered occurrence within the base's month.
        Calendar mDateCal;
        // 基準日
        mDateCal = (Calendar) cal.clone();
        // 変換曜日をセット
        mDateCal.set(Calendar.DAY_OF_WEEK, day);
        // 第何週目をセット
        if (-1 != week) {
        	mDateCal.set(Calendar.DAY_OF_WEEK_IN_MONTH, week);
		}
        // 設定された日付をログに追加
        viewLog("日付:",mDateCal);
        return mDateCal;
    }

    /**
     * 比較対象が配列になっている日と基準日を比較します。
     * 基準日に近い日付を返します。
     *
     * @param dateArray 比較対象配列
     * @param cal       基準日
     * @return ごみ回収日
     */
    private Calendar compareNowDay(final Calendar[] dateArray, final Calendar cal) {
        // Differences are base minus candidate, so candidates after the base give zero or negative
        // whole days; reverseOrder sorts them descending, which puts the value closest to zero
        // first.
        Calendar mTmpCal =(Calendar)cal.clone();
        // 基準日をログに残す。
        viewLog("収集日 (基準日):",mTmpCal);
        // 基準日と設定日の間の日数を取得する。
        viewLog("直近日(比較):",dateArray[0]);
        viewLog("直近日(比較):",dateArray[1]);
        // Example: a base of May 10 12:00 with May 13 08:00 and May 16 08:00 gives -2 and -5
        // because division truncates toward zero; -2 sorts first and equals date1, so May 13 is
        // returned.
        int date1 = dateDiffDay(mTmpCal,dateArray[0]);
        int date2 = dateDiffDay(mTmpCal,dateArray[1]);
        Integer[] dayDiffArray = new Integer[]{date1, date2};

        Arrays.sort(dayDiffArray, Collections.reverseOrder());
        // The boxed value is unboxed and compared by value; equal whole-day counts, such as two
        // candidates inside the same truncated day, return dateArray[0].
        if (dayDiffArray[0] == date1) {
            // 直近日をログに残す。
            viewLog("直近日(設定値):",dateArray[0]);
            return dateArray[0];
        } else {
            // 直近日をログに残す。
            viewLog("直近日(設定値):",dateArray[1]);
            return dateArray[1];
        }
    }

    /**
     * 取得した設定日が基準以降かを判定する。
     *
     * @param setingcal   設定日
     * @param basiccal    基準日
     * @param isYesterday true:前日通知 / false:当日通知
     * @return true:基準日以降の日付 false:基準日以前の日付
     */
    private boolean getCompareTo(final Calendar setingcal, final Calendar basiccal, final boolean isYesterday) {
        // Returns true exactly when the candidate, moved back one day for day-before kinds, is
        // strictly later than the base. The day count only settles cases a full day or more ahead,
        // and compareTo decides the rest to the millisecond.
        boolean result = true;
        // Clones keep the day-before shift from changing the caller's candidate.
        Calendar mSetingCal = (Calendar) setingcal.clone();
        Calendar mBaseCal = (Calendar) basiccal.clone();

        if (isYesterday) {
        	mSetingCal.add(Calendar.DATE, -1);
		}
        // 設定値が基準日より前の場合、除外します。
        // 経過時間（ミリ秒）
        long progressTime = mSetingCal.getTimeInMillis() - mBaseCal.getTimeInMillis();
        // 経過日数に直す（ミリ秒からなので1000で割ってます）
        int days = (int) (progressTime / 1000 / 60 / 60 / 24);
        Log.d("setCalendar", "dayDiff(日付差分):" + days);
        // Less than one whole day ahead, including any candidate already in the past.
        if (0L >= days) {
            // 設定日が基準日以前の場合、除外します。
            int dayDiff = mSetingCal.compareTo(mBaseCal);
            Log.d("setCalendar", "dayDiff:" + dayDiff);
            if (dayDiff <= 0) {
                result = false;
            }
        }
        return result;
    }

    /**
     * 두 날자의 일수를 구한다.
     *
     * @param baseCal day
     * @param targetCal day
     * @return 일수
     */
    private int dateDiffDay(final Calendar baseCal, final Calendar targetCal) {
        Date diffA = baseCal.getTime();
        Date diffB = targetCal.getTime();
        // Positive when baseCal is later; the millisecond difference is truncated toward zero, so
        // 36 hours gives 1 and minus 36 hours gives -1.
        return (int) ((diffA.getTime() - diffB.getTime()) / (24 * 60 * 60 * 1000));
    }


    /**
     * 通常ごみか大型ごみ回収日計算
     *
     * @param cal         基準日
     * @param isBigSwitch true:大型回収日
     * @return 次の回収日の日付
     */
    private Calendar addDate(final Calendar cal,final boolean isBigSwitch) {
            // Works on a clone and returns it; the argument is not changed.
            Calendar mCalendar = (Calendar) cal.clone();
        int mWeekDay;      // 曜日
        if (isBigSwitch) {
            // 大型のごみの場合、第何週で設定
            int mWeekInMonth = 0;
            // The ordinal and weekday are read before adding a month and set back afterward, so
            // the second Wednesday of May becomes the second Wednesday of June rather than June's
            // same date.
            mWeekDay = mCalendar.get(Calendar.DAY_OF_WEEK); // 曜日
            // 第何週を取得
            mWeekInMonth = mCalendar.get(Calendar.DAY_OF_WEEK_IN_MONTH);
            // １ヶ月追加
            mCalendar.add(Calendar.MONTH, 1);
            // 第何週をセット
            mCalendar.set(Calendar.DAY_OF_WEEK_IN_MONTH, mWeekInMonth);
            // 曜日をセット
            mCalendar.set(Calendar.DAY_OF_WEEK, mWeekDay);
            Log.e("setCalendar",
                    "日付加算後:" + mCalendar.get(Calendar.YEAR)
                            + "/" + (mCalendar.get(Calendar.MONTH) + 1)
                            + "/" + mCalendar.get(Calendar.DATE)
                            + " " + mCalendar.get(Calendar.HOUR_OF_DAY) + ":"
                            + mCalendar.get(Calendar.MINUTE));
        } else {
            // 1週間ずつ追加
            mCalendar.add(Calendar.DATE, 7);
        }
            Log.e("setCalendar",
                    "日付加算後:" + mCalendar.get(Calendar.YEAR)
                        + "/" + (mCalendar.get(Calendar.MONTH) + 1)
                        + "/" + mCalendar.get(Calendar.DATE)
                        + " " + mCalendar.get(Calendar.HOUR_OF_DAY) + ":"
                        + mCalendar.get(Calendar.MINUTE));
        return mCalendar;
    }


    /**
     * 1/1~1/3の場合、除外します。
     * @param holidayCal 変換日付
     * @return true:正常換算日 false:祝日に該当
     */
    private boolean isNotNewYearsHoliday(final Calendar holidayCal) {
        // Calendar months start at 0 for January; the year is not checked, so January 1–3 of any
        // year is rejected.
        boolean result = true;
        final int month = holidayCal.get(Calendar.MONTH);
        final int date = holidayCal.get(Calendar.DATE);
        if (month == 0 && (date == 1 || date == 2 || date == 3)) {
            result = false;
        }
        return result;
    }


    /**
     * ごみ回収日は通知設定時間に設置する
     *
     * @param cal         基準日
     * @param context     {@link Context}
     * @param typeKey     種別
     * @return 変換後の基準日
     */
    private Calendar notificationTimeSetting(final Calendar cal,
                                             final Context context,final String typeKey){
        // Changes and returns the Calendar it is given; callers pass the fresh clone from
        // convertCalendarDays. Milliseconds are left as they were.
        int[] timeArray;
        // 取得
        timeArray = readNotificationTime(context, typeKey);
        // ごみ回収日
        // 時間・分の設定
        cal.set(Calendar.HOUR_OF_DAY, timeArray[0]);
        // A stored time without a colon parses to one element, and this index then throws
        // ArrayIndexOutOfBoundsException.
        cal.set(Calendar.MINUTE, timeArray[1]);
        cal.set(Calendar.SECOND, 0);
        return cal;
    }
    
    /**
     * 前日通知判定
     * @param context {@link Context}
     * @param typeKey        処理タイプ
     * @return true:前日通知 false:当日通知
     */
    private boolean isNotificationYesterday(final Context context,final String typeKey){
        // These five keys are the day-before kinds; any other key, including the same-day ones,
        // gives false and keeps the alarm on the collection day.
        final ArrayList<String> yseterdays = new ArrayList<>();
        yseterdays.add(context.getString(R.string.alarmKey_nomalYes_ONOFF));
        yseterdays.add(context.getString(R.string.alarmKey_bincanYes_ONOFF));
        yseterdays.add(context.getString(R.string.alarmKey_mixYes_ONOFF));
        yseterdays.add(context.getString(R.string.alarmKey_plaYes_ONOFF));
        yseterdays.add(context.getString(R.string.alarmKey_sodaiYes_ONOFF));
        return (!(yseterdays.indexOf(typeKey) == -1));
    }
    
    /**
     *  Notificationボタンクリック時に送信するメッセージを取得する
     * @param context {@link Context}
     * @param typeKey Notificationに表示するタイプ
     * @return Notificationボタンクリック時に送信するメッセージ
     */
	private String selectMessage(final Context context,final String typeKey) {
		// Notificationに表示するメッセージ
        final String[] mTitleArray = context.getResources().getStringArray
                (R.array.alarmKeyAlarm_title);
		String value;
		// Matches typeKey against fixed literals, whereas other methods compare it with string
		// resources, so a key matches here only if it equals one of these texts. An unmatched key
		// yields an empty message, and the title array must hold at least ten entries.
		switch (typeKey) {
        // 通常ごみ
		case "alarmKey_nomalYes_ONOFF": // 明日の通常ごみ回収
            value = mTitleArray[0];
			break;
		case "alarmKey_nomalTo_ONOFF": // 今日の通常ごみ回収
            value = mTitleArray[1];
			break;
		case "alarmKey_bincanYes_ONOFF": // 明日の缶・びん回収
            value = mTitleArray[2];
			break;
		case "alarmKey_bincanTo_ONOFF": // 今日の缶・びん回収
            value = mTitleArray[3];
			break;
		case "alarmKey_mixYes_ONOFF": // 明日の雑がみ回収
            value = mTitleArray[4];
			break;
		case "alarmKey_mixTo_ONOFF": // 今日の雑がみ回収
            value = mTitleArray[5];
			break;
		case "alarmKey_plaYes_ONOFF": // 明日のプラ回収
            value = mTitleArray[6];
			break;
		case "alarmKey_plaTo_ONOFF": // 今日のプラ回収
            value = mTitleArray[7];
			break;
		case "alarmKey_sodaiYes_ONOFF": // 大型ごみの明日回収
            value = mTitleArray[8];
			break;
		case "alarmKey_sodaiTo_ONOFF": // 大型ごみの今日回収
            value = mTitleArray[9];
			break;
		default:
			value = "";
			break;
		}
		return value;
	}

    /**
     * 通知設定を行う。
     *  @param context {@link Context}
     * @param cal {@link Calendar}
     * @param typeKey  種類
     */
    private void alarmStart(final Context context,final Calendar cal,
                            final String typeKey) {
        // 通知ブロードキャストのインステント
        Intent mIntentNotification = new Intent(context, BroadReceiver.class);
        // The Intent type is part of Intent equality for PendingIntent lookup, while extras are
        // not. Each typeKey therefore gets its own PendingIntent and alarm even though all of them
        // share request code 1234.
        mIntentNotification.setType(typeKey);
        // Notificationに送信するメッセージ
        mIntentNotification.putExtra("NotifiMessage", selectMessage(context, typeKey));
        final AlarmManager mAlarmManager = (AlarmManager) context
                .getSystemService(Context
                        .ALARM_SERVICE);

        // 通知日付をPreferenceに保存します。
        final String mSetCalender =
                cal.get(Calendar.YEAR) + "/"
                        + (cal.get(Calendar.MONTH) + 1)
                        + "/"
                        + cal.get(Calendar.DATE) + " "
                        + cal.get(Calendar.HOUR_OF_DAY) + ":"
                        + cal.get(Calendar.MINUTE);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        // The stored string has a one-based month and unpadded fields, for example 2024/5/13 8:0
        // for 08:00 on May 13, 2024.
        editor.putString("set" + typeKey, mSetCalender);
        editor.apply();

        Log.d("Notification", "(type)" + typeKey + "(Notifi:)" + mSetCalender);


        // FLAG_CANCEL_CURRENT drops any matching PendingIntent. Cancelling it and the alarm clears
        // an earlier alarm for this typeKey before the new one is registered.
        final PendingIntent mSender = PendingIntent.getBroadcast(context,
                1234, mIntentNotification, PendingIntent.FLAG_CANCEL_CURRENT);
        // PendingIntentの破棄
        mSender.cancel();
        // 設定したAlarmを破棄する(同時に PendingIntent も破棄される)
        mAlarmManager.cancel(mSender);
        // 改めて PendingIntent を作成
        final PendingIntent mSender2 = PendingIntent.getBroadcast(context,
                1234, mIntentNotification, PendingIntent.FLAG_UPDATE_CURRENT);
        // Alarmをセットする（instanceに登録されたCalenderの時刻にBroadcastが発行されるようにします）
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // The call depends on the SDK level: set before KitKat, setExact up to Lollipop, and
            // setExactAndAllowWhileIdle from Marshmallow so the alarm also fires while the device
            // idles in Doze.
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), mSender2);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), mSender2);
        } else {
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), mSender2);
        }
    }

    /**
     * アラーム解除
     *
     * @param context {@link Context}
     * @param typeKey  種別
     */
    public void alarmStop(final Context context,final String typeKey) {
        Log.w("alarmStop type", typeKey);
        // 通知ブロードキャストのインステント
        Intent intentdetail = new Intent(context, BroadReceiver.class);
        // The request code and the type key (as the Intent type) are those of alarmStart.
        intentdetail.setType(typeKey);
        // FLAG_UPDATE_CURRENT returns the matching PendingIntent if one exists or creates one, so
        // the cancel calls below run either way.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1234,
                intentdetail, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context
                .ALARM_SERVICE);
        // PendingIntent の破棄
        pendingIntent.cancel();
        // 設定したAlarmを破棄(同時に、PendingIntentも破棄)
        mAlarmManager.cancel(pendingIntent);
    }

    /**
     * 設定されている全てのアラーム解除
     *
     * @param context {@link Context}
     */
    public void alarmAllClear(final Context context){
        // Fourteen keys: seven "to" and seven "yes" resource patterns. Each is passed to alarmStop
        // as the Intent type, so only alarms whose type equals one of these strings are cancelled.
        final String[] mKeyArray = {
            context.getString(R.string.alarmKeypattern_to_nomal1),
            context.getString(R.string.alarmKeypattern_to_nomal2),
            context.getString(R.string.alarmKeypattern_to_bincan),
            context.getString(R.string.alarmKeypattern_to_mix),
            context.getString(R.string.alarmKeypattern_to_pla),
            context.getString(R.string.alarmKeypattern_to_sodai1),
            context.getString(R.string.alarmKeypattern_to_sodai2),
            context.getString(R.string.alarmKeypattern_yes_nomal1),
            context.getString(R.string.alarmKeypattern_yes_nomal2),
            context.getString(R.string.alarmKeypattern_yes_bincan),
            context.getString(R.string.alarmKeypattern_yes_mix),
            context.getString(R.string.alarmKeypattern_yes_pla),
            context.getString(R.string.alarmKeypattern_yes_sodai1),
            context.getString(R.string.alarmKeypattern_yes_sodai2)
        };

        // Each stop runs on its own; a key with no alarm still makes the same cancel calls.
        for(String key : mKeyArray){
            alarmStop(context,key);
        }

    }

    /**
     * アラーム通知時間を取得する
     *
     * @param context {@link Context}
     * @param typeKey           Intent Type
     * @return 設定時間
     */
    private int[] readNotificationTime(final Context context, String typeKey) {
        // Works in two stages: the typeKey literal picks a position, and the position picks the
        // preference key holding an H:MM string. An unknown key leaves position -1, which no case
        // handles, so {8, 0} is returned without reading preferences.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int mPosition;
        int[] resultArray = {8, 0};
        // 時間設定のデフォルト "8:00"
        final String defultTimeSet = "8:00";
        final  String mNotificationTime;
        switch (typeKey) {
        	case "alarmKey_nomalYes_ONOFF":
        	    mPosition = 0; break; // 明日の通常ごみ回収
    		case "alarmKey_nomalTo_ONOFF":
                mPosition = 1; break; // 今日の通常ごみ回収
            case "alarmKey_bincanYes_ONOFF":
                mPosition = 2; break; // 明日の缶・びん回収
    		case "alarmKey_bincanTo_ONOFF":
                mPosition = 3; break; // 今日の缶・びん回収
    		case "alarmKey_mixYes_ONOFF":
                mPosition = 4; break; // 明日の雑がみ回収
    		case "alarmKey_mixTo_ONOFF":
                mPosition = 5; break; // 今日の雑がみ回収
    		case "alarmKey_plaYes_ONOFF":
                mPosition = 6; break; // 明日のプラ回収
    		case "alarmKey_plaTo_ONOFF":
                mPosition = 7; break; // 今日のプラ回収
    		case "alarmKey_sodaiYes_ONOFF":
            	mPosition = 8; break; // 大型ごみの明日回収
    		case "alarmKey_sodaiTo_ONOFF":
            	mPosition = 9; break; // 大型ごみの今日回収
            default:
                mPosition = -1; break;
        }

        switch (mPosition){
        case 0: // 明日の通常ごみ回収
            mNotificationTime = prefs.getString(context.getString(R.string.alarmKey_nomal_yes),
                    defultTimeSet);
            // A missing preference falls back to 8:00, which parses to {8, 0}.
            resultArray = StrSplitTime(mNotificationTime);
            break;
        case 1: // 今日の通常ごみ回収
            mNotificationTime = prefs.getString(context.getString(R.string.alarmKey_nomal_to),
                    defultTimeSet);
            resultArray = StrSplitTime(mNotificationTime);
            break;
        case 2: // 明日の缶・びん回収
            mNotificationTime = prefs.getString(context.getString(R.string.alarmKey_bincan_yes),
                    defultTimeSet);
            resultArray = StrSplitTime(mNotificationTime);
            break;
        case 3: // 今日の缶・びん回収
            mNotificationTime = prefs.getString(context.getString(R.string.alarmKey_bincan_to),
                    defultTimeSet);
            resultArray = StrSplitTime(mNotificationTime);
            break;
        case 4: // 明日の雑がみ回収
            mNotificationTime = prefs.getString(context.getString(R.string.alarmKey_mix_yes),
                    defultTimeSet);
            resultArray = StrSplitTime(mNotificationTime);
            break;
        case 5: // 今日の雑がみ回収
            mNotificationTime = prefs.getString(context.getString(R.string.alarmKey_mix_to),
                    defultTimeSet);
            resultArray = StrSplitTime(mNotificationTime);
            break;
        case 6: // 明日のプラ回収
            mNotificationTime = prefs.getString(context.getString(R.string.alarmKey_pla_yes),
                    defultTimeSet);
            resultArray = StrSplitTime(mNotificationTime);
            break;
        case 7: // 今日のプラ回収
            mNotificationTime = prefs.getString(context.getString(R.string.alarmKey_pla_to),
                    defultTimeSet);
            resultArray = StrSplitTime(mNotificationTime);
            break;
        case 8: // 明日の大型ごみ回収
            mNotificationTime = prefs.getString(context.getString(R.string.alarmKey_sodai_yes),
                    defultTimeSet);
            resultArray = StrSplitTime(mNotificationTime);
            break;
        case 9: // 今日の大型ごみ回収
            mNotificationTime = prefs.getString(context.getString(R.string.alarmKey_sodai_to),
                    defultTimeSet);
            resultArray = StrSplitTime(mNotificationTime);
            break;
        }

        return resultArray;
    }


    /**
     * Returns one int per colon-separated token, so 07:05 gives {7, 5}. A non-numeric token throws
     * NumberFormatException, and a value with no colon gives a single element.
     */
    private int[] StrSplitTime(final String str){
        final String delims = ":";
        int[] result ;
        final String[] tokens = str.split(delims);
        result = new int[tokens.length];

        for (int i = 0; i < tokens.length; i++) {
            result[i] = Integer.parseInt(tokens[i]);
        }
        return result;
    }


    /**
     * 対象種別のデータリストを取得する。0 => 無し 1 => 日  ~ 7 => 土<br>
     * 大型ごみの日付も対象。
     *
     * @return 該当のデータリスト 無し 日 * 1, 月 * 2, 火 * 3, 水 * 4, 木 * 5, 金 * 6, 土 * 7,
     */
    private ArrayList<Integer> collectionDataList(SetAddressExtraData.AddressData addressData,
                                                  final String typeKey) {
        // データ・セットシート
        final ArrayList<String> mArrayList = new ArrayList<>();
        // Null address data or an unknown key leaves the list empty, so searchWeek returns an
        // empty list and the callers' get(0) throws.
        if (null != addressData) {
            switch (typeKey) {
            case "alarmKey_nomalYes_ONOFF":
            case "alarmKey_nomalTo_ONOFF":
                // 通常ごみ回収が2種類の場合
                mArrayList.add(addressData.garbageNormal1);
                mArrayList.add(addressData.garbageNormal2);
                break;
            case "alarmKey_bincanYes_ONOFF":
            case "alarmKey_bincanTo_ONOFF":
                mArrayList.add(addressData.garbageBottle);
                break;
            case "alarmKey_mixYes_ONOFF":
            case "alarmKey_mixTo_ONOFF":
                mArrayList.add(addressData.garbageMixedPaper);
                break;
            case "alarmKey_plaYes_ONOFF":
            case "alarmKey_plaTo_ONOFF":
                mArrayList.add(addressData.garbagePlast);
                break;
            case "alarmKey_sodaiYes_ONOFF":
            case "alarmKey_sodaiTo_ONOFF":
                // Only the large-refuse weekday comes from here; its week-of-month ordinals are
                // parsed separately in collectionNearestSodaiData.
                mArrayList.add(addressData.garbageBigRefuse_date);
                break;
            default:
                break;
            }
        }

        return searchWeek(mArrayList);
    }


    /**
     * 曜日を比較する
     *
     * @param datalist    曜日List
     * @return 曜日の配列番号(日 * 1, 月 * 2, 火 * 3, 水 * 4, 木 * 5, 金 * 6, 土 * 7)
     */
    private ArrayList<Integer> searchWeek(final ArrayList<String> datalist) {
        // Index 0 is filler so that positions 1 to 7 equal Calendar.SUNDAY through
        // Calendar.SATURDAY.
        final String[] baseWeek = new String[]{"dummy",
        		"日", "月", "火", "水", "木", "金", "土"};
        ArrayList<Integer> resultList = new ArrayList<>();
        // Scanning baseWeek rather than datalist returns day numbers in ascending order without
        // duplicates, so {"金", "火"} gives [3, 6]. contains compares whole strings, so each value
        // must be exactly one weekday letter.
        for (int i = 0;i < baseWeek.length; i++){
            if (datalist.contains(baseWeek[i])){
                resultList.add(i);
            }
        }
        return resultList;
    }

}
