/*
 * Remote switch store. init starts three background GET requests: an IP location lookup, a
 * province id list and the label config JSON. Each success calls initIsSpecial. That method
 * decides whether the user's province id is in the config's blocked list, once the province, the
 * list and the config are all present, or at once if blocked is empty. The boolean labelValue then
 * reads specialMap or commonMap according to that flag. It returns false until that decision is
 * made, while offline, or without a context. The int overload reads selfswitch values. Failed
 * requests retry through the handler, with a delay in seconds taken from per-request counters.
 */
package game.happy.sdk;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程标签开关：
 * 所在省份在blocked名单中的用户使用special开关，其余用户使用common开关
 */
public final class LabelUtil {

    private final String TAG = "labelutil";
    private static LabelUtil instance;
    /**
     * Text before 省 or 市 in the located name, or its first two characters; empty until a location
     * succeeds.
     */
    private String province = "";
    private String labelName;
    private boolean isSpecial = false;//用户是否是禁用名单城市
    /**
     * Both endpoints can be overridden by system properties; the literals are the defaults.
     */
    private String locationUrl_SOUHU = System.getProperty("labelutil.locationUrl", "https://pv.sohu.com/cityjson?ie=utf-8");
    private String serverBaseUrl = System.getProperty("labelutil.serverBaseUrl", "https://config.example/label");
    /**
     * Array of objects with name and id, matched against province to find the blocked id.
     */
    private JSONArray locationListData;
    private JSONObject labelData;
    /**
     * Counts initIsSpecial retries after a JSONException; the retries stop at 10.
     */
    private int initSpecialTime = 0;
    /**
     * Maps switchname to switchvalue; only the value 1 reads as true, and a missing switchvalue
     * parses as 0.
     */
    private HashMap<String, Integer> commonMap = new HashMap<>();
    private HashMap<String, Integer> specialMap = new HashMap<>();
    /**
     * Holds raw string values, with "null" standing for an entry that had no switchvalue.
     */
    private HashMap<String, String> selfSwitchMap = new HashMap<>();
    /**
     * Set only by initIsSpecial and never cleared; the boolean labelValue returns false until it
     * is set.
     */
    private boolean initIsSpecialSuccess = false;
    public static boolean debug = false;

    /**
     * 返回开关值，配置未就绪或无网络时返回false
     */
    public synchronized boolean labelValue(Context context, String labelName) {
        // Example: not special with commonMap {"ad":1} gives "ad" true, while a missing name or a
        // value of 0 gives false.
        boolean result = false;
        if (initIsSpecialSuccess && context != null && isOnline(context) && labelData != null) {
            if (isSpecial) {
                if (specialMap.containsKey(labelName)) {
                    result = specialMap.get(labelName) == 1;
                }
            } else {
                if (commonMap.containsKey(labelName)) {
                    result = commonMap.get(labelName) == 1;
                }
            }
        } else {
            result = false;
        }
        Log.d("qygad:", labelName + ":::" + result);
        return result;
    }

    /**
     * Unlike the boolean overload, this checks neither network nor location. It needs only loaded
     * config and a selfswitch entry. Example: "3" gives 3, while "null" or "abc" keep
     * defaultValue.
     */
    public synchronized int labelValue(Context context, String labelName, int defaultValue) {
        int result = defaultValue;
        if (labelData != null && selfSwitchMap.containsKey(labelName)) {
            String s = selfSwitchMap.get(labelName);
            if (!s.equals("null")) {
                try {
                    result = Integer.parseInt(s);
                } catch (Exception e) {

                }
            }
        } else {
            result = defaultValue;
        }
        Log.d("qygad:", labelName + ":::" + result);
        return result;
    }

