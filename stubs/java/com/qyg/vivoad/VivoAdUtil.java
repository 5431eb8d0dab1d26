// Stand-in for the ad SDK wrapper com.qyg.vivoad, which cannot be had here (see README).
// It shows no ad: each call logs (tag VivoAdUtil) which ad and id it was asked for and answers at once:
// an empty id fails, any other is shown and then rewarded (reward ads), closed (interstitial) or left (banner, float icon).
package com.qyg.vivoad;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

public class VivoAdUtil {
    private static final String TAG = "VivoAdUtil";
    private static VivoAdUtil instance;

    public static VivoAdUtil getInstance() {
        if (instance == null)
            instance = new VivoAdUtil();
        return instance;
    }

    public void initOnActivity(Activity activity) {
        Log.i(TAG, "initOnActivity " + activity.getClass().getSimpleName());
    }

    public void setCloseSize(int interCloseSize, int bannerCloseSize) {
        Log.i(TAG, "setCloseSize " + interCloseSize + "," + bannerCloseSize);
    }

    public void showSplash(Activity activity, String id, SplashListener listener) {
        Log.i(TAG, "showSplash " + id);
        if (!TextUtils.isEmpty(id))
            listener.showSuccess();
        listener.toNextActivity();
    }

    public void showBanner(int type, Activity activity, String id, AdCallback callback) {
        show("showBanner", id, callback);
    }

    public void showNativeExpressInter(Activity activity, String id, AdCallback callback) {
        if (show("showNativeExpressInter", id, callback))
            callback.close();
    }

    public void showRewardAd(Activity activity, String id, AdCallback callback) {
        if (show("showRewardAd", id, callback))
            callback.videoReward();
    }

    public void rewardAd(Activity activity, String id, AdCallback callback) {
        if (show("rewardAd", id, callback))
            callback.videoReward();
    }

    public void showFloatIconAd(Activity activity, String id, AdCallback callback) {
        show("showFloatIconAd", id, callback);
    }

    public void showFloatIconAd(Activity activity, String id, AdCallback callback, int x, int y) {
        show("showFloatIconAd(" + x + "," + y + ")", id, callback);
    }

    private boolean show(String ad, String id, AdCallback callback) {
        Log.i(TAG, ad + " " + id);
        if (TextUtils.isEmpty(id)) {
            callback.showFailed("广告位id为空");
            return false;
        }
        callback.showSuccess();
        return true;
    }
}
