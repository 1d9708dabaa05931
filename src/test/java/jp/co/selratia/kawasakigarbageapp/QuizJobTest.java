/*
 * Plays the quiz through its screens, from the top screen to the level choice, the questions, the
 * score and back, handing each finished screen's result to its caller by hand. The first test runs
 * online against ReplacementServer, with answer pictures served by a separate file server; the
 * second runs offline on the app's own drawables and also covers the back-button question and
 * replay. answer() waits for loading to end, finds the shown question among the level's data by
 * its text, locates the right slot by comparing texts or bitmaps, clicks the right or a wrong
 * slot, and checks the result dialog. Results pass up the chain with passResult, from score to
 * play and from play to levels.
 */
package jp.co.selratia.kawasakigarbageapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.selratia.gameplay.GameExtradata;
import jp.co.selratia.gameplay.GameExtradata.GameQuizData;
import replacementserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class QuizJobTest {

    /**
     * The four arrays share slot indexes: text button i shows TEXTS[i], picture button i shows
     * IMAGES[i].
     */
    private static final int[] TEXT_BUTTONS = {R.id.gameplay_ans1_01, R.id.gameplay_ans1_02, R.id.gameplay_ans1_03};
    private static final int[] TEXTS = {R.id.gameplay_ans1_txt, R.id.gameplay_ans2_txt, R.id.gameplay_ans3_txt};
    private static final int[] IMAGE_BUTTONS = {R.id.gameplay_ans2_01, R.id.gameplay_ans2_02, R.id.gameplay_ans2_03};
    private static final int[] IMAGES = {R.id.gameplay_ans2_01img, R.id.gameplay_ans2_02img, R.id.gameplay_ans2_03img};

    private ReplacementServer server;
    private HttpServer files;

    /**
     * A fresh server for each test; stopServer also stops the file server when a test started one,
     * and clears ncmb.baseurl so later tests start without it.
     */
    @Before
    public void startServer() {
        server = ReplacementServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
        if (files != null) {
            files.stop(0);
        }
        System.clearProperty("ncmb.baseurl");
    }

    @Test
    public void aLevelPlaysFiveOfItsQuestionsToTheScoreAndCloseGoesBackToTop() throws Exception {
        // the picture question's first answer image arrives after the other two
        files = AppTestSupport.serveFiles("quiz_fryingpan.png");
        AppTestSupport.launch();
        AppTestSupport.awaitNextActivity(10000);
        Activity top = AppTestSupport.open(new Intent(AppTestSupport.app(), Top_Activity.class));
        top.findViewById(R.id.top_game).performClick();
        Activity game = AppTestSupport.open(shadowOf(top).getNextStartedActivity());
        Intent[] started = new Intent[3];
        int[] levelButtons = {R.id.game_lev1btn, R.id.game_lev2btn, R.id.game_lev3btn};
        // Each level button starts play for a result; "初中上".substring(i, i + 1) gives the expected
        // level, "中" for i = 1.
        for (int i = 0; i < 3; i++) {
            game.findViewById(levelButtons[i]).performClick();
            started[i] = shadowOf(game).getNextStartedActivityForResult().intent;
            assertEquals("初中上".substring(i, i + 1), started[i].getStringExtra("gameLevel"));
        }

        // 中 has five questions, one with pictures: each is asked once, the pictures from the server
        Intent playIntent = started[1];
        Activity play = AppTestSupport.open(playIntent);
        Set<String> asked = new HashSet<>();
        for (int q = 1; q <= 5; q++) {
            // The number is a full-width digit: '０' + 3 gives ３, shown as 第３問.
            assertEquals("第" + (char) ('０' + q) + "問", text(play, R.id.gameplay_questnum));
            // Odd questions are answered right, so before question q the count is q / 2: 0, 1, 1,
            // 2, 2, ending at 3 correct.
            assertEquals(q / 2 + "/5", text(play, R.id.gameplay_anscnt));
            asked.add(answer(play, "中", q % 2 == 1, true).gamequestion);
        }
        assertEquals(5, asked.size());

        // After the fifth answer the score screen is started for a result.
        Intent clearIntent = shadowOf(play).getNextStartedActivityForResult().intent;
        Activity clear = AppTestSupport.open(clearIntent);
        assertTrue(AppTestSupport.visibleTexts(clear).contains("正解数 3"));
        assertEquals("その調子だよ！\n頑張ろうね！", text(clear, R.id.gameclear_komatimes));
        // Back to top closes the score screen, then play, then the level screen, leaving the top
        // screen open.
        clear.findViewById(R.id.gameclear_backbtn).performClick();
        passResult(clear, play, clearIntent);
        passResult(play, game, playIntent);
        assertTrue(game.isFinishing());
        assertFalse(top.isFinishing());
    }

    @Test
    public void offlinePicturesAreTheAppsOwn_backAsksFirst_replayReturnsToTheLevels() throws Exception {
        AppTestSupport.loadOffline();
        // a quiz file with a row cut short after its answers loads its full rows as before
        ArrayList<String[]> rows = new GameExtradata().getChangedCsv(AppTestSupport.app());
        // A row of seven fields, shorter than the full rows.
        rows.add("17,中,分別,どれ？,a,b,c".split(","));
        AppTestSupport.app().setmGamequizExtra(new GameExtradata().getQuizData(rows));
        Activity game = AppTestSupport.open(new Intent(AppTestSupport.app(), Game_Activity.class));
        game.findViewById(R.id.game_lev2btn).performClick();
        Intent playIntent = shadowOf(game).getNextStartedActivityForResult().intent;
        Activity play = AppTestSupport.open(playIntent);
        play.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("クイズを終了しますか？", shadowOf(ask).getMessage().toString());
        // The negative button keeps the quiz open.
        press(ask, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(play.isFinishing());
        // All five right gives 正解数 5 and its own message.
        for (int q = 1; q <= 5; q++) {
            answer(play, "中", true, false);
        }
        Intent clearIntent = shadowOf(play).getNextStartedActivityForResult().intent;
        Activity clear = AppTestSupport.open(clearIntent);
        assertTrue(AppTestSupport.visibleTexts(clear).contains("正解数 5"));
        assertEquals("すごい！次も頑張ってね！", text(clear, R.id.gameclear_komatimes));
        // Replay closes score and play but leaves the level screen open, so the play intent can be
        // opened again.
        clear.findViewById(R.id.gameclear_replaybtn).performClick();
        passResult(clear, play, clearIntent);
        passResult(play, game, playIntent);
        assertFalse(game.isFinishing());

        Activity again = AppTestSupport.open(playIntent);
        again.onBackPressed();
        // The positive button ends the quiz.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(again.isFinishing());
    }

    /** Answers the question on screen, right or wrong, checks the dialog and closes it. */
    private static GameQuizData answer(Activity play, String level, boolean right, boolean served) throws Exception {
        // Waits up to 100 rounds of 50 ms, running the main looper, while the loading indicator
        // shows, so pictures are in place before they are compared.
        for (int i = 0; i < 100 && Loading.showing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        List<GameQuizData> questions = new GameExtradata().setLeveldata(AppTestSupport.app().getmGamequizExtra(), level);
        String question = text(play, R.id.gameplay_questiontxt);
        // Matched on the exact question text; get() throws if no question of the level has it.
        GameQuizData data = questions.stream().filter(d -> d.gamequestion.equals(question)).findFirst().get();
        boolean pictures = play.findViewById(R.id.gameplay_lin02).getVisibility() == View.VISIBLE;
        // The picture layout shows exactly when the question has a picture for its first answer.
        assertEquals(!data.gamequizAns1_img.isEmpty(), pictures);
        int rightSlot = -1;
        for (int i = 0; i < 3; i++) {
            if (pictures) {
                Bitmap shown = ((BitmapDrawable) ((ImageView) play.findViewById(IMAGES[i])).getDrawable()).getBitmap();
                // sameAs compares pixels with the expected picture, from the served PNG or the app
                // drawable.
                if (shown.sameAs(image(data.gamequizAns1_img, served))) {
                    rightSlot = i;
                }
            } else if (text(play, TEXTS[i]).equals(data.gamequizAns1_txt)) {
                rightSlot = i;
            }
        }
        assertTrue(rightSlot >= 0);
        // A wrong answer clicks the next slot round: right in slot 2 gives a click on slot 0.
        play.findViewById((pictures ? IMAGE_BUTTONS : TEXT_BUTTONS)[right ? rightSlot : (rightSlot + 1) % 3]).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(right ? "正解です" : "不正解です", ((TextView) dialog.findViewById(R.id.gamedialog_title)).getText().toString());
        // Each "/" in the explanation is shown as a line break.
        assertEquals(data.gamequizExplain.replace("/", "\n"), ((TextView) dialog.findViewById(R.id.gamedialog_pointtxt)).getText().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        return data;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the work the click posted to the main looper, such as opening the next
        // question.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap image(String name, boolean served) throws Exception {
        if (served) {
            // Read from stubs/www/files, relative to the working directory, with .png added to the
            // name.
            byte[] png = Files.readAllBytes(Paths.get("stubs/www/files", name + ".png"));
            return BitmapFactory.decodeByteArray(png, 0, png.length);
        }
        MyApplicationEvent app = AppTestSupport.app();
        // Looks the drawable up by the same name in the app's own package.
        return BitmapFactory.decodeResource(app.getResources(), app.getResources().getIdentifier(name, "drawable", app.getPackageName()));
    }

    /** Hands the result of a finished screen to the one that started it. */
    private static void passResult(Activity finished, Activity caller, Intent started) {
        assertTrue(finished.isFinishing());
        // The finished screen's result code goes to the caller with no data intent.
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
