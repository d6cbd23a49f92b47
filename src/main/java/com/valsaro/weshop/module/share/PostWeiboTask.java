/*
 * Posts the text from WeiboPostActivity's edit box, plus the share link, to Weibo with an image
 * URL on a background thread, then reports the outcome on the UI thread. onPreExecute swaps in a
 * fresh non-cancelable loading dialog stored on the activity. doInBackground reads the stored
 * access token and the edit text and calls the Weibo API. onPostExecute closes the dialog, parses
 * the JSON reply, and either shows an error toast or reports success and finishes. The task reads
 * and writes the activity's package-visible fields directly, so the two share that state.
 */
package com.valsaro.weshop.module.share;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.views.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

class PostWeiboTask extends AsyncTask<Object, Void, String> {

    final WeiboPostActivity activity;

    PostWeiboTask(WeiboPostActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A dialog left from an earlier tap is closed first so only one is ever shown;
        // onPostExecute clears this same field.
        if (activity.mProgressDialog != null) {
            activity.mProgressDialog.dismiss();
        }
        activity.mProgressDialog = new LoadingDialog(activity, R.style.Theme_Dialog_Generic, R.string.progressbar_loading_dialog);
        activity.mProgressDialog.setCancelable(false);
        activity.mProgressDialog.show();
    }

    @Override
    protected String doInBackground(Object... arg0) {
        String msg = null;
        try {
            AccessToken token = TokenManager.revertAccessToken(activity, "YOUR_WEIBO_APP_KEY");
            activity.mShareContent = activity.mEdtPost.getText().toString().trim();
            // A non-empty image URL from the activity is used; otherwise a fixed default share
            // picture is sent. Either way the text is the trimmed edit text, a space, then the
            // share URL.
            if (activity.mImgUrl != null && !activity.mImgUrl.equals("")) {

                msg = WeShopApplication.getApp().getWeiboApi().uploadWeiboImageUrl(
                        token.accessToken, activity.mShareContent + " " + activity.mShareUrl,
                        activity.mImgUrl);
            } else {
                msg = WeShopApplication.getApp().getWeiboApi().uploadWeiboImageUrl(
                        token.accessToken, activity.mShareContent + " " + activity.mShareUrl,
                        "http://img.shop.example/image/app_share_pic.png");
            }

        } catch (Exception e) {
            // On any failure the exception goes to the activity and msg stays null.
            activity.handleException(e);
        }
        return msg;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (activity.mProgressDialog != null) {
            activity.mProgressDialog.dismiss();
            activity.mProgressDialog = null;
        }

        try {
            // A null result (the call threw) shows no toast and leaves the screen open; only the
            // dialog is closed.
            if (result != null) {
                JSONObject obj = new JSONObject(result);
                String err_code = obj.optString("error_code");
                // optString returns "" when error_code is absent, so a reply without it counts as
                // success. For example, {"error_code":"20111"} gives the duplicate-post message,
                // and any unlisted code keeps the generic failure text.
                if (!err_code.equals("")) {
                    String message = "发送失败";
                    if (err_code.equals("20111")) {
                        message = "不能发布相同的微博";
                    } else if (err_code.equals("21315") || err_code.equals("21327")) {
                        // These two codes also clear the token stored for the app key and close
                        // the screen.
                        message = "认证已经过期，请重新认证";
                        TokenManager.clearAccessToken(activity, "YOUR_WEIBO_APP_KEY");
                        activity.finish();
                    } else if (err_code.equals("21602")) {
                        message = "发布内容包含敏感词";
                    } else if (err_code.equals("20012")) {
                        message = "输入文字太长，请确认不超过140个字符";
                    }

                    AppUtils.showToast(message);
                } else {
                    AppUtils.showToast("分享成功");
                    // RESULT_OK tells the caller the post succeeded, and the broadcast lets any
                    // registered receiver react.
                    activity.setResult(Activity.RESULT_OK);

                    Intent intent = new Intent("com.valsaro.beibei.share.success");
                    activity.sendBroadcast(intent);
                    activity.finish();
                }

            }
        } catch (JSONException e) {
            // Unparseable replies are only logged; the dialog is already gone.
            e.printStackTrace();
        }
    }
}
