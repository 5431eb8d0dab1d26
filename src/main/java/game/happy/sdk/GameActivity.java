/*
 * Shows the game as a local HTML page in a GameWebView, forwards each screen touch to SDKHelper
 * and initializes SDKHelper for this activity. Back presses go through VivoPayUtil's exit flow,
 * and the activity finishes only when the player confirms.
 */
package game.happy.sdk;

import android.app.Activity;
import android.os.Bundle;

import game.qyg.sdk.vivopay.VivoExitGameListener;
import game.qyg.sdk.vivopay.VivoPayUtil;

/**
 * 游戏页面
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameWebView gameWebView = new GameWebView(this);
        setContentView(gameWebView);
        gameWebView.loadUrl("file:///android_asset/game.html");
        gameWebView.setOnTouchScreenListener(new GameWebView.OnTouchScreenListener() {
            @Override
            public void onTouch() {
                // Passes null because the touch listener's onTouch supplies no MotionEvent to
                // forward.
                SDKHelper.getInstance().dispatchTouchEvent(null);
            }
        });
        SDKHelper.getInstance().initSDKHelper(this, true);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never closes the activity by itself; only
        // onExitConfirm finishes it.
        VivoPayUtil.getInstance().exitGame(this, new VivoExitGameListener() {
            @Override
            public void onExitConfirm() {
                finish();
            }

            // Cancelling leaves the game running unchanged.
            @Override
            public void onExitCancel() {
            }
        });
    }
}
