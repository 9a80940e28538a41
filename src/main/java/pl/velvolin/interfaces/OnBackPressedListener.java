/*
 * Back-press callback that returns a boolean to whoever dispatched the press.
 */
package pl.velvolin.interfaces;

public interface OnBackPressedListener {
    public boolean onBackPressed();
}
