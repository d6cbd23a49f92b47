/*
 * Sets the fragment's begin flag and, if its finish flag is already set, moves to the next screen.
 */
package com.valsaro.weshop.module.guide;

class BeginRunnable implements Runnable{
	final SplashFragment fragment;
	
	BeginRunnable(SplashFragment fragment){
		this.fragment = fragment;
	}
    @Override
    public void run() {
        fragment.begin = true;
        if (fragment.finish) {
        	fragment.gotoNext();
        }
    }
}
