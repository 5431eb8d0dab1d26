/*
 * Tests the launch flow. On the first start a consent screen appears. An age notice pauses the
 * countdown to the splash ad. Login dialogs, including a real-name step on cancel, then lead to
 * the game screen. agreed() stores the consent flag, so a test can skip the consent step, and
 * nextStarted reads the intent an activity launched. The splash is checked through the ad
 * utility's log lines, and time moves by idling the main looper.
 */
package game.happy.sdk;

import static game.happy.sdk.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.qyg.vivosdkhelper.R;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        fresh();
    }

    private static void agreed() {
        // commit() writes at once, so FirstActivity sees the flag as soon as it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("agree", Context.MODE_PRIVATE).edit().putBoolean("isagree", true).commit();
    }

    private static <T extends Activity> T start(Class<T> activityClass) {
        return Robolectric.buildActivity(activityClass).setup().get();
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstStartAsksConsentOnce() {
        FirstActivity first = start(FirstActivity.class);
        // Without the flag, the first screen finishes at once and opens the privacy screen.
        assertTrue(first.isFinishing());
        assertEquals(PrivacyPolicyActivity.class.getName(), nextStarted(first).getComponent().getClassName());

        PrivacyPolicyActivity refused = start(PrivacyPolicyActivity.class);
        refused.findViewById(R.id.btn_disagree).performClick();
        assertTrue(refused.isFinishing());
        // Refusing only finishes the screen; no other screen is started.
        assertNull(nextStarted(refused));

        PrivacyPolicyActivity privacy = start(PrivacyPolicyActivity.class);
        privacy.findViewById(R.id.btn_agree).performClick();
        assertEquals(FirstActivity.class.getName(), nextStarted(privacy).getComponent().getClassName());

        // After agreeing, the flag is stored, so a new first screen stays and starts nothing yet.
        FirstActivity again = start(FirstActivity.class);
        assertFalse(again.isFinishing());
        assertNull(nextStarted(again));
    }

    @Test
    public void ageNoticeStopsCountdownAndClosingGoesToSplash() {
        agreed();
        FirstActivity first = start(FirstActivity.class);
        assertNotNull(((android.widget.ImageView) first.findViewById(R.id.iv_jk)).getDrawable());
        View notice = first.findViewById(R.id.layout_notice);
        assertEquals(View.GONE, notice.getVisibility());

        first.findViewById(R.id.btn_age).performClick();
        assertEquals(View.VISIBLE, notice.getVisibility());
        // With the notice open, 10 s pass without a splash, so opening the notice holds the
        // countdown.
        idle(10000);
        assertEquals(0, countLogged("VivoAdUtil", "showSplash splash001"));

        first.findViewById(R.id.btn_closeNotice).performClick();
        assertEquals(View.GONE, notice.getVisibility());
        // After the notice closes, the splash shows within 1 s.
        idle(1000);
        assertEquals(1, countLogged("VivoAdUtil", "showSplash splash001"));
    }

    @Test
    public void splashThenLoginThenGame() {
        agreed();
        FirstActivity first = start(FirstActivity.class);
        // 3.5 s is past the countdown, so the splash shows once and the login dialog follows.
        idle(3500);
        assertEquals(1, countLogged("VivoAdUtil", "showSplash splash001"));

        // Confirming login opens the game screen and finishes the first screen.
        clickDialog(OK);
        assertEquals(GameActivity.class.getName(), nextStarted(first).getComponent().getClassName());
        assertTrue(first.isFinishing());
    }

    @Test
    public void backingOutBeforeSplashShowsNoAdAndNoLogin() {
        agreed();
        // The activity is destroyed before the countdown ends, so neither the splash nor any
        // dialog appears afterwards.
        Robolectric.buildActivity(FirstActivity.class).setup().pause().stop().destroy();
        idle(10000);
        assertEquals(0, countLogged("VivoAdUtil", "showSplash splash001"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noSplashIdGoesStraightToLogin() {
        agreed();
        start(FirstActivity.class);
        // The splash id is emptied after start but before the countdown ends, so the change is
        // seen when the splash comes due.
        MainApplication.application.params.values.setProperty("vivoAdSplashId", "");
        idle(2500);
        assertEquals("没有参数", ShadowToast.getTextOfLatestToast());
        assertEquals("使用本机vivo账号登录", dialogMessage());
        // The match is exact, and a call with an empty id would log exactly this text, so zero
        // shows the splash call was skipped.
        assertEquals(0, countLogged("VivoAdUtil", "showSplash "));
    }

    @Test
    public void cancelledLoginAsksForRealNameAndContinueLogsInAgain() {
        agreed();
        FirstActivity first = start(FirstActivity.class);
        idle(3500);
        // Cancelling login brings up a notice; confirming it shows the login dialog again, and
        // confirming that opens the game.
        clickDialog(CANCEL);
        assertEquals("根据相关规定，游戏用户需登录且实名认证", dialogMessage());

        clickDialog(OK);
        assertEquals("使用本机vivo账号登录", dialogMessage());
        clickDialog(OK);
        assertEquals(GameActivity.class.getName(), nextStarted(first).getComponent().getClassName());
    }

    @Test
    public void minorGetsPlayTimeNotice() {
        agreed();
        // Sets the real-name answer to (true, 12) before start. The cancel path then shows a
        // notice whose text is checked by substring.
        VivoUnionSDK.setRealNameInfo(true, 12);
        start(FirstActivity.class);
        idle(3500);
        clickDialog(CANCEL);
        assertTrue(dialogMessage().contains("为未成年人提供游戏服务"));
    }
}
