/*
 * Marks a message as one-to-one or group chat; ChatMessage.isGroupChat tests for GroupChat.
 */
package com.valsaro.im.xmppsdk.message;

public enum ChatType {
	Chat, GroupChat
}
