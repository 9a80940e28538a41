/*
 * Lets a caller show or hide a loading indicator.
 */
package pl.velvolin.interfaces;

public interface LoaderInterface {
    public void showLoader();
    public void hideLoader();
}
