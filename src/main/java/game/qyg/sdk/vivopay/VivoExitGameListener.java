/*
 * Callback for the exit dialog, with one method for confirm and one for cancel.
 */
package game.qyg.sdk.vivopay;

public interface VivoExitGameListener {

	void onExitConfirm();
	void onExitCancel();
}
