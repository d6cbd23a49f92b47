/*
 * Caches looked-up child views in a SparseArray kept as the parent's tag, so a found id is
 * searched only once per parent.
 */
package com.valsaro.weshop.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * View缓存工具.<br/>
 */
public class ViewFinder {

	/**
	 * 使用map缓存查找过的View.<br/>
	 * 这样可以少掉一些对findViewById的调用。
	 * @param parent 查找的View或者Fragment的根布局或者ListView的Cell。
	 * @param viewId 需要查找的View的id
	 * @return 找到的View。
	 */
	public static <T extends View> T findCachedView(View parent, int viewId) {
		// The parent's tag must be free or already hold this map; any other tag object fails this
		// cast.
		@SuppressWarnings("unchecked")
		SparseArray<T> viewMap = (SparseArray<T>) parent.getTag();
		if (viewMap == null) {
			viewMap = new SparseArray<T>();
			parent.setTag(viewMap);
		}
		T view = viewMap.get(viewId);
		if (view == null) {
			view = (T) parent.findViewById(viewId);
			viewMap.put(viewId, view);
		}
		return view;
	}
}
