/*
 * Robolectric tests of the game screen and of the SDK helper's ad timing, float menu and video
 * button. Each test starts from TestApp.fresh(), which clears the singletons and starts the
 * server. It then runs initSDK and waits until the label config switches the banner on. Ads are
 * checked by counting the ad utility's log lines, and time moves by idling the main looper.
 * Touches are sent as down/up pairs. pageTouches records which of them reach the web view's page,
 * which shows whether the SDK's touch handling passes taps through.
 */
package game.happy.sdk;

import static game.happy.sdk.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewProvider;

import com.qyg.vivosdkhelper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    @Before
    public void setUp() throws Exception {
        // Clears the singletons first, so initSDK below builds new instances and keeps no state
        // from an earlier test.
        fresh();
        MainApplication.application.initSDK();
        // Waits for background answers until the banner label reads true. The banner counts
        // asserted later depend on this config being loaded.
        await(() -> LabelUtil.getInstance().labelValue(MainApplication.application, "banner"));
    }

    private static GameActivity startGame() {
        // setup() runs the activity through create, start, resume and visible, so its views are
        // attached and shown before the test looks them up.
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /**
     * Sends a down at (100,100) and, 50 ms later, an up moved dx pixels along x. With dx 0 this is
     * a tap; a larger dx moves the finger between down and up.
     */
    private static void touch(View view, float dx) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100 + dx, 100, 0));
    }

    /** Records the actions of the touch events that reach the web view's page (its provider's view delegate). */
    private static List<Integer> pageTouches(WebView web) throws Exception {
        List<Integer> actions = new ArrayList<>();
        // Reads WebView's private provider field by reflection, because the page's touch handling
        // sits behind it.
        Field field = WebView.class.getDeclaredField("mProvider");
        field.setAccessible(true);
        WebViewProvider provider = (WebViewProvider) field.get(web);
        WebViewProvider.ViewDelegate delegate = provider.getViewDelegate();
        // Wraps the view delegate in a proxy that records each onTouchEvent action and then
        // forwards every call unchanged.
        Object recording = Proxy.newProxyInstance(web.getClass().getClassLoader(), new Class<?>[]{WebViewProvider.ViewDelegate.class}, (proxy, method, args) -> {
            if (method.getName().equals("onTouchEvent")) actions.add(((MotionEvent) args[0]).getAction());
            return method.invoke(delegate, args);
        });
        // Replaces the provider with a proxy that returns the recording delegate from
        // getViewDelegate and forwards all other calls. Only touches sent after this point are
        // recorded.
        field.set(web, Proxy.newProxyInstance(web.getClass().getClassLoader(), new Class<?>[]{WebViewProvider.class},
                (proxy, method, args) -> method.getName().equals("getViewDelegate") ? recording : method.invoke(provider, args)));
        // The list is live: it fills as touches arrive after this method returns.
        return actions;
    }

    private static int ads(String ad) {
        // Counts the ad utility's log lines whose text equals the given string exactly, for
        // example "showBanner banner001".
        return countLogged("VivoAdUtil", ad);
    }

    @Test
    public void gameScreenStartsSdkTapsReachItAndBackAsksToExit() throws Exception {
        GameActivity game = startGame();
        // The test expects the game's web view as the first child of the content frame.
        View web = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(web instanceof GameWebView);
        assertEquals(1, ads("showBanner banner001"));
        List<Integer> page = pageTouches((WebView) web);
        // A plain tap must reach the page in full, down and then up. The SDK's touch handling must
        // therefore pass the events on.
        touch(web, 0);
        assertEquals(List.of(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), page);

        idle(20000);// 激励在下一次点击屏幕时显示
        // After the reward comes due, a touch whose up lands 100 px from its down shows no reward.
        // The next touch, moved only 5 px, shows exactly one.
        touch(web, 100);
        assertEquals(0, ads("showRewardAd reward001"));
        touch(web, 5);
        assertEquals(1, ads("showRewardAd reward001"));

        // The first back press is cancelled in the dialog, so the activity stays. The second is
        // confirmed and finishes the activity.
        game.onBackPressed();
        clickDialog(CANCEL);
        assertFalse(game.isFinishing());
        game.onBackPressed();
        clickDialog(OK);
        assertTrue(game.isFinishing());
    }

    @Test
    public void floatMenuShowsKeFuAndPrivacy() {
        GameActivity game = startGame();
        View icon = game.findViewById(R.id.floatIcon);
        // At start the icon is visible and the menu buttons are collapsed; clicking the icon opens
        // them.
        assertTrue(icon.isShown());
        View kefu = game.findViewById(R.id.btnKeFu);
        assertFalse(kefu.isShown());
        icon.performClick();
        assertTrue(kefu.isShown());
        assertTrue(game.findViewById(R.id.btnYinSi).isShown());
        // With the default switches, the customer-service and privacy buttons show, but the user
        // button does not.
        assertFalse(game.findViewById(R.id.btnUser).isShown());

        kefu.performClick();
        // idle(0) runs the work posted by the click, so the dialog exists before it is read.
        idle(0);
        assertEquals("联系客服", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("客服邮箱：kefu@example.com", dialogMessage());
        // Changing the parameter at runtime changes the next dialog's message, so the text is read
        // again on each click.
        MainApplication.application.params.values.setProperty("keFuEmail", "QQ群：123456");
        kefu.performClick();
        idle(0);
        assertEquals("QQ群：123456", dialogMessage());

        // The privacy button starts the privacy-only activity.
        game.findViewById(R.id.btnYinSi).performClick();
        idle(0);
        assertEquals(PrivacyPolicyOnlyActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void floatMenuSwitchesAndPosition() throws Exception {
        // Both settings are made before the screen exists. The position is stored and applied when
        // the float menu is built.
        SDKHelper.getInstance().setFloatViewPosition(0.5f);
        SDKHelper.getInstance().setCanShowYinSi(false);
        GameActivity game = startGame();
        // The expected y is half the screen height, for example 400 on an 800-pixel screen, within
        // 0.5 px.
        assertEquals(game.getResources().getDisplayMetrics().heightPixels * 0.5f,
                game.findViewById(R.id.floatLayout).getY(), 0.5f);
        game.findViewById(R.id.floatIcon).performClick();
        assertFalse(game.findViewById(R.id.btnYinSi).isShown());

        // fresh() drops the singletons, so the next screen is built under the new switch alone.
        fresh();
        SDKHelper.getInstance().setCanShowFloatIcon(false);
        // With the icon switched off, the float layout is never added, so the lookup finds
        // nothing.
        assertNull(startGame().findViewById(R.id.floatIcon));
    }

    @Test
    public void videoFloatButtonPlaysRewardAndIsPlacedByRatios() {
        // -1,-1 gives the default placement asserted below: 50 dp in from the right edge and 70%
        // of the way down the screen.
        SDKHelper.getInstance().setFloatVideoBtnPos(-1, -1);
        GameActivity game = startGame();
        View videoLayout = game.findViewById(R.id.motionLayoutVideo);
        int width = game.getResources().getDisplayMetrics().widthPixels;
        int height = game.getResources().getDisplayMetrics().heightPixels;
        int dp50 = Math.round(50 * game.getResources().getDisplayMetrics().density);
        assertEquals(width - dp50, videoLayout.getX(), 1);
        assertEquals(height * 0.7f, videoLayout.getY(), 1);
        // Set after the screen exists, so the button moves at once; x and y are ratios of screen
        // width and height.
        SDKHelper.getInstance().setFloatVideoBtnPos(0.5f, 0.25f);
        assertEquals(width * 0.5f, videoLayout.getX(), 1);
        assertEquals(height * 0.25f, videoLayout.getY(), 1);

        // Clicking the video icon shows a reward ad right away, without waiting for a tap.
        game.findViewById(R.id.videoIcon).performClick();
        assertEquals(1, ads("showRewardAd reward001"));
        idle(45000);// 只留一个激励计时：40s后等下一次点击
        assertEquals(1, ads("showRewardAd reward001"));

        // A rebuilt screen keeps the last ratios, so the position outlives the activity.
        GameActivity again = startGame();// 页面重建
        View moved = again.findViewById(R.id.motionLayoutVideo);
        assertEquals(width * 0.5f, moved.getX(), 1);
        assertEquals(height * 0.25f, moved.getY(), 1);
        // An empty reward id makes the ad call fail, and the click shows the toast asserted below.
        MainApplication.application.params.values.setProperty("vivoAdRewardId", "");
        again.findViewById(R.id.videoIcon).performClick();
        assertEquals("暂无广告", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timedAdsWithCustomAdapterAndIconPosition() {
        List<String> custom = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before init; the counts below show this interval is in seconds (10 s).
        SDKHelper.getInstance().setFloatIconRefreshTime(10);
        // A custom adapter takes the interstitials. Its showBannerAd returns false, and the
        // built-in banner is still shown once below.
        SDKHelper.getInstance().initSDKHelper(activity, false, new AdAdapter() {
            @Override
            public boolean showInterAd(InterCallback callback) {
                custom.add("inter");
                callback.showNextInter();
                return true;
            }

            @Override
            public boolean showBannerAd() {
                return false;
            }
        }, 100, 200);
        assertEquals(1, ads("setCloseSize 30,30"));
        assertEquals(1, ads("showBanner banner001"));
        // initSDKHelper on a plain activity adds no video float button.
        assertNull(activity.findViewById(R.id.motionLayoutVideo));

        // The first icon ad comes after 5 s, then one more every 10 s.
        idle(5000);
        assertEquals(1, ads("showFloatIconAd(100,200) floaticon001"));
        idle(10000);
        assertEquals(2, ads("showFloatIconAd(100,200) floaticon001"));
        // The interstitial went only to the adapter, so the built-in one never shows.
        assertEquals(List.of("inter"), custom);
        assertEquals(0, ads("showNativeExpressInter inter001"));
    }

    @Test
    public void interstitialFollowsLabelTimes() {
        startGame();// 标签：首次插屏10s，之后每30s
        // Checks 100 ms on each side of both due times: none at 9.9 s, one at 10.1 s, still one at
        // 39.9 s, two at 40.1 s.
        idle(9900);
        assertEquals(0, ads("showNativeExpressInter inter001"));
        idle(200);
        assertEquals(1, ads("showNativeExpressInter inter001"));
        idle(29800);
        assertEquals(1, ads("showNativeExpressInter inter001"));
        idle(200);
        assertEquals(2, ads("showNativeExpressInter inter001"));
    }

    @Test
    public void rewardWaitsWhileCustomInterstitialShows() {
        // Keeps the adapter's callback, so the test decides when the custom interstitial ends.
        InterCallback[] showing = new InterCallback[1];
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKHelper.getInstance().initSDKHelper(activity, false, new AdAdapter() {
            @Override
            public boolean showInterAd(InterCallback callback) {
                showing[0] = callback;
                return true;
            }

            @Override
            public boolean showBannerAd() {
                return true;
            }
        });
        idle(20000);// 10s插屏显示中，20s激励等点击
        assertNotNull(showing[0]);
        // While the interstitial is open, a touch sent to the helper returns false and shows no
        // reward.
        assertFalse(SDKHelper.getInstance().dispatchTouchEvent(null));
        assertEquals(0, ads("showRewardAd reward001"));
        // Ending the interstitial lets the waiting reward show at once.
        showing[0].showNextInter();
        assertEquals(1, ads("showRewardAd reward001"));
    }

    @Test
    public void forcedRewardVideoReachesCallback() {
        startGame();
        boolean[] rewarded = new boolean[1];
        // showVideoAd shows a reward without waiting for a tap. Success reaches the callback only
        // after the looper runs.
        SDKHelper.getInstance().showVideoAd(new RewardAdCallback() {
            @Override
            public void onRewardSuccess() {
                rewarded[0] = true;
            }

            @Override
            public void onRewardFailed() {
            }
        });
        idle(0);
        assertTrue(rewarded[0]);
        assertEquals(1, ads("rewardAd reward001"));

        MainApplication.application.params.values.setProperty("vivoAdRewardId", "");
        // With an empty id and a null callback the call still shows a toast, and its text has
        // "null" appended.
        SDKHelper.getInstance().showVideoAd(null);
        idle(0);
        assertEquals("暂无广告null", ShadowToast.getTextOfLatestToast());
    }
}
