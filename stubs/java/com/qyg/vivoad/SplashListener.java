// Stand-in for the ad SDK wrapper com.qyg.vivoad, which cannot be had here (see README).
package com.qyg.vivoad;

public interface SplashListener {
    void showSuccess();

    void toNextActivity();
}
