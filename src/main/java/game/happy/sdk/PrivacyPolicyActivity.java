/*
 * Shows the privacy layout with agree and disagree buttons. Agreeing stores isagree=true in the
 * "agree" preferences, opens FirstActivity and closes this screen; disagreeing only closes it.
 */
package game.happy.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qyg.vivosdkhelper.R;

/**
 * 首次启动的隐私政策，同意后回到FirstActivity，不同意退出
 */
public class PrivacyPolicyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the value is already true when FirstActivity starts.
                getSharedPreferences("agree", Context.MODE_PRIVATE).edit().putBoolean("isagree", true).apply();
                startActivity(new Intent(PrivacyPolicyActivity.this, FirstActivity.class));
                finish();
            }
        });
        findViewById(R.id.btn_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is stored, so isagree keeps its previous value.
                finish();
            }
        });
    }
}
