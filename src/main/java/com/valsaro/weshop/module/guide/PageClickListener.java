/*
 * Click handler for the body of the last guide page, forwarding to the guide fragment's gotoHome.
 */
package com.valsaro.weshop.module.guide;

import android.view.View;

class PageClickListener implements View.OnClickListener {

	final UserGuideAdapter adapter;
	
	PageClickListener(UserGuideAdapter adapter){
		this.adapter = adapter;
	}
	@Override
	public void onClick(View v) {
		adapter.fragment.gotoHome();
	}
}
