/*
 * Contract for a rising number animation: set the target and the duration, register an end
 * callback, then start.
 */
package com.valsaro.weshop.views;

public interface RiseNumberBase {

	RiseNumberTextView withNumber(int number);

	RiseNumberTextView withNumber(float number);

	RiseNumberTextView setDuration(long duration);

	void setOnEnd(RiseNumberTextView.EndListener callback);

	void start();

}
