/*
 * Loads address rows from a downloaded CSV, or from the bundled asset CSV when none was
 * downloaded, both read as Shift_JIS. Each line is split into fields, and rows with more than 15
 * fields become AddressData objects, which can then be filtered by district name. For a hiragana
 * side index, getBunruiIndex records the first list position for each kana row,
 * setBunruiIndexEnabled disables labels that have no entry, and setSelect turns a tap height into
 * a row and scrolls the list there. The selected town name is a static field shared by every
 * instance, and the adapter reads it to check the matching row's radio button.
 */
package jp.co.selratia.setaddress;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.selratia.common.ReadCSV;
import jp.co.selratia.kawasakigarbageapp.R;

public class SetAddressExtraData{

	/**
	 * CSV file name passed to both ReadCSV lookups in getChangedCsv.
	 */
	private String mCsvName;
	private String mEncode;
	/** インデックスの文字とレイアウトIDの対応テーブル */
	private static class BunruiTable{
		/*************************************/
		/* 各言語のインデックスに対応したテーブル  */
		/*************************************/

		/** インデックステーブルに配列配置する際の変数型 */
		private static final int STRING_TYPE = 0;
		/**
		 * STRING_TYPE, CHAR_TYPE and INT_TYPE are slots in the array returned by getTableLength,
		 * not character codes.
		 */
		private static final int CHAR_TYPE = 1;
		private static final int INT_TYPE = 2;

		/** ひらがなインデックステーブル */
		// HACK 言語別テーブルは複数使う場合はコピーの都度言語変更必要
		// 日本語のテーブル
		private static final String[] STRING_TABLE_JAPANESE =
			{"あ",		"か",		"さ",		"た",		"な",
			 "は",		"ま",		"や",		"ら",		"わ",
			};

		/**
		 * getBunruiIndex reads only the first and last entry of each row and compares character
		 * codes, so a row matches every code between them. Row か, for example, also covers が, ぎ, ぐ
		 * and げ. The Latin letters in the middle of rows や and わ are never read.
		 */
		private static final char[][] CHAR_TABLE_JAPANESE = {
				{'あ','い','う','え','お'},
				{'か','き','く','け','こ'},
				{'さ','し','す','せ','そ'},
				{'た','ち','つ','て','と'},
				{'な','に','ぬ','ね','の'},
				{'は','ひ','ふ','へ','ほ'},
				{'ま','み','む','め','も'},
				{'や','i','ゆ','e','よ'},
				{'ら','り','る','れ','ろ'},
				{'わ','i','u','を','ん'},

		};

		/**
		 * Label ids in the same order as the other two tables, so index i refers to the same kana
		 * row in all three.
		 */
		private static final int[] INT_TABLE_JAPANESE = {
				R.id.area_index_a,
				R.id.area_index_k,
				R.id.area_index_s,
				R.id.area_index_t,
				R.id.area_index_n,
				R.id.area_index_h,
				R.id.area_index_m,
				R.id.area_index_y,
				R.id.area_index_r,
				R.id.area_index_w,
		};
	}
	/*****************************************/
	/* フィールド・セッターゲッター	*/
	/*****************************************/
	static private String selectTownName = "";
	/**
	 * Read by the adapter while it draws rows, so it returns the static value last stored by any
	 * instance.
	 */
	static private String getSelectTownName(){
		return selectTownName;
	}

	/**
	 * Defaults to AreaData.csv; both constructors fix the encoding to Shift_JIS.
	 */
	public SetAddressExtraData() {
		mCsvName = "AreaData.csv";
		mEncode = "Shift_JIS";
	}

	public SetAddressExtraData(String CsvName) {
		mCsvName = CsvName;
		mEncode = "Shift_JIS";
	}

	/**
	 * Writes a static field, so the checked row changes for every adapter, not only those tied to
	 * this object.
	 */
	public void setSelectTownName(String Name){
		selectTownName = Name;
	}

	/**
	 * スクロールのため
	 * 各言語のテーブルの要素数を求めます
	 *
	 * @return int[string,char,int]
	 */
	private int[] getTableLength(){

		// Indexed by STRING_TYPE, CHAR_TYPE and INT_TYPE; with the current tables, each slot holds
		// 10.
		int[] int_temp = {0,0,0};

		// HACK 言語別テーブルは複数使う場合はコピーの都度言語変更必要
		int_temp[BunruiTable.STRING_TYPE] = BunruiTable.STRING_TABLE_JAPANESE.length;
		int_temp[BunruiTable.CHAR_TYPE] = BunruiTable.CHAR_TABLE_JAPANESE.length;
		int_temp[BunruiTable.INT_TYPE] = BunruiTable.INT_TABLE_JAPANESE.length; //[10,10,10]


		return int_temp;
	}

