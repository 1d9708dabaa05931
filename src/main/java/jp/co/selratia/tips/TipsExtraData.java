/*
 * Loads tips CSV rows, turns them into TipsData records, filters them by genre and shows their
 * titles in a list. getChangedCsv uses the downloaded CSV unless it is empty, in which case it
 * reads ReadCSV.ListCSV. It splits each line without cutting at commas inside double quotes, then
 * strips the quotes. getTipsData maps rows of four or five fields to records, setAddreslist keeps
 * one genre, and TipsDataAdapter renders each record's title in a row whose background alternates.
 */
package jp.co.selratia.tips;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.selratia.common.ReadCSV;
import jp.co.selratia.kawasakigarbageapp.R;

public class TipsExtraData {

	/** 解析結果を格納するクラス */
	public static class TipsData {
		public String tipsID = null;
		public String tipsTitle = null;
		
		public String tipsDetail = null;
		public String tipsGenre = null;
		
		public String tipsimg = null;

		TipsData(){}
	}
	
	/** Tipsのデータを作成するクラス */
	public static class TipsDataAdapter extends ArrayAdapter<TipsData> {
		private LayoutInflater inflater;
		private int view_id;
		private List<TipsData> list;
		// コンストラクタ
		public TipsDataAdapter(Context context, int item_id_to_create, List<TipsData> tipsList) {
			super(context, item_id_to_create, tipsList);
			this.view_id = item_id_to_create;
			this.list = tipsList;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			View view;
			view = convertView;
			if(view == null){
				view = inflater.inflate(view_id, null);
			}
			
			// Both branches set the background because a recycled view keeps the previous row's
			// background; even rows clear it with 0 and odd rows use search_bunrui.
			if(position % 2 == 0){
				view.setBackgroundResource(0);
			}else{
				view.setBackgroundResource(R.color.search_bunrui);
			}
			
			
			ViewHolder holder = new ViewHolder();
			holder.textview = (TextView) view.findViewById(R.id.list_tipsname);
			
			String title = list.get(position).tipsTitle;
			holder.textview.setText(title);
			
			view.setTag(holder);
			return view;
		}
		
		private class ViewHolder{	// ViewHolderクラス
			private TextView textview;

		}
	}
	
	private String mEncode;
	
