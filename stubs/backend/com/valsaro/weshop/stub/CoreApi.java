/*
 * Stands in for the app's backend server (part of the in-process backend stand-in, see Backend).
 * The gateway methods of the start-up / plumbing area.
 */
package com.valsaro.weshop.stub;

/** Gateway methods used by the app's core (VerifyRequest). */
public final class CoreApi {

    private CoreApi() {
    }

    public static void register(Backend b) {
        // VerifyRequest: POST value, exception_type, type -> CommonData {success, message}. It
        // answers the question that a guarded request last asked this device (AccountApi.guard):
        // only the code sent for it passes, and that lifts the guard.
        b.register("beibei.request.verify", (backend, params) -> {
            AccountState state = AccountApi.state(backend);
            String device = AccountApi.device(params);
            AccountState.Challenge asked = state.challenges.get(device);
            String value = params.get("value");
            if (value == null || value.isEmpty()) {
                return AccountApi.common(false, "请输入验证码", null);
            }
            if (asked == null || !asked.type.equals(params.get("type"))
                    || !asked.exceptionType.equals(params.get("exception_type"))) {
                return AccountApi.common(false, "验证已失效，请重新操作", null);
            }
            if (!AccountApi.useCode(backend, asked.exceptionType, asked.tel, value)) {
                return AccountApi.common(false, "验证码错误", null);
            }
            state.challenges.remove(device);
            state.wrongPasswords.remove(asked.tel);
            return AccountApi.common(true, "验证成功", null);
        });
    }
}
