/*
 * Receives observed-search outcomes: ready, an error message, or an alarm toggled for a search id.
 */
package pl.velvolin.interfaces;

public interface ObservedSearchReceiverInterface {
    public void onObservedSearchReady();
    public void onObservedSearchError(String msg);
    public void onObservedSearchAlarmChange(String searchId, boolean toggle);
}
