/*
 * Reuses the privacy layout in read-only form, with no agree or disagree choice.
 */
package game.happy.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.qyg.vivosdkhelper.R;

/**
 * 隐私政策，只读
 */
public class PrivacyPolicyOnlyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        // GONE also removes the row's space, so the policy text takes the whole screen.
        findViewById(R.id.layout_buttons).setVisibility(View.GONE);
    }
}
