// Stand-in for the tab-badge provider interface of the app's fork of astuetz's PagerSlidingTabStrip
// (com.astuetz:pagerslidingtabstrip, forked): a pager adapter that implements it gets tabs with a
// number badge or a dot from PagerSlidingNumTabStrip.
package com.astuetz;

public interface NumTabProvider {

    /** Number shown in the badge of the tab at position; 0 or less hides it. */
    int getPageNumCount(int position);

    /** Whether the tab at position shows a dot (dot tabs only). */
    boolean isShowDot(int position);
}
