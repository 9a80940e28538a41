/*
 * Holds one client server id string, set through the constructor.
 */
package pl.velvolin.config.login;

public class GooglePlusConfig {
    public String clientServerId;

    public GooglePlusConfig(String clientServerId) {
        this.clientServerId = clientServerId;
    }

}
