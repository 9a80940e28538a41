package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import backend.ContactRoutes.AttachedFile;
import backend.ContactRoutes.Conversation;
import backend.ContactRoutes.Message;

/**
 * My messages: E63-E66 conversation lists (received, sent, archived, one ad's), E67 one conversation (marks the
 * incoming messages read), E68 reply, E69/E70 archive-or-delete and restore, E71 star, E72 block. Conversations
 * are the ones ContactRoutes opens (E12); the per-user flags live in each conversation's props as "star:UID",
 * "archived:UID", "deleted:UID"; a block is "blocked:UID" in the blocker's props (which E12 checks).
 */
public final class MessagesRoutes implements Area {

    static final int PAGE_SIZE = 20;

    @Override
    public void register(BackendServer server, Router r) {
        r.get("/myaccount/answers/", req -> list(req, c -> c.sellerId == req.requireUser().id && listed(c, req.requireUser().id)));
        r.get("/myaccount/answers/sent/", req -> list(req, c -> c.buyerId == req.requireUser().id && listed(c, req.requireUser().id)));
        r.get("/myaccount/answers/archive/", req -> list(req, c -> archived(c, req.requireUser().id)));
        r.get("/myaccount/answers/{adId}/", req -> list(req, c -> c.sellerId == req.requireUser().id
            && String.valueOf(c.adId).equals(req.pathVar("adId")) && listed(c, req.requireUser().id)));
        r.get("/myaccount/answer/{id}/", this::conversation);
        r.post("/ajax/myaccount/answer/", this::reply);
        r.post("/ajax/myaccount/removemessage/", req -> {
            Conversation c = mine(req, req.param("messageID"));
            long uid = req.requireUser().id;
            c.props.put((archived(c, uid) ? "deleted:" : "archived:") + uid, "1");
            req.ok();
        });
        r.post("/ajax/myaccount/activatemessage/", req -> {
            Conversation c = mine(req, req.param("messageID"));
            c.props.remove("archived:" + req.requireUser().id);
            req.ok();
        });
        r.post("/ajax/myaccount/star/", req -> {
            Conversation c = mine(req, req.param("id"));
            flag(c.props, "star:" + req.requireUser().id, "1".equals(req.param("selected")));
            req.ok();
        });
        r.post("/ajax/myaccount/blockuser/", req -> {
            Store.User u = req.requireUser();
            Store.User other = req.server.store().users().get(req.param("blocked", ""));
            if (other == null || other.id == u.id) {
                throw new HttpError(404, "no such user");
            }
            flag(u.props, "blocked:" + other.id, "1".equals(req.param("value")));
            req.ok();
        });
        Map<String, Conversation> all = ContactRoutes.conversations(server.store());
        server.counters().put("messagesIn", u -> count(all, c -> c.sellerId == u.id && listed(c, u.id)));
        server.counters().put("messagesOut", u -> count(all, c -> c.buyerId == u.id && listed(c, u.id)));
        server.counters().put("messagesArchive", u -> count(all, c -> archived(c, u.id)));
        server.counters().put("unreadedAnswers", u -> all.values().stream()
            .filter(c -> listed(c, u.id)).mapToInt(c -> unread(c, u.id)).sum());
    }

    /** Opens the conversation again for a user after a new message (E12, E68): out of the archive and the bin. */
    public static void reopenFor(Conversation c, long userId) {
        c.props.remove("archived:" + userId);
        c.props.remove("deleted:" + userId);
    }

    private static boolean party(Conversation c, long uid) {
        return c.sellerId == uid || c.buyerId == uid;
    }

    private static boolean deleted(Conversation c, long uid) {
        return c.props.containsKey("deleted:" + uid);
    }

    /** In the user's inbox or sent list: a party's conversation, neither archived nor deleted by them. */
    private static boolean listed(Conversation c, long uid) {
        return party(c, uid) && !deleted(c, uid) && !c.props.containsKey("archived:" + uid);
    }

    private static boolean archived(Conversation c, long uid) {
        return party(c, uid) && !deleted(c, uid) && c.props.containsKey("archived:" + uid);
    }

    /** Messages the other side wrote that uid has not read. */
    private static int unread(Conversation c, long uid) {
        return (int) c.messages.stream().filter(m -> m.fromId != uid && m.readAt == 0).count();
    }

    private static int count(Map<String, Conversation> all, Predicate<Conversation> p) {
        return (int) all.values().stream().filter(p).count();
    }

    private static void flag(Map<String, String> props, String key, boolean on) {
        if (on) {
            props.put(key, "1");
        } else {
            props.remove(key);
        }
    }

    /** The conversation id names, if the logged user takes part in it and has not deleted it; else 404. */
    private static Conversation mine(Req req, String id) {
        Store.User u = req.requireUser();
        Conversation c = id == null ? null : ContactRoutes.conversations(req.server.store()).get(id.trim());
        if (c == null || !party(c, u.id) || deleted(c, u.id)) {
            throw new HttpError(404, "no such conversation");
        }
        return c;
    }

    /** The other side's id (0 = a writer who was not logged in). */
    private static long other(Conversation c, long uid) {
        return c.sellerId == uid ? c.buyerId : c.sellerId;
    }

    private static String label(Store store, Conversation c, long uid) {
        long o = other(c, uid);
        Store.User u = o == 0 ? null : store.user(o);
        if (u == null) {
            return o == 0 ? c.buyerEmail : null;
        }
        return u.name != null && !u.name.isEmpty() ? u.name : u.email;
    }