	/**
	 * getBunruiIndex
	 *
	 * インデックスの配置に使用する
	 *
	 * @param infoList
	 * @return int[] HiraganaIndex
	 */
	public int[] getBunruiIndex(ArrayList<AddressData> infoList){
		// 各言語のテーブルの要素数を求める
		int[] temp_length = getTableLength();
		// Sized by the string table but filled by a loop over the char table; both have 10 rows.
		int[] table = new int[temp_length[BunruiTable.STRING_TYPE]];
		boolean find = false;

		// For each kana row, a linear scan stops at the first entry whose initial falls in the
		// row's range, so table[i] is the lowest matching position. Example: if entry 0 starts
		// with い and entry 3 is the first starting with か, then table[0]=0 and table[1]=3.
		for(int i = 0 ; i < temp_length[BunruiTable.CHAR_TYPE] ; i++){
			find = false;
			for(int j = 0 ; j < infoList.size() ; j++){
				// 頭文字が当該行の先頭の文字から最後の文字までの範囲にあれば、その位置を記録する
				if(BunruiTable.CHAR_TABLE_JAPANESE[i][0] <= infoList.get(j).townhead.charAt(0) && infoList.get(j).townhead.charAt(0) <= BunruiTable.CHAR_TABLE_JAPANESE[i][BunruiTable.CHAR_TABLE_JAPANESE[i].length-1]){
					table[i] = j;
					find = true;
					break;
				}
			}
			// 見つからなければ存在しない行として-1を設定する（0のままだと無条件で有効になってしまう）
			if(find == false){
				table[i] = -1;
			}
		}

		return table;
	}

	/**
	 * setBunruiIndexEnabled
	 *
	 * インデックスの配置に使用する
	 *
	 * @param activity
	 * @param indexList
	 */
	public void setBunruiIndexEnabled(Activity activity ,int[] indexList){
		// 各言語のテーブルの要素数を求める
		int[] temp_length = getTableLength();
		TextView tv;

		// indexList needs at least 10 entries, and every label id must exist in the activity's
		// layout, or tv is null.
		for(int i = 0 ; i < temp_length[BunruiTable.STRING_TYPE] ; i++){
			// テーブルから参照しているレイアウトIDを取得する
			tv = (TextView)activity.findViewById(BunruiTable.INT_TABLE_JAPANESE[i]);
			// インデックスの値が-1の場合は存在しない文字なので無効にする
			// それ以外は存在するので有効にする
			if(indexList[i] == -1){
				tv.setEnabled(false);
			}else{
				tv.setEnabled(true);
			}
		}

	}


	/**
	 * インデックスのタップされた位置から
	 * リストのジャンプ先を設定する。
	 * ひらがなに対応
	 *
	 * @param y
	 */
	public void setSelect(Activity AddressFragment, ListView HistoryListView,int[] enableList, int y) {

		TextView tView = null;
		// ひらがなテーブルの1文字分の高さ取得
		tView = (TextView)AddressFragment.findViewById(BunruiTable.INT_TABLE_JAPANESE[0]);
		// Every label is treated as having the height of the first, so y must be measured from the
		// top of the first label.
		int itemHeight = tView.getHeight();

		// 各言語のテーブルの要素数を求める
		int[] temp_length = getTableLength();
		int i = 0;

		// 1文字分の高さと、y軸の押下位置から当該インデックステーブルの行数を求める
		for(i = 0 ; i < temp_length[BunruiTable.CHAR_TYPE] ; i++){
			// インデックス押してタップしたy軸の位置が特定
			// 条件1: インデックス位置 x その文字の高さ <= y軸の押下位置
			// 条件1未満 : y軸の押下位置 < インデックス位置 x その文字の高さ
			if((itemHeight*i) <= y && y < itemHeight*(i+1)){
				if(i < temp_length[BunruiTable.CHAR_TYPE]){
					break;
				}
			}
		}
		// i equals the row count only when no row matched, and then nothing is scrolled.
		if(i < temp_length[BunruiTable.CHAR_TYPE]){
			// 当該インデックスがなかったら設定しない
			if(enableList[i] != -1){
				// Scrolls to the list position that getBunruiIndex recorded for this row.
				HistoryListView.setSelection(enableList[i]);
			}
		}

	}


	/**
	 * The asset file is read only when the downloaded list is empty. The limit -1 keeps trailing
	 * empty fields, so "a,b,," gives 4 elements instead of 2 and the column count checked by
	 * getAddresData stays stable.
	 */
	public ArrayList<String[]> getChangedCsv(final Context context){
		ArrayList<String[]> addressList = new ArrayList<String[]>();
		// ダウンロードしたCSVのリストを取得
		ArrayList<String> stringArray = ReadCSV.getDownloadCSV(context,mCsvName, mEncode);
		if(stringArray.size() <= 0){
			// ダウンロード済みのCSVなし
			// assetのCSVを取得
			stringArray = ReadCSV.ListCSV(context,mCsvName, mEncode);
		}

		for(int i=0;i< stringArray.size();i++){
			String addressResult = stringArray.get(i);
			addressList.add(addressResult.split(",",-1));
		}
		return addressList;
	}

