/*
 * Turns touches on the alphabet side bar into list jumps. The touch's Y position is divided by the
 * height of one letter slot to pick a letter, and the list's indexer maps that letter to a list
 * position. When the letter has a position, the hint shows the letter, the delayed hide is
 * rescheduled and the list scrolls there. Lifting the finger hides the side bar.
 */
package com.valsaro.weshop.views;

import android.view.MotionEvent;
import android.view.View;

import com.valsaro.weshop.utils.BeiBeiLog;

class AlphabetListTouchListener implements View.OnTouchListener {
    final AlphabetListView listView;
    final String[] letters;

    AlphabetListTouchListener(AlphabetListView listView, String[] letters) {
        this.listView = listView;
        this.letters = letters;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int l;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:// 按下
                listView.showSideBar(true);
                // Slot height uses integer division: a 520px bar with 26 letters gives 20px slots,
                // so y=45 selects index 2.
                l = (int) (event.getY() / (listView.sideBar.getHeight() / letters.length));
                // Clamps to a valid index, since a touch can land past either end of the bar.
                if (l >= letters.length) {
                    l = letters.length - 1;
                } else if (l < 0) {
                    l = 0;
                }
                BeiBeiLog.d("alphabet", "alphabet[l] :" + letters[l] + " l \uff1a" + l);
                int indexer = listView.indexer.getPosition(letters[l]);
                // -1 means the indexer has no entry for this letter, so nothing changes.
                if (indexer != -1) {
                    listView.hintView.setText(letters[l]);
                    listView.hintView.setVisibility(View.VISIBLE);
                    // Removing the pending hide before reposting keeps the hint visible for a full
                    // hideDelay after the latest selection.
                    listView.handler.removeCallbacks(listView.hideRunnable);
                    listView.handler.postDelayed(listView.hideRunnable, listView.hideDelay);
                    listView.list.setSelection(indexer);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // Unlike the press case, half a slot is added before dividing, so the index rounds
                // to the nearest slot: with 20px slots, y=35 gives (35+10)/20 = 2.
                l = (int) ((event.getY() + listView.sideBar.getHeight() / letters.length / 2)
                        / (listView.sideBar.getHeight() / letters.length));
                if (l >= letters.length) {
                    l = letters.length - 1;
                } else if (l < 0) {
                    l = 0;
                }
                BeiBeiLog.d("alphabet", "alphabet[l] :" + letters[l] + " l \uff1a" + l);
                int indexer2 = listView.indexer.getPosition(letters[l]);
                if (indexer2 != -1) {
                    listView.hintView.setText(letters[l]);
                    listView.hintView.setVisibility(View.VISIBLE);
                    listView.handler.removeCallbacks(listView.hideRunnable);
                    listView.handler.postDelayed(listView.hideRunnable, listView.hideDelay);
                    listView.list.setSelection(indexer2);
                }
                break;
            case MotionEvent.ACTION_UP:
                listView.hideSideBar(true);
                break;
        }
        // Always consumes the event, so the bar keeps receiving the rest of the gesture.
        return true;
    }
}
