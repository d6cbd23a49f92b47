/*
 * Checked exception whose message is always "invalid apk"; it holds no other state.
 */
package com.valsaro.weshop.net;

public class InvalidApkError extends Exception {

    public InvalidApkError() {
        super("invalid apk");
    }

}