	/*****************************************/
	/* 　住所情報格納メソッド 						 */
	/*****************************************/

	/**
	 * 住所情報を格納
	 * @param stringArray
	 * @return addressList
	 */
	public ArrayList<AddressData> getAddresData(final ArrayList<String[]> stringArray){
		ArrayList<AddressData> addressList = new ArrayList<AddressData>();
			// 一行ずつ処理
		for(int i=0;i < stringArray.size();i++){
			AddressData addressData = new AddressData();
			String[] address = stringArray.get(i);
			// Rows with 15 or fewer fields are skipped silently; extra fields past index 15 are
			// ignored, and columns 1 and 3 are never read.
			if(15 < address.length){
				addressData.setAreaIndex(address[0]);         	// 0.地区番号
				addressData.setAreaName(address[2]);          	// 区名
				addressData.setTownhead(address[4]);          	// 最初の文字
				addressData.setTownName(address[5]);         	//町名
				addressData.setTownNameyomi(address[6]);     	// 町名よみがな
				addressData.setGarbageNormal1(address[7]); 		//一般ごみ 第一
				addressData.setGarbageNormal2(address[8]);      //一般ごみ 第二
				addressData.setGarbageBottle(address[9]);       //びん・缶・ペットボトル
				addressData.setGarbageMixedPaper(address[10]);  //ミックスペーパー
				addressData.setGarbagePlast(address[11]);		//プラスチック
				addressData.setGarbageBigRefuse1(address[12]);  //大型ごみ　第一
				addressData.setGarbageBigRefuse2(address[13]);  //大型ごみ　第二
				addressData.setGarbageBigRefuse_date(address[14]);
				addressData.setOffice(address[15]);				//管轄事務所
	    		addressList.add(addressData);
			}
		}
		return addressList;
	}


	/*****************************************/
	/* 　住所リスト作成メソッド 					 */
	/*****************************************/

	/**
	 * 読み込んだ住所リストから区名を重複なしでlistに格納
	 * @param addressList
	 * @return areaList
	 */
	public ArrayList<String> setDistrictNameList(final ArrayList<AddressData> addressList){
		// Keeps each district once, in the order it first appears; indexOf compares with equals,
		// so null names are also kept once.
		ArrayList<String> areaList = new ArrayList<String>();
		for(int i = 0;addressList.size()> i;i++){
			if(-1 == areaList.indexOf(addressList.get(i).areaName)){
		    	areaList.add(addressList.get(i).areaName);
			}
		}
		return areaList;
	}

	/**
	 * 指定した区名の住所だけをlistに格納
	 * @param addressList
	 * @param areaName
	 * @return townList
	 */
	public ArrayList<AddressData> setAddreslist(final ArrayList<AddressData> addressList, String areaName){
		// areaName must not be null because equals is called on it. Entries whose own areaName is
		// null simply don't match. The result keeps input order and holds the same objects.
		ArrayList<AddressData> townList = new ArrayList<AddressData>();
		for(int i = 0;addressList.size()> i;i++){
			if(areaName.equals(addressList.get(i).areaName)){
				townList.add(addressList.get(i));
			}
		}
		return townList;
	}


	/*****************************************/
	/* インナークラス 										  */
	/*****************************************/

	/**
	 * アダプタークラス
	 *
	 */
	static public class AddressDataAdapter extends ArrayAdapter<AddressData> {
		private LayoutInflater inflater;
		private int view_id;
		private List<AddressData> list;
		/**
		 * Reassigned on every getView call, so it holds the radio button of the last row drawn.
		 */
		private RadioButton setAddresscheck;

		public AddressDataAdapter(Context context, int res_id, List<AddressData> address_list){
			super(context, res_id, address_list);
			view_id = res_id;
			list = address_list;
	        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/*****************************************/
		/* getViewメソッド 									  */
		/*****************************************/
		@Override
		public View getView(int position, View conv, ViewGroup parent) {
			// Reuses the recycled row view when one is given, and inflates a new one only when
			// conv is null.
			if( null == conv ) {
				conv = inflater.inflate(view_id, null);
			}
			ViewHolder holder = new ViewHolder();
			holder.textview = (TextView)conv.findViewById(R.id.list_areaname);
			setAddresscheck = (RadioButton)conv.findViewById(R.id.list_areaonoffbnt);
			// Cleared first because a recycled view can still carry the checked state of another
			// row.
			setAddresscheck.setChecked(false);//clear

			AddressData addressData = list.get(position);
			String textString = addressData.townName;

			holder.textview.setText(textString);

			// 選択中の町名ならチェックを付ける
			if(getSelectTownName() != null && getSelectTownName().equals(addressData.townName)){
				setAddresscheck.setChecked(true);
			}

			conv.setTag(holder);
			return conv;
		}

		private class ViewHolder {
			TextView textview;
		}
	}


