/*
 * Callback receiving the new string value when a toggle changes.
 */
package pl.velvolin.interfaces;

public interface ToggleChangeListener {
    public void onChange(String value);
}
