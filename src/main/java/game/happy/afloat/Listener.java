/*
 * Callback interface with four click handlers: user button, KeFu, YinSi and MoreGame.
 */
package game.happy.afloat;

public interface Listener {
    void onClickBtnUser();

    void onClickKeFu();

    void onClickYinSi();

    void onClickMoreGame();
}
