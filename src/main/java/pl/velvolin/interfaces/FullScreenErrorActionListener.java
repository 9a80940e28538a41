/*
 * Single callback fired when a full-screen error's action button is clicked.
 */
package pl.velvolin.interfaces;

public interface FullScreenErrorActionListener {
    public void onActionButtonClick();
}
