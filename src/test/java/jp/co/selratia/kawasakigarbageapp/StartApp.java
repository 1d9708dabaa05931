package jp.co.selratia.kawasakigarbageapp;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacementserver.ReplacementServer;

/**
 * Not a test: the README's start command. Starts the replacement server, launches the app from the
 * launcher intent, follows each activity it starts, and prints the screen it ends on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ReplacementServer server = ReplacementServer.start();
        try {
            Activity screen = AppTestSupport.launch();
            Intent next;
            while ((next = AppTestSupport.awaitNextActivity(10000)) != null) {
                screen = AppTestSupport.open(next);
            }
            System.out.println("SCREEN: " + screen.getClass().getSimpleName());
            for (String text : AppTestSupport.visibleTexts(screen)) {
                System.out.println("  " + text);
            }
        } finally {
            server.stop();
        }
    }
}
