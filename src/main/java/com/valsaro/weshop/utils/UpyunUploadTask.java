/*
 * Uploads a local image in two background steps. It first requests signed upload parameters from
 * the server for the file's name, size and type, then posts the file to the bucket those
 * parameters name. Each failure stops the chain with a message in the returned CommonData. On the
 * UI thread the result goes to the owner's callback and its loading indicator is dismissed, with
 * upyunParam, written in the background, supplying the file and URI on success.
 */
package com.valsaro.weshop.utils;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.module.upyun.GetUpyunParamRequest;
import com.valsaro.weshop.module.upyun.UpyunParam;
import com.valsaro.weshop.net.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

public class UpyunUploadTask extends AsyncTask<Object, Object, CommonData> {

    final AvatarUploader owner;

    private String filename;
    private String filetype;
    private String localPath;

    private int width;
    private int height;

    /**
     * Set only after the parameter request succeeds; notifyResult reads it for the success
     * callback.
     */
    private UpyunParam upyunParam;

    public UpyunUploadTask(AvatarUploader avatarUploader, String filename, int width, int height, String filetype, String localPath) {
        owner = avatarUploader;
        this.filename = filename;
        this.width = width;
        this.height = height;
        this.filetype = filetype;
        this.localPath = localPath;
    }

    @Override
    protected CommonData doInBackground(Object... params) {
        return runUpload(params);
    }

    protected CommonData runUpload(Object... params) {
        GetUpyunParamRequest request = new GetUpyunParamRequest();
        request.setUpsign(filename, width, height, filetype);
        CommonData result = new CommonData();
        try {
            UpyunParam param = request.execute();
            if (param == null) {
                result.message = "获取上传参数失败";
                return result;
            }
            upyunParam = param;
        } catch (Exception e) {
            e.printStackTrace();
            result.message = "获取上传参数失败";
            return result;
        }

        // Checked between the two network steps so a cancelled task skips the upload.
        if (isCancelled()) {
            result.message = "任务被取消";
            return result;
        }

        try {
            boolean success = uploadToUpyun(localPath, upyunParam);
            if (!success) {
                result.message = "上传Upyun失败";
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.message = "上传Upyun失败";
            return result;
        }

        // Reached only after both steps succeed; every earlier return carries a failure message
        // instead.
        result.success = true;

        return result;
    }

    @Override
    protected void onPostExecute(CommonData commonData) {
        notifyResult(commonData);
    }

    protected void notifyResult(CommonData result) {
        // A cancelled task neither calls back nor dismisses the loading indicator.
        if (!isCancelled()) {
            if (result.success) {
                owner.callback.onUploadSuccess(upyunParam.file, upyunParam.uri);
            } else {
                owner.callback.onUploadFailed(result.message);
            }
            owner.dismissLoading();
        }
    }

    public boolean uploadToUpyun(String filePath, UpyunParam param) throws FileNotFoundException {
        if (param == null || TextUtils.isEmpty(filePath)) {
            return false;
        }

        boolean result;

        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }

        String url = "https://v0.api.upyun.com/" + param.bucket + "/";
        RequestParams uploadparams = new RequestParams();
        uploadparams.put("policy", param.policy);
        uploadparams.put("signature", param.sign);
        // The bucket, policy and signature all come from the server-issued parameters.
        uploadparams.put("file", file);

        String status = WeShopApplication.getApp().getHttpClient().post(url, uploadparams, null);

        // Success is a plain substring test: a body containing "code":200 passes, while "code":
        // 200 with a space does not.
        if (status.indexOf("\"code\":200") >= 0) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }
}
