/*
 * Turns slideshow CSV text into records and filters them. getChangedCsv takes the list from
 * ReadCSV.getDownloadCSV, or ReadCSV.ListCSV when that list is empty, and splits each line into
 * fields. getSlideShowData turns rows of exactly five fields into SlideShowExtra records, and
 * setSlideShowlist keeps the records that match a page and a name. The calls are meant to run in
 * that order, each taking the previous result.
 */
package jp.co.selratia.slideshowcontroller;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

import jp.co.selratia.common.ReadCSV;

public class SlideShowControllerExtra  {
	/**
	 * One CSV row: ID, name, page, part and talk text, in column order.
	 */
	public static class SlideShowExtra {
		String slideshowID = null;
		String slideshowName = null;
		String slideshowPage = null;
		public String slideshowPart = null;
		public String slideshowTalk = null;

		SlideShowExtra(){}
	}

	private String mCsvName;
	private String mEncode;

	public SlideShowControllerExtra(){
		// 言語判定して読み込むcsvファイルを決定
		Locale locale = Locale.getDefault();
		if(locale.equals(Locale.JAPANESE) || locale.equals(Locale.JAPAN)){
			mCsvName = "SlideShowData.csv";
			mEncode = "Shift_JIS";
		}else{
			mCsvName = "SlideShowData.csv";
			mEncode = "Shift_JIS";
		}
	}
	/**
	 * Changed CSV
	 * @param context
	 * @return
	 */
	public ArrayList<String[]> getChangedCsv(Context context){
		ArrayList<String[]> arrSlideShowList = new ArrayList<String[]>();
		ArrayList<String> List = new ArrayList<String>();
		List = ReadCSV.getDownloadCSV(context, mCsvName , mEncode);
		if (List.size() <= 0) {
			List = ReadCSV.ListCSV(context, mCsvName, mEncode);
		}
		for(int cou = 0; cou < List.size(); cou++){
			String str = List.get(cou);
			String[] fixedStr;
			// A limit of -1 keeps trailing empty fields, so "1,a,2,p," yields five fields with an
			// empty talk, and getSlideShowData depends on that count.
			fixedStr = str.split(",", -1);
			
			arrSlideShowList.add(fixedStr);
		}
		return arrSlideShowList;
	}
	/**
	 * SlideShowData
	 * @param arrList
	 * @return
	 */
	public ArrayList<SlideShowExtra> getSlideShowData(ArrayList<String[]> arrList){
		ArrayList<SlideShowExtra> arrSlideShowData = new ArrayList<SlideShowExtra>();
		
		for(int i = 0; i< arrList.size(); i++){
			SlideShowExtra slideshowExtra = new SlideShowExtra();
			String[] arrSlideShow = arrList.get(i);
			
			// Rows with any other field count are dropped, so a talk containing a comma, which
			// gives six fields, never appears.
			if(arrSlideShow.length == 5){
				slideshowExtra.slideshowID = arrSlideShow[0];
				slideshowExtra.slideshowName = arrSlideShow[1];
				slideshowExtra.slideshowPage = arrSlideShow[2];
				
				slideshowExtra.slideshowPart = arrSlideShow[3];
				slideshowExtra.slideshowTalk = arrSlideShow[4];
				
				arrSlideShowData.add(slideshowExtra);
			}
		}
		return arrSlideShowData;
	}
	
	public ArrayList<SlideShowExtra> setSlideShowlist(ArrayList<SlideShowExtra> arrSlideShowData, String slideShowPage, String slideShowName){
		ArrayList<SlideShowExtra> arrlist = new ArrayList<SlideShowExtra>();
		
		for(int i =0 ; i < arrSlideShowData.size(); i++){
			// Page and name must both match exactly, and the input order is kept.
			if(slideShowPage.equals(arrSlideShowData.get(i).slideshowPage) && slideShowName.equals(arrSlideShowData.get(i).slideshowName) ){
				arrlist.add(arrSlideShowData.get(i));
			}
		}
		
		
		return arrlist;
	}
}
