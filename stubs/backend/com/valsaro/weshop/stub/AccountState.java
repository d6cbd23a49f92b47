/*
 * Stands in for the app's backend server (part of the in-process backend stand-in, see Backend).
 * The account area's state: profiles, SMS codes, bank cards, real-name checks, sales and
 * withdrawals of the sellers in Backend.accounts.
 */
package com.valsaro.weshop.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Kept per Backend (AccountApi.state(backend)). Public, so tests can read what the app was sent
 * (smsLog, mailLog) and set up a seller (addTrade, markQuickPayPaid, ...).
 */
public class AccountState {

    /** Third-party sign-in tokens that quick.join accepts (token to the nick it brings). */
    public final Map<String, String> thirdPartyTokens = new ConcurrentHashMap<>();
    /** Every SMS "sent", oldest first: "tel: text" (like a phone's inbox). */
    public final List<String> smsLog = new CopyOnWriteArrayList<>();
    /** Every mail "sent", oldest first: "address: text". */
    public final List<String> mailLog = new CopyOnWriteArrayList<>();

    final Map<Integer, Profile> profiles = new ConcurrentHashMap<>();
    /** SMS codes waiting to be used, by purpose + ":" + tel. */
    final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Wrong passwords in a row at user.auth, by the account's phone (AccountApi.GUARD_AFTER). */
    final Map<String, Integer> wrongPasswords = new ConcurrentHashMap<>();
    /** The verification each device (client_info's udid) was last asked for. */
    final Map<String, Challenge> challenges = new ConcurrentHashMap<>();
    /** Quick-pay payments of the real-name check: outer_tid to the payment. */
    final Map<String, QuickPay> quickPays = new ConcurrentHashMap<>();
    final AtomicInteger nextId = new AtomicInteger(1);

    /** One seller's data beyond Account. Money in fen, times in seconds. */
    public static class Profile {
        public volatile String tel;
        public volatile String email;
        public volatile String alipay;
        public volatile String alipayName;
        public volatile boolean phoneVerified;
        public volatile boolean emailVerified;
        public volatile int point;
        public volatile String avatar;
        public volatile String shopName;
        public volatile String shopDescription;
        /** ID check (bank.action verify_card). */
        public volatile String idName;
        public volatile String idNumber;
        /** Bound bank card (bank.action update_bank). */
        public volatile String payId;
        public volatile String payBank;
        public volatile String payAddress;
        public volatile String payBranch;
        /** Real-name wizard: phone checked, name and ID given, card paid. */
        public volatile boolean realNamePhoneChecked;
        public volatile String realName;
        public volatile String realNameId;
        public volatile String realNameCard;
        public volatile boolean realNameVerified;
        public final List<Trade> trades = new CopyOnWriteArrayList<>();
        public final List<Trade> refunds = new CopyOnWriteArrayList<>();
        public final List<Withdrawal> withdrawals = new CopyOnWriteArrayList<>();
    }

    /**
     * A sale (or a refund) of the seller. A sale's status as the app's Order: DONE, WAIT_FOR_PAY,
     * ...; a refund's, the label that the app shows as it is.
     */
    public static class Trade {
        public final String oid;
        public final String title;
        public final int totalFee;
        public volatile String status;
        public final long gmtCreate;
        public volatile long gmtDone;

        public Trade(String oid, String title, int totalFee, String status, long gmtCreate) {
            this.oid = oid;
            this.title = title;
            this.totalFee = totalFee;
            this.status = status;
            this.gmtCreate = gmtCreate;
        }
    }

    public static class Withdrawal {
        public final int wid;
        public final int amt;
        public final long gmtCreate;
        public volatile long gmtProcess;
        public volatile String status;
        public volatile boolean cancelEnable;
        public volatile boolean cancelled;
        public final String payId;
        public final String payBank;
        public volatile String comment;

        Withdrawal(int wid, int amt, long gmtCreate, String payId, String payBank) {
            this.wid = wid;
            this.amt = amt;
            this.gmtCreate = gmtCreate;
            this.payId = payId;
            this.payBank = payBank;
            this.status = AccountApi.WITHDRAW_PENDING;
            this.cancelEnable = true;
        }
    }

    /** A guarded request's question: a code of type sent to tel (the code is in codes). */
    static class Challenge {
        final String tel;
        final String type;
        final String exceptionType;

        Challenge(String tel, String type, String exceptionType) {
            this.tel = tel;
            this.type = type;
            this.exceptionType = exceptionType;
        }
    }

    static class QuickPay {
        final int uid;
        final String card;
        volatile boolean paid;

        QuickPay(int uid, String card) {
            this.uid = uid;
            this.card = card;
        }
    }

    /** The profile of an account, made on first use. */
    public Profile profile(Account a) {
        return profiles.computeIfAbsent(a.uid, k -> {
            Profile p = new Profile();
            p.tel = a.phone.contains("@") ? null : a.phone;
            p.email = a.phone.contains("@") ? a.phone : null;
            p.shopName = a.nick + "的小店";
            return p;
        });
    }

    /** Adds a sale of the seller; a DONE sale counts in the balance. Returns it. */
    public Trade addTrade(Account a, String title, int totalFee, String status, long gmtCreate) {
        Trade t = new Trade(String.valueOf(nextId.getAndIncrement()), title, totalFee, status,
                gmtCreate);
        if ("DONE".equals(status)) {
            t.gmtDone = gmtCreate;
        }
        profile(a).trades.add(t);
        return t;
    }

    /** Adds a refund of the seller; it is taken off the balance. Returns it. */
    public Trade addRefund(Account a, String title, int totalFee, long gmtCreate) {
        Trade t = new Trade(String.valueOf(nextId.getAndIncrement()), title, totalFee, "已退款",
                gmtCreate);
        t.gmtDone = gmtCreate;
        profile(a).refunds.add(t);
        return t;
    }

    /** Adds a pending withdrawal of the seller to the bound card; it is taken off the balance. */
    public Withdrawal addWithdrawal(Account a, int amt, long gmtCreate) {
        Profile p = profile(a);
        Withdrawal w = new Withdrawal(nextId.getAndIncrement(), amt, gmtCreate, p.payId, p.payBank);
        p.withdrawals.add(w);
        return w;
    }

    /** Done sales minus refunds minus withdrawals that are not cancelled, in fen. */
    public int balance(Account a) {
        Profile p = profile(a);
        int sum = 0;
        for (Trade t : p.trades) {
            if ("DONE".equals(t.status)) {
                sum += t.totalFee;
            }
        }
        for (Trade t : p.refunds) {
            sum -= t.totalFee;
        }
        for (Withdrawal w : p.withdrawals) {
            if (!w.cancelled) {
                sum -= w.amt;
            }
        }
        return sum;
    }

    /** The code last sent for this purpose to tel and not yet used, or null. */
    public String pendingCode(String key, String tel) {
        return codes.get(key + ":" + tel);
    }

    /** The quick-pay service says the payment of outer_tid went through (a test's own call). */
    public void markQuickPayPaid(String outerTid) {
        QuickPay q = quickPays.get(outerTid);
        if (q != null) {
            q.paid = true;
        }
    }

    /** The outer_tids of the quick-pay payments started, oldest first. */
    public List<String> quickPayTids() {
        List<String> tids = new ArrayList<>(quickPays.keySet());
        tids.sort((x, y) -> Integer.compare(Integer.parseInt(x), Integer.parseInt(y)));
        return tids;
    }

    /** The mail link of email.verify was followed. */
    public void confirmEmail(Account a) {
        profile(a).emailVerified = true;
    }
}
