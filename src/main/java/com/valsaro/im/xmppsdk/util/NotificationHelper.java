package com.valsaro.im.xmppsdk.util;

/**
 * Shows the IM service's notifications. IMBaseService keeps a field of this type; nothing calls
 * it yet.
 */
public class NotificationHelper {
}