    /**
     * Rebuilds all three maps from labelData, replacing rather than merging them; a missing array
     * leaves its map empty.
     */
    private void initConfigMap() {
        log("getLabelConfigD:initConfigMap specialMap");
        specialMap = new HashMap<>();
        JSONArray special = labelData.optJSONArray("special");
        if (special != null) {
            for (int i = 0; i < special.length(); i++) {
                JSONObject jo = special.optJSONObject(i);
                String switchname = jo.optString("switchname");
                int switchvalue = jo.optInt("switchvalue");
                specialMap.put(switchname, switchvalue);
            }
        }
        log("getLabelConfigD:initConfigMap commonMap");
        commonMap = new HashMap<>();
        JSONArray common = labelData.optJSONArray("common");
        if (common != null) {
            for (int i = 0; i < common.length(); i++) {
                JSONObject jo = common.optJSONObject(i);
                String switchname = jo.optString("switchname");
                int switchvalue = jo.optInt("switchvalue");
                commonMap.put(switchname, switchvalue);
            }
        }
        log("getLabelConfigD:initConfigMap selfSwitchMap");
        selfSwitchMap = new HashMap<>();
        JSONArray selfSwitch = labelData.optJSONArray("selfswitch");
        if (selfSwitch != null) {
            for (int i = 0; i < selfSwitch.length(); i++) {
                JSONObject jo = selfSwitch.optJSONObject(i);
                String switchname = jo.optString("switchname");
                // The "null" default lets the int overload tell a missing value from a real one.
                String switchvalue = jo.optString("switchvalue", "null");
                selfSwitchMap.put(switchname, switchvalue);
            }
        }
    }

    /**
     * Uses the active network info; a null info or unavailable network counts as offline.
     */
    private boolean isOnline(Context context) {
        boolean ret = false;
        if (context != null) {
            // context不为空时判断网络，否则视为无网络
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Lazily creates the single instance on first call; later calls return the same object.
     */
    public static LabelUtil getInstance() {
        if (instance == null) {
            instance = new LabelUtil();
        }
        return instance;
    }

    private LabelUtil() {
    }

    public void init(final Application application, String labelName) {
        //同时拉取定位、省份列表和标签配置，失败时各自延时重试
        this.labelName = labelName;
        getLocation();
        getLocationList();
        // labelName must be set before this call because it forms the config URL. The three
        // requests finish in any order, which is why each one tries initIsSpecial.
        getLabelConfig(false);
    }

    /**
     * Resets the counter so retry delays start again from 0 s.
     */
    public void reGetLabelConfig() {
        getLabelConfigTimes = 0;
        getLabelConfig(true);
    }

    private int getLabelConfigTimes = 0;

    private void getLabelConfig(boolean reGet) {
        // Example: labelName "game1" gives serverBaseUrl/game1.json?t=<millis>; the timestamp
        // keeps each request from being served from cache.
        String getLabelConfigUrl = serverBaseUrl + "/" + labelName + ".json";
        getLabelConfigUrl += "?t=" + System.currentTimeMillis();
        get(getLabelConfigUrl, null, new ResponseCallback() {
            @Override
            public void onSuccess(String responseBody) {
                log("getLabelConfigD:" + responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    // Maps are built before initIsSpecial, so switches are ready by the time the
                    // flag makes labelValue usable. A response without code 1000 or data falls
                    // through to a retry.
                    if (jsonObject.optInt("code") == 1000 && jsonObject.has("data")) {
                        log("getLabelConfigD:Success");
                        labelData = jsonObject.optJSONObject("data");
                        initConfigMap();
                        initIsSpecial();
                        return;
                    }
                } catch (Exception e) {
                    log("getLabelConfigD:" + e.getMessage());
                    // A parse error retries after a fixed 1 s and does not advance the counter.
                    sendMessage(2, 1);
                    return;
                }
                // The delay is the counter before incrementing, so failures wait 0 s, 1 s, 2 s and
                // so on, growing without limit.
                sendMessage(2, getLabelConfigTimes++);
            }

            @Override
            public void onFailure(String message) {
                log("getLabelConfig: onFailure：" + message);
                sendMessage(2, getLabelConfigTimes++);
            }
        });
    }

    private int getLocationTimes = 0;
    private int retryTime = 0;

    private void getLocation() {
        getLocation_SOUHU();
    }

    private void getLocation_SOUHU() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "*/*");
        headers.put("Accept-Language", "zh-CN,zh;q=0.9,und;q=0.8");
        headers.put("Cache-Control", "no-cache");
        headers.put("Connection", "keep-alive");
        headers.put("Host", "pv.sohu.com");
        headers.put("Pragma", "no-cache");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/73.0.3683.103 Safari/537.36");
        headers.put("X-Requested-With", "XMLHttpRequest");
        get(locationUrl_SOUHU, headers, new ResponseCallback() {
            @Override
            public void onSuccess(String responseBody) {
                try {
                    // Keeps only the text from the first { to the last }. A response without
                    // braces throws and is retried.
                    String json = responseBody.substring(responseBody.indexOf("{"), responseBody.lastIndexOf("}") + 1);
                    log("resp:" + json);
                    JSONObject jsonObject = new JSONObject(json);
                    String cname = jsonObject.optString("cname");
                    if (TextUtils.isEmpty(cname)) {
                        sendMessage(0, getLocationTimes++);
                    } else {
                        // Example: "广东省深圳市" gives "广东" and "北京市" gives "北京". A name with neither
                        // character keeps its first two characters, and a one-character name
                        // throws and is retried.
                        if (cname.indexOf("省") >= 0) {
                            province = cname.substring(0, cname.indexOf("省"));
                        } else if (cname.indexOf("市") != -1) {
                            province = cname.substring(0, cname.indexOf("市"));
                        } else {
                            province = cname.substring(0, 2);
                        }
                        log("getLocation onResponse：JSON:" + province);
                        if (!TextUtils.isEmpty(province)) {
                            initIsSpecial();
                        } else {
                            sendMessage(0, getLocationTimes++);
                        }
                    }
                } catch (Exception e) {
                    log("getLocation Exception: " + e.getMessage());
                    sendMessage(0, getLocationTimes++);
                }
            }

            @Override
            public void onFailure(String message) {
                log("getLocation onFailure：" + message);
                retryTime++;
                sendMessage(0, getLocationTimes++);
            }
        });
    }

