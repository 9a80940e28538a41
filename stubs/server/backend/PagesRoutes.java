package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Static pages of the site (E94): help, contact, rules, posting rules, legal notice; plus, for posting, the payment
 * page of a posted ad's promotion (/payment/?id=&code=; paying sets the promotion on the ad and closes the web view
 * through the app's JS bridge) and the page of the active-ads limit (/limit/?category=).
 */
public final class PagesRoutes implements Area {

    @Override
    public void register(BackendServer server, Router r) {
        page(r, "/help/", "Help", "How to browse, search, post and manage ads, and how to write to a seller.");
        page(r, "/contact/", "Contact", "Write to the site's team from the account's messages, or by e-mail to the address of the site.");
        page(r, "/rules/", "Rules", "Terms of use of the site: what may be posted, how ads are checked and removed.");
        page(r, "/rules/posting/", "Posting rules", "An ad describes one item, in the right category, with true photos and price.");
        page(r, "/legal/", "Legal notice", "Who runs the site and how personal data is kept.");
        r.any("/payment/", this::payment);
        r.get("/limit/", this::limit);
    }

    private static void page(Router r, String path, String title, String text) {
        r.get(path, req -> req.html(page(title, "<p>" + text + "</p>")));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
            + title + "</h1>" + body + "</body></html>";
    }

    /** Price of a promotion for an ad, as /ajax/adding/price/ computes it (base times the top category's factor). */
    static BigDecimal price(Catalog cat, Store.Ad ad, String code) {
        BigDecimal factor = new BigDecimal(cat.promotions.get("category_factor").path(PostingRoutes.top(cat, ad.categoryId)).asText("1"));
        Object p = ad.params.get("price");
        Double amount = p instanceof java.util.List && ((java.util.List<?>) p).size() > 1
            ? AdSearch.parseNumber(String.valueOf(((java.util.List<?>) p).get(1))) : null;
        if (amount != null && amount > 100000) {
            factor = factor.multiply(new BigDecimal("1.5"));
        }
        return new BigDecimal(cat.promotions.get("prices").get(code).asText()).multiply(factor).setScale(2, RoundingMode.HALF_UP);
    }

    /** GET shows what is to be paid; POST pays: the ad gets the promotion and the web view is closed. */
    private void payment(Req req) throws Exception {
        Catalog cat = req.server.catalog();
        Store.Ad ad = req.server.store().ad(req.param("id"));
        String code = req.param("code", "");
        if (ad == null || !cat.promotions.get("prices").has(code)) {
            throw new HttpError(404, "no such payment");
        }
        String name = code;
        for (com.fasterxml.jackson.databind.JsonNode g : cat.promotions.get("groups")) {
            for (com.fasterxml.jackson.databind.JsonNode o : g.get("options")) {
                if (code.equals(o.get("index").get("code").asText())) {
                    name = o.get("index").get("name").asText();
                }
            }
        }
        String price = price(cat, ad, code).toPlainString().replace('.', ',') + " zł";
        if (req.method.equals("POST")) {
            ad.highlighted |= code.startsWith("highlight");
            ad.urgent |= code.startsWith("urgent");
            ad.topAd |= code.startsWith("topads");
            ad.props.remove("payment_code");
            ad.props.put("paid", code);
            req.html(page("Paid", "<p>" + AdView.html(name) + " for \"" + AdView.html(ad.title) + "\": " + price + " paid.</p>"
                + "<script>if (window.Android) Android.sendAPIRequest('closewebview=1');</script>"));
            return;
        }
        boolean paid = code.equals(ad.props.get("paid"));
        req.html(page("Payment", "<p>" + AdView.html(name) + " for \"" + AdView.html(ad.title) + "\"</p><p>To pay: " + price + "</p>"
            + (paid ? "<p>Paid.</p>" : "<form method=\"post\"><button type=\"submit\">Pay</button></form>")));
    }

    /** Where a "limited" posting sends the browser: the user's active ads in that category against the limit. */
    private void limit(Req req) throws Exception {
        Catalog cat = req.server.catalog();
        String category = req.param("category", "");
        Store.User u = req.user();
        long active = 0;
        for (Store.Ad a : req.server.store().ads().values()) {
            if (u != null && a.userId == u.id && a.isActive() && category.equals(PostingRoutes.top(cat, a.categoryId))) {
                active++;
            }
        }
        String name = cat.categoryName(category);
        req.html(page("Limit of active ads", "<p>" + (u == null ? "" : "You have " + active + " active ads in "
            + AdView.html(name == null ? category : name) + ". ") + "At most " + PostingRoutes.ACTIVE_LIMIT
            + " active ads are allowed in one main category.</p>"));
    }
}
