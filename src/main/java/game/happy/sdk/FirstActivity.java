/*
 * Launch screen flow: onCreate sends users without a stored privacy agreement to
 * PrivacyPolicyActivity. Otherwise it shows the image from getJianKangZhongGao, initialises the
 * SDK and schedules the splash ad 2.5 s later. Opening the age notice cancels that timer, and
 * closing the notice triggers the splash. The splash appears after another 1 s delay and has a 5 s
 * timeout. Either the ad finishing or the timeout calls startLogin, which runs once and posts to
 * loginHandler. A successful login there launches the game activity and finishes this one.
 */
package game.happy.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.qyg.vivoad.SplashListener;
import com.qyg.vivoad.VivoAdUtil;
import com.qyg.vivosdkhelper.R;

import game.qyg.sdk.vivopay.LoginCallback;
import game.qyg.sdk.vivopay.VivoPayUtil;

public class FirstActivity extends Activity {

    /**
     * Static context set in onCreate and used by the login and splash callbacks, which run later
     * on the main looper.
     */
    private static Activity mActivity;

    /**
     * Fires once, 2500 ms after onCreate, unless the age button cancels it first; the message
     * contents are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e("SDKHelper", "handler 到点了");
            showSplashAd();
        }
    };
    /**
     * Starts the vivo login when its message arrives. Only onLogin moves on to the game; cancel
     * and logout leave this screen showing.
     */
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            VivoPayUtil.getInstance().login(mActivity, new LoginCallback() {
                @Override
                public void onLogin(Activity activity) {
                    toGameActivity();
                }

                @Override
                public void onLoginCancel(Activity activity) {

                }

                @Override
                public void onLogout(Activity activity) {

                }
            });
        }
    };
    private boolean loginEnd = false;
    /**
     * Makes startLogin one-shot, because both the splash timeout and toNextActivity can reach it.
     */
    private boolean loginStarted = false;
    private View layoutNotice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_jk);
        // The flag defaults to false, so a first launch always goes to the privacy screen. The
        // early return skips view setup and SDK init for this instance.
        SharedPreferences sharedPreferences = getSharedPreferences("agree", Context.MODE_PRIVATE);
        boolean agree = sharedPreferences.getBoolean("isagree", false);
        if (!agree) {
            Intent intent = new Intent(mActivity, PrivacyPolicyActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        ImageView iv_jk = findViewById(R.id.iv_jk);
        iv_jk.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv_jk.setImageDrawable(MainApplication.application.getJianKangZhongGao());

        View btnAge = findViewById(R.id.btn_age);
        View btnCloseNotice = findViewById(R.id.btn_closeNotice);
        layoutNotice = findViewById(R.id.layout_notice);

        btnAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the pending 2.5 s splash so it waits until the notice is closed.
                handler.removeCallbacksAndMessages(null);
                layoutNotice.setVisibility(View.VISIBLE);
            }
        });
        btnCloseNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutNotice.setVisibility(View.GONE);
                showSplashAd();
            }
        });
        MainApplication.application.initSDK();
        handler.sendEmptyMessageDelayed(1, 2500);
    }

    /**
     * Armed for 5000 ms just before showSplash. If neither splash callback clears it, login starts
     * anyway.
     */
    private Handler splashTimeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            startLogin();
        }
    };

    private void showSplashAd() {
        loginEnd = true;
        // While the notice is visible nothing is shown; closing the notice calls this method
        // again.
        if (layoutNotice.getVisibility() == View.VISIBLE) {//强制显示提示
            Log.e("SDKHelper", "显示");
        } else {
            Log.e("SDKHelper", "没显示");
            String vivoAdSplashId = MainApplication.application.params.getVivoAdSplashId();
            // Without a splash id the ad is skipped and login starts at once.
            if (TextUtils.isEmpty(vivoAdSplashId)) {
                Toast.makeText(mActivity, "没有参数", Toast.LENGTH_SHORT).show();
                Log.e("SDKHelper", "直接跳转");
                startLogin();
            } else {
                Log.e("SDKHelper", "显示开屏");
                // A one-shot handler delays the splash by 1000 ms; the isDestroyed check drops it
                // if the activity has gone meanwhile.
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (isDestroyed()) return;
                        splashTimeoutHandler.sendEmptyMessageDelayed(1, 5000);
                        VivoAdUtil.getInstance().showSplash(mActivity, vivoAdSplashId, new SplashListener() {
                            @Override
                            public void showSuccess() {
                                // Clearing the timeout on success keeps an ad that runs past 5 s
                                // from being cut off by a premature login.
                                splashTimeoutHandler.removeCallbacksAndMessages(null);
                            }

                            @Override
                            public void toNextActivity() {
                                splashTimeoutHandler.removeCallbacksAndMessages(null);
                                startLogin();
                            }
                        });
                    }
                }.sendEmptyMessageDelayed(1, 1000);
            }
        }

    }

    /**
     * Both the splash path and the timeout path end here; the flag ensures the login request is
     * posted only once.
     */
    private void startLogin() {
        if (loginStarted) return;
        loginStarted = true;
        Log.e("VivoAd", "startGameActivity  startLogin");
        Log.e("VivoAd", "startGameActivity  startLogin");
        Log.e("VivoAd", "startGameActivity  startLogin");
        loginHandler.sendEmptyMessage(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending splash and timeout messages so they cannot touch a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        splashTimeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The target class comes from MainApplication. Calling finish removes this screen from the
     * back stack.
     */
    private void toGameActivity() {
        Log.e("VivoAd", "直接跳转");
        Intent intent = new Intent(this, MainApplication.application.getGameActivity());
        startActivity(intent);
        finish();
    }


}
