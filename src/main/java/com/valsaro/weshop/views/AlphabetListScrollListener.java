/*
 * Ties the alphabet side bar to list scrolling: any non-idle scroll state shows it, and a return
 * to idle hides it.
 */
package com.valsaro.weshop.views;

import android.widget.AbsListView;

class AlphabetListScrollListener implements AbsListView.OnScrollListener {
    final AlphabetListView listView;

    AlphabetListScrollListener(AlphabetListView listView) {
        this.listView = listView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            listView.hideSideBar(false);
        } else {
            listView.showSideBar(false);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
