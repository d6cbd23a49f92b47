/*
 * Builds a pull-to-refresh list whose inner ListView appends a load-more footer when the user
 * scrolls to the last item, and can keep a sticky header drawn over the top of the list.
 * createListView swaps in a LoadMoreListView subclass, and the outer class's public methods
 * forward to it by casting the refreshable view. The inner list listens to its own scroll events
 * and decides when to add a footer and call the helper. The caller must then report the result
 * through onLoadMoreCompleted or onLoadMoreFailed. In dispatchDraw, the sticky header is moved
 * each frame by the scroll delta measured between consecutive frames.
 */
package com.handmark.pulltorefresh.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;
import com.valsaro.weshop.R;

public class AutoLoadMoreListView  extends PullToRefreshListView{
    public AutoLoadMoreListView(Context context) {
        super(context);
    }

    public AutoLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLoadMoreListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    public AutoLoadMoreListView(Context context, Mode mode) {
        super(context, mode);
    }

    /**
     * You can set any customized loading footview on no more, loading, load
     * failure. If you don't set any customized loading footview, a default one
     * will be showed
     */
    public static abstract class OnLoadMoreHelper {
        /**
         * Call back to on load more
         */
        public abstract void onLoadMore();

        /**
         * Call back to check whether can load more
         */
        public abstract boolean canLoadMore();

        /**
         * Create your custom manual loading footview, if you don't create a
         * custom loading footview, we will create the default loading footview
         * for you.
         */
        public View createCustomManualLoadingFooter() {
            // A null return makes getFootView inflate the default manual footer layout; any footer
            // used in MANUAL mode has its click listener replaced by getFootView's own.
            return null;
        }

        /**
         * Create your custom loading footview, if you don't create a custom
         * loading footview, we will create the default loading footview for you.
         */
        public View createCustomLoadingFooter() {
            // A null return makes getFootView inflate the default loading layout; AUTO footers get
            // no click listener.
            return null;
        }
    }

