/*
 * Turns a CSV of added content into list rows. getChangedCsv reads the downloaded CSV, or the
 * bundled one when the download gives no lines. It splits each line into cells, keeps commas that
 * sit inside double quotes, and then strips the quotes. getAddContentData turns the rows of four
 * or five cells into AddContentData entries. replaceTitleTxt turns each '/' in a title into a line
 * break, and AddContentAdapter shows every title in a list with alternating row backgrounds.
 */
package jp.co.selratia.addcontent;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.selratia.common.ReadCSV;
import jp.co.selratia.kawasakigarbageapp.BuildConfig;
import jp.co.selratia.kawasakigarbageapp.R;

public class AddContentExtraData {

	/**
	 * Charset handed to ReadCSV for both reads; the constructor sets Shift_JIS whichever locale is
	 * active.
	 */
	private String mEncode;

	public AddContentExtraData() {
		Locale locale = Locale.getDefault();
		if (Locale.JAPANESE.equals(locale) || Locale.JAPAN.equals(locale)) {
			this.mEncode = "Shift_JIS";
		} else {
			this.mEncode = "Shift_JIS";
		}
	}

	/**
	 * One content entry: id, title, detail and genre come from the first four CSV cells, and img
	 * from the fifth when there is one, otherwise it stays null.
	 */
	public static class AddContentData implements Serializable {

		public String id = null;
		public String title = null;
		public String detail = null;
		public String genre = null;
		public String img = null;

	}

	/**
	 * Inflates the given row layout and shows each entry's title. It holds the same list object it
	 * passes to ArrayAdapter, so changes to that list show on the next getView.
	 */
	public static class AddContentAdapter extends ArrayAdapter<AddContentData> {

		private LayoutInflater inflater;
		private int view_id;
		private List<AddContentData> list;

		public AddContentAdapter(Context context, int resource,
				List<AddContentData> objects) {
			super(context, resource, objects);
			this.view_id = resource;
			this.list = objects;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View line, ViewGroup parent) {

			if (line == null) {
				line = this.inflater.inflate(this.view_id, null);
			}

			// position is 0-based, so odd positions are the 2nd, 4th and later rows.
			// setBackgroundResource(0) clears a colour that a recycled view may still carry from
			// an odd position.
			if (position % 2 == 0) {
				// 通常背景
				line.setBackgroundResource(0);
			} else {
				// 偶数行は背景色を付ける
				line.setBackgroundResource(R.color.search_bunrui);
			}

			// 　カスタムViewのidと、レイアウトxmlのidをマッピング
			final ViewHolder vh = new ViewHolder();
			vh.textview = (TextView) line
					.findViewById(R.id.list_addcontententTitle);

			final AddContentData item = this.list.get(position);
			vh.textview.setText(item.title);
			// ViewHolderをセットする
			line.setTag(vh);

			return line;
		}

		// カスタムView
		private class ViewHolder {

			private TextView textview;
		}

	}

