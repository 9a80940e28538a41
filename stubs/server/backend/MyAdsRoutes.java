package backend;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The logged user's own ads (all 403 without a login): E48 lists by state, E49 an ad's details with the actions its
 * state allows, E50 refresh, E51 remove, E52 activate (refused as "limited" at the active-ads limit), E53 confirm,
 * E54 deactivate with a reason, and the promote page of E94 (its options lead to the payment page). An ad's state
 * is Store.Ad.status (active, waiting, archive, moderated); a moderated ad's reason is kept in its props
 * (moderated_reason, can_fix, reedit), a deactivation's in deactivate_reason / deactivate_text. Answers are the
 * conversations about the ad (ContactRoutes).
 */
public final class MyAdsRoutes implements Area {

    static final int PAGE_SIZE = 20;
    /** An active ad may be refreshed once this long after it was posted or last refreshed. */
    static final long REFRESH_AFTER = 24L * 3600 * 1000;

    @Override
    public void register(BackendServer server, Router r) {
        for (String state : new String[] {"active", "waiting", "archive", "moderated"}) {
            r.get("/myaccount/" + state + "/", req -> list(req, state));
        }
        r.get("/myaccount/details/{id}/", this::details);
        r.get("/ajax/myaccount/refresh/", this::refresh);
        r.get("/ajax/myaccount/remove/", this::remove);
        r.get("/ajax/myaccount/activate/", this::activate);
        r.get("/ajax/myaccount/confirm/", this::confirm);
        r.post("/ajax/myaccount/deactivate/{id}/", this::deactivate);
        r.get("/myaccount/promote/{id}/", this::promote);
    }

    /** The logged user's ad of that id, or null. */
    private static Store.Ad mine(Req req, String id) {
        Store.User u = req.requireUser();
        Store.Ad ad = req.server.store().ad(id);
        return ad == null || ad.userId != u.id ? null : ad;
    }

    /**
     * [answers, unread answers]: the conversations about the ad its owner keeps (not archived or deleted by them, as
     * the messages area flags them), and those with a message the owner has not read.
     */
    static int[] answers(Store store, Store.Ad ad) {
        int[] n = new int[2];
        for (ContactRoutes.Conversation c : ContactRoutes.conversations(store).values()) {
            if (c.adId == ad.id && c.sellerId == ad.userId && !c.props.containsKey("archived:" + ad.userId)
                && !c.props.containsKey("deleted:" + ad.userId)) {
                n[0]++;
                if (c.messages.stream().anyMatch(m -> m.fromId != ad.userId && m.readAt == 0)) {
                    n[1]++;
                }
            }
        }
        return n;
    }

    private static boolean canRefresh(Store.Ad ad) {
        return ad.isActive() && System.currentTimeMillis() - ad.time() >= REFRESH_AFTER;
    }

    /** First photo URL, or "" (the list shows "no photo" for ""). */
    private static String photo(Req req, Store.Ad ad) {
        List<Object> p = AdView.photos(req, ad.riakKey);
        return p.isEmpty() ? "" : String.valueOf(((Map<?, ?>) p.get(0)).values().iterator().next());
    }

