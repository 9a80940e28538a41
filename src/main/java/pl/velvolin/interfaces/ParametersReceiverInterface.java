/*
 * Receives the outcome of loading parameters: ready, or an error message.
 */
package pl.velvolin.interfaces;

public interface ParametersReceiverInterface {
    public void onParametersReady();
    public void onParametersError(String msg);

}
