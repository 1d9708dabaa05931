/*
 * Serializable weather holder filled through setters, with the day as an int rather than a string;
 * the fixed serialVersionUID keeps serialized instances readable as long as the fields stay
 * compatible.
 */
package jp.co.selratia.weather;

import java.io.Serializable;

public class WeatherExtra implements Serializable{
	private static final long serialVersionUID = -7579127988808548719L;
	
	private int day;
	private String weather;
	private String temphi;
	private String temple;
	
	public WeatherExtra(){}
	
	public void setDay(int d){
		this.day = d;
	}
	public void setWeather(String w){
		this.weather = w;
	}
	public void setTemphi(String hi){
		this.temphi = hi;
	}
	public void setTemple(String le){
		this.temple = le;
	}

	
	public int getDay(){
		return day;
	}
	public String getWeather(){
		return weather;
	}
	public String getTemphi(){
		return temphi;
	}
	public String getTemple(){
		return temple;
	}

}
