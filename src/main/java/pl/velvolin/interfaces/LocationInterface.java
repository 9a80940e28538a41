/*
 * Shows or hides a location window and asks for the user location to be stored.
 */
package pl.velvolin.interfaces;

public interface LocationInterface {
    public void showLocationWindow();
    public void hideLocationWindow();
    public void storeUserLocation();
}
