/*
 * Navigation callbacks that open the observed ads or the observed searches.
 */
package pl.velvolin.interfaces;

public interface ObsSearchesInterfaces {
    public void openObservedAds();
    public void openObservedSearches();
}
