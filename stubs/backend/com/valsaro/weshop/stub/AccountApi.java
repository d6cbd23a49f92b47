/*
 * Stands in for the app's backend server (part of the in-process backend stand-in, see Backend).
 * The gateway methods of the account area: sign-up, sign-in, user, password, SMS codes, binding,
 * bank card, ID and real-name checks, shop profile, income and withdrawals.
 */
package com.valsaro.weshop.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

/** Registers the account area's methods; their state is AccountApi.state(backend). */
public final class AccountApi {

    static final String WITHDRAW_PENDING = "审核中";
    static final String WITHDRAW_CANCELLED = "已取消";
    /** The text that makes the app send the seller to the ID check (BankRequestListener). */
    static final String NEED_ID_CHECK = "还没实名认证,先去实名认证";
    static final String QUICKPAY_HOST = "m.shop.example";
    static final String QUICKPAY_PATH = "/quickpay/pay.html";
    /** Wrong passwords in a row after which a phone's next sign-in asks for an SMS code. */
    static final int GUARD_AFTER = 2;
    /** The guard's exception_type; its code waits in codes under this key and the phone. */
    static final String GUARD_EXCEPTION = "login_risk";
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    private static final Map<Backend, AccountState> STATES =
            Collections.synchronizedMap(new WeakHashMap<>());
    private static final Random RANDOM = new Random();

    private AccountApi() {
    }

    /** The account area's state of this backend. */
    public static AccountState state(Backend b) {
        return STATES.computeIfAbsent(b, k -> new AccountState());
    }

