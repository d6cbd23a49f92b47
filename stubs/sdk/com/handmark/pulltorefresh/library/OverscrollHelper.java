/*
 * Stand-in for com.handmark.pulltorefresh.library.OverscrollHelper of chrisbanes'
 * Android-PullToRefresh (served only as an apklib, so no jar is on the class path).
 * Only the member that the app's code calls.
 */
package com.handmark.pulltorefresh.library;

/**
 * The library's elastic over-scroll: this stand-in has no over-scroll effect, so over-scrolling
 * the list leaves the pull-to-refresh view as it is.
 */
public final class OverscrollHelper {

    private OverscrollHelper() {
    }

    public static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX,
            int deltaY, int scrollY, boolean isTouchEvent) {
        // no over-scroll effect in this stand-in
    }
}
