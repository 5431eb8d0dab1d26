/*
 * One-hook callback passed to AdAdapter.showInterAd.
 */
package game.happy.sdk;

public interface InterCallback {
    void showNextInter();
}
