/*
 * Pager adapter that inflates one image page per drawable id in the given list when the pager asks
 * for it, and removes that page's view when the pager discards it. The view itself is the page
 * key, which isViewFromObject checks by identity.
 */
package com.valsaro.weshop.module.guide;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valsaro.weshop.R;

import java.util.List;

class UserGuideAdapter extends PagerAdapter {

	final UserGuideFragment fragment;
	private List<Integer> userGuideResources;

	public UserGuideAdapter(UserGuideFragment fragment,List userGuideResources) {
		this.fragment = fragment;
		this.userGuideResources = userGuideResources;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return userGuideResources.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.layout_user_guide_image_item,null);
		int imageId = userGuideResources.get(position);
		((ImageView)view.findViewById(R.id.user_guide_image_item)).setImageResource(imageId);
		// Only the final page gets the visible skip button and a page-wide click listener, both
		// ending in gotoHome; with three images that is position 2.
		if(position == userGuideResources.size()-1){
			view.findViewById(R.id.user_guide_skip).setVisibility(View.VISIBLE);
			view.findViewById(R.id.user_guide_skip).setOnClickListener(new ButtonClickListener(this));
			view.setOnClickListener(new PageClickListener(this));
		}
		container.addView(view);
		return view;
	}

}
