/*
 * Shows a searchable list of garbage items that narrows as the user types. Text edits arrive
 * through afterTextChanged, or through the keyboard's done action in onEditorAction; text still
 * being composed by the input method is skipped. Each typed prefix is filtered in turn with
 * SearchExtraData.getSearchString, and each prefix's result is cached in mAfterList so that a
 * later edit can restart from the longest unchanged prefix. reList then rebuilds the adapter, the
 * headline index strip, the empty or hit layout and the analytics event. mSearchList is shared by
 * onScroll, which shows the index header, and onItemClick, which opens the result screen with
 * request code 20 until onActivityResult clears the guard.
 */
package jp.co.selratia.kawasakigarbageapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import jp.co.selratia.search.SearchExtraData;
import jp.co.selratia.search.SearchExtraData.GomiData;

public class Search_Activity extends Activity implements View.OnTouchListener, TextView.OnEditorActionListener, TextWatcher, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * Entry k holds the filtered list for the first k+1 characters of the last keyword, so
     * trimming it back to the shared prefix lets filtering resume without starting from the full
     * table.
     */
    private ArrayList<ArrayList<GomiData>> mAfterList; //テキスト編集後（追加・削除）の結果
    private ListView mGarbageListview;
    private LinearLayout mLayoutDrag;       //五十音選択boxレイアウト
    private LinearLayout mListNondata;      //検索一致なしtextレイアウト
    private LinearLayout mHitListdata;      //一致データ一覧layout
    private EditText mEditKeyword;          //入力キーワード
    private String mInputKeyword = "";      //入力キーワード
    private String mEnterKeyword = "";      //決定後キーワード
    private ArrayList<GomiData> mGomiDataList;  //ゴミテーブルリスト
    private ArrayList<GomiData> mSearchList;    //検索後ゴミテーブルリスト
    /**
     * Starts as the headline positions for the whole table; reList replaces it with positions
     * computed from the current result list.
     */
    private int[] mBunrui_Chr_index;        //見出し文字の位置
    private TextView mTextIndex;
    private SearchExtraData mExData;
    private InputMethodManager mInputMethodManager;
    /**
     * Set by the key listener only for non-Japan locales, and read by enterCheck to decide whether
     * composing spans count there.
     */
    private boolean inputnotJP_unfixedFlag = false;
    /**
     * Set when the new text keeps the whole previous keyword as its prefix, so the next done
     * action skips its own filtering pass and just clears this flag.
     */
    private boolean relistFlag = false; //一致文字列リストを一回clearしたフラグ

    /**
     * True while the last text change was still being composed; the next touch or scroll then
     * clears the edit field.
     */
    private boolean mScrollFlg = false;
    /**
     * Guards against opening a second result screen before the first one returns through
     * onActivityResult.
     */
    private boolean isSearchResultShow = false; //結果詳細モーダル表示フラグ

    private TextView title;
    private MyApplicationEvent mAnalytics; //GA追加

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);

        mExData = new SearchExtraData();

        init();


        // The application object doubles as the analytics sender used by reList.
        mAnalytics = (MyApplicationEvent)this.getApplication();
    }

    @Override
    public void onResume(){
        super.onResume();

        title.setText(getString(R.string.pagename_search));
    }

    private void init(){

        // Panning rather than resizing keeps the layout in place when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        LinearLayout naviLayout = (LinearLayout) findViewById(R.id.navi_search);

        title = (TextView) naviLayout.findViewById(R.id.navi_title);
        ImageButton setingBtn = (ImageButton) naviLayout.findViewById(R.id.navi_btn);
        // The navigation bar's settings and back buttons are disabled and hidden on this screen.
        setingBtn.setEnabled(false);
        setingBtn.setVisibility(View.INVISIBLE);

        final Locale locale = Locale.getDefault();

        ImageButton backBtn = (ImageButton) naviLayout.findViewById(R.id.navi_backbtn);
        backBtn.setEnabled(false);
        backBtn.setVisibility(View.INVISIBLE);

        mTextIndex = (TextView) findViewById(R.id.search_indexhead);

        mLayoutDrag = (LinearLayout) findViewById(R.id.search_bunrui_matome);


        mLayoutDrag.setOnTouchListener(this);

        mListNondata = (LinearLayout) findViewById(R.id.search_notlistdata);
        mHitListdata = (LinearLayout) findViewById(R.id.search_hitlistdata);

        mEditKeyword = (EditText) findViewById(R.id.search_edit);

        mEditKeyword.addTextChangedListener(this);

        mEditKeyword.setOnEditorActionListener(this);

        mEditKeyword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only outside the Japan locale, this records whether the last key was a
                // search-key press. Returning false leaves the key for the editor's normal
                // handling.
                if (!Locale.JAPAN.equals(locale)) {
                    inputnotJP_unfixedFlag = (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_SEARCH);
                }
                return false;
            }
        });

        mGomiDataList = new ArrayList<>();
        mGomiDataList.clear();
        mAfterList = new ArrayList<>();
        mAfterList.clear();

        final MyApplicationEvent application = (MyApplicationEvent) getApplicationContext();

        Locale locale2 = Locale.getDefault();


        // Japanese locales get the Japanese table and headline index; any other locale gets the
        // English ones.
        if (locale2.equals(Locale.JAPANESE) || locale2.equals(Locale.JAPAN)) {
            mGomiDataList = application.getmGomiData();
            mBunrui_Chr_index = application.getmGomiDataHeadindex();
        }else{
            mGomiDataList = application.getmGomiData_EN();
            mBunrui_Chr_index = application.getmGomiDataHeadindex_EN();
        }
        Log.d("mBunrui_Chr_index", "mBunrui_Chr_index:" + Arrays.toString(mBunrui_Chr_index));

        mExData.setBunruiIndexEnabled(this, mBunrui_Chr_index);

        // mSearchList starts as the same object as the full table, which removeList(0) restores
        // later.
        mSearchList = mGomiDataList;


        mGarbageListview = (ListView) findViewById(R.id.search_listview);
        mGarbageListview.setScrollingCacheEnabled(false);
        mGarbageListview.setOnItemClickListener(this);
        mGarbageListview.setOnScrollListener(this);

        mGarbageListview.setVerticalScrollBarEnabled(false);

        SearchExtraData.GomiDataAdapter adapter = new SearchExtraData.GomiDataAdapter(this, R.layout.list_search, mGomiDataList);
        mGarbageListview.setAdapter(adapter);

    }

    // 変換中（未確定）の文字列が含まれているか
    private boolean enterCheck(Editable s){
        // Returns true when any span carries SPAN_COMPOSING, meaning the input method has not
        // committed the text yet. Outside the Japan locale this is checked only while
        // inputnotJP_unfixedFlag is set; otherwise the method returns false.
        final Locale locale = Locale.getDefault();
        if (Locale.JAPAN.equals(locale)) {
            final Object spans[] = s.getSpans(0, s.length(), Object.class);
            if (spans != null) {
                for (final Object span : spans) {
                    final int flags = s.getSpanFlags(span);
                    if ((flags & Spanned.SPAN_COMPOSING) == Spanned.SPAN_COMPOSING) {
                        return true;
                    }
                }
            }
        }else{
            if(inputnotJP_unfixedFlag) {
                final Object spans[] = s.getSpans(0, s.length(), Object.class);
                if (spans != null) {
                    for (final Object span : spans) {
                        final int flags = s.getSpanFlags(span);
                        if ((flags & Spanned.SPAN_COMPOSING) == Spanned.SPAN_COMPOSING) {
                            return true;
                        }
                    }
                }

            }
        }
        return false;
    }

    /**
     * Returns the length of the common prefix, stopping at the shorter string. For example, "abc"
     * and "abd" give 2, and "ab" and "abc" give 2.
     */
    private int diffIndex(String str1, String str2){

        int diff = str1.length() < str2.length() ? str1.length() : str2.length();

        int i;
        for(i = 0; i < diff; i++){
            if(str1.charAt(i) != str2.charAt(i)){
                break;
            }
        }

        return i;
    }

    /**
     * Keeps the first position cached entries and makes the last kept one current. For example,
     * position 2 with five entries removes three and sets mSearchList to entry 1, the list for the
     * first two characters. Position 0 drops the cache and restores the full table.
     */
    private void removeList(int position){
        if(position == 0){
            mAfterList.clear();
            mSearchList = mGomiDataList;
        }else{
            int size = mAfterList.size();
            // Removing at the same index repeatedly works because each removal shifts the later
            // entries down; size is read once before the loop.
            for(int i = position; i < size; i++){
                mAfterList.remove(position);
            }

            int size2 = mAfterList.size();
            mSearchList = mAfterList.get(size2 - 1);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //画面スクロール時のEditTextのClear
        if(mScrollFlg) {
            // Clears text that was left uncommitted when the user touches the screen, then drops
            // the keyboard and moves focus to the hit list layout.
            mEditKeyword.getEditableText().clear();
            mScrollFlg = false;
        }
        mInputMethodManager.hideSoftInputFromWindow(mHitListdata.getWindowToken(), 0);
        mHitListdata.requestFocus();

        return false;
    }

    // 見出し選択
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The coordinates are relative to the index strip, so only touches inside its bounds pass
        // y to setSelect and consume the event.
        int x = (int) event.getX();
        int y = (int) event.getY();
        int viewHight = mLayoutDrag.getHeight();
        int viewWidth = mLayoutDrag.getWidth();

        if(0 <= x && x < viewWidth && 0 <= y && y < viewHight){
            mExData.setSelect(this, mGarbageListview, mBunrui_Chr_index, y);
            return true;
        }else{
            return false;
        }

    }


    private void reList(){
        // The headline positions are recomputed from the current results so that the index strip
        // matches the filtered list.
        mBunrui_Chr_index = mExData.getBunruiIndex(mSearchList);

        mExData.setBunruiIndexEnabled(this, mBunrui_Chr_index);

        SearchExtraData.GomiDataAdapter adapter = new SearchExtraData.GomiDataAdapter(this, R.layout.list_search, mSearchList);
        mGarbageListview.setAdapter(adapter);

        // An empty result shows the no-match layout and logs the keyword under the zero-result
        // action; otherwise the hit list is shown and the keyword is logged as a normal search.
        if (mSearchList.size() <= 0) {
            mListNondata.setVisibility(View.VISIBLE);
            mHitListdata.setVisibility(View.GONE);

            mAnalytics.eventTrackerSearchWord(R.string.analytics_category, R.string.analytics_action_zeroWord, mInputKeyword);
        } else {
            mListNondata.setVisibility(View.GONE);
            mHitListdata.setVisibility(View.VISIBLE);

            mAnalytics.eventTrackerSearchWord(R.string.analytics_category, R.string.analytics_action_searchWord, mInputKeyword);
        }
    }

    // キーボードのEnterキーを押した場合
    @Override
    public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {

            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // The filtering here repeats afterTextChanged's steps, which is needed when text
                // was still composing during the last edit and so was skipped there.
                if(!relistFlag) {
                    if (!mEnterKeyword.equals(mInputKeyword)) {
                        if (mEnterKeyword.length() > 0) {
                            int keywordDiffIndex = diffIndex(mInputKeyword, mEnterKeyword);
                            // A difference inside the old keyword trims the cache to the shared
                            // prefix. If the new keyword merely extends the old one, no trimming
                            // happens and filtering continues from the current list.
                            if (keywordDiffIndex < mEnterKeyword.length()) {
                                removeList(keywordDiffIndex);
                            }
                        }
                        for (int i = 0; i < mInputKeyword.length(); i++) {
                            String key = mInputKeyword.substring(0, i + 1);
                            mSearchList = mExData.getSearchString(key, mSearchList);
                            mAfterList.add(mSearchList);
                        }
                        reList();
                        mEnterKeyword = mInputKeyword;
                    }
                }else{
                    relistFlag = false;
                }
            }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The "serach0" preference is reset to true whenever a false value is found here.
        if(!preferences.getBoolean("serach0", true)){
            SharedPreferences.Editor pref_edit = preferences.edit();
            pref_edit.putBoolean("serach0",true);
            pref_edit.apply();
        }

        // Returning false leaves the editor's default handling of the action in place.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
        // Clearing the text shows the index strip and header again; this method does not hide
        // them.
        if(s.length() == 0){
            mLayoutDrag.setVisibility(View.VISIBLE);
            mTextIndex.setVisibility(View.VISIBLE);
        }
    }

    //編集
    @Override
    public void afterTextChanged(Editable s) {
        boolean enterFlag = enterCheck(s);
        mInputKeyword = s.toString();

        // Composing text is not filtered. Instead mScrollFlg is set so that a later touch or
        // scroll clears it.
        if(!enterFlag) {
            if (!mEnterKeyword.equals(mInputKeyword)) {
                if (mEnterKeyword.length() > 0) {
                    int keywordDiffIndex = diffIndex(mInputKeyword, mEnterKeyword);
                    if (keywordDiffIndex < mEnterKeyword.length()) {
                        removeList(keywordDiffIndex);
                        // relistFlag records whether the old keyword survived as a prefix, which
                        // tells onEditorAction whether it may skip its pass.
                        relistFlag = false;
                    } else {
                        relistFlag = true;
                    }
                }
                // Each prefix from one character up to the whole keyword is applied to mSearchList
                // in turn, and each result is appended to the cache.
                for (int i = 0; i < mInputKeyword.length(); i++) {
                    String key = mInputKeyword.substring(0, i + 1);
                    mSearchList = mExData.getSearchString(key, mSearchList);
                    mAfterList.add(mSearchList);
                }
                reList();
                mEnterKeyword = mInputKeyword;
                // The keyword was committed, so scrolling no longer clears the field.
                mScrollFlg = false;
            }
        }else{
            mScrollFlg = true;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

        if(!isSearchResultShow) {
            isSearchResultShow = true;
            // The position indexes mSearchList, the same list reList last passed to the adapter.
            GomiData gd = mSearchList.get(position);

            String title = gd.gomi_name;
            String dashikata_top = gd.dashikata_top;
            String dashikata_sub = gd.dashikata_sub;
            String point = gd.point;
            String url_link = gd.url_link;

            Intent intent = new Intent(Search_Activity.this, Search_result_Activity.class);

            // The result screen receives the item's fields as separate string extras under these
            // keys.
            intent.putExtra("ItemTitle", title);
            intent.putExtra("ItemdashikataTop", dashikata_top);
            intent.putExtra("Itemdashikatasub", dashikata_sub);
            intent.putExtra("Itempoint", point);
            intent.putExtra("ItemURLLink", url_link);

            // ダイアログを起動する。
            this.startActivityForResult(intent, 20);

            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // スクロール状態が変わった時
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //画面スクロール時のEditTextのClear
        if(mScrollFlg) {
            // Like onTouchEvent, scrolling discards uncommitted text and moves focus to the list
            // so that the keyboard closes.
            mEditKeyword.getEditableText().clear();
            mScrollFlg = false;
        }
        mInputMethodManager.hideSoftInputFromWindow(mGarbageListview.getWindowToken(), 0);
        mGarbageListview.requestFocus();

    }


    // スクロールが開始されてからの状態
    // firstVisibleItem = スクロールの最初にあるListView要素のインデックス
    // visibleItemCount = 現在表示されてる要素の数
    // totalItemCount   = ListView要素の総数
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Log.d("Cycle", "onScroll()");

        // The header shows the index text of the first visible row, taken from mSearchList.
        int position = mGarbageListview.getFirstVisiblePosition();
        if (position < 0) {
            return;
        }

        View currentFocus = getCurrentFocus();
        // The keyboard is hidden only when some view other than the edit field has focus.
        if (currentFocus != mEditKeyword && currentFocus != null){
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        GomiData item = mSearchList.get(position);
        String index = item.index;

        mTextIndex.setText(index);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 20, the result screen opened by onItemClick, re-enables item clicks.
        switch (requestCode){
            case 20:
                isSearchResultShow = false;
        }
    }

}
