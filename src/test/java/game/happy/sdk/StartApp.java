package game.happy.sdk;

import static game.happy.sdk.TestApp.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.qyg.vivosdkhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.StubServer;

/**
 * The app's start (see README), not a test: runs the app from its launcher under Robolectric against the
 * stand-ins, as a new user meets it, printing the app's log and each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static Activity show(Activity screen) {
        System.out.println("screen: " + screen.getClass().getSimpleName());
        return screen;
    }

    @SuppressWarnings("unchecked")
    private static Activity next(Activity from) throws ClassNotFoundException {
        // Builds the screen that the previous one started, with its intent, so the extras arrive.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return show(Robolectric.buildActivity(screen, intent).setup().get());
    }

    /** Lets the app's time pass, 100 ms at a time, with a little real time for the servers' answers. */
    private static void run(long millis) throws InterruptedException {
        // idle only moves looper time. The 5 ms sleep per 100 ms step lets background answers
        // arrive, e.g. 3600 ms is 36 steps and about 180 ms real.
        for (long t = 0; t < millis; t += 100) {
            idle(100);
            Thread.sleep(5);
        }
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        StubServer.start();
        // The launcher starts with no consent, so the next screen is the privacy one.
        Activity screen = next(show(Robolectric.buildActivity(FirstActivity.class).setup().get()));
        screen.findViewById(R.id.btn_agree).performClick();
        screen = next(screen);
        // Runs past the splash countdown until the login dialog shows.
        run(3600);
        System.out.println("dialog: " + dialogMessage());
        clickDialog(OK);
        screen = next(screen);
        // Leaves a minute of game time for timed ads to run.
        run(60000);
        System.out.println("reached: " + screen.getClass().getSimpleName());
    }
}
