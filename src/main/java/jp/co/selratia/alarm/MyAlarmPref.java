/*
 * Plain value object for one alarm entry that stores whatever it is given without checks; its
 * on/off getter is package-private like the setters, while the other getters are public.
 */
package jp.co.selratia.alarm;

import java.io.Serializable;

/**
 * Serializable holder for one alarm's label, date, time and on/off state. The setters are
 * package-private, so only classes in jp.co.selratia.alarm can change it.
 */
public class MyAlarmPref implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable across builds while the fields remain
	 * compatible; changing it makes earlier serialized data fail to deserialize.
	 */
	private static final long serialVersionUID = 1345687645225793747L;
	private String myalarm_labname;
	private int myalarm_year;
	private int myalarm_month;
	private int myalarm_day;
	private int myalarm_hour;
	private int myalarm_minute;
	private boolean myalarm_onoff;
	
	void setMyalarm_labname(String myalarm_labname){
		this.myalarm_labname = myalarm_labname;
	}
	
	void setMyalarm_year(int myalarm_year){
		this.myalarm_year = myalarm_year;
	}
	
	void setMyalarm_month(int myalarm_month){
		this.myalarm_month = myalarm_month;
	}
	
	void setMyalarm_day(int myalarm_day){
		this.myalarm_day = myalarm_day;
	}
	
	void setMyalarm_hour(int myalarm_hour){
		this.myalarm_hour = myalarm_hour;
	}
	
	void setMyalarm_minute(int myalarm_minute){
		this.myalarm_minute = myalarm_minute;
	}
	
	void setMyalarm_onoff(boolean myalarm_onoff){
		this.myalarm_onoff = myalarm_onoff;
	}

	public String getMyalarm_labname() {
		return myalarm_labname;
	}

	public int getMyalarm_year() {
		return myalarm_year;
	}

	public int getMyalarm_month() {
		return myalarm_month;
	}

	public int getMyalarm_day() {
		return myalarm_day;
	}

	public int getMyalarm_hour() {
		return myalarm_hour;
	}

	public int getMyalarm_minute() {
		return myalarm_minute;
	}

	boolean isMyalarm_onoff() {
		return myalarm_onoff;
	}
	
	
}