    /** E63-E66: one page of the matching conversations, newest first (MyMessagesResponse). */
    private void list(Req req, Predicate<Conversation> which) throws Exception {
        Store.User u = req.requireUser();
        Store store = req.server.store();
        boolean star = "1".equals(req.param("star"));
        boolean unread = "1".equals(req.param("unreaded"));
        List<Conversation> found = new ArrayList<>();
        for (Conversation c : ContactRoutes.conversations(store).values()) {
            if (which.test(c) && (!star || c.props.containsKey("star:" + u.id)) && (!unread || unread(c, u.id) > 0)) {
                found.add(c);
            }
        }
        found.sort(Comparator.comparingLong((Conversation c) -> c.updated).reversed());
        int pages = Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int page = Math.max(1, req.intParam("page", 1));
        List<Object> rows = new ArrayList<>();
        for (Conversation c : found.subList(Math.min(found.size(), (page - 1) * PAGE_SIZE), Math.min(found.size(), page * PAGE_SIZE))) {
            Store.Ad ad = store.ad(String.valueOf(c.adId));
            Message last = c.messages.isEmpty() ? null : c.messages.get(c.messages.size() - 1);
            String who = label(store, c, u.id);
            rows.add(Json.obj(
                "id", String.valueOf(c.id),
                "last_post_date_label", AdView.dateLabel(c.updated),
                "last_post_date", stamp(c.updated),
                "user", who,
                "recievers", who == null ? "" : who,
                "topics_count", c.messages.size(),
                "unreaded_count", unread(c, u.id),
                "ad_title", ad == null ? "" : ad.title,
                "text", last == null ? "" : last.text,
                "has_attachments", c.messages.stream().anyMatch(m -> !m.attachments.isEmpty()),
                "star", c.props.containsKey("star:" + u.id)));
        }
        req.json(Json.obj("total_items", found.size(), "page", page, "total_pages", pages, "messages", rows,
            "items_on_page", PAGE_SIZE));
    }

    /** E67: the conversation as the logged user sees it; the other side's messages are read from now on. */
    private void conversation(Req req) throws Exception {
        Conversation c = mine(req, req.pathVar("id"));
        Store store = req.server.store();
        long uid = req.requireUser().id;
        long o = other(c, uid);
        Store.User other = o == 0 ? null : store.user(o);
        Store.Ad ad = store.ad(String.valueOf(c.adId));
        long now = System.currentTimeMillis();
        List<Object> answers = new ArrayList<>();
        for (Message m : c.messages) {
            boolean out = m.fromId == uid;
            boolean unread = !out && m.readAt == 0;
            if (unread) {
                m.readAt = now;
            }
            List<Object> files = new ArrayList<>();
            for (AttachedFile f : m.attachments) {
                files.add(Json.obj("url", ContactRoutes.attachmentUrl(req, f), "name", f.name));
            }
            answers.add(Json.obj(
                "id", String.valueOf(m.id),
                "date_label", AdView.dateLabel(m.time),
                "date", stamp(m.time),
                "type", out ? "out" : "in",
                "message", m.text,
                "read_at_label", out && m.readAt > 0 ? AdView.dateLabel(m.readAt) : null,
                "read_at", out && m.readAt > 0 ? stamp(m.readAt) : null,
                "unread", unread,
                "attachments", files));
        }
        String thumb = null;
        if (ad != null && ad.riakKey != null) {
            List<Object> photos = AdView.photos(req, ad.riakKey);
            thumb = photos.isEmpty() ? null : String.valueOf(((Map<?, ?>) photos.get(0)).values().iterator().next());
        }
        Map<String, Object> user = Json.obj("label", label(store, c, uid));
        if (other != null) {
            user.put("id", String.valueOf(other.id));
            user.put("numeric_user_id", String.valueOf(other.id));
            if (!other.hideUserAds) {
                user.put("user_ads_url", AdView.userAdsUrl(req, other.id));
            }
        }
        boolean blockedByOther = other != null && ContactRoutes.isBlocked(other, uid);
        req.json(Json.obj(
            "id", String.valueOf(c.id),
            "form_status", Json.obj(
                "active", !blockedByOther && (o == 0 || (other != null && !other.deleted)),
                "archived", archived(c, uid),
                "blocked", other != null && ContactRoutes.isBlocked(req.requireUser(), other.id),
                "star", c.props.containsKey("star:" + uid),
                "can_block", other != null,
                "has_upload", ad != null && ad.contactForm),
            "ad", Json.obj(
                "title", ad == null ? "" : ad.title,
                "url", AdView.adUrl(req, c.adId),
                "thumbnail", thumb,
                "available", ad != null && ad.isActive()),
            "user", user,
            "answers", answers));
    }

    /**
     * E68: appends the logged user's reply (with the files of riak_key). The app takes any 2xx as sent, so a refusal
     * is an HTTP error: 404 not a party, 400 empty, 403 blocked by the other side.
     */
    private void reply(Req req) throws Exception {
        Conversation c = mine(req, req.param("answer[id]"));
        Store store = req.server.store();
        Store.User u = req.requireUser();
        String text = req.param("answer[message]", "").trim();
        if (text.isEmpty()) {
            throw new HttpError(400, "empty message");
        }
        long o = other(c, u.id);
        if (o != 0 && ContactRoutes.isBlocked(store.user(o), u.id)) {
            throw new HttpError(403, "blocked");
        }
        Message m = new Message();
        m.id = store.nextId("message");
        m.fromId = u.id;
        m.text = text;
        m.time = System.currentTimeMillis();
        ContactRoutes.Attachments files = ContactRoutes.attachments(store).remove(req.param("riak_key", ""));
        if (files != null) {
            m.attachments.addAll(files.slots.values());
        }
        c.messages.add(m);
        c.updated = m.time;
        reopenFor(c, o);
        req.ok("message", "Your answer has been sent", "date", stamp(m.time));
    }

    private static String stamp(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(time));
    }
}