	public TipsExtraData(){
		// デフォルト言語取得
		Locale locale = Locale.getDefault();
		if(locale.equals(Locale.JAPANESE) || locale.equals(Locale.JAPAN)){
			mEncode = "Shift_JIS";
		}else{
			mEncode = "Shift_JIS";
		}
	}
	/**
	 * csvの変更確認
	 * @param context
	 * @return ArrayList<String[]>
	 */
	public ArrayList<String[]> getChangedCsv(Context context, String Tips){
		ArrayList<String[]> arrTipsList = new ArrayList<String[]>();
		
		ArrayList<String> List = new ArrayList<String>();
		List = ReadCSV.getDownloadCSV(context, Tips , mEncode);
		
		if (List.size() <= 0) {
			List = ReadCSV.ListCSV(context, Tips, mEncode);
		}
		for(int i = 0; i < List.size(); i++){
			int comma = 0;
			String str = List.get(i);
			
			List<CommaPlace> listCom = new ArrayList<CommaPlace>();
			// For quoted cells, each comma between quotes is swapped for '、' so that split does
			// not cut there. Its cell index (tab_comma, the count of unquoted commas before it)
			// and its offset in the still-quoted cell (last_cou) are recorded so it can be
			// restored.
			if(str.contains("\"")){
				int tab_comma = 0;
				boolean substitute = false;
				int last_cou = 0;
				for(int j = 0; j < str.length(); j++){
					char C = str.charAt(j);
					if(C == '"'){
						if(substitute == false){
							substitute = true;
						}else{
							substitute = false;
							// last_cou restarts only at a closing quote and the opening quote is
							// not counted; since that quote sits at offset 0 of the cell, a count
							// of n points at offset n.
							last_cou = 0;
						}
					}else if(C == ','){
						if(substitute == true){
							StringBuilder sb = new StringBuilder();
							sb.append(str);
							sb.setCharAt(j, '、');
							str = sb.toString();
							
							++comma;
							++last_cou;
							listCom.add(new CommaPlace(tab_comma, last_cou));
						}else{
							++tab_comma;
						}
					}else{
						if(substitute == true){
							++last_cou;
						}
					}
				}
			}
			String[] fixedStr;
			// Worked example: for 1,"a,b",x the comma is recorded as (1, 2) and the line becomes
			// 1,"a、b",x, which split turns into three fields. The restore puts ',' back at offset
			// 2 of "a、b" with its quotes, and the quote loop then leaves a,b.
			fixedStr = str.split(",", -1);
			
			if(comma > 0){
				for(int k_c = 0; k_c < listCom.size(); k_c++){
					int c_re_comma = listCom.get(k_c).comma_separate;
					int place_com = listCom.get(k_c).comma_place_in_cell;
					StringBuilder stringBuilder = new StringBuilder();
					stringBuilder.append(fixedStr[c_re_comma]);
					stringBuilder.setCharAt(place_com, ',');
					fixedStr[c_re_comma] = stringBuilder.toString();
				}
			}
			for(int h = 0; h < fixedStr.length; h++){
				// Splitting on the quote and joining the pieces removes every double quote from
				// the field.
				if(fixedStr[h].contains("\"")){
					String[] tab_re = fixedStr[h].split("\"");
					StringBuilder builder = new StringBuilder();
					for(String  string : tab_re){
						builder.append(string);
					}
					fixedStr[h] = builder.toString();
				}
			}
			
			arrTipsList.add(fixedStr);
		}
		
		
		return arrTipsList;
	}
	
	/**
	 * Location of a quoted comma: the field index after splitting and the character offset inside
	 * that field, quotes included.
	 */
	private class CommaPlace{
		int comma_separate;
		int comma_place_in_cell;
		CommaPlace(int com, int place){
			comma_separate = com;
			comma_place_in_cell = place;
		}
	}
	
	/**
	 * tipsdata
	 * @param arrList
	 * @return
	 */
	public ArrayList<TipsData> getTipsData(ArrayList<String[]> arrList){
		ArrayList<TipsData> arrTipsData = new ArrayList<TipsExtraData.TipsData>();
		for(int i = 0; i< arrList.size(); i++){
			TipsData tipsdata = new TipsData();
			String[] arrTips = arrList.get(i);
			
			
			// Only rows of four or five fields are kept; the image name is set only when a fifth
			// field exists and otherwise stays null.
			if((3 < arrTips.length) && (arrTips.length <= 5)  ){
					tipsdata.tipsID = arrTips[0];
					tipsdata.tipsTitle = arrTips[1];
					tipsdata.tipsDetail = arrTips[2];
					tipsdata.tipsGenre = arrTips[3];
					if(4 < arrTips.length){
						tipsdata.tipsimg = arrTips[4];
					}				
					arrTipsData.add(tipsdata);
			}
		}
		return arrTipsData;
	}
	/**
	 * 検索結果で設定したジャンルを取得
	 * @param tipsdatalist
	 * @param Genre_ID_tips
	 * @return
	 */
	public ArrayList<TipsData> setAddreslist(ArrayList<TipsData> tipsdatalist, String Genre_ID_tips){
		ArrayList<TipsData> arrlist = new ArrayList<TipsExtraData.TipsData>();
		
		for(int i =0 ; i < tipsdatalist.size(); i++){
			// Genres must match exactly, and records keep their order.
			if(Genre_ID_tips.equals(tipsdatalist.get(i).tipsGenre)){
				arrlist.add(tipsdatalist.get(i));
			}
		}
		return arrlist;
	}
}
