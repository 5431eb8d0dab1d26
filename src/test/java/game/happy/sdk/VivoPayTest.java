/*
 * Tests the pay utility: login and exit reaching their listeners, orders sent to the server, and
 * the order signature. setUp builds a fresh state and a plain activity, then runs initSDK. The SDK
 * init and privacy-agreement calls from that run are counted in the log. Order failures show up as
 * toasts, and the signature test checks a value worked out by hand.
 */
package game.happy.sdk;

import static game.happy.sdk.TestApp.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import game.qyg.sdk.vivopay.LoginCallback;
import game.qyg.sdk.vivopay.VivoExitGameListener;
import game.qyg.sdk.vivopay.VivoPayUtil;
import game.qyg.sdk.vivopay.VivoSignUtils;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VivoPayTest {
    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = fresh();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MainApplication.application.initSDK();
    }

    @Test
    public void loginAndExitReachTheListeners() {
        List<String> calls = new ArrayList<>();
        // Sets the real-name answer to (true, 30) before login; confirming the dialog then reaches
        // onLogin.
        VivoUnionSDK.setRealNameInfo(true, 30);
        VivoPayUtil.getInstance().login(activity, new LoginCallback() {
            @Override
            public void onLogin(Activity activity) {
                calls.add("login");
            }

            @Override
            public void onLogout(Activity activity) {
                calls.add("logout");
            }

            @Override
            public void onLoginCancel(Activity activity) {
                calls.add("cancel");
            }
        });
        // Confirming the login dialog records only "login": neither logout nor cancel is called.
        clickDialog(OK);
        VivoExitGameListener exit = new VivoExitGameListener() {
            @Override
            public void onExitConfirm() {
                calls.add("exit");
            }

            @Override
            public void onExitCancel() {
                calls.add("stay");
            }
        };
        VivoPayUtil.getInstance().exitGame(activity, exit);
        // Cancel and then confirm record "stay" and then "exit", in that order.
        clickDialog(CANCEL);
        VivoPayUtil.getInstance().exitGame(activity, exit);
        clickDialog(OK);
        assertEquals(List.of("login", "stay", "exit"), calls);
        // The single initSDK run in setUp logged one init, with debug off.
        assertEquals(1, countLogged("VivoUnionSDK", "initSdk 105000001 debug:false"));
        assertEquals(1, countLogged("VivoUnionSDK", "onPrivacyAgreed"));
    }

    @Test
    public void signedOrderIsAccepted() throws Exception {
        // Orders already on the server are skipped, so only the one this call sends is checked.
        int before = server.orders.size();
        VivoPayUtil.getInstance().pay(activity, 10, 100, "金币", null);
        await(() -> server.orders.size() > before);
        Map<String, String> order = server.orders.get(before);
        assertEquals("100", order.get("orderAmount"));
        // The signature is recomputed from the received fields with the app key and must match the
        // one sent.
        assertEquals(VivoSignUtils.getVivoSign(order, "appkey20260001"), order.get("signature"));
        // Waits for any late answer to be posted, then checks that no error toast appeared.
        Thread.sleep(300);
        idle(0);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void refusedOrUnreachableOrderToasts() throws Exception {
        // Re-initializes with an empty second argument; the server then refuses the order, which
        // gives the first toast.
        VivoPayUtil.getInstance().onApplication(activity, "105000001", "", "appkey20260001", false);
        VivoPayUtil.getInstance().pay(activity, 10, 100, "金币", null);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("获取订单错误", ShadowToast.getTextOfLatestToast());

        String orderUrl = System.getProperty("vivopay.orderUrl");
        // Port 1 has nothing listening, which covers the unreachable case. The finally block
        // restores the property even if await times out.
        System.setProperty("vivopay.orderUrl", "http://127.0.0.1:1/vcoin/trade");
        try {
            VivoPayUtil.getInstance().pay(activity, 10, 100, "金币", null);
            // Waits for the toast count to reach two, since the first toast is still the latest
            // until the second one shows.
            await(() -> ShadowToast.shownToastCount() == 2);
        } finally {
            System.setProperty("vivopay.orderUrl", orderUrl);
        }
        assertEquals("获取参数错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signatureMatchesHandWorkedValue() {
        Map<String, String> params = new HashMap<>();
        params.put("orderDesc", "金币");
        params.put("cpId", "cp7");
        params.put("appId", "105");
        params.put("orderAmount", "100");
        params.put("extInfo", "");
        // Keys are joined in alphabetical order. signature, signMethod and the empty extInfo are
        // left out of the signed text.
        params.put("signature", "old");
        params.put("signMethod", "MD5");
        // md5("appId=105&cpId=cp7&orderAmount=100&orderDesc=金币&" + md5("key"))，md5("key") = 3c6e0b8a9c15224a8228b9a98ca1531d
        assertEquals("eff8eecb98dd716f64c0263ab118fcf6", VivoSignUtils.getVivoSign(params, "key"));
    }
}
