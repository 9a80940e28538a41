/*
 * Callback pair that reports whether a login attempt succeeded or failed.
 */
package pl.velvolin.logic.loaders.login;

public interface LoginChangeListener {
    void onLoginSuccess();
    void onLoginFailed();
}
