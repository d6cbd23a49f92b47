/*
 * Checked exception that carries only a message, for locally raised IM errors.
 */
package com.valsaro.im.xmppsdk.exception;

/**
 * 本地抛出的异常
 */
public class IMException extends Exception {

    public IMException(String message) {
        super(message);
    }
}
