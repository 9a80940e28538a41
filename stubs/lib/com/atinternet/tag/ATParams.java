// Stand-in for the AT Internet tag parameters (vendor SDK, served by no registry): page and click tags that are
// sent nowhere.
package com.atinternet.tag;

public class ATParams {

    public enum clicType {
        action
    }

    public void setPage(String page) {
    }

    public void put(String key, String value) {
    }

    public void xt_sendTag() {
    }

    public void xt_click(String level2, String name, clicType type) {
    }
}
