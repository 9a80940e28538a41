package backend;

/**
 * E94, the account's wallet page (`myaccount/wallet`, opened from the account hub in the app's web view, which sends
 * the device token): the logged user's paid promotions, read from the flags of their ads. 403 without a login.
 */
public final class WalletRoutes implements Area {

    @Override
    public void register(BackendServer server, Router r) {
        r.get("/myaccount/wallet/", this::wallet);
    }

    private void wallet(Req req) throws Exception {
        Store.User u = req.requireUser();
        StringBuilder rows = new StringBuilder();
        int paid = 0;
        for (Store.Ad ad : req.server.store().ads().values()) {
            if (ad.userId != u.id || !(ad.highlighted || ad.urgent || ad.topAd)) {
                continue;
            }
            paid++;
            rows.append("<li>").append(AdView.html(ad.title)).append(':')
                .append(ad.highlighted ? " highlight" : "").append(ad.urgent ? " urgent" : "")
                .append(ad.topAd ? " top ad" : "").append("</li>");
        }
        req.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Wallet</title></head><body>"
            + "<h1>" + AdView.html(u.name != null ? u.name : u.email) + "</h1>"
            + "<p>Paid promotions: " + paid + "</p><ul>" + rows + "</ul></body></html>");
    }
}