	public ArrayList<String[]> getChangedCsv(Context context, String items) {
		// "で囲った部分を数える

		final ArrayList<String[]> data = new ArrayList<String[]>();
		// The downloaded CSV comes first; when it returns no lines, ReadCSV.ListCSV is read with
		// the same name and charset.
		ArrayList<String> work = ReadCSV.getDownloadCSV(context, items, this.mEncode);

		if (work.size() <= 0) {
			work = ReadCSV.ListCSV(context, items, this.mEncode);
		}

		// Quote state is declared per line, so a quote left open on one line does not carry over
		// to the next.
		for (int i = 0; i < work.size(); i++) {
			int cellcount = 0;
			int in_quote = 0;
			int comma_separate = 0;
			int quoted_comma_count = 0;
			int cell_index = 0;
			String readline = work.get(i);
			// "がないときは変換しない
			final ArrayList<CommaPlace> comma_place = new ArrayList<CommaPlace>();

			if (readline.contains("\"")) {
				for (int j = 0; j < readline.length(); j++) {
					String readcell = Character.toString(readline.charAt(j));
					if (readcell.equals("\"")) {
						// Each quote toggles in_quote; a closing quote resets cellcount so offsets
						// in the next quoted cell start from zero.
						if (in_quote == 0) {
							in_quote = 1;
						} else {
							in_quote = 0;
							cellcount = 0;
						}
					} else if (readcell.equals(",")) {
						// A comma inside quotes becomes '、' so the split below leaves the cell
						// whole. Its cell index (comma_separate) and offset in that cell
						// (cellcount) are recorded so it can be put back. For the cell "a,b", the
						// quote is at offset 0, 'a' at 1 and the comma at 2, so the recorded
						// offset is 2.
						if (in_quote != 0) {

							final StringBuilder replace_line = new StringBuilder();
							replace_line.append(readline);
							replace_line.setCharAt(j, '、');
							readline = replace_line.toString();

							cellcount++;
							quoted_comma_count++;
							comma_place.add(new CommaPlace(comma_separate, cellcount));

						} else {
							// Unquoted commas are real separators, so they advance the cell index
							// that later recorded commas refer to.
							comma_separate++;
						}
					} else {
						if (in_quote != 0) {
							cellcount++;
						}
					}
				}
			}
			// Limit -1 keeps trailing empty cells, so a,b, gives three cells and the recorded cell
			// indices stay valid.
			String[] readline_array = readline.split(",", -1);
			// "で囲った部分の,を元に戻す
			if (quoted_comma_count != 0) {
				// Puts back each '、' that stood for a quoted comma, using the recorded cell and
				// offset; the offsets still count the opening quote, which is removed only in the
				// next loop.
				for (int j = 0; (j < comma_place.size()); j++) {
					cell_index = comma_place.get(j).comma_separate;
					final StringBuilder replace_cell = new StringBuilder();
					replace_cell.append(readline_array[cell_index]);
					replace_cell
							.setCharAt(comma_place.get(j).comma_place_in_cell, ',');
					readline_array[cell_index] = replace_cell.toString();
				}
			}

			// Removes every double-quote character in a cell by splitting on it and joining the
			// pieces, so the quoted cell "a,b" becomes a,b.
			for (int k = 0; k < readline_array.length; k++) {
				if (readline_array[k].contains("\"")) {
					final String[] array = readline_array[k].split("\"");
					final StringBuilder replace_cell = new StringBuilder();
					for (final String element : array) {
						replace_cell.append(element);
					}
					readline_array[k] = replace_cell.toString();
				}
			}
			data.add(readline_array);
		}
		return data;
	}

	public ArrayList<AddContentData> getAddContentData(
			ArrayList<String[]> work) {
		final ArrayList<AddContentData> data = new ArrayList<AddContentData>();

		for (int i = 0; i < work.size(); i++) {
			final AddContentData adddata = new AddContentData();
			final String[] txt = work.get(i);
			// Only rows with four or five cells become entries; other rows, such as a blank line
			// (which splits into one empty cell), are dropped.
			if ((3 < txt.length) && (txt.length <= 5)) {
				adddata.id = txt[0];
				adddata.title = txt[1];
				adddata.detail = txt[2];
				adddata.genre = txt[3];
				if (4 < txt.length) {
					adddata.img = txt[4];
				}
				data.add(adddata);
			}
		}

		// Logs every entry when BuildConfig.VALID_LOGINFO is set; the list itself is not changed.
		validLodDatas(data);

		return data;
	}

	/**
	 * Rewrites each title in place through setReplaceNewLinetoTxt and returns the same list
	 * object.
	 */
	public ArrayList<AddContentData> replaceTitleTxt(
			ArrayList<AddContentData> data) {
		for (int i = 0; i < data.size(); i++) {
			final AddContentData adddata = data.get(i);
			adddata.title = setReplaceNewLinetoTxt(adddata.title);
			data.set(i, adddata);
		}

		return data;
	}

	public String setReplaceNewLinetoTxt(String txt) {
		final StringBuilder newtxt = new StringBuilder();

		// Limit 0 drops trailing empty pieces, so a/b/ gives a, newline, b, while a//b keeps the
		// empty middle piece and gives two line breaks. A null txt throws NullPointerException
		// here.
		final String[] array = txt.split("/", 0);
		for (int j = 0; j < array.length; j++) {
			if (j != 0) {
				newtxt.append("\n");
			}
			newtxt.append(array[j]);
		}
		return newtxt.toString();
	}

	public static void lodDataView(ArrayList<AddContentData> data) {
		if (BuildConfig.VALID_LOGINFO) {
			for (AddContentData d : data) {
				Log.d("lodDataView", d.id + "," + d.title + "," + d.detail + "," + d.genre + "," + d.img);
			}
		}
	}

	private void validLodDatas(ArrayList<AddContentData> work) {
		lodDataView(work);
	}

	/**
	 * Where one quoted comma sits: the cell it falls in, and its character offset within that cell
	 * counting the opening quote.
	 */
	private class CommaPlace {

		int comma_separate = 0;
		int comma_place_in_cell = 0;

		CommaPlace(int comma_separate, int comma_place_in_cell) {
			this.comma_separate = comma_separate;
			this.comma_place_in_cell = comma_place_in_cell;
		}
	}
}
