/*
 * One-method callback interface; implementers supply the onClicked reaction.
 */
package game.happy.sdk;

public interface Listener {
    public void onClicked();
}