    /** E48: the user's ads in one state, newest first, paged. */
    private void list(Req req, String state) throws Exception {
        Store.User u = req.requireUser();
        List<Store.Ad> all = new ArrayList<>();
        for (Store.Ad ad : req.server.store().ads().values()) {
            if (ad.userId == u.id && state.equals(ad.status)) {
                all.add(ad);
            }
        }
        all.sort((a, b) -> Long.compare(b.time(), a.time()));
        int pages = (all.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        int page = Math.max(1, req.intParam("page", 1));
        List<Object> ads = new ArrayList<>();
        for (Store.Ad ad : all.subList(Math.min(all.size(), (page - 1) * PAGE_SIZE), Math.min(all.size(), page * PAGE_SIZE))) {
            int[] n = answers(req.server.store(), ad);
            ads.add(Json.obj("id", String.valueOf(ad.id), "title", AdView.html(ad.title), "answersTotal", n[0],
                "answersUnreaded", n[1], "views", ad.views, "phone_views", ad.phoneViews, "skype_views", 0,
                "communicator_views", 0, "photo", photo(req, ad), "is_ad_promoted", ad.highlighted || ad.urgent || ad.topAd));
        }
        req.json(Json.obj("ads", ads, "page", page, "total_ads", all.size(), "total_pages", pages, "ads_on_page", ads.size()));
    }

    /** E49: the ad, its state and the actions it allows. */
    private void details(Req req) throws Exception {
        Store.Ad ad = mine(req, req.pathVar("id"));
        if (ad == null) {
            throw new HttpError(404, "no such ad");
        }
        Catalog cat = req.server.catalog();
        String s = ad.status;
        boolean active = ad.isActive();
        boolean canFix = "1".equals(ad.props.get("can_fix"));
        Map<String, String> params = new LinkedHashMap<>();
        for (String[] p : AdView.params(cat, ad)) {
            params.put(p[0], p[1]);
        }
        String label = null;
        if (s.equals("waiting")) {
            label = "Waiting for confirmation";
        } else if (s.equals("moderated")) {
            label = "Blocked by the moderator";
        } else if (s.equals("archive")) {
            label = "Inactive" + (ad.props.containsKey("deactivate_label") ? ": " + ad.props.get("deactivate_label") : "");
        }
        int[] n = answers(req.server.store(), ad);
        String photo = photo(req, ad);
        req.json(Json.obj(
            "id", String.valueOf(ad.id),
            "status", s.equals("archive") ? "disabled" : s,
            "status_type", s,
            "status_label", label,
            "moderated_reason", s.equals("moderated") && ad.props.containsKey("moderated_reason") ? Json.obj(
                "label", ad.props.get("moderated_reason"), "can_fix", canFix, "reedit", ad.props.get("reedit")) : null,
            "category_path", cat.categoryPath(ad.categoryId),
            "params", params,
            "photo", photo.isEmpty() ? null : photo,
            "preview_url", AdView.adUrl(req, ad.id),
            "edit_url", req.apiUrl("adding/edit/" + ad.id + "/"),
            "promote_url", req.apiRoot() + "myaccount/promote/" + ad.id + "/",
            "can_activate", s.equals("archive"),
            "can_promote", active,
            "can_confirm", s.equals("waiting"),
            "can_refresh", canRefresh(ad),
            "can_preview", active,
            "can_deactivate", active,
            "can_edit", !s.equals("moderated") || canFix,
            "can_remove", !active,
            "answers_total", n[0],
            "answers_unreaded", n[1],
            "highlighted", ad.highlighted,
            "urgent", ad.urgent,
            "topAd", ad.topAd));
    }

    /** E50: an active ad, once the refresh interval has passed, moves up in the lists. */
    private void refresh(Req req) throws Exception {
        Store.Ad ad = mine(req, req.param("id"));
        if (ad == null || !ad.isActive()) {
            req.error("Only an active ad can be refreshed");
        } else if (!canRefresh(ad)) {
            req.error("This ad can be refreshed once a day");
        } else {
            ad.refreshed = System.currentTimeMillis();
            req.ok();
        }
    }

    /** E51: an ad that is not active is deleted. */
    private void remove(Req req) throws Exception {
        Store.Ad ad = mine(req, req.param("id"));
        if (ad == null || ad.isActive()) {
            req.error("Deactivate the ad before removing it");
        } else {
            req.server.store().ads().remove(String.valueOf(ad.id));
            req.ok();
        }
    }

    /** E52: an inactive ad becomes active again, unless the user's active ads in its main category are at the limit. */
    private void activate(Req req) throws Exception {
        Store.Ad ad = mine(req, req.param("id"));
        if (ad == null || !"archive".equals(ad.status)) {
            req.error("Only an inactive ad can be activated");
            return;
        }
        Catalog cat = req.server.catalog();
        String top = PostingRoutes.top(cat, ad.categoryId);
        long active = req.server.store().ads().values().stream()
            .filter(a -> a.userId == ad.userId && a.isActive() && top.equals(PostingRoutes.top(cat, a.categoryId))).count();
        if (active >= PostingRoutes.ACTIVE_LIMIT) {
            req.json(Json.obj("status", "limited", "message", "You already have " + active + " active ads in "
                + cat.categoryName(top), "dataUrl", req.apiRoot() + "limit/?category=" + top));
            return;
        }
        ad.status = "active";
        ad.refreshed = System.currentTimeMillis();
        ad.props.remove("deactivate_reason");
        ad.props.remove("deactivate_label");
        ad.props.remove("deactivate_text");
        req.ok();
    }

    /** E53: a waiting ad becomes active (the app ignores the status, so a refusal is an HTTP error). */
    private void confirm(Req req) throws Exception {
        Store.Ad ad = mine(req, req.param("id"));
        if (ad == null || !"waiting".equals(ad.status)) {
            throw new HttpError(409, "Only a waiting ad can be confirmed");
        }
        ad.status = "active";
        req.ok();
    }

    /** E54: an active ad goes inactive with one of the termination reasons (a description where the reason asks for one). */
    private void deactivate(Req req) throws Exception {
        Store.Ad ad = mine(req, req.pathVar("id"));
        if (ad == null || !ad.isActive()) {
            req.error("Only an active ad can be deactivated");
            return;
        }
        String id = req.param("reason[id]", "");
        String text = req.param("reason[text]", "").trim();
        JsonNode reason = null;
        for (JsonNode r : req.server.catalog().reasons.get("termination")) {
            if (r.get("id").asText().equals(id)) {
                reason = r;
            }
        }
        if (reason == null) {
            req.error("Choose a reason");
        } else if (reason.get("with_description").asBoolean() && text.isEmpty()) {
            req.error("Describe the reason");
        } else {
            ad.status = "archive";
            ad.props.put("deactivate_reason", id);
            ad.props.put("deactivate_label", reason.get("label").asText());
            ad.props.put("deactivate_text", text);
            req.ok();
        }
    }

    /** E94's promote page: the promotions the ad can get, with prices; each leads to the payment page (PagesRoutes). */
    private void promote(Req req) throws Exception {
        Store.Ad ad = mine(req, req.pathVar("id"));
        if (ad == null || !ad.isActive()) {
            throw new HttpError(404, "no such ad");
        }
        Catalog cat = req.server.catalog();
        StringBuilder rows = new StringBuilder();
        for (JsonNode g : cat.promotions.get("groups")) {
            for (JsonNode o : g.get("options")) {
                String code = o.get("index").get("code").asText();
                rows.append("<li><form method=\"post\" action=\"").append(req.apiRoot()).append("payment/?id=").append(ad.id)
                    .append("&amp;code=").append(Req.encode(code)).append("\">").append(AdView.html(o.get("index").get("name").asText()))
                    .append(": ").append(PagesRoutes.price(cat, ad, code).toPlainString().replace('.', ',')).append(" zł ")
                    .append("<button type=\"submit\">Pay</button></form></li>");
            }
        }
        req.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Promote</title></head><body><h1>Promote \""
            + AdView.html(ad.title) + "\"</h1><ul>" + rows + "</ul></body></html>");
    }
}