    /**
     * Resets isSpecial first. The first branch needs only config and ends as not special when
     * blocked is empty. The second branch needs province, list and config. A failed name match
     * leaves cityId 0, which is then compared as text with each comma-separated blocked id.
     * Example: province id 19 with blocked "19,5" makes the user special, but " 19" with a space
     * would not match. With too little data the method returns without setting the success flag
     * and waits for a later call.
     */
    private synchronized void initIsSpecial() {
        isSpecial = false;
        try {
            if (labelData != null && TextUtils.isEmpty(labelData.optString("blocked"))) {
                isSpecial = false;
                initIsSpecialSuccess = true;
                log("isSpecial1:" + isSpecial);
                return;
            } else if (!TextUtils.isEmpty(province) && locationListData != null && locationListData.length() > 0 && labelData != null) {
                int cityId = 0;
                for (int i = 0; i < locationListData.length(); i++) {
                    JSONObject jsonObject1 = locationListData.getJSONObject(i);
                    if (jsonObject1 != null && jsonObject1.has("name")) {
                        String name = jsonObject1.optString("name");
                        if (province.equals(name)) {
                            cityId = jsonObject1.optInt("id");
                            break;
                        }
                    }
                }
                if (labelData.has("blocked") && !TextUtils.isEmpty(labelData.optString("blocked"))) {
                    String blocked = labelData.optString("blocked");
                    for (String id : blocked.split(",")) {
                        if (id.equals(cityId + "")) {
                            isSpecial = true;
                            break;
                        }
                    }
                }
                initIsSpecialSuccess = true;
                log("isSpecial2:" + isSpecial);
                return;
            }
            Log.e(TAG, "isSpecial3:" + null);
        } catch (JSONException e) {
            log("isSpecial JSONException:" + e.getMessage());
            // Retries with delays of 1 to 10 s and gives up after ten attempts.
            if (initSpecialTime < 10) sendMessage(3, ++initSpecialTime);
            e.printStackTrace();
        }
    }

