/*
 * Stands in for the app's backend server (part of the in-process backend stand-in, see Backend).
 * The gateway methods of the start-up / plumbing area.
 */
package com.valsaro.weshop.stub;

import com.google.gson.JsonObject;

/** Gateway methods used by the app's core (VerifyRequest). */
public final class CoreApi {

    private CoreApi() {
    }

    public static void register(Backend b) {
        // VerifyRequest: POST value, exception_type, type -> CommonData {success, message}.
        b.register("beibei.request.verify", (backend, params) -> {
            String value = params.get("value");
            JsonObject reply = new JsonObject();
            if (value != null && !value.isEmpty()) {
                reply.addProperty("success", true);
                reply.addProperty("message", "ok");
            } else {
                reply.addProperty("success", false);
                reply.addProperty("message", "请输入验证码");
            }
            return reply.toString();
        });
    }
}