    public static void register(Backend b) {
        state(b);
        // ---- codes ----
        b.register("beibei.user.code.send", AccountApi::codeSend);
        b.register("beibei.sms.send", (be, p) -> {
            be.requireUser(p);
            String tel = p.get("tel");
            if (!isPhone(tel)) {
                return common(false, "手机号格式不正确", null);
            }
            sms(be, tel, p.get("text"));
            return common(true, "短信已发送", null);
        });
        // ---- sign-up, sign-in, user ----
        b.register("beibei.user.register", (be, p) -> {
            String[] parts = passport(p, 3);
            String tel = parts[0];
            String pwd = parts[1];
            if (be.account(tel) != null) {
                return common(false, "该手机号已注册", "auth");
            }
            if (pwd.length() < 6 || pwd.length() > 16) {
                return common(false, "密码为6-16位字符", null);
            }
            if (!useCode(be, "register", tel, parts[2])) {
                return common(false, "验证码错误", null);
            }
            Account a = be.addAccount(tel, pwd);
            return common(true, "注册成功", be.openSession(a));
        });
        b.register("beibei.user.auth", (be, p) -> {
            String[] parts = passport(p, 2);
            Account a = find(be, parts[0]);
            String tel = a == null ? null : state(be).profile(a).tel;
            Map<String, Integer> wrong = state(be).wrongPasswords;
            if (tel != null && wrong.getOrDefault(tel, 0) >= GUARD_AFTER) {
                throw guard(be, p, tel);
            }
            if (a == null || !a.password.equals(parts[1])) {
                if (tel != null) {
                    wrong.merge(tel, 1, Integer::sum);
                }
                return common(false, "账号或密码错误", null);
            }
            if (tel != null) {
                wrong.remove(tel);
            }
            return common(true, "登录成功", be.openSession(a));
        });
        b.register("beibei.user.get", (be, p) -> userJson(be, be.requireUser(p)).toString());
        b.register("beibei.user.logout", (be, p) -> {
            Account a = be.userForSession(p.get("session"));
            if (a != null) {
                a.session = null;
            }
            return common(true, "已退出", null);
        });
        b.register("beibei.user.passwd.update", (be, p) -> {
            String[] parts = passport(p, 3);
            Account a = find(be, parts[0]);
            if (a == null) {
                return common(false, "该手机号未注册", null);
            }
            if (parts[1].length() < 6 || parts[1].length() > 16) {
                return common(false, "密码为6-16位字符", null);
            }
            if (!useCode(be, "find_password", parts[0], parts[2])) {
                return common(false, "验证码错误", null);
            }
            a.password = parts[1];
            return common(true, "密码修改成功", null);
        });
        // ---- binding ----
        b.register("beibei.user.tel.update", (be, p) -> {
            Account a = be.requireUser(p);
            String tel = p.get("tel");
            if (!isPhone(tel)) {
                return common(false, "手机号格式不正确", null);
            }
            Account other = find(be, tel);
            if (other != null && other != a) {
                return common(false, "该手机号已被绑定", null);
            }
            if (!useCode(be, "bind_phone", tel, p.get("code"))) {
                return common(false, "验证码错误", null);
            }
            AccountState.Profile pr = state(be).profile(a);
            pr.tel = tel;
            pr.phoneVerified = true;
            return common(true, "绑定成功", null);
        });
        b.register("beibei.user.tel.verify", (be, p) -> {
            Account a = be.requireUser(p);
            AccountState.Profile pr = state(be).profile(a);
            if (pr.tel == null || !useCode(be, "verify_phone", pr.tel, p.get("code"))) {
                return common(false, "验证码错误", null);
            }
            pr.phoneVerified = true;
            return common(true, "验证成功", null);
        });
        b.register("beibei.user.email.verify", (be, p) -> {
            Account a = be.requireUser(p);
            AccountState.Profile pr = state(be).profile(a);
            String email = p.get("email");
            if (p.containsKey("passport")) {
                String[] parts = passport(p, 2);
                if (!a.password.equals(parts[1])) {
                    return common(false, "密码错误", null);
                }
                email = parts[0];
            }
            if (email != null && email.contains("@")) {
                pr.email = email;
                pr.emailVerified = false;
            }
            if (pr.email == null) {
                return common(false, "请输入邮箱", null);
            }
            state(be).mailLog.add(pr.email + ": 请点击链接完成邮箱验证");
            System.out.println("[backend stand-in] mail to " + pr.email + ": verify link");
            return common(true, "验证邮件已发送", null);
        });
        b.register("beibei.user.alipay.bind", (be, p) -> {
            Account a = be.requireUser(p);
            AccountState.Profile pr = state(be).profile(a);
            String alipay = p.get("alipay");
            String name = p.get("real_name");
            if (alipay == null || alipay.isEmpty() || name == null || name.isEmpty()) {
                return common(false, "请填写支付宝账号和真实姓名", null);
            }
            if (pr.tel == null || !useCode(be, "bind_alipay", pr.tel, p.get("code"))) {
                return common(false, "验证码错误", null);
            }
            pr.alipay = alipay;
            pr.alipayName = name;
            return common(true, "绑定成功", alipay);
        });
        b.register("beibei.user.quick.join", AccountApi::quickJoin);
        // ---- shop profile, bank card, ID and real-name checks ----
        b.register("beibei.ctc.shop.profile.get", (be, p) -> {
            Account a = be.requireUser(p);
            AccountState.Profile pr = state(be).profile(a);
            JsonObject o = new JsonObject();
            o.addProperty("shop_id", String.valueOf(a.uid));
            o.addProperty("full_name", pr.idName);
            o.addProperty("shop_name", pr.shopName);
            o.addProperty("shop_description", pr.shopDescription);
            o.addProperty("avatar", pr.avatar);
            o.addProperty("pay_bank", pr.payBank);
            o.addProperty("card_number", pr.idNumber == null ? null : Backend.encrypt(pr.idNumber));
            o.addProperty("pay_id", pr.payId);
            o.addProperty("is_bind_bank", pr.payId == null ? 0 : 1);
            o.addProperty("is_verify_card", pr.idNumber == null ? 0 : 1);
            return o.toString();
        });
        b.register("beibei.ctc.seller.bank.action", AccountApi::bankAction);
        b.register("beibei.user.tel.change.verify", (be, p) -> {
            Account a = be.requireUser(p);
            AccountState.Profile pr = state(be).profile(a);
            if (pr.tel == null || !useCode(be, "change_phone_verify", pr.tel, p.get("code"))) {
                return common(false, "验证码错误", null);
            }
            pr.realNamePhoneChecked = true;
            return common(true, "验证成功", null);
        });
        b.register("beibei.ctc.user.id.card.auth", (be, p) -> {
            Account a = be.requireUser(p);
            AccountState.Profile pr = state(be).profile(a);
            String name = p.get("name");
            String number = decode(p.get("number"));
            if (pr.tel != null && !pr.realNamePhoneChecked) {
                return common(false, "请先验证手机", null);
            }
            if (name == null || name.isEmpty() || !isIdNumber(number)) {
                return common(false, "姓名或身份证号不正确", null);
            }
            pr.realName = name;
            pr.realNameId = number;
            return common(true, "提交成功", null);
        });
        b.register("beibei.ctc.user.realname.auth", (be, p) -> {
            Account a = be.requireUser(p);
            AccountState.Profile pr = state(be).profile(a);
            String card = Backend.decrypt(p.get("card_number")).replace(" ", "");
            JsonObject o = new JsonObject();
            if (pr.realName == null) {
                o.addProperty("success", false);
                o.addProperty("message", "请先填写身份信息");
            } else if (!card.matches("\\d{12,19}")) {
                o.addProperty("success", false);
                o.addProperty("message", "银行卡号不正确");
            } else {
                String tid = String.valueOf(state(be).nextId.getAndIncrement());
                state(be).quickPays.put(tid, new AccountState.QuickPay(a.uid, card));
                o.addProperty("success", true);
                o.addProperty("pay_url", "http://" + QUICKPAY_HOST + QUICKPAY_PATH + "?outer_tid=" + tid);
                o.addProperty("message", "请完成银行卡验证");
            }
            return o.toString();
        });
        b.register("beibei.ctc.user.robin.auth.get", (be, p) -> {
            Account a = be.requireUser(p);
            AccountState.QuickPay q = state(be).quickPays.get(String.valueOf(p.get("outer_tid")));
            if (q == null || q.uid != a.uid || !q.paid) {
                return common(false, "尚未支付", null);
            }
            AccountState.Profile pr = state(be).profile(a);
            pr.realNameCard = q.card;
            pr.realNameVerified = true;
            return common(true, "认证成功", null);
        });
        b.register("beibei.ctc.user.realname.auth.status", (be, p) -> {
            Account a = be.requireUser(p);
            AccountState.Profile pr = state(be).profile(a);
            JsonObject o = new JsonObject();
            o.addProperty("is_verified", pr.realNameVerified);
            o.addProperty("desc", pr.realNameVerified ? "已认证" : "未认证");
            if (pr.realNameVerified) {
                o.addProperty("full_name", pr.realName);
                o.addProperty("card_number", mask(pr.realNameId));
            }
            return o.toString();
        });
        // ---- income and withdrawals ----
        b.register("beibei.ctc.seller.income.get", (be, p) -> incomeJson(be, be.requireUser(p)));
        b.register("beibei.ctc.seller.trade.get", (be, p) -> {
            Account a = be.requireUser(p);
            return tradesJson(be, state(be).profile(a).trades, "orders", p).toString();
        });
        b.register("beibei.ctc.seller.refund.get", (be, p) -> {
            Account a = be.requireUser(p);
            return tradesJson(be, state(be).profile(a).refunds, "refunds", p).toString();
        });
        b.register("beibei.ctc.seller.withdraw.get", (be, p) -> {
            Account a = be.requireUser(p);
            List<AccountState.Withdrawal> all = new ArrayList<>(state(be).profile(a).withdrawals);
            Collections.reverse(all);
            JsonArray arr = new JsonArray();
            for (AccountState.Withdrawal w : page(all, p, 10)) {
                JsonObject o = new JsonObject();
                o.addProperty("wid", w.wid);
                o.addProperty("status", w.status);
                o.addProperty("amt", w.amt);
                o.addProperty("gmt_create", w.gmtCreate);
                o.addProperty("gmt_process", w.gmtProcess);
                o.addProperty("pay_id", w.payId);
                o.addProperty("cancel_enable", w.cancelEnable);
                o.addProperty("pay_bank", w.payBank);
                o.addProperty("comment", w.comment);
                arr.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("count", all.size());
            o.add("withdraw_records", arr);
            return o.toString();
        });
        b.register("beibei.ctc.seller.withdraw.apply", (be, p) -> {
            Account a = be.requireUser(p);
            AccountState.Profile pr = state(be).profile(a);
            int amt = parseInt(p.get("apply_amt"));
            String[] parts = passport(p, 2);
            if (pr.payId == null) {
                return common(false, "请先绑定银行卡", null);
            }
            if (amt <= 0 || amt > state(be).balance(a)) {
                return common(false, "提现金额不正确", null);
            }
            if (!a.password.equals(parts[1])) {
                return common(false, "登录密码错误", null);
            }
            if (pr.tel == null || !useCode(be, "c2c_withdraw", pr.tel, parts[0])) {
                return common(false, "验证码错误", null);
            }
            pr.withdrawals.add(new AccountState.Withdrawal(state(be).nextId.getAndIncrement(), amt,
                    be.serverSeconds(), pr.payId, pr.payBank));
            return common(true, "申请已提交", null);
        });
        b.register("beibei.ctc.seller.withdraw.cancel", (be, p) -> {
            Account a = be.requireUser(p);
            int wid = parseInt(p.get("wid"));
            for (AccountState.Withdrawal w : state(be).profile(a).withdrawals) {
                if (w.wid == wid && w.cancelEnable) {
                    w.cancelEnable = false;
                    w.cancelled = true;
                    w.status = WITHDRAW_CANCELLED;
                    w.gmtProcess = be.serverSeconds();
                    return common(true, "已取消", null);
                }
            }
            return common(false, "该申请不能取消", null);
        });
        // The quick-pay page (a payment service): it answers "not paid" until a test marks the
        // payment paid; then it goes to the app's return URL.
        b.route(QUICKPAY_HOST, QUICKPAY_PATH, (be, ex, p) -> {
            String tid = String.valueOf(p.get("outer_tid"));
            AccountState.QuickPay q = state(be).quickPays.get(tid);
            String html;
            if (q != null && q.paid) {
                html = "<html><head><meta http-equiv=\"refresh\" content=\"0;url=http://"
                        + QUICKPAY_HOST + "/account/bankcard.html?success=1&outer_tid=" + tid
                        + "\"></head><body>支付成功</body></html>";
            } else {
                html = "<html><body>快捷支付：等待付款（订单 " + tid + "）</body></html>";
            }
            Backend.send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        });
    }

    // ---- methods with more steps ----

    private static String codeSend(Backend be, Map<String, String> p) throws ApiException {
        String key = String.valueOf(p.get("key"));
        String tel = p.get("tel");
        switch (key) {
            case "register":
            case "find_password":
            case "bind_phone":
                break;
            case "change_phone_verify":
            case "verify_phone":
            case "bind_alipay":
            case "c2c_withdraw":
                // The signed-in user's own phone (change_phone_verify also names it).
                tel = state(be).profile(be.requireUser(p)).tel;
                if (tel == null) {
                    return common(false, "请先绑定手机号", null);
                }
                break;
            default:
                return common(false, "未知的验证码类型", null);
        }
        if (!isPhone(tel)) {
            return common(false, "请输入正确的手机号", null);
        }
        boolean registered = find(be, tel) != null;
        if ("register".equals(key) && registered) {
            return common(false, "该手机号已注册", "auth");
        }
        if ("find_password".equals(key) && !registered) {
            return common(false, "该手机号未注册", null);
        }
        sendCode(be, key, tel);
        return common(true, "验证码已发送", null);
    }

    /**
     * The sign-in guard's question: texts a code to tel and answers the device with error data
     * that request.verify (CoreApi) checks against it.
     */
    private static ApiException guard(Backend be, Map<String, String> p, String tel) {
        sendCode(be, GUARD_EXCEPTION, tel);
        state(be).challenges.put(device(p), new AccountState.Challenge(tel, "sms", GUARD_EXCEPTION));
        String message = "密码错误次数过多，请输入发到您手机的短信验证码";
        JsonObject data = new JsonObject();
        data.addProperty("message", message);
        data.addProperty("type", "sms");
        data.addProperty("exception_type", GUARD_EXCEPTION);
        return new ApiException("1000", message, data);
    }

    private static String quickJoin(Backend be, Map<String, String> p) throws ApiException {
        String token = p.get("token");
        String nick = token == null ? null : state(be).thirdPartyTokens.get(token);
        if (nick == null) {
            return common(false, "授权已失效，请重新登录", null);
        }
        String type = p.get("bind_type");
        String[] parts = Backend.decrypt(p.get("passport")).split(" {3}", -1);
        Account a;
        if ("bind_exist_account".equals(type)) {
            a = parts.length >= 2 ? find(be, parts[0]) : null;
            if (a == null || !a.password.equals(parts[1])) {
                return common(false, "账号或密码错误", null);
            }
        } else if ("bind_new_phone".equals(type) || parts.length == 2 && isPhone(parts[0])) {
            // bind_new_phone: phone, code, password; BindPhoneRequest: phone, code.
            String tel = parts[0];
            if (parts.length < 2 || !useCode(be, "bind_phone", tel, parts[1])) {
                return common(false, "验证码错误", null);
            }
            a = find(be, tel);
            if (a == null) {
                String pwd = parts.length >= 3 ? parts[2] : "";
                if (pwd.length() < 6 || pwd.length() > 16) {
                    return common(false, "密码为6-16位字符", null);
                }
                a = be.addAccount(tel, pwd);
                a.nick = nick;
            }
        } else {
            // BindEmailRequest: email, password.
            if (parts.length < 2 || !parts[0].contains("@") || parts[1].isEmpty()) {
                return common(false, "请输入正确的邮箱和密码", null);
            }
            a = find(be, parts[0]);
            if (a == null) {
                a = be.addAccount(parts[0], parts[1]);
                a.nick = nick;
            } else if (!a.password.equals(parts[1])) {
                return common(false, "账号或密码错误", null);
            }
        }
        state(be).thirdPartyTokens.remove(token);
        return common(true, "绑定成功", be.openSession(a));
    }

    private static String bankAction(Backend be, Map<String, String> p) throws ApiException {
        Account a = be.requireUser(p);
        AccountState.Profile pr = state(be).profile(a);
        String action = String.valueOf(p.get("action"));
        JsonObject o = new JsonObject();
        if ("verify_card".equals(action)) {
            String name = p.get("full_name");
            String number = p.get("card_number") == null ? "" : Backend.decrypt(p.get("card_number"));
            if (name == null || name.isEmpty() || !isIdNumber(number)) {
                o.addProperty("success", false);
                o.addProperty("message", "姓名或身份证号不正确");
            } else {
                pr.idName = name;
                pr.idNumber = number;
                o.addProperty("success", true);
                o.addProperty("message", "验证成功");
            }
        } else if ("update_bank".equals(action)) {
            String payId = p.get("pay_id");
            if (pr.idNumber == null) {
                o.addProperty("success", false);
                o.addProperty("message", NEED_ID_CHECK);
            } else if (payId == null || !payId.matches("\\d{12,19}") || empty(p.get("pay_bank"))
                    || empty(p.get("full_name"))) {
                o.addProperty("success", false);
                o.addProperty("message", "银行卡信息不完整");
            } else if (!p.get("full_name").equals(pr.idName)) {
                o.addProperty("success", false);
                o.addProperty("message", "持卡人须与实名认证姓名一致");
            } else {
                pr.payId = payId;
                pr.payBank = p.get("pay_bank");
                pr.payAddress = p.get("pay_address");
                pr.payBranch = p.get("pay_branch");
                o.addProperty("success", true);
                o.addProperty("message", "绑定成功");
            }
        } else if ("get_bank".equals(action)) {
            o.addProperty("success", true);
        } else {
            o.addProperty("success", false);
            o.addProperty("message", "未知操作");
            return o.toString();
        }
        JsonObject info = new JsonObject();
        info.addProperty("pay_id", pr.payId);
        info.addProperty("full_name", pr.idName);
        info.addProperty("pay_bank", pr.payBank);
        info.addProperty("pay_address", pr.payAddress);
        info.addProperty("pay_branch", pr.payBranch);
        info.addProperty("card_number", pr.idNumber == null ? null : Backend.encrypt(pr.idNumber));
        o.add("bank_infos", info);
        return o.toString();
    }

    private static JsonObject userJson(Backend be, Account a) {
        AccountState.Profile pr = state(be).profile(a);
        JsonObject o = new JsonObject();
        o.addProperty("uid", a.uid);
        o.addProperty("nick", a.nick);
        o.addProperty("avatar", pr.avatar);
        o.addProperty("balance", state(be).balance(a));
        o.addProperty("point", pr.point);
        o.addProperty("tel", pr.tel);
        o.addProperty("email", pr.email);
        o.addProperty("alipay", pr.alipay);
        JsonObject sign = new JsonObject();
        sign.addProperty("phone_verified", pr.phoneVerified);
        sign.addProperty("email_verified", pr.emailVerified);
        o.add("multi_sign", sign);
        return o;
    }

    private static String incomeJson(Backend be, Account a) {
        AccountState.Profile pr = state(be).profile(a);
        long now = be.serverSeconds();
        LocalDate today = Instant.ofEpochSecond(now).atZone(ZONE).toLocalDate();
        LocalDate weekStart = today.minus(today.getDayOfWeek().getValue() - 1, ChronoUnit.DAYS);
        int daily = 0, weekly = 0, total = 0, dailyCount = 0, weeklyCount = 0, doneCount = 0;
        for (AccountState.Trade t : pr.trades) {
            LocalDate day = Instant.ofEpochSecond(t.gmtCreate).atZone(ZONE).toLocalDate();
            boolean done = "DONE".equals(t.status);
            if (day.equals(today)) {
                dailyCount++;
                daily += done ? t.totalFee : 0;
            }
            if (!day.isBefore(weekStart)) {
                weeklyCount++;
                weekly += done ? t.totalFee : 0;
            }
            if (done) {
                total += t.totalFee;
                doneCount++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("balance", state(be).balance(a));
        o.addProperty("daily_total_fee", daily);
        o.addProperty("weekly_total_fee", weekly);
        o.addProperty("total_fee", total);
        o.addProperty("daily_order_count", dailyCount);
        o.addProperty("weekly_order_count", weeklyCount);
        o.addProperty("total_sold", doneCount);
        o.addProperty("total_order", pr.trades.size());
        return o.toString();
    }

    private static JsonObject tradesJson(Backend be, List<AccountState.Trade> list, String field,
            Map<String, String> p) {
        List<AccountState.Trade> all = new ArrayList<>(list);
        Collections.reverse(all);
        JsonArray arr = new JsonArray();
        for (AccountState.Trade t : page(all, p, 20)) {
            JsonObject o = new JsonObject();
            o.addProperty("oid", t.oid);
            o.addProperty("title", t.title);
            o.addProperty("total_fee", t.totalFee);
            o.addProperty("status", t.status);
            o.addProperty("gmt_create", t.gmtCreate);
            o.addProperty("gmt_done", t.gmtDone);
            arr.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("page", Math.max(1, parseInt(p.get("page"))));
        o.addProperty("page_size", pageSize(p, 20));
        o.addProperty("count", all.size());
        o.addProperty("zy_p_max", String.valueOf(all.size()));
        o.addProperty("fx_p_max", String.valueOf(all.size()));
        o.add(field, arr);
        return o;
    }

    // ---- helpers ----

    private static <T> List<T> page(List<T> all, Map<String, String> p, int defSize) {
        int page = Math.max(1, parseInt(p.get("page")));
        int size = pageSize(p, defSize);
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static int pageSize(Map<String, String> p, int defSize) {
        int size = parseInt(p.get("page_size"));
        return size > 0 ? size : defSize;
    }

    /** The account signed in as acct: its phone key, or a profile's phone or email. */
    static Account find(Backend be, String acct) {
        if (acct == null || acct.isEmpty()) {
            return null;
        }
        Account a = be.account(acct);
        if (a != null) {
            return a;
        }
        for (Account x : be.accounts.values()) {
            AccountState.Profile pr = state(be).profiles.get(x.uid);
            if (pr != null && (acct.equals(pr.tel) || acct.equalsIgnoreCase(String.valueOf(pr.email)))) {
                return x;
            }
        }
        return null;
    }

    /** Makes a code for key and tel, waiting to be used, and texts it to tel. */
    private static void sendCode(Backend be, String key, String tel) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        state(be).codes.put(key + ":" + tel, code);
        sms(be, tel, "您的验证码是" + code);
    }

    /** The device a request comes from: the udid in its client_info, or "" without one. */
    static String device(Map<String, String> p) {
        try {
            JsonObject info = Backend.GSON.fromJson(p.get("client_info"), JsonObject.class);
            return info != null && info.has("udid") ? info.get("udid").getAsString() : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The code sent for key to tel is given: true once, and the code is used up. */
    static boolean useCode(Backend be, String key, String tel, String code) {
        String want = state(be).codes.get(key + ":" + tel);
        if (want == null || code == null || !want.equals(code.trim())) {
            return false;
        }
        state(be).codes.remove(key + ":" + tel);
        return true;
    }

    private static void sms(Backend be, String tel, String text) {
        state(be).smsLog.add(tel + ": " + text);
        System.out.println("[backend stand-in] SMS to " + tel + ": " + text);
    }

    /** The passport's parts (split on three spaces); fewer than n parts is a bad request. */
    private static String[] passport(Map<String, String> p, int n) throws ApiException {
        String plain;
        try {
            plain = Backend.decrypt(p.get("passport"));
        } catch (IllegalStateException e) {
            throw new ApiException("400", "参数错误");
        }
        String[] parts = plain.split(" {3}", -1);
        if (parts.length < n) {
            throw new ApiException("400", "参数错误");
        }
        return parts;
    }

    static String common(boolean success, String message, String data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        if (data != null) {
            o.addProperty("data", data);
        }
        return o.toString();
    }

    private static String decode(String base64) {
        if (base64 == null) {
            return "";
        }
        try {
            return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static String mask(String s) {
        if (s == null || s.length() < 2) {
            return s;
        }
        return s.charAt(0) + "****************" + s.charAt(s.length() - 1);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty() || "null".equals(s);
    }

    private static boolean isPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    private static boolean isIdNumber(String s) {
        return s != null && (s.matches("[1-9]\\d{14}") || s.matches("[1-9]\\d{16}[0-9X]"));
    }

    private static int parseInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