    private int getLocationListTimes = 0;

    private void getLocationList() {
        String getLocalUrl = serverBaseUrl + "/config.json";
        get(getLocalUrl, null, new ResponseCallback() {
            @Override
            public void onSuccess(String responseBody) {
                log("getLocationList ：JSON:Success" + responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    int code = jsonObject.optInt("code");
                    // Needs code 1000 and a non-empty data field. If data is not an array,
                    // getJSONArray throws and the request is retried in 1 s.
                    if (code == 1000 && jsonObject.optString("data").length() > 0) {
                        locationListData = jsonObject.getJSONArray("data");
                        initIsSpecial();
                    } else {
                        sendMessage(1, getLocationListTimes++);
                    }
                    log("getLocationList ：JSON:Success");
                } catch (Exception e) {
                    log("getLocationList getLocationList：" + e.getMessage());
                    sendMessage(1, 1);
                }
            }

            @Override
            public void onFailure(String message) {
                log("getLocationList onFailure：" + message);
                retryTime++;
                sendMessage(1, getLocationListTimes++);
            }
        });
    }

    /**
     * Dispatches delayed retries by what: 0 relocates, 1 refetches the list, 2 refetches config
     * without reset, and 3 re-runs initIsSpecial.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    getLocation();
                    break;
                case 1:
                    getLocationList();
                    break;
                case 2:
                    getLabelConfig(false);
                    break;
                case 3:
                    initIsSpecial();
                    break;
            }
        }
    };

    private void sendMessage(int type, long delay) {
        Message msg = Message.obtain();
        msg.what = type;
        // The delay is given in seconds and converted to milliseconds here.
        handler.sendMessageDelayed(msg, delay * 1000);
    }

    public interface ResponseCallback {
        void onSuccess(String responseBody);

        void onFailure(String message);
    }

    private void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    /**
     * get方式请求网络
     */
    private void get(final String url, final Map<String, String> headers, final ResponseCallback callBack) {
        // Each request runs on its own thread, and the callback runs on that same thread rather
        // than the main thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    URL aurl = new URL(url);//创建连接
                    HttpURLConnection conn = (HttpURLConnection) aurl.openConnection();
                    conn.setRequestMethod("GET");
                    // Connect and read each time out after 10 s; a timeout surfaces as an
                    // IOException and goes to onFailure.
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(10 * 1000);
                    conn.setDoInput(true);
                    if (headers != null) {
                        Set<String> set = headers.keySet();
                        Iterator<String> iterator = set.iterator();
                        while (iterator.hasNext()) {
                            String t = iterator.next();
                            conn.setRequestProperty(t, headers.get(t));
                        }
                    }
                    int code = conn.getResponseCode();
                    // 200 and 304 both count as success. Lines are joined without newlines using
                    // the default charset; any other code is reported as "responseCode:<code>".
                    if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                        InputStream is = conn.getInputStream();
                        InputStreamReader isr = new InputStreamReader(is);
                        BufferedReader br = new BufferedReader(isr);
                        StringBuilder sb = new StringBuilder();
                        String readline;
                        while ((readline = br.readLine()) != null) {
                            sb.append(readline);
                        }
                        conn.disconnect();
                        br.close();
                        is.close();
                        isr.close();
                        callBack.onSuccess(sb.toString());
                    } else {
                        String errMsg = "responseCode:" + code;
                        callBack.onFailure(errMsg);
                    }
                } catch (IOException e) {
                    callBack.onFailure(e.getMessage());
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
