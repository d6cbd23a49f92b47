/*
 * Supplies the two pages of the product pager in ZyProductsFragment, titled as items on sale and
 * items taken off sale. Each page is a MyProductsFragment whose arguments carry its shelf status
 * and the proprietary product type.
 */
package com.valsaro.weshop.module.myproducts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valsaro.weshop.R;
import com.valsaro.weshop.utils.AppUtils;

class MyProductPageAdapter extends FragmentPagerAdapter
{

	final ZyProductsFragment fragment;

	public MyProductPageAdapter(ZyProductsFragment fragment, FragmentManager paramFragmentManager)
	{
		super(paramFragmentManager);
		this.fragment = fragment;
	}

	public CharSequence getPageTitle(int index){
		return index == 0 ? "出售中" : "已下架";
	}

	private Fragment generateFragment(int paramInt)
	{
		Bundle localBundle = new Bundle();
		if (paramInt == 0)
		{
			localBundle.putInt("extra_status_type", MyProductsFragment.STATUS_ON_SHELL);
		}
		else
		{
			localBundle.putInt("extra_status_type", MyProductsFragment.STATUS_OFF_SHELL);
		}
		localBundle.putInt("type_product", MyProductsActivity.PRODUCT_TYPE_PROPRIETARY);
		return Fragment
				.instantiate(
						fragment.getActivity(),
						MyProductsFragment.class.getName(),
						localBundle);
	}

	/**
	 * Looks for a fragment the child fragment manager already holds under the tag for this pager
	 * position, so a page restored after recreation is returned instead of duplicated; only on a
	 * miss is a new page built.
	 */
	public Fragment getItem(int paramInt)
	{
		Fragment localFragment = fragment.getChildFragmentManager()
				.findFragmentByTag(
						AppUtils.buildSwitcherTag(R.id.viewPager, (long) paramInt));
		if (localFragment == null)
			localFragment = generateFragment(paramInt);
		return localFragment;
	}

	public int getCount()
	{
		return 2;
	}

}
