/*
 * Converts CSV rows into GomiData, sorts them by reading and hands them to SortCollection; it also
 * drives the search screen's heading strip and keyword filter. checkHeadData maps a first
 * character to a heading by language mode. getBunruiIndex, getStrip and setSelect all share the
 * heading table chosen by the default locale in getTable, so the positions in the strip, the index
 * array and the touch mapping line up only while that locale stays the same between calls. The
 * adapter shows the item names of a GomiData list.
 */
package jp.co.selratia.search;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import jp.co.selratia.addcontent.AddContentExtraData;
import jp.co.selratia.kawasakigarbageapp.R;

/**
 * Loads the garbage CSV into GomiData rows, sorts them into the head-character buckets and drives
 * the index strip beside the search list.
 */
public class SearchExtraData {

	/** インデックスの見出し（日本語） */
	private static final String[] STRING_TABLE_JAPANESE =
		{"あ", "か", "さ", "た", "な", "は", "ま", "や", "ら", "わ"};

	/** インデックスの見出し（英語） */
	private static final String[] STRING_TABLE_ENGLISH =
		{"1", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
		 "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

	/** 行の先頭の文字と、その行に入るひらがな（濁音・半濁音・小書きを含む） */
	private static final String[] KANA_ROWS = {
			"ぁあぃいぅうゔぇえぉお",
			"かがきぎくぐけげこご",
			"さざしじすずせぜそぞ",
			"ただちぢっつづてでとど",
			"なにぬねの",
			"はばぱひびぴふぶぷへべぺほぼぽ",
			"まみむめも",
			"ゃやゅゆょよ",
			"らりるれろ",
			"ゎわゐゑをん",
	};

	/** 見出しの表（Search_Activityと同じくロケールで選ぶ） */
	private static String[] getTable() {
		Locale locale = Locale.getDefault();
		// Locale.equals needs an exact match, so only plain "ja" and ja_JP give the kana headings;
		// any other locale, such as en_US, gets the alphabet.
		if (locale.equals(Locale.JAPANESE) || locale.equals(Locale.JAPAN)) {
			return STRING_TABLE_JAPANESE;
		}
		return STRING_TABLE_ENGLISH;
	}

	/** CSVを読み込む（ダウンロード分を優先し、なければアセット） */
	public ArrayList<String[]> getChangedCsv(Context context, String csv) {
		return new AddContentExtraData().getChangedCsv(context, csv);
	}

	/** 9列の行だけをGomiDataにする */
	public ArrayList<GomiData> getGomiData(ArrayList<String[]> arrList) {
		ArrayList<GomiData> list = new ArrayList<GomiData>();
		for (String[] cell : arrList) {
			// Rows with any other cell count, such as 8 or 10, are dropped without notice.
			if (cell.length == 9) {
				GomiData data = new GomiData();
				data.id = cell[0];
				data.index = cell[1];
				data.gomi_name = cell[2];
				data.gomi_yomi = cell[3];
				data.gomi_rui = cell[4];
				data.dashikata_top = cell[5];
				data.dashikata_sub = cell[6];
				data.point = cell[7];
				data.url_link = cell[8];
				list.add(data);
			}
		}
		return list;
	}

	/** よみ順に並べてアプリに登録する（1:日本語 2:英語） */
	public void listSort(ArrayList<GomiData> list, Context context, int langmode) {
		// String.compareTo orders by UTF-16 code units rather than by locale collation, and a null
		// reading would throw.
		Collections.sort(list, new Comparator<GomiData>() {
			@Override
			public int compare(GomiData a, GomiData b) {
				return a.gomi_yomi.compareTo(b.gomi_yomi);
			}
		});
		new SortCollection().relistData(list, langmode, context);
	}

	/** 頭文字から見出しを求める */
	public static String checkHeadData(int langmode, char c) {
		// In English mode only uppercase A–Z get their own heading; lowercase letters, digits and
		// everything else fall under "1", so 'b' gives "1". Any langmode other than 2 uses the
		// kana rows.
		if (langmode == 2) {
			return ('A' <= c && c <= 'Z') ? String.valueOf(c) : "1";
		}
		// The heading is the row's first plain kana: 'が' gives "か", 'ゃ' gives "や", and 'ん' gives
		// "わ". A character in no row, such as katakana or kanji, is returned as its own heading.
		for (int i = 0; i < KANA_ROWS.length; i++) {
			if (KANA_ROWS[i].indexOf(c) >= 0) {
				return STRING_TABLE_JAPANESE[i];
			}
		}
		return String.valueOf(c);
	}

	/** 見出しごとに、リストで最初に現れる位置（なければ-1） */
	public int[] getBunruiIndex(ArrayList<GomiData> list) {
		// The items' stored index field is compared with each heading, and the first match wins.
		// For example, items with index あ, あ, か give 0 for あ, 2 for か and -1 for every other
		// heading.
		String[] table = getTable();
		int[] index = new int[table.length];
		for (int i = 0; i < table.length; i++) {
			index[i] = -1;
			for (int j = 0; j < list.size(); j++) {
				if (table[i].equals(list.get(j).index)) {
					index[i] = j;
					break;
				}
			}
		}
		return index;
	}

	/** インデックスの各文字を、項目があれば有効・なければ無効にする */
	public void setBunruiIndexEnabled(Activity activity, int[] indexList) {
		LinearLayout strip = getStrip(activity);
		for (int i = 0; i < strip.getChildCount(); i++) {
			// indexList needs at least as many entries as the strip has children; getBunruiIndex
			// sizes it from the same table.
			strip.getChildAt(i).setEnabled(indexList[i] != -1);
		}
	}

	/** タップされた位置の見出しへリストを移動する */
	public void setSelect(Activity activity, ListView listView, int[] enableList, int y) {
		LinearLayout strip = getStrip(activity);
		// Every entry has the same weight, so the first child's height stands for all of them.
		// Before layout the height is 0, and the touch is ignored to avoid a division by zero.
		int itemHeight = strip.getChildAt(0).getHeight();
		if (itemHeight <= 0) {
			return;
		}
		// For example, an entry height of 40 and y = 130 give entry 3; a disabled heading (-1)
		// leaves the list where it is.
		int i = y / itemHeight;
		if (i < strip.getChildCount() && enableList[i] != -1) {
			listView.setSelection(enableList[i]);
		}
	}

	/** 見出しの一覧を最初に使うときに作る */
	private LinearLayout getStrip(Activity activity) {
		LinearLayout strip = (LinearLayout) activity.findViewById(R.id.search_bunrui_matome);
		String[] table = getTable();
		// The strip is rebuilt only when its child count differs from the current table, so
		// repeated calls reuse the views; the two tables have 10 and 27 entries, so a change of
		// locale rebuilds it.
		if (strip.getChildCount() != table.length) {
			strip.removeAllViews();
			for (String head : table) {
				TextView tv = new TextView(activity);
				tv.setText(head);
				tv.setGravity(Gravity.CENTER);
				// A height of 0 with weight 1 splits the strip's height evenly among the headings.
				strip.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			}
		}
		return strip;
	}

	/** 名前かよみにキーワードを含む項目 */
	public ArrayList<GomiData> getSearchString(String key, ArrayList<GomiData> list) {
		ArrayList<GomiData> result = new ArrayList<GomiData>();
		// 英字は大文字・小文字を区別しない
		String lowerKey = key.toLowerCase(Locale.ROOT);
		for (GomiData data : list) {
			if (data.gomi_name.toLowerCase(Locale.ROOT).contains(lowerKey)
					|| data.gomi_yomi.toLowerCase(Locale.ROOT).contains(lowerKey)) {
				result.add(data);
			}
		}
		return result;
	}

	public static class GomiData {
		public String id = null;
		public String index = null;//見出し
		public String gomi_name = null;//品目
		public String gomi_yomi = null;//よみ
		public String gomi_rui = null;//分類
		public String dashikata_top = null;//出し方
		public String dashikata_sub = null;
		public String point = null;//ポイント
		public String url_link = null;
	}

	public static class GomiDataAdapter extends ArrayAdapter<GomiData> {
		private LayoutInflater inflater;
		private int view_id;
		private List<GomiData> list;

		public GomiDataAdapter(Context context, int res_id, List<GomiData> gomi_list) {
			super(context, res_id, gomi_list);
			view_id = res_id;
			// The list is kept so that getView reads names from the same list the adapter was
			// built with.
			list = gomi_list;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View conv, ViewGroup parent) {
			if (conv == null) {
				// A recycled view is reused as it is. The cast below needs the res_id layout to be
				// a TextView itself.
				conv = inflater.inflate(view_id, null);
			}
			((TextView) conv).setText(list.get(position).gomi_name);
			return conv;
		}
	}
}
