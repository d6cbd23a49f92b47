/*
 * Switches fragments inside R.id.container of one activity and remembers the tag last shown in
 * currentTag. Each tag doubles as the fragment class name passed to Fragment.instantiate.
 * replaceFragment and replaceFragmentOptionalBackStack swap the container's content, while
 * showOrAddFragment hides the current fragment and shows or adds the new one, so earlier fragments
 * stay attached. Every switch commits with state loss allowed and then runs pending transactions,
 * so the change is applied before the method returns.
 */
package com.valsaro.weshop.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;

public class FragmentSwitcher {
    private FragmentManager fragmentManager;

    private String currentTag;

    public FragmentSwitcher(FragmentActivity activity) {
        fragmentManager = activity.getSupportFragmentManager();
    }

    public void replaceFragment(String tag, Bundle args) {
    	// Asking again for the tag already shown does nothing, even when args differ.
    	if( currentTag != null && currentTag.equals(tag) ){
    		return;
    	}
    	
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            // args reach the fragment only when it is newly created; a fragment found by tag keeps
            // its old arguments.
            fragment = Fragment.instantiate(WeShopApplication.getApp(), tag, args);
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace( R.id.container, fragment, tag );
        currentTag = tag;
        transaction.commitAllowingStateLoss();
        // Running the transaction now lets findFragmentByTag see the new fragment right after this
        // call.
        fragmentManager.executePendingTransactions();
    }
    
    public void showOrAddFragment(String tag, Bundle args) {
    	if (currentTag == null || !currentTag.equals(tag)) {

    		FragmentTransaction transaction = fragmentManager.beginTransaction();
    		if (currentTag != null) {
    			Fragment fragmentHide = fragmentManager.findFragmentByTag(currentTag);
    			// The fragment being left is only hidden, so its view and state survive for a
    			// later showOrAddFragment with its tag.
    			transaction.hide(fragmentHide);
    		}

    		Fragment fragment = fragmentManager.findFragmentByTag(tag);
    		if (fragment == null) {
    			fragment = Fragment.instantiate(WeShopApplication.getApp(), tag, args);
    			// The first request for a tag adds the fragment; later requests just show it
    			// again.
    			transaction.add(R.id.container, fragment, tag);
    		} else {
    			transaction.show(fragment);
    		}

    		currentTag = tag;
    		transaction.commitAllowingStateLoss();
    		fragmentManager.executePendingTransactions();
    	}
    }
    
    public Fragment findFragmentByTag(String tag) {
        return fragmentManager.findFragmentByTag(tag);
    }
    
    public String getCurrentTag(){
        return currentTag;
    }
    
    public void replaceFragmentOptionalBackStack(boolean addToBackStack, String tag, Bundle args) {
        // A new instance is made on every call, without looking up an existing fragment or
        // comparing with currentTag.
        Fragment fragment = Fragment.instantiate(WeShopApplication.getApp(), tag, args);
        
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, fragment, tag);
        if( addToBackStack ){
            // With a null back stack name, a back press undoes this replace.
            transaction.addToBackStack( null );
        }
        currentTag = tag;
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }
}
