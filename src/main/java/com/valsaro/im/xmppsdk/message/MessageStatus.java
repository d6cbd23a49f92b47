/*
 * Turns a stored STATUS number back into a status, using CREATE for anything out of range.
 */
package com.valsaro.im.xmppsdk.message;

/**
 * The state of a message, stored by ordinal in the STATUS column.
 */
public enum MessageStatus {
    CREATE, INPROGRESS, SUCCESS, FAIL, UPLOADINGFAIL;

    /** The status stored as ordinal; an unknown value gives CREATE. */
    public static MessageStatus fromOrdinal(int ordinal) {
        MessageStatus[] values = values();
        // For example, 3 gives FAIL, and 5 or -1 give CREATE. A constant added anywhere but the
        // end would change what stored rows mean.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : CREATE;
    }
}
