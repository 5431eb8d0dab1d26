/*
 * Callbacks for login outcomes, each receiving the current activity.
 */
package game.qyg.sdk.vivopay;

import android.app.Activity;

public interface LoginCallback {

	void onLogin(Activity activity);
	void onLogout(Activity activity);
	void onLoginCancel(Activity activity);
}
