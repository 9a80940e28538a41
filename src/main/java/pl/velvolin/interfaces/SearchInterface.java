/*
 * Navigation callbacks that open search or its location selection.
 */
package pl.velvolin.interfaces;

public interface SearchInterface {
    public void openSearch();
    public void openSearchLocation();
}
