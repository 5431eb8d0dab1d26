/*
 * Helpers shared by the Robolectric tests. They put each test in the state of a newly started app,
 * with no singletons left over and the server running. Time moves either by a fixed span of looper
 * time or until a background answer arrives. Other helpers read captured logs and the newest alert
 * dialog.
 */
package game.happy.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * Test helper: each test starts as a new process of the app would (no singletons left from the test before),
 * with the stand-in server answering the app's addresses.
 */
class TestApp {

    static StubServer fresh() throws Exception {
        StubServer server = StubServer.start();
        // Each reset sets a private static field to null, so the next getInstance builds a new
        // object. A field that no longer exists makes this throw NoSuchFieldException.
        reset("game.happy.sdk.SDKHelper", "sdkHelper");
        reset("game.happy.sdk.VideoFloatBtn", "floatBtn");
        reset("game.happy.sdk.LabelUtil", "instance");
        reset("game.happy.afloat.FloatBtn", "floatBtn");
        reset("game.qyg.sdk.vivopay.VivoPayUtil", "vivoPayUtil");
        reset("com.vivo.unionsdk.open.VivoUnionSDK", "realNameAnswer");
        return server;
    }

    private static void reset(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        // A null target is allowed here because the field is static.
        field.set(null, null);
    }

    static void idle(long millis) {
        // Advances the main looper's clock by the given span and runs every task that falls due in
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (answers from background threads), at most 10 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms set the 10 s limit. The sleep lets background threads post their
        // results, and idle() runs what they posted.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more, so one that became true on the last round is not
        // reported as a timeout.
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    static int countLogged(String tag, String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // The match is exact, so a prefix or substring of the message is not counted.
            if (item.msg.equals(message)) count++;
        }
        return count;
    }

    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void clickDialog(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // idle(0) runs the work the click posted before the caller checks anything.
        idle(0);
    }

    static final int OK = AlertDialog.BUTTON_POSITIVE;
    static final int CANCEL = AlertDialog.BUTTON_NEGATIVE;
}
