/*
 * A listener with two outcomes, success or failure, and no data.
 */
package game.happy.sdk;

public interface RewardListener {
    void success();

    void failed();
}
