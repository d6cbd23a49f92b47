/*
 * Callbacks for right and left swipes, each returning a boolean to the caller.
 */
package com.valsaro.weshop.utils;

/**
 * 侧滑监听器.
 */
public interface SwipeListener {
	boolean onRight();
	boolean onLeft();
}
