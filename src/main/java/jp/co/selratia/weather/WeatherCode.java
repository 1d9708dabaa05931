/*
 * Immutable forecast entry built by WeatherAsyncTaskLoader holding the day of month, the icon
 * text, then the truncated maximum (temphi) and minimum (temple) temperatures, all as strings.
 */
package jp.co.selratia.weather;

public class WeatherCode {
	private String day;
	private String weather;
	private String temphi;
	private String temple;
	
	WeatherCode(String day, String weather, String temphi, String temple){
		this.day = day;
		this.weather = weather;
		this.temphi = temphi;
		this.temple = temple;
	}
	
	public String getDay(){
		return this.day;
	}
	public String getWeather(){
		return this.weather;
	}
	public String getTemphi(){
		return this.temphi;
	}
	public String getTemple(){
		return this.temple;
	}
}
