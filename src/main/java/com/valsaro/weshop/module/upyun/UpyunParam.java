/*
 * Holds the upload parameters that GetUpyunParamRequest returns, with each field marked @Expose
 * for Gson.
 */
package com.valsaro.weshop.module.upyun;

import com.google.gson.annotations.Expose;
import com.valsaro.weshop.base.BaseModel;

public class UpyunParam extends BaseModel {
    @Expose
    public String bucket;
    @Expose
    public String sign;
    @Expose
    public String file;
    @Expose
    public String uri;
    @Expose
    public String policy;
}
