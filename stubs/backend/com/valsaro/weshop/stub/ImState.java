/*
 * Stands in for the app's IM backend (part of the in-process backend stand-in, see Backend): the
 * state that the IM gateway methods (ImApi) and the XMPP stand-in (XmppServer) share.
 */
package com.valsaro.weshop.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * IM state of one Backend: the IM tokens (the XMPP password of each uid), the messages the XMPP
 * server has accepted (the chat history), the IM server addresses handed out, contact profiles
 * of users that have no seller account (buyers), notices and the XG push tokens.
 */
public final class ImState {

    /** The XMPP domain the app logs in to (XmppManager.serviceName). */
    public static final String DOMAIN = "im.chat.example";

    private static final Map<Backend, ImState> STATES = new WeakHashMap<>();

    /** One message as the XMPP server accepted it. xml is the stanza as delivered (with its time). */
    public static final class StoredMessage {
        public final String id;
        public final String fromUid;
        public final String toUid;
        public final long timeMillis;
        public final String xml;

        StoredMessage(String id, String fromUid, String toUid, long timeMillis, String xml) {
            this.id = id;
            this.fromUid = fromUid;
            this.toUid = toUid;
            this.timeMillis = timeMillis;
            this.xml = xml;
        }
    }

    /** A contact profile: nick and avatar URL. */
    public static final class Profile {
        public volatile String nick;
        public volatile String avatar;

        Profile(String nick, String avatar) {
            this.nick = nick;
            this.avatar = avatar;
        }
    }

    /** An uploaded XG push token and whether the user has pushes on. */
    public static final class PushToken {
        public final String token;
        public final boolean enabled;

        PushToken(String token, boolean enabled) {
            this.token = token;
            this.enabled = enabled;
        }
    }

    /** Current IM token by uid; the XMPP server takes it as the password. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Every accepted chat message, oldest first. */
    public final List<StoredMessage> messages = new CopyOnWriteArrayList<>();
    /** The IM server addresses that im.token.get hands out. */
    public final List<String> imIps = new CopyOnWriteArrayList<>(Collections.singletonList("127.0.0.1"));
    /** Seconds an IM token stays valid (reported to the app). */
    public volatile long tokenLifetimeSeconds = 7 * 24 * 3600;
    /** Profiles by uid; a seller account's nick is used when there is none. */
    public final Map<String, Profile> profiles = new ConcurrentHashMap<>();
    /** Notices by the uid they are for, newest first. */
    public final Map<String, List<JsonObject>> notices = new ConcurrentHashMap<>();
    /** XG push tokens by uid. */
    public final Map<String, PushToken> pushTokens = new ConcurrentHashMap<>();
    /** The XG push service's devices: token by device id, as the XG stand-in registered them. */
    public final Map<String, String> xgDevices = new ConcurrentHashMap<>();
    /** Pushes waiting for the XG stand-in to fetch them, by device token. */
    public final Map<String, List<String>> xgPending = new ConcurrentHashMap<>();

    private final Backend backend;

    private ImState(Backend backend) {
        this.backend = backend;
    }

    /** The IM state of this backend (made on first use). */
    public static ImState of(Backend backend) {
        synchronized (STATES) {
            ImState s = STATES.get(backend);
            if (s == null) {
                s = new ImState(backend);
                STATES.put(backend, s);
            }
            return s;
        }
    }

    public Backend backend() {
        return backend;
    }

    /** Issues a new IM token for uid (the old one stops working) and returns it. */
    public String issueToken(String uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(uid, token);
        return token;
    }

    /** Drops uid's token, so its next XMPP login fails with not-authorized. */
    public void revokeToken(String uid) {
        tokens.remove(uid);
    }

    public boolean checkToken(String uid, String token) {
        return token != null && token.equals(tokens.get(uid));
    }

    public void setProfile(String uid, String nick, String avatar) {
        profiles.put(uid, new Profile(nick, avatar));
    }

    /** The nick shown for uid: its profile, else its seller account's nick, else the uid. */
    public String nickOf(String uid) {
        Profile p = profiles.get(uid);
        if (p != null && p.nick != null) {
            return p.nick;
        }
        for (Account a : backend.accounts.values()) {
            if (String.valueOf(a.uid).equals(uid)) {
                return a.nick;
            }
        }
        return uid;
    }

    public String avatarOf(String uid) {
        Profile p = profiles.get(uid);
        return p == null || p.avatar == null ? "" : p.avatar;
    }

    /** The XG token of device (made on its first registration). */
    public String registerXgDevice(String device) {
        return xgDevices.computeIfAbsent(device, d -> "xg" + UUID.randomUUID().toString().replace("-", ""));
    }

    /** Queues a pass-through push (the JSON the app reads) for the device with token. */
    public void push(String token, String content) {
        xgPending.computeIfAbsent(token, k -> new CopyOnWriteArrayList<>()).add(content);
    }

    /** Queues a push for every registered device; returns how many got it. */
    public int pushToAll(String content) {
        for (String token : xgDevices.values()) {
            push(token, content);
        }
        return xgDevices.size();
    }

    /** Takes the pushes waiting for token. */
    public List<String> takePushes(String token) {
        List<String> list = xgPending.remove(token);
        return list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    void addMessage(StoredMessage m) {
        messages.add(m);
    }

    /** Messages between a and b sent before beforeMillis, the newest pageSize of them, oldest first. */
    public List<StoredMessage> history(String a, String b, long beforeMillis, int pageSize) {
        List<StoredMessage> between = new ArrayList<>();
        for (StoredMessage m : messages) {
            boolean pair = (m.fromUid.equals(a) && m.toUid.equals(b))
                    || (m.fromUid.equals(b) && m.toUid.equals(a));
            if (pair && m.timeMillis < beforeMillis) {
                between.add(m);
            }
        }
        int from = Math.max(0, between.size() - pageSize);
        return new ArrayList<>(between.subList(from, between.size()));
    }

    /** uid's contacts with the last message exchanged with each, newest first. */
    public Map<String, StoredMessage> recentContacts(String uid) {
        Map<String, StoredMessage> last = new LinkedHashMap<>();
        for (StoredMessage m : messages) {
            String other = m.fromUid.equals(uid) ? m.toUid : m.toUid.equals(uid) ? m.fromUid : null;
            if (other != null) {
                last.remove(other);
                last.put(other, m);
            }
        }
        List<String> order = new ArrayList<>(last.keySet());
        Collections.reverse(order);
        Map<String, StoredMessage> newestFirst = new LinkedHashMap<>();
        for (String other : order) {
            newestFirst.put(other, last.get(other));
        }
        return newestFirst;
    }

    /**
     * Adds a notice for uid (newest first), as the notice list serves it: action (1 like, 4 follow,
     * other: comment and the like), from_uid, from_nick, from_avatar, img, content, followed.
     */
    public JsonObject addNotice(String uid, int action, String fromUid, String content, String img) {
        JsonObject n = new JsonObject();
        List<JsonObject> list = notices.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>());
        n.addProperty("id", String.valueOf(list.size() + 1));
        n.addProperty("uid", uid);
        n.addProperty("action", action);
        n.addProperty("correlation_id", "");
        n.addProperty("from_uid", fromUid);
        n.addProperty("from_nick", nickOf(fromUid));
        n.addProperty("from_avatar", avatarOf(fromUid));
        n.addProperty("img", img == null ? "" : img);
        n.addProperty("content", content);
        n.addProperty("status", 1);
        n.addProperty("followed", 0);
        n.addProperty("gmt_create", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm")
                .format(new java.util.Date(backend.serverSeconds() * 1000)));
        list.add(0, n);
        return n;
    }
}
