/*
 * A Robolectric test that opens the slideshow menu from the top screen and plays each of its two
 * sets. For each page it checks the enabled state of the back and next buttons, the image resource
 * name, and the talk rows against rows built from the app's own slideshow data. At the end of each
 * set it checks the last page and one step back. The arrays are parallel and indexed by set.
 */
package jp.co.selratia.kawasakigarbageapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.co.selratia.slideshowcontroller.SlideShowControllerExtra;

@RunWith(RobolectricTestRunner.class)
public class SlideShowJobTest {

    @Test
    public void bothSetsPageThroughTheirImagesWithThatPagesTalk() throws Exception {
        AppTestSupport.loadOffline();
        Activity top = AppTestSupport.open(new Intent(AppTestSupport.app(), Top_Activity.class));
        top.findViewById(R.id.top_slideshow).performClick();
        Activity menu = AppTestSupport.open(shadowOf(top).getNextStartedActivity());
        String[] names = {"ごみの分け方", "ごみのゆくえ"};
        String[] images = {"page_img_", "vol2_page_img_"};
        // This is the page count of each set, in the same order as the names, image prefixes and
        // menu buttons.
        int[] pages = {13, 12};
        int[] buttons = {R.id.silde_paper00, R.id.silde_paper01};
        for (int set = 0; set < 2; set++) {
            menu.findViewById(buttons[set]).performClick();
            Activity show = AppTestSupport.open(shadowOf(menu).getNextStartedActivity());
            assertTrue(AppTestSupport.visibleTexts(show).contains(names[set]));
            View back = show.findViewById(R.id.slideshow_backbtn);
            View next = show.findViewById(R.id.slideshow_nextbtn);
            for (int page = 1; page <= pages[set]; page++) {
                // Back is disabled only on page 1, and next is disabled only on the last page.
                assertEquals(page > 1, back.isEnabled());
                assertEquals(page < pages[set], next.isEnabled());
                // The image name is the set's prefix plus a two-digit page number, so page 3 of
                // the second set is "vol2_page_img_03".
                assertEquals(String.format("%s%02d", images[set], page), imageName(show));
                assertEquals(expectedTalk(names[set], page), shownTalk(show));
                // Next is clicked on the last page too. It is disabled there, so the image stays
                // on the last page, as the next assertion checks.
                next.performClick();
            }
            assertEquals(String.format("%s%02d", images[set], pages[set]), imageName(show));
            back.performClick();
            assertTrue(next.isEnabled());
            // One step back from the last page enables next again and shows the talk of page count
            // − 1.
            assertEquals(expectedTalk(names[set], pages[set] - 1), shownTalk(show));
        }
    }

    private static String imageName(Activity show) {
        ImageView image = show.findViewById(R.id.slidessub_img);
        // This returns the entry name of the resource the drawable was built from, such as
        // "page_img_01".
        return show.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    /** The talk rows of a page as the app's data has them: "speaker: talk", "/" as a line break. */
    private static List<String> expectedTalk(String name, int page) {
        // The set's rows are selected by the page number as a string and by the set name. Each "/"
        // becomes a line break, to match how the screen shows the talk. An empty result fails the
        // test, so a page missing from the data is not taken as matching an empty screen.
        List<String> rows = new ArrayList<>();
        for (SlideShowControllerExtra.SlideShowExtra row : new SlideShowControllerExtra()
                .setSlideShowlist(AppTestSupport.app().getmSlideShowExtra(), String.valueOf(page), name)) {
            rows.add(row.slideshowPart + ": " + row.slideshowTalk.replace("/", "\n"));
        }
        assertFalse(rows.isEmpty());
        return rows;
    }

    private static List<String> shownTalk(Activity show) {
        List<String> rows = new ArrayList<>();
        ViewGroup talk = show.findViewById(R.id.slidessub_txttop);
        for (int i = 0; i < talk.getChildCount(); i++) {
            // Children without a speaker view are not talk rows and are skipped, so only the
            // speaker and talk pairs are compared.
            TextView speaker = talk.getChildAt(i).findViewById(R.id.item_slidesyaku);
            if (speaker != null) {
                TextView line = talk.getChildAt(i).findViewById(R.id.item_slidestalk);
                rows.add(speaker.getText() + ": " + line.getText());
            }
        }
        return rows;
    }
}
