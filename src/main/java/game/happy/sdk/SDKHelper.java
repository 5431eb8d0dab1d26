/*
 * Drives timed ads for one activity: after initSDKHelper stores the activity, it reads timing and
 * close-size label values, shows a banner and starts three Handler timers: one for interstitials,
 * one for reward videos and a one-off label re-read, plus an optional icon timer. The interstitial
 * and reward paths share the flags interShowing, rewardShowing, interEndShowReward,
 * rewardEndShowInter and touchShowReward. While one ad is up, the other is deferred and started
 * from the first one's end handler. Each end handler restarts its own countdown and falls back to
 * the banner. A custom AdAdapter, when set, is tried before VivoAdUtil for banners and
 * interstitials, and reward videos can also start from a forwarded touch, the video float button
 * or showVideoAd.
 */
package game.happy.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.qyg.vivoad.AdCallback;
import com.qyg.vivoad.VivoAdUtil;

import game.happy.afloat.FloatBtn;

/**
 * 封装的SDK
 * 内部集成了启动时悬浮窗按钮、底部banner,原生插屏，模板插屏横幅
 * 所有广告都受后台配置，不需要可以后台关掉
 */
public class SDKHelper {
    /**
     * Lazily created single instance; getInstance is synchronized, so concurrent first calls get
     * the same object.
     */
    private static SDKHelper sdkHelper;
    private Activity mActivity;
    private AdAdapter adAdapter;//自己实现广告，如果没有实现，都走vivo广告

    public static synchronized SDKHelper getInstance() {
        if (sdkHelper == null) {
            sdkHelper = new SDKHelper();
        }
        return sdkHelper;
    }

