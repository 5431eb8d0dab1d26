// Stand-in for the ad SDK wrapper com.qyg.vivoad, which cannot be had here (see README).
package com.qyg.vivoad;

public interface AdCallback {
    void showFailed(String errorMsg);

    void close();

    void showSuccess();

    void videoReward();
}
