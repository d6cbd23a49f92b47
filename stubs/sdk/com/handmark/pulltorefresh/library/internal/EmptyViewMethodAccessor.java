/*
 * Stand-in for com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor of
 * chrisbanes' Android-PullToRefresh (served only as an apklib, so no jar is on the class path).
 * Only the members that the app's code calls or implements.
 */
package com.handmark.pulltorefresh.library.internal;

import android.view.View;

/**
 * Implemented by the refreshable list, so that the pull-to-refresh view can hand the empty view to
 * the list itself, past the list's own overridden setEmptyView.
 */
public interface EmptyViewMethodAccessor {

    /** Calls the list's real setEmptyView. */
    void setEmptyViewInternal(View emptyView);

    /** The list's setEmptyView, which passes the view on to the pull-to-refresh view. */
    void setEmptyView(View emptyView);
}
