package com.valsaro.weshop.event;

/**
 * Posted on the EventBus; it carries nothing, its type is the message.
 */
public class UserRefreshEvent {
}
