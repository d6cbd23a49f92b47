/*
 * Stands in for the app's backend server (part of the in-process backend stand-in, see Backend).
 * The gateway methods of the IM and push area; their state is ImState, which the
 * XMPP stand-in (XmppServer) shares.
 */
package com.valsaro.weshop.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/** Gateway methods used by the IM screens and the push receiver. */
public final class ImApi {

    private ImApi() {
    }

    public static void register(Backend b) {
        registerXg(b);
        // C2CGetIMIpTokenRequest: GET -> IMIpToken {token:{token, expiryTimeSeconds, leftSeconds},
        // im_ips:[...]}. Each call issues a new token (the XMPP password of the signed-in uid).
        // The XMPP stand-in is started here if it is not running yet.
        b.register("beibei.im.token.get", (backend, params) -> {
            Account me = backend.requireUser(params);
            ImState im = ImState.of(backend);
            XmppServer.ensureStarted(backend);
            String token = im.issueToken(String.valueOf(me.uid));
            JsonObject t = new JsonObject();
            t.addProperty("token", token);
            t.addProperty("expiryTimeSeconds", String.valueOf(backend.serverSeconds() + im.tokenLifetimeSeconds));
            t.addProperty("leftSeconds", String.valueOf(im.tokenLifetimeSeconds));
            JsonObject reply = new JsonObject();
            reply.add("token", t);
            JsonArray ips = new JsonArray();
            for (String ip : im.imIps) {
                ips.add(ip);
            }
            reply.add("im_ips", ips);
            return reply.toString();
        });

        // C2CGetComtactInfoRequest: GET contacts=uid1_uid2 -> C2CContactList {users:[{uid, nick, avatar}]}.
        b.register("beibei.im.contacts.get", (backend, params) -> {
            backend.requireUser(params);
            ImState im = ImState.of(backend);
            JsonArray users = new JsonArray();
            String contacts = params.get("contacts");
            if (contacts != null) {
                for (String uid : contacts.split("_")) {
                    if (uid.isEmpty()) {
                        continue;
                    }
                    JsonObject u = new JsonObject();
                    u.addProperty("uid", uid);
                    u.addProperty("nick", im.nickOf(uid));
                    u.addProperty("avatar", im.avatarOf(uid));
                    users.add(u);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("users", users);
            return reply.toString();
        });

        // GetHistoryMsgRequest: GET contacts=<uid>, begin_time=<ms>, page_size -> IMHistoryMsgResponse
        // {im_message_lists:[{from_uid, to_uid, msg_time, msg_id, xml}]}: the page_size newest
        // messages between the two sent before begin_time, from what the XMPP server accepted.
        b.register("beibei.im.history.message.get", (backend, params) -> {
            Account me = backend.requireUser(params);
            String other = params.get("contacts");
            if (other == null || other.isEmpty()) {
                throw new ApiException("1", "缺少联系人");
            }
            long before = parseLong(params.get("begin_time"), Long.MAX_VALUE);
            int pageSize = (int) parseLong(params.get("page_size"), 20);
            List<ImState.StoredMessage> page = ImState.of(backend)
                    .history(String.valueOf(me.uid), other, before, pageSize);
            JsonArray list = new JsonArray();
            for (ImState.StoredMessage m : page) {
                JsonObject o = new JsonObject();
                o.addProperty("from_uid", m.fromUid);
                o.addProperty("to_uid", m.toUid);
                o.addProperty("msg_time", String.valueOf(m.timeMillis));
                o.addProperty("msg_id", m.id);
                o.addProperty("xml", m.xml);
                list.add(o);
            }
            JsonObject reply = new JsonObject();
            reply.add("im_message_lists", list);
            return reply.toString();
        });

        // GetMyMessageRequest: GET page, page_size -> C2CMyNoticeList {notices, count, page,
        // page_size}. A notice that has been served once is read (status 2) from then on.
        b.register("beibei.ctc.notice.get", (backend, params) -> {
            Account me = backend.requireUser(params);
            List<JsonObject> all = ImState.of(backend).notices.get(String.valueOf(me.uid));
            int page = (int) Math.max(1, parseLong(params.get("page"), 1));
            int pageSize = (int) Math.max(1, parseLong(params.get("page_size"), 20));
            JsonArray notices = new JsonArray();
            int count = all == null ? 0 : all.size();
            for (int i = (page - 1) * pageSize; i < Math.min(count, page * pageSize); i++) {
                JsonObject n = all.get(i);
                notices.add(n.deepCopy());
                n.addProperty("status", 2);
            }
            JsonObject reply = new JsonObject();
            reply.add("notices", notices);
            reply.addProperty("count", count);
            reply.addProperty("page", page);
            reply.addProperty("page_size", pageSize);
            return reply.toString();
        });

        // The XG push token upload (XingePushMsgReceiver via pushXingeToken(token, enabled)):
        // token, push_enabled (1/0) -> {success, message}.
        b.register(PUSH_TOKEN_METHOD, (backend, params) -> {
            Account me = backend.requireUser(params);
            String token = params.get("token");
            JsonObject reply = new JsonObject();
            if (token == null || token.isEmpty()) {
                reply.addProperty("success", false);
                reply.addProperty("message", "token为空");
                return reply.toString();
            }
            boolean enabled = !"0".equals(params.get("push_enabled"))
                    && !"false".equals(params.get("push_enabled"));
            ImState.of(backend).pushTokens.put(String.valueOf(me.uid), new ImState.PushToken(token, enabled));
            reply.addProperty("success", true);
            reply.addProperty("message", "ok");
            return reply.toString();
        });
    }

    /**
     * The XG push service's own calls (the XG stand-in XGPushManager makes them): register a device
     * (device -> {token}), fetch its waiting pushes (token -> {pushes:[content..]}), and, for a
     * run, send one (token or none for every device, content -> {sent}).
     */
    static void registerXg(Backend b) {
        b.route(Backend.GATEWAY_HOST, "/xg/register", (backend, ex, p) -> {
            String device = p.get("device");
            if (device == null || device.isEmpty()) {
                Backend.sendJson(ex, 400, Backend.error("1", "no device"));
                return;
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("token", ImState.of(backend).registerXgDevice(device));
            Backend.sendJson(ex, 200, reply.toString());
        });
        b.route(Backend.GATEWAY_HOST, "/xg/poll", (backend, ex, p) -> {
            JsonArray pushes = new JsonArray();
            for (String c : ImState.of(backend).takePushes(String.valueOf(p.get("token")))) {
                pushes.add(c);
            }
            JsonObject reply = new JsonObject();
            reply.add("pushes", pushes);
            Backend.sendJson(ex, 200, reply.toString());
        });
        b.route(Backend.GATEWAY_HOST, "/xg/push", (backend, ex, p) -> {
            ImState im = ImState.of(backend);
            String content = p.get("content");
            int sent = 0;
            if (content != null && p.get("token") != null) {
                im.push(p.get("token"), content);
                sent = 1;
            } else if (content != null) {
                sent = im.pushToAll(content);
            }
            Backend.sendJson(ex, 200, "{\"sent\":" + sent + "}");
        });
    }

    /** The gateway method that takes the XG push token. */
    public static final String PUSH_TOKEN_METHOD = "beibei.xinge.token.update";

    private static long parseLong(String s, long fallback) {
        if (s == null || s.isEmpty()) {
            return fallback;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
