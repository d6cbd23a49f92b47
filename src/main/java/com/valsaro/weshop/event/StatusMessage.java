/*
 * Carries a boolean flag with a message string. Both are public and stay at their defaults until
 * assigned.
 */
package com.valsaro.weshop.event;

public class StatusMessage {

    public boolean flag;
    public String message;
}
