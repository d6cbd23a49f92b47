/*
 * Makes the alphabet list's letter hint invisible; the touch listener reposts it after each letter
 * selection.
 */
package com.valsaro.weshop.views;

import android.view.View;

final class AlphabetHideRunnable implements Runnable {
    final AlphabetListView listView;

    AlphabetHideRunnable(AlphabetListView listView) {
        this.listView = listView;
    }

    @Override
    public void run() {
        listView.hintView.setVisibility(View.INVISIBLE);
    }
}
