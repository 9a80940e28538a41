package backend;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Writing to a seller: E11 contact form definition, E12 send (opens or continues a conversation), E13 captcha
 * image, E74/E75 message attachments, and the attachment files themselves. Conversations are kept here in table
 * "conversations" for the messages area to list and answer.
 */
public final class ContactRoutes implements Area {

    /** Largest attachment the server takes (the app's own 2 MB limit). */
    public static final long MAX_ATTACHMENT = 2056392;
    /** Most files in one attachment bucket (the app's own limit). */
    public static final int MAX_ATTACHMENTS = 5;
    static final String CAPTCHA_COOKIE = "captcha";

    /** A stored attachment file; served at /files/attachments/KEY_SLOT. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AttachedFile {
        public String key;
        public String slot;
        public String name;
        public String type;
        /** File name under the store's files folder. */
        public String file;
        public long size;
    }

    /** The files uploaded under one riak_key (table "attachments", key = riak_key). */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Attachments {
        public String key;
        public Map<String, AttachedFile> slots = new LinkedHashMap<>();
    }

    /** One message of a conversation. fromId 0 = a writer who was not logged in. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Message {
        public long id;
        public long fromId;
        public String text;
        public long time;
        /** When the other side read it; 0 = unread. */
        public long readAt;
        public List<AttachedFile> attachments = new ArrayList<>();
    }

    /**
     * The messages about one ad between its seller and one writer (table "conversations", key = id). buyerId 0 =
     * a writer who was not logged in, known by buyerEmail. props: per-user flags another area keeps.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Conversation {
        public long id;
        public long adId;
        public long sellerId;
        public long buyerId;
        public String buyerEmail;
        public long created;
        public long updated;
        public List<Message> messages = new ArrayList<>();
        public Map<String, String> props = new LinkedHashMap<>();
    }

    /** A contact form's one-time token and the captcha code drawn for it (table "captchas", key = token). */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Captcha {
        public String adId;
        public String code;
        public boolean required;
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(BackendServer server, Router r) {
        r.get("/ajax/ad/contact/{id}/", this::definition);
        r.post("/ajax/ad/contact/{id}/", this::send);
        r.site("/captcha/", this::captchaImage);
        r.post("/ajax/upload/attachment/", this::upload);
        r.post("/ajax/upload/removeattachment/", this::remove);
        r.site("/files/attachments/{file}", this::file);
    }

    public static Map<String, Conversation> conversations(Store store) {
        return store.table("conversations", Conversation.class);
    }

    public static Map<String, Attachments> attachments(Store store) {
        return store.table("attachments", Attachments.class);
    }

    static Map<String, Captcha> captchas(Store store) {
        return store.table("captchas", Captcha.class);
    }

    /** Whether seller has blocked user id (flag "blocked:ID" in the seller's props, set by the messages area). */
    public static boolean isBlocked(Store.User seller, long userId) {
        return seller != null && "1".equals(seller.props.get("blocked:" + userId));
    }

    /** Download URL of an attachment file (public, unguessable). */
    public static String attachmentUrl(Req req, AttachedFile f) {
        return req.origin() + "/files/attachments/" + f.key + "_" + f.slot;
    }

    private static Store.Ad contactableAd(Req req, String id) {
        Store.Ad ad = req.server.store().ad(id);
        if (ad == null || !ad.isActive()) {
            throw new HttpError(404, "no such ad");
        }
        return ad;
    }

    /** E11: which fields the form needs; a new one-time token (and captcha code, for writers not logged in). */
    private void definition(Req req) throws Exception {
        Store.Ad ad = contactableAd(req, req.pathVar("id"));
        boolean anonymous = req.user() == null;
        Captcha c = new Captcha();
        c.adId = String.valueOf(ad.id);
        c.required = anonymous;
        c.code = newCode();
        String token = UUID.randomUUID().toString().replace("-", "");
        captchas(req.server.store()).put(token, c);
        req.ex.getResponseHeaders().add("Set-Cookie", CAPTCHA_COOKIE + "=" + token + "; Path=/");
        Map<String, Object> methods = new LinkedHashMap<>();
        if (ad.gg != null && !ad.gg.trim().isEmpty()) {
            methods.put("im", ad.gg.trim());
        }
        if (ad.skype != null && !ad.skype.trim().isEmpty()) {
            methods.put("skype", ad.skype.trim());
        }
        req.json(Json.obj("status", "ok", "token", token, "contactMethods", methods, "required_email", anonymous,
            "required_captcha", anonymous, "has_upload", ad.contactForm));
    }

    /** E12: checks the form, then appends the message (with the attachments of riak_key) to the conversation. */
    private void send(Req req) throws Exception {
        Store store = req.server.store();
        Store.Ad ad = contactableAd(req, req.pathVar("id"));
        Store.User u = req.user();
        Map<String, Object> errors = new LinkedHashMap<>();
        String text = req.param("contact[txt]", "").trim();
        String email = req.param("contact[email]", "").trim();
        String token = req.param("contact[token]", "");
        Captcha c = captchas(store).get(token);
        if (!ad.contactForm) {
            errors.put("txt", "The seller does not take messages");
        } else if (c == null || !c.adId.equals(String.valueOf(ad.id))) {
            errors.put("token", "The form has expired, open it again");
        } else if (u != null && u.id == ad.userId) {
            errors.put("txt", "This is your own ad");
        } else if (u != null && isBlocked(store.user(ad.userId), u.id)) {
            errors.put("txt", "The seller does not take messages from you");
        } else {
            if (text.isEmpty()) {
                errors.put("txt", "Write a message");
            }
            if (u == null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                errors.put("email", "Give a valid e-mail address");
            }
            if (c.required && !c.code.equalsIgnoreCase(req.param("contact[captcha]", "").trim())) {
                errors.put("captcha", "Wrong code, try the new one");
                c.code = newCode();
            }
        }
        if (!errors.isEmpty()) {
            req.json(Json.obj("status", "error", "formErrors", errors));
            return;
        }
        captchas(store).remove(token);
        long buyerId = u == null ? 0 : u.id;
        String buyerEmail = u == null ? email : u.email;
        Conversation conv = null;
        for (Conversation x : conversations(store).values()) {
            if (x.adId == ad.id && x.buyerId == buyerId && (buyerId != 0 || buyerEmail.equalsIgnoreCase(x.buyerEmail))) {
                conv = x;
            }
        }
        long now = System.currentTimeMillis();
        if (conv == null) {
            conv = new Conversation();
            conv.id = store.nextId("conversation");
            conv.adId = ad.id;
            conv.sellerId = ad.userId;
            conv.buyerId = buyerId;
            conv.buyerEmail = buyerEmail;
            conv.created = now;
            conversations(store).put(String.valueOf(conv.id), conv);
        }
        Message m = new Message();
        m.id = store.nextId("message");
        m.fromId = buyerId;
        m.text = text;
        m.time = now;
        Attachments files = attachments(store).remove(req.param("riak_key", ""));
        if (files != null) {
            m.attachments.addAll(files.slots.values());
        }
        conv.messages.add(m);
        MessagesRoutes.reopenFor(conv, conv.sellerId);
        conv.updated = now;
        req.json(Json.obj("status", "ok", "message", "Your message has been sent"));
    }

    /** E13: the captcha code of the form whose token the cookie carries, drawn as a PNG. */
    private void captchaImage(Req req) throws Exception {
        Captcha c = captchas(req.server.store()).get(String.valueOf(req.cookie(CAPTCHA_COOKIE)));
        if (c == null) {
            throw new HttpError(404, "no captcha");
        }
        req.send(200, "image/png", drawCode(c.code));
    }

    /** E74: stores the file part in the bucket of riak_key ("" = a new bucket) under the next slot. */
    private void upload(Req req) throws Exception {
        Store store = req.server.store();
        Req.Part part = req.files.get("file");
        if (part == null || part.data.length == 0) {
            req.error("No file");
            return;
        }
        if (part.data.length > MAX_ATTACHMENT) {
            req.error("The file is larger than 2 MB");
            return;
        }
        String key = req.param("riak_key", "");
        Attachments bucket = key.isEmpty() ? null : attachments(store).get(key);
        if (!key.isEmpty() && bucket == null) {
            req.error("No such attachments");
            return;
        }
        if (bucket == null) {
            bucket = new Attachments();
            bucket.key = UUID.randomUUID().toString().replace("-", "");
            attachments(store).put(bucket.key, bucket);
        }
        if (bucket.slots.size() >= MAX_ATTACHMENTS) {
            req.error("At most " + MAX_ATTACHMENTS + " files");
            return;
        }
        int slot = 1;
        while (bucket.slots.containsKey(String.valueOf(slot))) {
            slot++;
        }
        AttachedFile f = new AttachedFile();
        f.key = bucket.key;
        f.slot = String.valueOf(slot);
        f.name = part.filename != null ? part.filename : req.param("name", "file");
        f.type = part.contentType;
        f.size = part.data.length;
        f.file = "att-" + f.key + "-" + f.slot;
        Files.write(store.files().resolve(f.file), part.data);
        bucket.slots.put(f.slot, f);
        req.ok("riak_key", bucket.key, "slot", slot);
    }

    /** E75: drops one slot of a bucket. */
    private void remove(Req req) throws Exception {
        Attachments bucket = attachments(req.server.store()).get(req.param("riak_key", ""));
        AttachedFile f = bucket == null ? null : bucket.slots.remove(req.param("slot", ""));
        if (f == null) {
            req.error("No such attachment");
            return;
        }
        Files.deleteIfExists(req.server.store().files().resolve(f.file));
        req.ok("riak_key", bucket.key, "slot", Integer.parseInt(f.slot));
    }

    /** An attachment file of a sent message (or of a bucket still being filled). */
    private void file(Req req) throws Exception {
        String[] kv = req.pathVar("file").split("_", 2);
        AttachedFile found = null;
        Attachments bucket = attachments(req.server.store()).get(kv[0]);
        if (bucket != null && kv.length > 1) {
            found = bucket.slots.get(kv[1]);
        }
        for (Conversation conv : conversations(req.server.store()).values()) {
            for (Message m : conv.messages) {
                for (AttachedFile f : m.attachments) {
                    if (found == null && f.key.equals(kv[0]) && kv.length > 1 && f.slot.equals(kv[1])) {
                        found = f;
                    }
                }
            }
        }
        Path path = found == null ? null : req.server.store().files().resolve(found.file);
        if (path == null || !Files.isRegularFile(path)) {
            throw new HttpError(404, "no such file");
        }
        req.ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + found.name + "\"");
        req.send(200, found.type != null ? found.type : "application/octet-stream", Files.readAllBytes(path));
    }

    private static String newCode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    /** Digits 0-9 as 3x5 dot rows (bit 14 = top left). */
    private static final int[] GLYPHS = {
        0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF,
    };

    /** The code's digits drawn large on a light background with a few stray dots, as PNG. */
    static byte[] drawCode(String code) throws java.io.IOException {
        int scale = 6;
        int w = code.length() * 4 * scale + scale;
        int h = 7 * scale + 2 * scale;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, RANDOM.nextInt(12) == 0 ? 0xB0B0B0 : 0xF4F4F4);
            }
        }
        for (int i = 0; i < code.length(); i++) {
            int glyph = GLYPHS[code.charAt(i) - '0'];
            int left = scale + i * 4 * scale;
            int top = scale + RANDOM.nextInt(2 * scale);
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    if ((glyph >> (14 - row * 3 - col) & 1) != 0) {
                        for (int dy = 0; dy < scale; dy++) {
                            for (int dx = 0; dx < scale; dx++) {
                                img.setRGB(left + col * scale + dx, Math.min(h - 1, top + row * scale + dy), 0x203060);
                            }
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
