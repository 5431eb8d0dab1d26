/*
 * Tests the label config, loaded in the background from the server. Switches and numbers depend on
 * the city answer. A missing key gives the default, and a failed config answer is fetched again.
 * Each test starts from fresh() and afterwards restores the server's default answers, so later
 * tests start from the default config.
 */
package game.happy.sdk;

import static game.happy.sdk.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LabelUtilTest {
    private StubServer server;
    private Context app;
    private LabelUtil labels;

    @Before
    public void setUp() throws Exception {
        server = fresh();
        app = MainApplication.application;
        labels = LabelUtil.getInstance();
    }

    @After
    public void tearDown() {
        // A null answer sets that file back to the server's default response.
        server.answer("cityjson.js", null);
        server.answer("vivosdkhelper.json", null);
    }

    @Test
    public void unblockedProvinceGetsCommonSwitches() throws Exception {
        assertFalse(labels.labelValue(app, "banner"));// 配置未就绪
        labels.init(MainApplication.application, "vivosdkhelper");
        await(() -> labels.labelValue(app, "banner"));
        assertTrue(labels.labelValue(app, "cp"));
        assertEquals(10, labels.labelValue(app, "cptlsj", 30));
        assertEquals(30, labels.labelValue(app, "nosuchswitch", 30));

        // With no active network, switches read false while numeric values keep their loaded
        // value.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(labels.labelValue(app, "banner"));
        assertEquals(10, labels.labelValue(app, "cptlsj", 30));
    }

    @Test
    public void blockedProvinceGetsSpecialSwitches() throws Exception {
        // With this city answer, switches that are on for other cities come back false.
        server.answer("cityjson.js", "var returnCitySN = {\"cip\": \"127.0.0.1\", \"cname\": \"北京市\"};");
        labels.init(MainApplication.application, "vivosdkhelper");
        await(() -> labels.labelValue(app, "banner"));
        assertFalse(labels.labelValue(app, "cp"));
        assertFalse(labels.labelValue(app, "sp"));
    }

    @Test
    public void failedConfigIsFetchedAgain() throws Exception {
        server.answer("vivosdkhelper.json", "{\"code\":500}");
        labels.init(MainApplication.application, "vivosdkhelper");
        await(() -> !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());// 已安排重试
        // Until a config loads, numeric lookups return the default passed in.
        assertEquals(30, labels.labelValue(app, "cptlsj", 30));

        server.answer("vivosdkhelper.json", null);
        // Moving 10 s ahead runs the scheduled retry, which now gets the normal config.
        idle(10000);
        await(() -> labels.labelValue(app, "banner"));
        assertEquals(10, labels.labelValue(app, "cptlsj", 30));
    }
}
