package backend;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Background work of the app: the rating / feedback form (POST /ajax/contact/feedbackapi/, CommunicationV2.sendRate).
 * The push id binding (E46) is in AccountRoutes.
 */
public final class BackgroundRoutes implements Area {

    /** One feedback sent from the app (table "feedback", key = id), the fields as the form names them. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Feedback {
        public String email;
        public String description;
        public String rating;
        public String deviceInfo;
        public String appInfo;
        public String token;
        public Long userId;
        public long time;
    }

    @Override
    public void register(BackendServer server, Router r) {
        r.post("/ajax/contact/feedbackapi/", this::feedback);
    }

    private void feedback(Req req) throws Exception {
        Feedback f = new Feedback();
        f.email = req.formParam("contact[email]", "");
        f.description = req.formParam("contact[description]", "");
        f.rating = req.formParam("contact[rating]", "");
        f.deviceInfo = req.formParam("contact[device_info]", "");
        f.appInfo = req.formParam("contact[app_info]", "");
        if (f.description.isEmpty() && f.rating.isEmpty()) {
            req.error("Write a message or choose a rating");
            return;
        }
        f.token = req.token();
        Store.User u = req.user();
        f.userId = u == null ? null : u.id;
        f.time = System.currentTimeMillis();
        Store store = req.server.store();
        store.table("feedback", Feedback.class).put(String.valueOf(store.nextId("feedback")), f);
        req.ok();
    }
}
