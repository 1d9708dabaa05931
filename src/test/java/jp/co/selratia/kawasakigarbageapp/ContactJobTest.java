/*
 * Checks the contact and information screens under Robolectric: each button is expected to show a
 * confirmation, and only its positive button starts a dial or view intent, which is read from the
 * shadow activity's queue of started intents. installDialer registers an activity that takes tel:
 * ACTION_DIAL, so the screen finds a phone app, and confirm() reads the latest dialog's message,
 * presses one button and idles the main looper. A button must be clicked before confirm(), since
 * confirm() acts on whichever dialog was shown last.
 */
package jp.co.selratia.kawasakigarbageapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ContactJobTest {

    @Test
    public void contactDialsTheStoredOfficeAndOpensPagesAfterConfirmation_informationOpensThePolicy() throws Exception {
        AppTestSupport.loadOffline();
        installDialer();
        Activity top = AppTestSupport.open(new Intent(AppTestSupport.app(), Top_Activity.class));
        // Drains the intents that Top started on opening, so the next read returns only what the
        // contact button starts.
        while (shadowOf(top).getNextStartedActivity() != null) {
            // Top's permission request: not this job's
        }
        top.findViewById(R.id.top_contact).performClick();
        Intent started = shadowOf(top).getNextStartedActivity();
        // The office reaches the contact screen as an extra, and the screen's text then includes
        // that office's name.
        assertEquals("川崎", started.getStringExtra("office"));
        Activity contact = AppTestSupport.open(started);
        assertTrue(AppTestSupport.visibleTexts(contact).contains("川崎生活環境事業所"));

        contact.findViewById(R.id.contact_offcebtn).performClick();
        // The dialog shows the number with hyphens, while the dial URI carries digits only.
        assertEquals("次の番号に電話をかけますか？\n044-266-5747", confirm(AlertDialog.BUTTON_POSITIVE));
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0442665747", dial.getDataString());

        contact.findViewById(R.id.contact_city_webbtn).performClick();
        assertEquals("ブラウザでホームページを開きますか？", confirm(AlertDialog.BUTTON_POSITIVE));
        Intent web = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.city.kawasaki.jp/index.html", web.getDataString());

        contact.findViewById(R.id.contact_kawasakiapp_webbtn).performClick();
        confirm(AlertDialog.BUTTON_POSITIVE);
        // This link is expected to start nothing, even after a positive answer.
        assertNull(shadowOf(contact).getNextStartedActivity());

        top.findViewById(R.id.top_infomation).performClick();
        Activity info = AppTestSupport.open(shadowOf(top).getNextStartedActivity());
        assertTrue(AppTestSupport.visibleTexts(info).contains("Rev.2.1.0"));
        info.findViewById(R.id.info_urlbtn).performClick();
        // Negative only closes the dialog, so the button is pressed again to get a fresh one.
        confirm(AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(info).getNextStartedActivity());
        info.findViewById(R.id.info_urlbtn).performClick();
        confirm(AlertDialog.BUTTON_POSITIVE);
        Intent policy = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(info.getString(R.string.appPrivacyPolicy), policy.getDataString());
    }

    @Test
    public void noOfficeMeansNanbu_cancelDialsNothing_noDialerAsksNothing() throws Exception {
        AppTestSupport.loadOffline();
        // An empty office extra is expected to fall back to the 南部 office.
        Activity contact = AppTestSupport.open(new Intent(AppTestSupport.app(), Contact_Activity.class).putExtra("office", ""));
        assertTrue(AppTestSupport.visibleTexts(contact).contains("南部生活環境事業所"));

        contact.findViewById(R.id.contact_sodai_telbtn).performClick();
        // With no phone app installed, the call button is expected to show no dialog at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        installDialer();
        contact.findViewById(R.id.contact_sodai_telbtn).performClick();
        confirm(AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(contact).getNextStartedActivity());
        contact.findViewById(R.id.contact_sodai_telbtn).performClick();
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertEquals("tel:0449305300", shadowOf(contact).getNextStartedActivity().getDataString());
    }

    @Test
    public void withNoBrowserConfirmingThePolicyLinkOnlyClosesTheDialog() throws Exception {
        AppTestSupport.loadOffline();
        // With activity checking on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, which the screen is expected to absorb.
        shadowOf(AppTestSupport.app()).checkActivities(true);
        Activity info = AppTestSupport.open(new Intent(AppTestSupport.app(), Infomation_Activity.class));
        info.findViewById(R.id.info_urlbtn).performClick();
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** A phone app that takes ACTION_DIAL, as the contact screen looks for. */
    private static void installDialer() {
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dial");
        ShadowPackageManager pm = shadowOf(AppTestSupport.app().getPackageManager());
        pm.addActivityIfNotPresent(dialer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_DIAL);
        // DEFAULT is needed because implicit activity intents only match filters that carry that
        // category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tel");
        pm.addIntentFilterForActivity(dialer, filter);
    }

    /** Presses a button of the confirmation on screen; returns its message. */
    private static String confirm(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Asserts that the latest dialog is still open, so the button of a dialog dismissed
        // earlier is never pressed by mistake.
        assertTrue(dialog.isShowing());
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(button).performClick();
        // Idling runs the click handler's work, so any started intent is visible to the caller.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }
}