    @Override
    protected ListView createListView(Context context, AttributeSet attrs) {
        final ListView lv;
        // Both choices extend LoadMoreListView; on API 9 and above, the SDK9 variant also forwards
        // overscroll to OverscrollHelper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            lv = new InternalListViewSDK9(context, attrs);
        } else {
            lv = new InternalListView(context, attrs);
        }
        return lv;
    }

    /**
     * The cast holds while the refreshable view is the one createListView built, since both types
     * it returns extend LoadMoreListView.
     */
    public void setOnLoadMoreHelper(OnLoadMoreHelper onLoadMoreHelper) {
        ((LoadMoreListView) mRefreshableView).setOnLoadMoreHelper(onLoadMoreHelper);
    }

    /**
     * Call after a load finishes: removing the footer lets the next scroll to the end start
     * another load.
     */
    public void onLoadMoreCompleted() {
        ((LoadMoreListView) mRefreshableView).onLoadMoreCompleted();
    }

    /**
     * Call after a failed load: the loading footer is swapped for the tap-to-retry manual footer.
     */
    public void onLoadMoreFailed() {
        ((LoadMoreListView) mRefreshableView).onLoadMoreFailed();
    }

    /**
     * AUTO calls onLoadMore as soon as the footer is added; MANUAL waits for a tap on the footer.
     */
    public enum LoadMode {
        AUTO, MANUAL
    }

    /**
     * ListView that appends a loading footer when scrolled to the end and
     * supports a sticky header.
     */
    public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

        /**
         * The load-more footer now attached, or null; it is added and removed through ListView's
         * own methods, so it never counts toward mRealFooterCounter.
         */
        protected View mFootView;
        protected int mVisibleItemCount;
        protected int mFirstVisibleItem;
        protected int mTotalItemCount;
        protected LoadMode mMode = LoadMode.AUTO;
        /**
         * Refreshed only when scrolling settles, in onScrollStateChanged.
         */
        protected boolean isTouchBottom;
        protected boolean isTouchTop;
        protected OnLoadMoreHelper mOnLoadMoreHelper;
        private WrappedHeaderView mStickyHeader;
        /**
         * Counts footers added through the overridden addFooterView, so onScroll can tell whether
         * an uncounted load-more footer is present.
         */
        private int mRealFooterCounter = 0;
        private OnScrollListener mExternalScrollListener;

        public LoadMoreListView(Context context) {
            super(context);
            init();
        }

        public LoadMoreListView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }

        /**
         * The list stays its own scroll listener, so load-more detection keeps working whatever
         * listener callers set.
         */
        private void init() {
            super.setOnScrollListener(this);
        }

        @Override
        public void setOnScrollListener(OnScrollListener l) {
            // The caller's listener is kept here and called after this list's own handling in both
            // scroll callbacks.
            mExternalScrollListener = l;
        }

        public void setOnLoadMoreHelper(OnLoadMoreHelper onLoadMoreHelper) {
            this.mOnLoadMoreHelper = onLoadMoreHelper;
        }

        private boolean isTouchBottom() {
            return isTouchBottom;
        }

        /**
         * Set the load mode
         */
        public void setMode(LoadMode loadMode) {
            mMode = loadMode;
        }

        public void onLoadMoreCompleted() {
            // Does nothing when no footer is showing, so repeated calls are harmless.
            if (mFootView != null) {
                super.removeFooterView(mFootView);
                mFootView = null;
            }
        }

        /**
         * Called when load more failed
         */
        public void onLoadMoreFailed() {
            if (mFootView != null) {
                super.removeFooterView(mFootView);
                mFootView = null;
                // Clearing the field first means that, without a helper, getFootView inflates a
                // fresh footer instead of reusing the one just removed.
                super.addFooterView(getFootView(LoadMode.MANUAL), null, true);
            }
        }

        private View getFootView() {
            return getFootView(mMode);
        }

        /**
         * Builds the footer for the given mode and also stores it in mFootView; callers later read
         * that field to remove it.
         */
        final View getFootView(LoadMode mode) {
            if (mode == LoadMode.AUTO) {
                if (null != mOnLoadMoreHelper) {
                    mFootView = mOnLoadMoreHelper.createCustomLoadingFooter();
                }
                // Reached when there is no helper or the helper returns null; with no helper, a
                // footer left in mFootView is reused.
                if (mFootView == null) {
                    mFootView = LayoutInflater.from(getContext()).inflate(
                            R.layout.loading_view, null);
                }
            } else {
                if (null != mOnLoadMoreHelper) {
                    mFootView = mOnLoadMoreHelper.createCustomManualLoadingFooter();
                }
                if (mFootView == null) {
                    mFootView = LayoutInflater.from(getContext()).inflate(
                            R.layout.manual_loading_view, null);
                }
                // Tapping starts the load and replaces the manual footer with an AUTO loading
                // footer.
                mFootView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnLoadMoreHelper.onLoadMore();
                        // The removal must come before getFootView, because getFootView overwrites
                        // mFootView with the new footer.
                        LoadMoreListView.super.removeFooterView(mFootView);
                        LoadMoreListView.super.addFooterView(
                                getFootView(LoadMode.AUTO), null, true);
                    }
                });
            }
            return mFootView;
        }

        @Override
        public void setAdapter(ListAdapter adapter) {
            // On older platform versions, ListView only wraps the adapter to support headers and
            // footers when one is present at setAdapter time. The blank header forces that
            // wrapping so footers can be added later, and is then removed.
            int headers = getFooterViewsCount() + getHeaderViewsCount();
            View tempHeader = null;
            if (headers == 0) {
                tempHeader = new View(getContext());
                addHeaderView(tempHeader);
            }
            super.setAdapter(adapter);
            if (tempHeader != null) {
                removeHeaderView(tempHeader);
            }
        }

        @Override
        public void addFooterView(View v, Object data, boolean isSelectable) {
            // Counted, unlike the load-more footers added through super.
            super.addFooterView(v, data, isSelectable);
            ++mRealFooterCounter;
        }

        @Override
        public boolean removeFooterView(View v) {
            if (super.removeFooterView(v)) {
                --mRealFooterCounter;
                return true;
            }
            return false;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Edge flags are only computed once scrolling stops. On API level 8 one more raw state
            // value is also accepted.
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                    || (Build.VERSION.SDK_INT == 8 && scrollState == 2)) {
                if (mFirstVisibleItem == 0) {
                    isTouchTop = true;
                } else {
                    isTouchTop = false;
                }
                // Example: first 5, visible 10, total 15 gives 5 + 10 == 15, so the list is at the
                // bottom; first > 0 rules out a list that fits on one screen.
                if ((mVisibleItemCount + mFirstVisibleItem == mTotalItemCount)
                        && mFirstVisibleItem > 0) {
                    isTouchBottom = true;
                } else {
                    isTouchBottom = false;
                }
            } else {
                isTouchBottom = false;
                isTouchTop = false;
            }
            if (mExternalScrollListener != null) {
                mExternalScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            mVisibleItemCount = visibleItemCount;
            mFirstVisibleItem = firstVisibleItem;
            mTotalItemCount = totalItemCount;
            final int lastItem = mFirstVisibleItem + mVisibleItemCount;
            // Example: with one counted footer, the counter is 1. Once the load-more footer is
            // added, getFooterViewsCount() is 2, so no further footer or load is triggered until
            // it is removed. The firstVisibleItem > 0 check keeps a short list from loading on
            // first layout.
            if (getFooterViewsCount() == mRealFooterCounter
                    && lastItem == mTotalItemCount && mFirstVisibleItem > 0
                    && mOnLoadMoreHelper != null) {
                if (mOnLoadMoreHelper.canLoadMore()) {
                    // Added through super so it stays uncounted, which makes the counts differ and
                    // blocks repeat triggers.
                    super.addFooterView(getFootView(), null, true);
                    if (mMode == LoadMode.AUTO) {
                        mOnLoadMoreHelper.onLoadMore();
                    }
                }
            }
            if (mExternalScrollListener != null) {
                mExternalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                        totalItemCount);
            }
        }

        public void setStickyHeader(View header) {
            // The wrapper reports its child's measured height and ignores layout requests, so
            // dispatchDraw can position it by hand.
            mStickyHeader = new WrappedHeaderView(header.getContext());
            mStickyHeader.addView(header);
            addHeaderView(mStickyHeader);
        }

        /**
         * Scroll distance of next view
         * return -1,if no next view, or it's too far away from head
         * return +(~)px scroll up
         * return -(~)px scroll down
         */
        private int calculateScrollDown(View viewForStick, int offset){
            // Looks for viewForStick among children after the first. If found, returns its top
            // minus offset, which is how far content moved down since the last frame. The heights
            // of children passed over are summed only to stop the search early.
            int scroll = 0;
            for(int i = 1; i<getChildCount(); ++i){
                if(getChildAt(i)==viewForStick){
                    scroll = getChildAt(i).getTop() - offset;
                    return scroll;
                }else{
                    scroll += getChildAt(i).getHeight();
                }
                // Once the skipped children total more than 300px, the view counts as too far away
                // and -1 is returned.
                if(scroll>300)
                    break;
            }
            return -1;
        }

        class WrappedHeaderView extends LinearLayout{
            public WrappedHeaderView(Context context) {
                super(context);
            }
            public WrappedHeaderView(Context context, AttributeSet attrs,
                                     int defStyle) {
                super(context, attrs, defStyle);
            }
            public WrappedHeaderView(Context context, AttributeSet attrs) {
                super(context, attrs);
            }
            /**
             * setPadding and layout are called on this view during drawing; ignoring requests
             * keeps those calls from asking the list for a new layout pass.
             */
            @Override
            public void requestLayout() {
                // Intentionally ignored.
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                // Assumes a child was added, as setStickyHeader does; this height bounds the
                // floating header's rectangle.
                mStickHeaderHeight = getChildAt(0).getMeasuredHeight();
            }

        }
        int mStickHeaderHeight;

        /**
         * State of the first visible child in the previous frame, used to measure scroll between
         * frames.
         */
        private View mLastView;
        private int mLastViewHeight;
        private int mLastViewTop;

        /**
         * Empty until the header is drawn. Rect.contains is false for an empty rect, so touch
         * dispatch skips it when no header is set.
         */
        private Rect mStickyHeaderRect = new Rect(0,0,0,0);
        @Override
        protected void dispatchDraw(Canvas canvas) {
            //scroll up when the position 0 is on the top
            if(mStickyHeader!=null && mStickyHeader.getTop()>0 && mStickyHeader.getPaddingTop()>0){
                // The header is back in its own list slot but still has floating padding, so it is
                // restored to its natural position and size.
                mStickyHeaderRect.top = mStickyHeader.getTop();
                mStickyHeaderRect.bottom =  mStickyHeaderRect.top + mStickHeaderHeight;
                mStickyHeader.setPadding(0, 0, 0, 0);
                mStickyHeader.layout(mStickyHeaderRect.left, mStickyHeaderRect.top, mStickyHeaderRect.right, mStickyHeaderRect.bottom);
            }
            // Children are drawn first so the floating header paints over them.
            super.dispatchDraw(canvas);
            if(mStickyHeader!=null){
                drawStickyHeader(canvas);
            }
        }

        private void drawStickyHeader(Canvas canvas) {
            View child0 = getChildAt(0);
            // This is the initial state: the header is first on screen and has never floated, so
            // only the reference view is recorded.
            if(mStickyHeader == child0 && mStickyHeaderRect.bottom==0){
                mLastView = child0;
            }else{
                // Floating only starts once the header's own top reaches the list's top edge.
                if(mStickyHeader.getTop()<=0){
                    int currScrollUp;
                    // With the same first child, the scroll delta is just the change in its top;
                    // it is negative when content moves up.
                    if(mLastView == child0)
                        //scroll up
                        currScrollUp = child0.getTop() - mLastViewTop ;
                    else{
                        //scroll down
                        currScrollUp = calculateScrollDown(mLastView, mLastViewTop);
                        // The old first child scrolled off the top. Example: old top -40 and
                        // height 50 put the next view at 10; a new top of -5 gives -5 + 40 - 50 =
                        // -15.
                        if(currScrollUp<0)
                            //scroll up . mLastView is cover by child0 , such as header is implemented by adapter.
                            currScrollUp = child0.getTop() - mLastViewTop - mLastViewHeight;
                    }
                    mLastViewTop = child0.getTop();
                    mLastViewHeight = child0.getHeight();
                    mLastView = child0;

                    // The visible bottom edge follows the scroll and is clamped to [0, header
                    // height]. Example: height 100, bottom 100, delta -30 gives bottom 70, so 70px
                    // show. Scrolling down brings it back.
                    mStickyHeaderRect.bottom += currScrollUp;
                    if(mStickyHeaderRect.bottom>=mStickHeaderHeight){
                        mStickyHeaderRect.bottom = mStickHeaderHeight;
                    }else if(mStickyHeaderRect.bottom<0){
                        mStickyHeaderRect.bottom = 0;
                    }

                    // While the header's own slot is on screen, it is pinned against its neighbour
                    // child; otherwise its top is derived from the clamped bottom.
                    if(mStickyHeader == child0){
                        //adjust view.
                        mStickyHeaderRect.top = getChildAt(1).getTop()-mStickHeaderHeight;
                    }else if(mStickyHeader == getChildAt(1)){
                        mStickyHeaderRect.bottom = getChildAt(2).getTop();
                        mStickyHeaderRect.top = mStickyHeaderRect.bottom - mStickHeaderHeight;
                    }else {
                        mStickyHeaderRect.top = mStickyHeaderRect.bottom - mStickHeaderHeight;
                    }
                    mStickyHeaderRect.right = getRight();
                    // This is non-zero only when the rectangle is taller or shorter than the
                    // header. dispatchDraw uses positive padding to detect a header that must be
                    // restored.
                    int paddingTop = mStickyHeaderRect.height() - mStickHeaderHeight;
                    mStickyHeader.setPadding(0, paddingTop, 0, 0);
                    mStickyHeader.layout(mStickyHeaderRect.left, mStickyHeaderRect.top, mStickyHeaderRect.right, mStickyHeaderRect.bottom);
                    // A bottom of 0 means the header is fully hidden, so nothing is drawn.
                    if(mStickyHeaderRect.bottom>0){
                        canvas.save();
                        canvas.clipRect(mStickyHeaderRect);
                        drawChild(canvas, mStickyHeader, 0);
                        canvas.restore();
                    }
                }
            }
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Touches inside the drawn header rectangle go to the header first; if it does not
            // consume them, they reach the list.
            if(mStickyHeaderRect.contains((int)ev.getX(), (int)ev.getY())){
                if(mStickyHeader.dispatchTouchEvent(ev))
                    return true;
            }
            return super.dispatchTouchEvent(ev);
        }


    }

    /**
     * Calls the list's own overScrollBy first and returns its result, then passes the deltas to
     * OverscrollHelper with the outer view.
     */
    @TargetApi(9)
    final class InternalListViewSDK9 extends InternalListView {

        public InternalListViewSDK9(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                    maxOverScrollX, maxOverScrollY, isTouchEvent);

            // Does all of the hard work...
            OverscrollHelper.overScrollBy(AutoLoadMoreListView.this, deltaX, scrollX, deltaY, scrollY, isTouchEvent);

            return returnValue;
        }
    }

    /**
     * InternalListView
     */
    public class InternalListView extends LoadMoreListView implements EmptyViewMethodAccessor {

        /**
         * Makes sure the loading frame is added as a footer only once across repeated setAdapter
         * calls.
         */
        private boolean mAddedLvFooter = false;

        public InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // Swallows exceptions the ListView may throw while drawing
            // header/footer views.
            try {
                super.dispatchDraw(canvas);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Swallows index errors the ListView may throw while handling
            // touches with header/footer views.
            try {
                return super.dispatchTouchEvent(ev);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public void setAdapter(ListAdapter adapter) {
            // Add the Footer View at the last moment
            if (null != mLvFooterLoadingFrame && !mAddedLvFooter) {
                // Added through the counted addFooterView and before super.setAdapter, so the
                // temporary header in LoadMoreListView.setAdapter is skipped and onScroll's footer
                // comparison already includes this footer.
                addFooterView(mLvFooterLoadingFrame, null, false);
                mAddedLvFooter = true;
            }

            super.setAdapter(adapter);
        }

        @Override
        public void setEmptyView(View emptyView) {
            // Empty-view requests on the inner list go to the outer wrapper instead.
            AutoLoadMoreListView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            // This is the route to the platform's own empty-view handling.
            super.setEmptyView(emptyView);
        }

    }
}
