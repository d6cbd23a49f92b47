/*
 * Hosts the first-run guide: a pager of three fixed guide images with a circle indicator. Leaving
 * the guide, by swiping past the last page or tapping it or its skip button, goes through
 * gotoHome, which sends a logged-out user to the guide login screen and a logged-in one into the
 * main app.
 */
package com.valsaro.weshop.module.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseFragment;
import com.valsaro.weshop.views.AdViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class UserGuideFragment extends BaseFragment {

	AdViewPager mViewPager;
	private CirclePageIndicator mIndicator;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guide,null);
		mViewPager = (AdViewPager)view.findViewById(R.id.user_guide_pager);
		mIndicator = (CirclePageIndicator)view.findViewById(R.id.user_guide_ad_indicator);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		List<Integer> user_guides = new ArrayList<Integer>();
		user_guides.add(R.drawable.bg_user_guide_1);
		user_guides.add(R.drawable.bg_user_guide_2);
		user_guides.add(R.drawable.bg_user_guide_3);
		mViewPager.setAdapter(new UserGuideAdapter(this,user_guides));
		mIndicator.setViewPager(mViewPager);
		// The page listener is set on the indicator, which setViewPager attached to the pager and
		// which passes page events on.
		mIndicator.setOnPageChangeListener(new PageChangeListener(this));
		mIndicator.setFillColor(getResources().getColor(R.color.user_guide_indicator_fill));
		mIndicator.setStrokeColor(getResources().getColor(R.color.user_guide_indicator_fill));
	}


    final void gotoHome() {
        // Both targets go through SplashActivity, so this fragment must be hosted by it.
        boolean isFirstTime = !mApp.isLogin();
        if (isFirstTime) {//登陆
        	((SplashActivity)getActivity()).switchFragment(SplashActivity.TYPE_GUIDE_LOGIN);
        } else {//主界面
        	((SplashActivity)getActivity()).startAppActivity();
        }
    }
}
