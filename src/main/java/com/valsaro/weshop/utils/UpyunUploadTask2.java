/*
 * Uploads one local file in two background steps. It first fetches signed upload parameters for
 * the business type, image size and extension, then posts the policy, signature and file to the
 * upload URL of the returned bucket. The outcome travels as a CommonData success flag and message
 * to onPostExecute, which passes it to the listener on the main thread and closes the loading
 * dialog. A cancelled task reaches onCancelled instead, so its listener is never called.
 */
package com.valsaro.weshop.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.module.upyun.GetUpyunParamRequest;
import com.valsaro.weshop.module.upyun.UpyunParam;
import com.valsaro.weshop.net.RequestParams;
import com.valsaro.weshop.views.LoadingDialog;

import java.io.File;
import java.io.FileNotFoundException;

class UpyunUploadTask2 extends AsyncTask<Object, Object, CommonData> {

    /**
     * Assigned only after the parameter request succeeds, and success is reported only after that
     * point, so deliverResult can read file and uri from it.
     */
    private UpyunParam upyunParam;
    private String bizType, filePath;
    private String fileExtension;
    private int width, height;

    private UploadListener listener;
    /**
     * Stays null with the constructor that takes no Context, so no dialog is shown.
     */
    private LoadingDialog loadingDialog;

    public UpyunUploadTask2(String bizType, int width, int height, String fileExtension, String filePath,
                            UploadListener listener) {
        this.bizType = bizType;
        this.fileExtension = fileExtension;
        this.filePath = filePath;
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    public UpyunUploadTask2(Context context, String bizType, int width, int height, String fileExtension, String filePath,
                            UploadListener listener) {
        this.bizType = bizType;
        this.fileExtension = fileExtension;
        this.filePath = filePath;
        this.width = width;
        this.height = height;
        this.listener = listener;
        // Shown at construction, so the dialog is visible while the task waits in its executor.
        loadingDialog = new LoadingDialog(context, 2131623957, "正在上传中");
        showLoading();
    }

    private void showLoading() {
        if (loadingDialog != null)
            loadingDialog.show();
    }

    private void hideLoading() {
        try {
            // A dialog that is not showing keeps its reference here; callers null the field
            // afterwards.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            // 会因为Window Activity停止而无效
        }
    }

    @Override
    protected CommonData doInBackground(Object... params) {

        CommonData data = new CommonData();

        UpyunParam upyunParam = null;

        GetUpyunParamRequest request = new GetUpyunParamRequest();
        request.setUpsign(bizType, width, height, fileExtension);

        try {
            // A null result and an exception end the same way, with success left false.
            upyunParam = request.execute();
            if (upyunParam == null) {
                data.message = "获取上传参数失败";
                return data;
            }
            this.upyunParam = upyunParam;
        } catch (Exception e) {
            e.printStackTrace();
            data.message = "获取上传参数失败";
            return data;
        }

        // Checked once, between the two network steps; a cancel after this point is handled
        // through onCancelled.
        if (isCancelled()) {
            data.message = "任务被取消";
            return data;
        }

        // Only an exception leads to the second attempt. A false return, from a missing file or
        // from a response without code 200, fails at once.
        try {
            if (!uploadToUpyun(filePath, upyunParam)) {
                data.message = "上传图片失败,请重试";
                return data;
            }
        } catch (Exception e) {
            //重传一次
            e.printStackTrace();
            try {
                if (!uploadToUpyun(filePath, upyunParam)) {
                    data.message = "上传图片失败,请重试";
                    return data;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                data.message = "上传图片失败,请重试";
                return data;
            }
        }
        data.success = true;

        return data;
    }

    @Override
    protected void onPostExecute(CommonData data) {
        deliverResult(data);
    }

    @Override
    protected void onCancelled() {
        hideLoading();
        loadingDialog = null;
    }

    /**
     * 在主线程执行回调
     */
    protected void deliverResult(CommonData data) {

        if (isCancelled()) {
            return;
        }

        if (listener != null) {
            if (data.success) {
                listener.onUploadSuccess(upyunParam.file, upyunParam.uri);
            } else {
                listener.onUploadFailed(data.message);
            }
            // Cleared so the listener is called at most once and is not kept by this task.
            listener = null;
        }
        hideLoading();
        loadingDialog = null;

    }

    /**
     * 上传至又拍云
     */
    public boolean uploadToUpyun(String filepath, UpyunParam upyunParam) throws FileNotFoundException {
        boolean success = false;

        // Missing parameters or an empty path fail without sending any request.
        if (upyunParam == null || TextUtils.isEmpty(filepath)) {
            return false;
        }

        File file = new File(filepath);
        if (file.exists()) {
            String url = "https://v0.api.upyun.com/" + upyunParam.bucket + "/";
            RequestParams params = new RequestParams();
            params.put("policy", upyunParam.policy);
            params.put("signature", upyunParam.sign);
            params.put("file", file);

            String rest = WeShopApplication.getApp().getHttpClient().upload(url, params);
            // Success is a plain substring test on the response: a body starting {"code":200,
            // passes, while one with "code": 200, which has a space, does not.
            if (rest.indexOf("\"code\":200") >= 0) {
                success = true;
            }
        }
        return success;
    }


}
