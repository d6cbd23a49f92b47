/*
 * Hosts C2CClassifyFragment and shows the top category level first, titled "选择分类".
 */
package com.valsaro.weshop.module.publish;

import android.os.Bundle;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.utils.FragmentSwitcher;

public class C2CClassifyActivity extends BaseActivity {
	private FragmentSwitcher myFragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopmall_classify);
		if (mActionBar != null) {
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setDisplayShowHomeEnabled(false);
		}
		myFragmentManager = new FragmentSwitcher(this);
		switchFragment(0, "选择分类");
	}

	/**
	 * Id 0 shows the top level without a back-stack entry. Any other id passes "id" in the
	 * fragment's arguments and adds a back-stack entry, so Back returns to the previous level. The
	 * action bar title is set to name on every call.
	 */
	public void switchFragment(long id, String name) {
		if (mActionBar != null) {
			mActionBar.setTitle(name);
		}
		if (id == 0) {
			myFragmentManager.replaceFragmentOptionalBackStack(false, C2CClassifyFragment.class.getName(), null);
		} else {
			Bundle args = new Bundle();
			args.putLong("id", id);
			myFragmentManager.replaceFragmentOptionalBackStack(true, C2CClassifyFragment.class.getName(), args);
		}
	}
}
