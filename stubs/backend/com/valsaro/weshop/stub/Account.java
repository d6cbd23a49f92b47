/*
 * Stands in for the app's backend server (part of the in-process backend stand-in, see Backend).
 * One seller account of the in-memory account table.
 */
package com.valsaro.weshop.stub;

/**
 * A seller account, keyed by phone in Backend.accounts. session is the token the app sends as the
 * "session" parameter; null when signed out.
 */
public class Account {

    public final String phone;
    public final int uid;
    public volatile String password;
    public volatile String nick;
    public volatile String session;

    public Account(String phone, String password, int uid) {
        this.phone = phone;
        this.password = password;
        this.uid = uid;
        this.nick = phone;
    }
}
