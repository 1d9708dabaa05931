/*
 * Holds a ward name and a town name as a plain pair; both start as null, and Top_Activity joins
 * them with a space for its address line.
 */
package jp.co.selratia.setaddress;

/**
 * 表示用の住所（区名・町名）
 */
public class AreaTownExtraData {

	private String areaName = null;//区名
	private String townName = null;//町名

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getTownName() {
		return townName;
	}

	public void setTownName(String townName) {
		this.townName = townName;
	}
}