    /**
     * @param activity     activity
     * @param showVideoFloatBtn 是否显示视频悬浮按钮
     */
    public void initSDKHelper(Activity activity, boolean showVideoFloatBtn) {
        // The activity is kept for every later label lookup, ad call, toast and dialog, so the
        // other methods need init to have run first.
        this.mActivity = activity;
        // showFloatBtn defaults to true and is read only here and in showFloatIcon, so
        // setCanShowFloatIcon must be called before init to take effect.
        if (showFloatBtn) {
            FloatBtn.getInstance().init(activity, false, showYinSiBtn, true, new game.happy.afloat.Listener() {
                @Override
                public void onClickBtnUser() {
                }

                @Override
                public void onClickKeFu() {
                    // Keys 0, 1 and 2 match showBtnUI's branches; showBtnUI has no branch for 2,
                    // so the more-games click shows nothing.
                    showBtnUI(0);
                }

                @Override
                public void onClickYinSi() {
                    showBtnUI(1);
                }

                @Override
                public void onClickMoreGame() {
                    showBtnUI(2);
                }
            });

        }

        if (showVideoFloatBtn) {
            // The video button is added only when a reward id is configured, since its click
            // always goes to the reward ad.
            String vivoAdRewardId = MainApplication.application.params.getVivoAdRewardId();
            if (TextUtils.isEmpty(vivoAdRewardId)) {
                Log.e("SDKHelper", "getVivoAdRewardId  没有配置  不显示视频按钮");
                Log.e("SDKHelper", "getVivoAdRewardId  没有配置  不显示视频按钮");
                Log.e("SDKHelper", "getVivoAdRewardId  没有配置  不显示视频按钮");
                Log.e("SDKHelper", "getVivoAdRewardId  没有配置  不显示视频按钮");
                Log.e("SDKHelper", "getVivoAdRewardId  没有配置  不显示视频按钮");
                Log.e("SDKHelper", "getVivoAdRewardId  没有配置  不显示视频按钮");
            } else {
                VideoFloatBtn.getInstance().init(activity, new Listener() {
                    @Override
                    public void onClicked() {
                        Log.e("SDKHelper", "clickAd");
                        // isTouch true lets a button press start the video even while an
                        // interstitial is up; it still fails with a toast while another reward is
                        // showing.
                        showRewardReally(true, new RewardListener() {
                            @Override
                            public void success() {
                            }

                            @Override
                            public void failed() {
                                Toast.makeText(mActivity, "暂无广告", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                });
            }
        }

        // Each label value falls back to 30 seconds; labelTime runs the same six reads again.
        interStart = LabelUtil.getInstance().labelValue(mActivity, "cptlsj", 30);
        interJianGe = LabelUtil.getInstance().labelValue(mActivity, "cpsj", 30);
        rewardStart = LabelUtil.getInstance().labelValue(mActivity, "sptlsj", 30);
        rewardJianGe = LabelUtil.getInstance().labelValue(mActivity, "spsj", 30);
        // Close sizes become 30 when the label is on and -1 when it is off, and are passed to
        // VivoAdUtil below only when a media id exists.
        interCloseSize = LabelUtil.getInstance().labelValue(mActivity, "cpqy") ? 30 : -1;
        bannerCloseSize = LabelUtil.getInstance().labelValue(mActivity, "bannerqy") ? 30 : -1;
        Log.e("SDKHelper", "开始初始化ssss");
        if (!TextUtils.isEmpty(MainApplication.application.params.getVivoAdMediaId())) {
            VivoAdUtil.getInstance().initOnActivity(activity);
            VivoAdUtil.getInstance().setCloseSize(interCloseSize, bannerCloseSize);
        }
        Log.e("SDKHelper", "开始初始化eee");
        showBannerAd();
        // Delays are seconds turned into milliseconds, e.g. rewardStart 30 gives 30000 ms before
        // the first showReward.
        rewardHandler.sendEmptyMessageDelayed(1, rewardStart * 1000);
        interHandler.sendEmptyMessageDelayed(1, interStart * 1000);
        // labelHandler fires once, three seconds later, to re-read the timing labels; nothing
        // reschedules it.
        labelHandler.sendEmptyMessageDelayed(1, 3 * 1000);
        FloatBtn.getInstance().show();
    }

    public void setFloatViewPosition(float value) {
        FloatBtn.getInstance().setFloatViewPosition(value);
    }

    /**
     * Negative values select the default spot: x 1 puts the button at the right edge and y 0.70 at
     * 70% of the screen height.
     */
    public void setFloatVideoBtnPos(float xPos, float yPos) {
        if (xPos < 0) {
            xPos = 1;
        }
        if (yPos < 0) {
            yPos = 0.70f;
        }
        VideoFloatBtn.getInstance().setFloatViewPosition(xPos, yPos);
    }

    /**
     * @param activity        activity
     * @param showVideoFloatBtn 是否显示视频悬浮按钮
     * @param customAdAdapter 自定义广告实现接口
     */
    public void initSDKHelper(Activity activity, boolean showVideoFloatBtn, AdAdapter customAdAdapter) {
        // The adapter is stored before delegating so the banner shown inside init can already ask
        // it.
        this.adAdapter = customAdAdapter;
        initSDKHelper(activity, showVideoFloatBtn);
        showFloatIcon();
    }

    public void setCanShowFloatIcon(boolean show) {
        this.showFloatBtn = show;
    }

    /**
     * @param activity        activity
     * @param showVideoFloatBtn 是否显示视频悬浮按钮
     * @param customAdAdapter 自定义广告实现接口
     * @param customIconAdX   浮标广告的x位置
     * @param customIconAdY   浮标广告的y位置
     */
    public void initSDKHelper(Activity activity, boolean showVideoFloatBtn, AdAdapter customAdAdapter, int customIconAdX, int customIconAdY) {
        this.adAdapter = customAdAdapter;
        initSDKHelper(activity, showVideoFloatBtn);
        showFloatIcon();
        // Coordinates are set after showFloatIcon and still arrive in time, because the first icon
        // message is delayed five seconds.
        this.iconAdX = customIconAdX;
        this.iconAdY = customIconAdY;
    }

    private void showFloatIcon() {
        if (showFloatBtn) {
            // Starts the icon loop five seconds after init; iconHandler then keeps rescheduling
            // itself.
            iconHandler.sendEmptyMessageDelayed(1, 5 * 1000);

        }
    }

    private int iconAdX = -1;
    private int iconAdY = -1;

    public void setFloatIconRefreshTime(int floatIconRefreshTime) {
        // Only changes the delay used the next time iconHandler reschedules; a message already
        // queued keeps its old delay.
        this.floatIconRefreshTime = floatIconRefreshTime;
    }

    private Handler iconHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // With the "icon" label off nothing is shown, but the loop still reschedules below.
            if (LabelUtil.getInstance().labelValue(mActivity, "icon")) {
                String vivoAdFloatIconId = MainApplication.application.params.getVivoAdFloatIconId();
                if (!TextUtils.isEmpty(vivoAdFloatIconId)) {
                    // Both coordinates at their initial -1 select the VivoAdUtil overload without
                    // a position.
                    if (iconAdX == -1 && iconAdY == -1) {
                        VivoAdUtil.getInstance().showFloatIconAd(mActivity, vivoAdFloatIconId, new AdCallback() {
                            @Override
                            public void showFailed(String errorMsg) {
                                Log.e("SDKHelper", "vivoAdFloatIconIdshowFailed" + errorMsg);
                            }

                            @Override
                            public void close() {

                            }

                            @Override
                            public void showSuccess() {

                            }

                            @Override
                            public void videoReward() {

                            }
                        });
                    } else {
                        VivoAdUtil.getInstance().showFloatIconAd(mActivity, vivoAdFloatIconId, new AdCallback() {
                            @Override
                            public void showFailed(String errorMsg) {
                                Log.e("SDKHelper", "vivoAdFloatIconIdshowFailed" + errorMsg);
                            }

                            @Override
                            public void close() {

                            }

                            @Override
                            public void showSuccess() {

                            }

                            @Override
                            public void videoReward() {

                            }
                        }, iconAdX, iconAdY);
                    }

                } else {
                    Log.e("SDKHelper", "vivoAdFloatIconId是空的");
                }
            }
            // Reschedules in every case, so icon ads are retried every floatIconRefreshTime
            // seconds, 30 by default.
            iconHandler.sendEmptyMessageDelayed(1, floatIconRefreshTime * 1000);
        }
    };
    /**
     * 浮标广告刷新间隔,默认30s
     */
    private int floatIconRefreshTime = 30;

    int interStart = 30;//第一次插屏弹出时长
    int interJianGe = 30;//之后弹出间隔
    int interCloseSize = 30;// 插屏关闭尺寸，标签未开启时为-1
    int bannerCloseSize = 30;// 横幅关闭尺寸，标签未开启时为-1

    private Handler labelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            labelTime();
        }
    };

    /**
     * 按标签刷新广告时间参数
     */
    private void labelTime() {
        interStart = LabelUtil.getInstance().labelValue(mActivity, "cptlsj", 30);
        interJianGe = LabelUtil.getInstance().labelValue(mActivity, "cpsj", 30);
        rewardStart = LabelUtil.getInstance().labelValue(mActivity, "sptlsj", 30);
        rewardJianGe = LabelUtil.getInstance().labelValue(mActivity, "spsj", 30);
        interCloseSize = LabelUtil.getInstance().labelValue(mActivity, "cpqy") ? 30 : -1;
        bannerCloseSize = LabelUtil.getInstance().labelValue(mActivity, "bannerqy") ? 30 : -1;
    }

    /**
     * Runs at init and whenever an ad ends with nothing else queued; the "banner" label gates both
     * sources.
     */
    private void showBannerAd() {
        if (LabelUtil.getInstance().labelValue(mActivity, "banner")) {
            boolean show = false;
            // An adapter returning true means it showed its own banner, and VivoAdUtil is skipped.
            if (adAdapter != null) {
                show = adAdapter.showBannerAd();
                if (show) {
                    Log.e("SDKHelper", "自己实现banner");
                }
            }
            if (!show) {//没有自己实现的，就从vivo里拿广告
                if (!TextUtils.isEmpty(MainApplication.application.params.getVivoAdNormalBannerId())) {
                    VivoAdUtil.getInstance().showBanner(1, mActivity, MainApplication.application.params.getVivoAdNormalBannerId(), new AdCallback() {
                        @Override
                        public void showFailed(String errorMsg) {

                        }

                        @Override
                        public void close() {

                        }

                        @Override
                        public void showSuccess() {

                        }

                        @Override
                        public void videoReward() {

                        }
                    });
                }
            }

        }
    }

    /**
     * Fires interStart seconds after init, then interJianGe seconds after each interShowEnd.
     */
    private Handler interHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showNativeInter();
        }
    };

    private void showNativeInter() {

        // With the "cp" label off, interShowEnd is called directly, so the countdown keeps running
        // and a later label change can take effect.
        if (LabelUtil.getInstance().labelValue(mActivity, "cp")) {
            // A reward in progress defers the interstitial: the flag makes rewardShowEnd call this
            // method again, and no countdown is set here.
            if (rewardShowing) {
                rewardEndShowInter = true;
                Log.e("SDKHelper", "正在显示激励不显示插屏");
                return;
            }

            // An interstitial already up leaves rescheduling to its own end handler, so this tick
            // is dropped.
            if (interShowing) {
                Log.e("SDKHelper", "插屏正在显示");
            } else {
                // Set before either source is tried, so a timed reward arriving meanwhile is
                // deferred by showRewardReally.
                interShowing = true;
                boolean show = false;
                if (adAdapter != null) {
                    // The adapter must call showNextInter when its ad ends; until then
                    // interShowing stays true and no next interstitial is scheduled.
                    show = adAdapter.showInterAd(new InterCallback() {
                        @Override
                        public void showNextInter() {
                            Log.e("SDKHelper", "回调关闭了");
                            interShowEnd();
                        }
                    });
                }
                if (!show) {//没有自己实现，就从vivo广告中拿广告
                    if (!TextUtils.isEmpty(MainApplication.application.params.getVivoAdNativeInterId())) {
                        // Failure and close both end the showing through interShowEnd; showSuccess
                        // and videoReward are ignored.
                        VivoAdUtil.getInstance().showNativeExpressInter(mActivity, MainApplication.application.params.getVivoAdNativeInterId(), new AdCallback() {
                            @Override
                            public void showFailed(String errorMsg) {
                                interShowEnd();
                            }

                            @Override
                            public void close() {
                                interShowEnd();
                            }

                            @Override
                            public void showSuccess() {

                            }

                            @Override
                            public void videoReward() {

                            }
                        });
                    } else {
                        // Without an interstitial id, ending at once keeps the timer cycling.
                        interShowEnd();
                    }
                }
            }
        } else {
            interShowEnd();
        }

    }

    private boolean interShowing = false;//插屏正在显示


    /**
     * Set when a reward was refused because an interstitial was up; interShowEnd then starts the
     * reward, and rewardShowEnd skips its own reschedule meanwhile.
     */
    private boolean interEndShowReward = false;
    /**
     * Set when an interstitial tick arrived during a reward; rewardShowEnd then shows the
     * interstitial, and interShowEnd skips rescheduling while it is set.
     */
    private boolean rewardEndShowInter = false;

    /**
     * 展示结束，开始下一次倒计时
     */
    private void interShowEnd() {
        interShowing = false;
        Log.e("SDKHelper", "interShowEnd");
        if (!rewardEndShowInter) {
            // Pending ticks are cleared before the new delay so only one countdown runs, e.g.
            // interJianGe 30 schedules the next showNativeInter 30000 ms out.
            interHandler.removeCallbacksAndMessages(null);
            interHandler.sendEmptyMessageDelayed(1, interJianGe * 1000);
        }
        // A reward deferred during this interstitial is started now; otherwise the banner returns
        // unless a reward is on screen.
        if (interEndShowReward) {
            interEndShowReward = false;
            showReward();
        } else {
            if (!rewardShowing) {
                showBannerAd();
            }
        }
    }


    /**
     * Both start at -1, but init overwrites them from labels before any timer is set.
     */
    private int rewardStart = -1;//视频广告第一次开始弹起时长
    private int rewardJianGe = -1;//之后弹出间隔
    /**
     * Fires rewardStart seconds after init, then rewardJianGe seconds after each rewardShowEnd.
     */
    private Handler rewardHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showReward();
        }

    };

    /**
     * 下一次展示激励显示
     */
    private void showReward() {
        if (LabelUtil.getInstance().labelValue(mActivity, "sp")) {
            if (!TextUtils.isEmpty(MainApplication.application.params.getVivoAdRewardId())) {
                // The first timer tick only arms touchShowReward and sets no new timer, so the
                // video waits for the next touch passed to dispatchTouchEvent; a call while armed
                // shows it at once.
                if (touchShowReward) {
                    showRewardReally(false, new RewardListener() {
                        @Override
                        public void success() {

                        }

                        @Override
                        public void failed() {

                        }
                    });
                } else {
                    //下一次点击屏幕时显示激励
                    touchShowReward = true;
                }

            } else {
                // A missing id or the "sp" label being off ends the cycle through rewardShowEnd,
                // which schedules the next check.
                rewardShowEnd(false);
            }
        } else {
            rewardShowEnd(false);
        }

    }

    /**
     * 立即显示视频，如果不是点击弹起的
     * 会受判断条件影响，插屏显示中或者已经显示视频，都不能显示
     *
     * @param isTouch  是否是点击弹起的
     * @param listener 监听
     * @return true 显示视频   false不显示
     */
    private boolean showRewardReally(boolean isTouch, RewardListener listener) {
        // Requests with isTouch false, from the timer or dispatchTouchEvent, yield to an
        // interstitial and are replayed by interShowEnd; touchShowReward stays armed.
        if (interShowing && !isTouch) {
            Log.e("SDKHelper", "正在显示插屏不显示激励");//插屏显示
            interEndShowReward = true;
            if (listener != null)
                listener.failed();
            return false;
        }
        // Returns without calling the listener, so a button press sees only this toast.
        if (rewardShowing) {
            Log.e("SDKHelper", "激励正在显示");//激励正在显示
            if (isTouch) {
                Toast.makeText(mActivity, "暂无广告", Toast.LENGTH_SHORT).show();
            }

            return false;
        }
        // Disarms the touch trigger and marks the reward before the asynchronous call, so repeat
        // touches hit the check above.
        touchShowReward = false;
        rewardShowing = true;
        // showFailed and videoReward only restart the countdown; close also asks rewardShowEnd to
        // show an interstitial.
        VivoAdUtil.getInstance().showRewardAd(mActivity, MainApplication.application.params.getVivoAdRewardId(), new AdCallback() {
            @Override
            public void showFailed(String errorMsg) {
                rewardShowEnd(false);
                if (listener != null)
                    listener.failed();
            }

            @Override
            public void close() {
                //关闭后接着显示插屏
                rewardShowEnd(true);
            }

            @Override
            public void showSuccess() {

            }

            @Override
            public void videoReward() {
                rewardShowEnd(false);
                if (listener != null)
                    listener.success();
            }
        });
        // True means a request was made, not that the video played.
        return true;
    }

    private boolean rewardShowing = false;

    /**
     * Armed by showReward and cleared only when a reward actually starts; while true, each touch
     * passed to dispatchTouchEvent tries to show one.
     */
    private boolean touchShowReward = false;

    /**
     * 停止视频广告
     *
     * @param addCountDown 为true时结束后直接显示插屏
     */
    private void rewardShowEnd(boolean addCountDown) {
        // Unless a reward is waiting on an interstitial, pending ticks are cleared and the next
        // check is set rewardJianGe seconds out, e.g. 30 gives 30000 ms.
        rewardShowing = false;
        if (!interEndShowReward) {
            rewardHandler.removeCallbacksAndMessages(null);
            rewardHandler.sendEmptyMessageDelayed(1, rewardJianGe * 1000);
        }
        // A deferred interstitial, or addCountDown true, shows one now; otherwise the banner comes
        // back if no interstitial is up.
        if (rewardEndShowInter || addCountDown) {
            rewardEndShowInter = false;
            showNativeInter();
        } else {
            if (!interShowing)
                showBannerAd();
        }
    }


    /**
     * 显示悬浮按钮页面
     *
     * @param type 0：客服  1：隐私  2更多
     */
    private void showBtnUI(int type) {
        Log.e("App", "显示：" + (type == 0 ? "客服" : "隐私"));
        // Dialogs and activity starts are posted to the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (type == 0) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
                    dialog.setTitle("联系客服");
                    String keFuMsg = MainApplication.application.params.getKeFuEmail();
                    // A message containing "@" gets an email label prefix; any other text is shown
                    // as given.
                    if (keFuMsg.contains("@")) {
                        dialog.setMessage("客服邮箱：" + keFuMsg);
                    } else {
                        dialog.setMessage(keFuMsg);
                    }
                    dialog.setPositiveButton("确定", null);
                    dialog.show();
                } else if (type == 1) {
                    mActivity.startActivity(new Intent(mActivity, PrivacyPolicyOnlyActivity.class));
                }
            }
        });

    }

    /**
     * Both flags are read during initSDKHelper, so their setters must run before it; showYinSiBtn
     * is only passed on to FloatBtn.init.
     */
    private boolean showFloatBtn = true;
    private boolean showYinSiBtn = true;


    /**
     * @param adCallback 看视频回调
     *                   强制显示激励视频
     */
    public void showVideoAd(RewardAdCallback adCallback) {
        // Goes straight to VivoAdUtil.rewardAd, skipping the label checks and the shared showing
        // flags, so it does not wait for the timed ads.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String vivoAdRewardId = MainApplication.application.params.getVivoAdRewardId();
                if (TextUtils.isEmpty(vivoAdRewardId)) {
                    Toast.makeText(mActivity, "暂无广告null", Toast.LENGTH_SHORT).show();
                } else {
                    VivoAdUtil.getInstance().rewardAd(mActivity, vivoAdRewardId, new AdCallback() {
                        @Override
                        public void showFailed(String errorMsg) {
                            if (adCallback != null) {
                                adCallback.onRewardFailed();
                            }
                        }

                        // Closing is reported to the caller as failure; only videoReward reports
                        // success.
                        @Override
                        public void close() {
                            if (adCallback != null) {
                                adCallback.onRewardFailed();
                            }
                        }

                        @Override
                        public void showSuccess() {

                        }

                        @Override
                        public void videoReward() {
                            if (adCallback != null) {
                                adCallback.onRewardSuccess();
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * @param type 0：客服  1：隐私  2更多
     */
    @Deprecated
    private boolean canShowBtn(int type) {
        // Types 0 and 1 fall through to true; any other type gives false.
        switch (type) {
            case 0://客服
            case 1://隐私
                return true;
        }
        return false;
    }

    public void setCanShowYinSi(boolean show) {
        this.showYinSiBtn = show;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While a reward is armed, returns showRewardReally's result; otherwise returns false.
        if (touchShowReward) {
            //点击屏幕时显示激励
            return showRewardReally(false, new RewardListener() {
                @Override
                public void success() {

                }

                @Override
                public void failed() {

                }
            });

        }
        return false;
    }
}
