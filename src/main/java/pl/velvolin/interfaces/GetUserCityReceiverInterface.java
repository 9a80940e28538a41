/*
 * Receives the outcome of loading user city parameters: ready, or an error message.
 */
package pl.velvolin.interfaces;

public interface GetUserCityReceiverInterface {
    public void onParametersError(String msg);
    public void onParametersReady();
}
