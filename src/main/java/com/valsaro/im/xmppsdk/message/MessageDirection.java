/*
 * Maps a stored direction number back to the enum, falling back to SEND for any number outside the
 * known range.
 */
package com.valsaro.im.xmppsdk.message;

/**
 * Who sent a message: the signed-in user (SEND) or the other side (RECEIVE). Stored by ordinal in
 * the ISFROM_ME and ISRECEIVEMSG columns, so the order must stay SEND, RECEIVE.
 */
public enum MessageDirection {
    SEND, RECEIVE;

    /** The direction stored as ordinal; an unknown value gives SEND. */
    public static MessageDirection fromOrdinal(int ordinal) {
        MessageDirection[] values = values();
        // For example, 1 gives RECEIVE, while -1 or 2 give SEND instead of throwing.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : SEND;
    }
}
