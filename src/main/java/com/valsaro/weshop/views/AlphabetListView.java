/*
 * Builds its three children in code. They are the list, a bar of 28 equal-height letters pinned to
 * the right edge, and a centred hint box that starts invisible. The scroll listener, touch
 * listener and hide runnable call back into showSideBar and hideSideBar. hideHolder is static, so
 * one fade is tracked across all instances, and a show on any instance cancels it.
 */
package com.valsaro.weshop.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * A list under the adapter's sticky section headers, with an alphabet side bar: touching a
 * letter jumps the list to the first entry of that letter ("★" is the top of the list) and shows
 * the letter large in the middle for a moment. The bar shows while the list scrolls or the bar is
 * touched, and fades out after.
 */
public class AlphabetListView extends FrameLayout {

    /** Gives the list position of a letter's first entry, or -1 when no entry has it. */
    public interface AlphabetPositionListener {
        int getPosition(String alphabet);
    }

    private static final String[] LETTERS = {
            "★", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
            "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"
    };

    /** The fade-out of a side bar that is running now, if any. */
    static AlphabetListHideHolder hideHolder;

    StickyListHeadersListView list;
    LinearLayout sideBar;
    TextView hintView;
    AlphabetPositionListener indexer;
    /**
     * Bound to the main looper, so hideRunnable runs on the UI thread whichever thread posts it.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable hideRunnable = new AlphabetHideRunnable(this);
    /**
     * Milliseconds the bar stays after a touch before it fades, passed as the fade's start offset.
     */
    int hideDelay = 1000;

    public AlphabetListView(Context context) {
        super(context);
        init(context);
    }

    public AlphabetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;

        // The library's own R (its default style attribute) is not in this build: no style.
        list = new StickyListHeadersListView(context, null, 0);
        list.setVerticalScrollBarEnabled(false);
        list.setOnScrollListener(new AlphabetListScrollListener(this));
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        sideBar = new LinearLayout(context);
        sideBar.setOrientation(LinearLayout.VERTICAL);
        for (String letter : LETTERS) {
            TextView tv = new TextView(context);
            tv.setText(letter);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            tv.setTextColor(0xff666666);
            tv.setGravity(Gravity.CENTER);
            // A height of 0 with weight 1 splits the bar evenly: on a 560 px bar, each of the 28
            // letters gets 20 px.
            sideBar.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        sideBar.setOnTouchListener(new AlphabetListTouchListener(this, LETTERS));
        // 24 dp wide, so 48 px at density 2.0; the cast drops any fraction.
        LayoutParams barParams = new LayoutParams((int) (24 * density), LayoutParams.MATCH_PARENT,
                Gravity.RIGHT);
        addView(sideBar, barParams);

        hintView = new TextView(context);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        hintView.setTextColor(Color.WHITE);
        hintView.setGravity(Gravity.CENTER);
        GradientDrawable hintBackground = new GradientDrawable();
        hintBackground.setColor(0xaa000000);
        hintBackground.setCornerRadius(8 * density);
        // setBackgroundDrawable is the older name for setBackground and works on every API level.
        hintView.setBackgroundDrawable(hintBackground);
        int hintSize = (int) (72 * density);
        addView(hintView, new LayoutParams(hintSize, hintSize, Gravity.CENTER));
        // INVISIBLE keeps the hint in the layout, so showing it later needs no new layout pass.
        hintView.setVisibility(View.INVISIBLE);
    }

    public ListView getListView() {
        // Gives the plain ListView inside the sticky-header wrapper.
        return list.getWrappedList();
    }

    public void setAdapter(StickyListHeadersAdapter adapter, AlphabetPositionListener positionListener) {
        indexer = positionListener;
        list.setAdapter(adapter);
    }

    /** Shows the bar at once; pressed marks it as being touched. */
    void showSideBar(boolean pressed) {
        // Cancelling a running fade keeps the bar at full alpha, and clearing the field lets
        // hideSideBar start a new fade.
        if (hideHolder != null) {
            hideHolder.cancel();
            hideHolder = null;
        }
        sideBar.setVisibility(View.VISIBLE);
        // A faint dark tint while pressed, clear otherwise.
        sideBar.setBackgroundColor(pressed ? 0x22000000 : Color.TRANSPARENT);
    }

    /** Fades the bar out; after a touch (pressed) it stays for hideDelay first. */
    void hideSideBar(boolean pressed) {
        sideBar.setBackgroundColor(Color.TRANSPARENT);
        // A fade already under way, or a bar that is not visible, means there is nothing to start.
        if (hideHolder != null || sideBar.getVisibility() != View.VISIBLE) {
            return;
        }
        // After a scroll (pressed false) the bar fades at once. After a touch it waits hideDelay,
        // 1000 ms by default, then fades for 300 ms.
        hideHolder = new AlphabetListHideHolder(sideBar, pressed ? hideDelay : 0);
        hideHolder.start();
    }
}
