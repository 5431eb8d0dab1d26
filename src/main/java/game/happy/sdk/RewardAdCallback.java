/*
 * Reports a reward ad's outcome: reward granted, or failed.
 */
package game.happy.sdk;

public interface RewardAdCallback {
    void onRewardSuccess();

    void onRewardFailed();
}
