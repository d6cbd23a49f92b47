/*
 * Maps a request exception to a toast message: network failures get connect or timeout texts, and
 * ApiError codes select login, server-text or default handling. Anything else gets an
 * unknown-error text, and a need-login result also logs the user out first.
 */
package com.valsaro.weshop.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.valsaro.weshop.R;
import com.valsaro.weshop.module.login.UserInfoManager;
import com.valsaro.weshop.net.ApiError;
import com.valsaro.weshop.net.InvalidApkError;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * 异常处理.<br/>
 */
public class NetErrorHandler {
    public static void handleError(Exception e, Activity activity) {
        int msg = R.string.error_request_failed;
        try {
            // Rethrowing lets the catch clauses below pick the handler by the exception's runtime
            // type.
            throw e;
        } catch (UnknownHostException e2) {
            msg = R.string.error_connect_to_host_failed;
        } catch (HttpHostConnectException e2) {
            msg = R.string.error_connect_to_host_failed;
        } catch (ConnectTimeoutException e2) {
            msg = R.string.error_connection_timeout;
        } catch (SocketTimeoutException e2) {
            msg = R.string.error_connection_timeout;
        } catch (InvalidApkError e2) {
            //版本过低
            msg = R.string.error_api_invalid_version;
        } catch (ApiError e2) {
            try {

                // Codes "2" and "100" both mean the login text, which later triggers logout; other
                // unmatched codes keep the request-failed default.
                if (e2.errCode.equals("2")
                    || e2.errCode.equals("100")) {
                    msg = R.string.error_api_need_login;
                } else if (TextUtils.equals("1000", e2.errCode)) {
                    AppUtils.showToast(e2.errMsg);
                    return;
                } else if (e2.errCode.equals("") && !e2.success) {
                    AppUtils.showToast(e2.errorMessage);
                    return;
                }
            } catch (Exception e1) {
                // A null errCode throws here and lands on the unknown-error text.
                msg = R.string.error_unknow_error;
            }
        } catch (Exception e2) {
            msg = R.string.error_unknow_error;
        }

        if (msg == R.string.error_api_need_login) {
            UserInfoManager.getInstance().logout(activity);
        }
        AppUtils.showToastRes(msg);
    }

}
