/*
 * Data-less marker event; the verification activity shows its failed step when one is posted.
 */
package com.valsaro.weshop.module.setting;

public class RealNameTimeOutEvent {

    /**
     * 实名认证超时
     */
    public RealNameTimeOutEvent() {
    }
}