	/**
	 * Plain holder with public fields, each null until getAddresData sets it from its CSV column.
	 */
	public static class AddressData{

		public String areaIndex = null;//地区番号
		public String areaName = null;//区名
		public String townName = null;//町名
		public String townNameyomi = null;//町名よみがな
		public String townhead = null;//頭文字
		public String office = null; //管轄事務所
		public String garbageNormal1 = null;//一般ごみ第一
		public String garbageNormal2 = null;//一般ごみ第二
		public String garbageBottle = null;//びん・缶・ペットボトル
		public String garbagePlast = null;//プラスチック
		public String garbageMixedPaper = null;//ミックスペーパー
		public String garbageBigRefuse_date = null;
		//大型ごみ
		public String garbageBigRefuse1 = null;
		public String garbageBigRefuse2 = null;

		public AddressData(){
		}
		public void setAreaIndex(String indexName){
			areaIndex = indexName;
		}
		public void setAreaName(String areaname){
			areaName = areaname;
		}
		public void setTownName(String townname){
			townName = townname;
		}
		public void setTownNameyomi(String townyomi){
			townNameyomi = townyomi;
		}
		public void setTownhead(String head){
			townhead = head;
		}
		public void setOffice(String officeName){
			office = officeName;
		}
		public void setGarbageNormal1(String getNormal1){
			garbageNormal1 = getNormal1;
		}
		public void setGarbageNormal2(String getNormal2){
			garbageNormal2 = getNormal2;
		}
		public void setGarbageBottle(String getBottle){
			garbageBottle = getBottle;
		}
		public void setGarbagePlast(String getplast){
			garbagePlast = getplast;
		}
		public void setGarbageMixedPaper(String getMixedPaper){
			garbageMixedPaper = getMixedPaper;
		}
		public void setGarbageBigRefuse_date(String bigRefuse_date){
			garbageBigRefuse_date = bigRefuse_date;
		}
		public void setGarbageBigRefuse1(String bigRefuse){
			garbageBigRefuse1 = bigRefuse;
		}
		public void setGarbageBigRefuse2(String bigRefuse2){
			garbageBigRefuse2 = bigRefuse2;
		}

	}


	/**
	 * Maps a first character to its row label, folding voiced and semi-voiced kana into their base
	 * row (が→か, ぱ→は). Characters with no case, such as small kana, を, ん or non-hiragana, leave the
	 * text unchanged.
	 */
	public void setIndex(TextView indextxt,char c){
		switch(c){
			case 'あ':
			case 'い':
			case 'う':
			case 'え':
			case 'お':
				indextxt.setText ( "あ");
				break;
			case 'か':
			case 'き':
			case 'く':
			case 'け':
			case 'こ':
			case 'が':
			case 'ぎ':
			case 'ぐ':
			case 'げ':
			case 'ご':
				indextxt.setText ( "か");
				break;
			case 'さ':
			case 'し':
			case 'す':
			case 'せ':
			case 'そ':
			case 'ざ':
			case 'じ':
			case 'ず':
			case 'ぜ':
			case 'ぞ':
				indextxt.setText ( "さ");
				break;
			case 'た':
			case 'ち':
			case 'つ':
			case 'て':
			case 'と':
			case 'だ':
			case 'ぢ':
			case 'づ':
			case 'で':
			case 'ど':
				indextxt.setText ( "た");
				break;
			case 'な':
			case 'に':
			case 'ぬ':
			case 'ね':
			case 'の':
				indextxt.setText ( "な");
				break;
			case 'は':
			case 'ひ':
			case 'ふ':
			case 'へ':
			case 'ほ':

			// No break above, so は through ほ fall through to these cases and all set the label は.
			case 'ば':
			case 'び':
			case 'ぶ':
			case 'べ':
			case 'ぼ':
			case 'ぱ':
			case 'ぴ':
			case 'ぷ':
			case 'ぺ':
			case 'ぽ':
				indextxt.setText ( "は");
				break;
			case 'ま':
			case 'み':
			case 'む':
			case 'め':
			case 'も':
				indextxt.setText ( "ま");
				break;
			case 'や':
			case 'ゆ':
			case 'よ':
				indextxt.setText ( "や");
				break;
			case 'ら':
			case 'り':
			case 'る':
			case 'れ':
			case 'ろ':
				indextxt.setText ( "ら");
				break;
			case 'わ':
				indextxt.setText ( "わ");
				break;
			default:
				break;
		}
	}

}
