/*
 * Plain ListView with two scroll listeners that turn AbsListView scroll events into simple
 * callbacks. MyScrollListener reports direction from changes in the first visible position, and
 * MyScrollShowNumListener reports when scrolling starts and when it settles. After its own
 * callback, each passes every event on to an optional extra listener, so one list can use them
 * alongside another OnScrollListener.
 */
package com.valsaro.weshop.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class MotionTrackListView extends ListView {
	public MotionTrackListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MotionTrackListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs);
	}

	public static interface ScrollCallBack {
		public void onScrollUp();

		public void onScrollDown();
	}

	public static class MyScrollListener implements AbsListView.OnScrollListener {
		/**
		 * Starts at 0, so the first onScroll with a first visible position above 0 reports
		 * onScrollUp.
		 */
		private int lastFirstVisibleItem;
		private ScrollCallBack callBack;
		private AbsListView.OnScrollListener extraScrollListener;

		public MyScrollListener(ScrollCallBack callBack) {
			this.callBack = callBack;
		}

		/** 使用外部的ScrollListener */
		public void setExtraScrollListener(AbsListView.OnScrollListener listener) {
			extraScrollListener = listener;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (extraScrollListener != null) {
				extraScrollListener.onScrollStateChanged(view, scrollState);
			}

		}

		/**
		 * callBack must be non-null. Only moves of the first visible position count, so scrolling
		 * within a single row reports nothing.
		 */
		@Override
		public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// 从1或0开始，滚到顶端时，firstVisibleItem=0
			if (firstVisibleItem < lastFirstVisibleItem) {
				// 上移->下滚
				callBack.onScrollDown();
			}
			if (firstVisibleItem > lastFirstVisibleItem) {
				// 下移->上滚
				callBack.onScrollUp();
			}
			lastFirstVisibleItem = firstVisibleItem;

			if (extraScrollListener != null) {
				extraScrollListener.onScroll(listView, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}

	}

	public static interface ScrollShowNumCallBack {
		public void onScroll();

		public void onScrollOver();
	}

	public static class MyScrollShowNumListener implements AbsListView.OnScrollListener {
		private int lastFirstVisibleItem;
		/**
		 * Starts false, so a touch scroll reports onScroll only after the list has gone idle once.
		 */
		private boolean idle;
		private ScrollShowNumCallBack callBack;
		private AbsListView.OnScrollListener extraScrollListener;

		public MyScrollShowNumListener(ScrollShowNumCallBack callBack) {
			this.callBack = callBack;
		}

		/** 使用外部的ScrollListener */
		public void setExtraScrollListener(AbsListView.OnScrollListener listener) {
			extraScrollListener = listener;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// Each idle state reports onScrollOver and arms the next touch scroll to report
			// onScroll once.
			case OnScrollListener.SCROLL_STATE_IDLE:
				idle = true;
				callBack.onScrollOver();
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				if (idle) {
					callBack.onScroll();
				}
				idle = false;
				break;
			// A fling clears idle without a callback, so a touch during a fling reports nothing
			// new.
			case OnScrollListener.SCROLL_STATE_FLING:
				idle = false;
				break;
			default:
				break;
			}

			if (extraScrollListener != null) {
				extraScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		/**
		 * Also reports onScroll whenever the first visible position changes, so it can fire many
		 * times in one gesture.
		 */
		@Override
		public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// 从1或0开始，滚到顶端时，firstVisibleItem=0
			if (firstVisibleItem != lastFirstVisibleItem) {
				callBack.onScroll();
			}
			lastFirstVisibleItem = firstVisibleItem;

			if (extraScrollListener != null) {
				extraScrollListener.onScroll(listView, firstVisibleItem, visibleItemCount, totalItemCount);
			}

		}

	}

}
