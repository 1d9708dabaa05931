/*
 * Robolectric tests that drive the search screen, opened from the top screen over bundled offline
 * data. Typing into the keyword field narrows both the list and the enabled heads of the index
 * strip. A hit opens the result screen, whose category buttons lead through a confirmation dialog
 * to the web page screen. The helpers read the list adapter's item names and the strip's enabled
 * heads, and they append or delete characters. Each helper idles the main looper, so the screen's
 * posted work has run before any assertion. Every test sets the default locale, and `restore` puts
 * it back afterwards.
 */
package jp.co.selratia.kawasakigarbageapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import jp.co.selratia.search.SearchExtraData.GomiData;

@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    /**
     * JUnit creates a new instance for each test, so this holds the default locale as it was
     * before that test changed it.
     */
    private final Locale savedLocale = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(savedLocale);
        // Loading is used only through static calls, so a dialog left showing by one test would
        // still be showing in the next.
        Loading.showend();
    }

    private static Activity openSearchFromTop(Locale locale) throws Exception {
        // The locale is set before the data loads and the screens open, so the list and the index
        // strip follow that language. A Japanese run shows 34 items and an English run shows 33.
        Locale.setDefault(locale);
        AppTestSupport.loadOffline();
        Activity top = AppTestSupport.open(new Intent(AppTestSupport.app(), Top_Activity.class));
        top.findViewById(R.id.top_search).performClick();
        // `getNextStartedActivity` takes the intent that the top screen's click started, and
        // `open` brings that screen up.
        Activity search = AppTestSupport.open(shadowOf(top).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        return search;
    }

    private static List<String> shown(Activity search) {
        ListView list = search.findViewById(R.id.search_listview);
        List<String> names = new ArrayList<>();
        // Names are read in adapter order, so the list reflects whatever filter the keyword
        // currently applies.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((GomiData) list.getAdapter().getItem(i)).gomi_name);
        }
        return names;
    }

    /** The index strip's heads that are enabled. */
    private static String enabledHeads(Activity search) {
        LinearLayout strip = search.findViewById(R.id.search_bunrui_matome);
        StringBuilder heads = new StringBuilder();
        // Enabled heads are joined with no separator, so the tests compare whole strings such as
        // "あかさや". Disabled heads are still children of the strip, but they are skipped here.
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (strip.getChildAt(i).isEnabled()) {
                heads.append(((TextView) strip.getChildAt(i)).getText());
            }
        }
        return heads.toString();
    }

    private static void type(Activity search, String chars) {
        ((EditText) search.findViewById(R.id.search_edit)).getText().append(chars);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void deleteLast(Activity search) {
        EditText edit = search.findViewById(R.id.search_edit);
        // This removes one trailing character. The field must not be empty when it is called.
        edit.getText().delete(edit.length() - 1, edit.length());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent clickHit(Activity search, String name) {
        ListView list = search.findViewById(R.id.search_listview);
        // The name must be in the current list. Its position in `shown` is also its adapter
        // position, and that same number is passed as both the position and the id.
        int position = shown(search).indexOf(name);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(search).getNextStartedActivity();
    }

    private static Intent okOf(Activity activity, View button) {
        // The button is expected to show an AlertDialog. The latest dialog's OK button is then
        // pressed, and the intent that OK started is returned.
        button.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void japaneseKeywordFiltersStepByStepAndAHitOpensItsResultAndPages() throws Exception {
        Activity search = openSearchFromTop(Locale.JAPAN);
        List<String> all = shown(search);
        assertEquals(34, all.size());
        // the bundled list has no な and no わ items
        assertEquals("あかさたはまやら", enabledHeads(search));

        // Typing "か" alone keeps more than three items, all taken from the full list.
        type(search, "か");
        List<String> ka = shown(search);
        assertTrue(ka.size() > 3 && all.containsAll(ka));
        type(search, "ん");
        // The names are kanji or katakana, so the match on "かん" works on their readings. Those
        // readings start with あ, か, け, す and や, which gives the heads "あかさや", because け sits under
        // か and す under さ.
        List<String> kan = Arrays.asList("空き缶", "乾電池", "蛍光管", "スプレー缶", "やかん");
        assertEquals(kan, shown(search));
        assertEquals("あかさや", enabledHeads(search));
        type(search, "で");
        assertEquals(Arrays.asList("乾電池"), shown(search));
        // Deleting a character widens the list again. "かん" comes back to the same five items, and
        // "か" comes back to the same list as before.
        deleteLast(search);
        assertEquals(kan, shown(search));
        deleteLast(search);
        assertEquals(ka, shown(search));
        // The keyword "かぞ" has no hit, so the no-data view shows and the hit view is gone.
        type(search, "ぞ");
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_notlistdata).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.search_hitlistdata).getVisibility());
        deleteLast(search);
        // Two more deletions leave the field empty. The full list returns and the two views swap
        // back.
        deleteLast(search);
        assertEquals(all, shown(search));
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_hitlistdata).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.search_notlistdata).getVisibility());

        // Typing "かんで" in one go gives the same single hit as typing it step by step.
        type(search, "かんで");
        Intent hit = clickHit(search, "乾電池");
        assertEquals(Search_result_Activity.class.getName(), hit.getComponent().getClassName());
        assertEquals("乾電池", hit.getStringExtra("ItemTitle"));
        assertEquals("使用済み乾電池", hit.getStringExtra("ItemdashikataTop"));
        // This item has one category, so `Itemdashikatasub` is empty, and the result screen shows
        // only its first category button.
        assertEquals("", hit.getStringExtra("Itemdashikatasub"));
        assertEquals("https://www.city.kawasaki.jp/", hit.getStringExtra("ItemURLLink"));
        Activity result = AppTestSupport.open(hit);
        assertEquals("乾電池", ((TextView) result.findViewById(R.id.searchres_title)).getText().toString());
        assertEquals(View.VISIBLE, result.findViewById(R.id.searchres_bunruibtn1).getVisibility());
        // An unused second button is INVISIBLE, not GONE, so it still keeps its place in the
        // layout.
        assertEquals(View.INVISIBLE, result.findViewById(R.id.searchres_bunruibtn2).getVisibility());
        // OK on the battery category opens the web page screen with that category's page address
        // as "url".
        Intent page = okOf(result, result.findViewById(R.id.searchres_bunruibtn1));
        assertEquals(SeparateWebview_Activity.class.getName(), page.getComponent().getClassName());
        assertEquals(result.getString(R.string.sepurl_denchi), page.getStringExtra("url"));
        // The link button passes the hit's `ItemURLLink` on as "url".
        result.findViewById(R.id.searchres_linkbtn).performClick();
        assertEquals("https://www.city.kawasaki.jp/", shadowOf(result).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void englishListHasItsOwnIndexAndATapOnAHeadJumpsToItsItems() throws Exception {
        // In English the list has its own 33 items. "18-liter oil can" sorts first and gives the
        // "1" head in front of the letters.
        Activity search = openSearchFromTop(Locale.US);
        List<String> all = shown(search);
        assertEquals(33, all.size());
        assertEquals("18-liter oil can", all.get(0));
        assertEquals("1ABCEFGIKMNPSTUVW", enabledHeads(search));

        // a tap on "M" in the strip brings the first M item to the top
        LinearLayout strip = search.findViewById(R.id.search_bunrui_matome);
        // The strip keeps disabled heads as children in the order 1, A, B, …, L, M. So M is child
        // 13 even though D, H, J and L are disabled.
        View m = strip.getChildAt(13);
        assertEquals("M", ((TextView) m).getText().toString());
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN in the strip's own coordinates, at x 5 and at the vertical centre
        // of M's child, is enough for the strip to work out which head was touched.
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, m.getTop() + m.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = search.findViewById(R.id.search_listview);
        // The list scrolls so that "Magazine", the first M item, is its first visible row.
        assertEquals(all.indexOf("Magazine"), list.getFirstVisiblePosition());

        type(search, "ba");
        // "ba" matches anywhere in the name and ignores case: "Battery", "Button" and "bag". That
        // gives the heads B and P.
        assertEquals(Arrays.asList("Battery (dry cell)", "Button battery", "Plastic shopping bag"), shown(search));
        assertEquals("BP", enabledHeads(search));
        // The keyword "baz" matches nothing. The next three deletions empty the field and restore
        // the full list and all its heads.
        type(search, "z");
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_notlistdata).getVisibility());
        deleteLast(search);
        deleteLast(search);
        deleteLast(search);
        assertEquals(all, shown(search));
        assertEquals("1ABCEFGIKMNPSTUVW", enabledHeads(search));

        // capitals, as phone keyboards type them, find the lower-case readings
        type(search, "Bottle");
        assertEquals(Arrays.asList("Glass bottle", "PET bottle"), shown(search));
        ((EditText) search.findViewById(R.id.search_edit)).getText().clear();
        type(search, "CAN");
        assertEquals(Arrays.asList("18-liter oil can", "Can (empty)", "Spray can"), shown(search));
    }

    private static Activity openResult(String top, String sub, String point, String link) throws Exception {
        // The intent goes straight to the result screen, with no list and no click. The title is
        // fixed, and each test chooses the category, sub, point and link strings.
        Intent intent = new Intent(AppTestSupport.app(), Search_result_Activity.class)
                .putExtra("ItemTitle", "x").putExtra("ItemdashikataTop", top).putExtra("Itemdashikatasub", sub)
                .putExtra("Itempoint", point).putExtra("ItemURLLink", link);
        return AppTestSupport.open(intent);
    }

    private static int iconOf(Activity result, int id) {
        // This gives the resource id that the button's drawable was created from, so icons are
        // compared as resource ids.
        return shadowOf(((ImageButton) result.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void resultShowsThreeCategoriesWithTheirPagesAndOtherHasNoOk() throws Exception {
        // The top value plus two sub values joined by "/" make three categories. The point "a/b/c"
        // is shown with "/" turned into line breaks. With an empty link, the link button is GONE.
        Activity result = openResult("小物金属", "使用済み乾電池/普通ごみ", "a/b/c", "");
        assertEquals("a\nb\nc", ((TextView) result.findViewById(R.id.searchres_item_txt)).getText().toString());
        assertEquals(View.GONE, result.findViewById(R.id.searchres_linkbtn).getVisibility());
        // Each row holds a button id, its icon, its dialog title, the page address it opens, and
        // the index of its notice in `search_noticedata`. The metal button, for example, uses
        // notice 6.
        int[][] buttons = {
                {R.id.searchres_bunruibtn1, R.drawable.metal, R.string.search_komono, R.string.sepurl_metal, 6},
                {R.id.searchres_bunruibtn2, R.drawable.battery, R.string.search_denchi, R.string.sepurl_denchi, 3},
                {R.id.searchres_bunruibtn3, R.drawable.moeru, R.string.search_nomalgarbage, R.string.sepurl_nomal, 0}};
        String[] notices = result.getResources().getStringArray(R.array.search_noticedata);
        for (int[] b : buttons) {
            assertEquals(View.VISIBLE, result.findViewById(b[0]).getVisibility());
            assertEquals(b[1], iconOf(result, b[0]));
            Intent page = okOf(result, result.findViewById(b[0]));
            // `okOf` has already pressed OK, so the latest alert dialog is the one this button
            // showed. Its title and message can still be read from it.
            ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(result.getString(b[2]), dialog.getTitle().toString());
            assertEquals(notices[b[4]], dialog.getMessage().toString());
            assertEquals(result.getString(b[3]), page.getStringExtra("url"));
        }

        // "other": its notice, and only the close button
        Activity other = openResult("その他", "", "p", "");
        assertEquals(R.drawable.nazo, iconOf(other, R.id.searchres_bunruibtn1));
        assertEquals(View.INVISIBLE, other.findViewById(R.id.searchres_bunruibtn2).getVisibility());
        other.findViewById(R.id.searchres_bunruibtn1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(notices[9], shadowOf(dialog).getMessage().toString());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        // The negative button dismisses the dialog. Idling lets the dismissal finish before
        // `isShowing` is checked.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
    }
}
