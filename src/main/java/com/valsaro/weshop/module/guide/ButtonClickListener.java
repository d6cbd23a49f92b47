/*
 * Click handler for the last guide page's skip button; it calls the guide fragment's gotoHome
 * through the adapter.
 */
package com.valsaro.weshop.module.guide;

import android.view.View;

class ButtonClickListener implements View.OnClickListener{
	final UserGuideAdapter adapter;
	
	ButtonClickListener(UserGuideAdapter adapter){
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(View v) {
		adapter.fragment.gotoHome();			
	}
}
