/*
 * Builds the cacheable API call that fetches the categories under the parent id sent as pid,
 * parsed into C2CClassifyResult.
 */
package com.valsaro.weshop.module.publish;

import com.valsaro.weshop.base.BaseApiRequest;

public class C2CClassifyRequest extends BaseApiRequest<C2CClassifyResult>{

    public C2CClassifyRequest(long pid) {
        setApiMethod("beibei.ctc.category.get");
        setTarget(C2CClassifyResult.class);
        mUrlParams.put("pid", pid);
        setSupportCache(true);
    }

}
