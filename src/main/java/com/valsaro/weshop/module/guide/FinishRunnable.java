/*
 * Clears the fragment's begin flag and moves to the next screen without checking the finish flag.
 */
package com.valsaro.weshop.module.guide;

class FinishRunnable implements Runnable{
	final SplashFragment fragment;

	FinishRunnable(SplashFragment fragment){
		this.fragment = fragment;
	}
    @Override
    public void run() {
        fragment.begin = false;
        fragment.gotoNext();
    }
}
