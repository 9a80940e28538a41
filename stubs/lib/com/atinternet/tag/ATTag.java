// Stand-in for the AT Internet tagging SDK (a vendor download, served by no registry): a tracking service this host
// does not reach.
package com.atinternet.tag;

import android.content.Context;

public class ATTag {

    private ATTag() {
    }

    public static ATTag init(Context context, String subdomain, String siteId, String subSite) {
        return new ATTag();
    }

    public void setLogDomain(String domain) {
    }

    public void setModeDebug(boolean debug) {
    }
}
