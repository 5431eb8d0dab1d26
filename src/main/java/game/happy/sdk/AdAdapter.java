/*
 * Contract for showing an interstitial ad with a callback, or a banner ad.
 */
package game.happy.sdk;

public interface AdAdapter {
    boolean showInterAd(InterCallback callback);
    boolean showBannerAd();
}
