/*
 * Holds url, user agent and basic-auth credentials; ApiV2 reads the user agent and credentials
 * when building each request.
 */
package pl.velvolin.logic;

public class Connection {
    public String url, userAgent, authUser, authPass;

    public Connection(String url, String userAgent, String authUser, String authPass) {
        this.url = url;
        this.userAgent = userAgent;
        this.authUser = authUser;
        this.authPass = authPass;
    }
}
