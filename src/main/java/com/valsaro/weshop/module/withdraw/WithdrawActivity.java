/*
 * Hosts one withdrawal screen in a swipe-back activity, picked by the intent's type extra: either
 * the record list or the apply form, each with a matching action bar title.
 */
package com.valsaro.weshop.module.withdraw;

import android.os.Bundle;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseSwipeBackActivity;
import com.valsaro.weshop.utils.FragmentSwitcher;

public class WithdrawActivity extends BaseSwipeBackActivity {

	public static final int TYPE_MY_WITHDRAWALS = 0;
	public static final int TYPE_APPLY_WITHDRAWALS = 1;

	public FragmentSwitcher fragmentManager;
	private int mType;
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setSupportProgressBarIndeterminateVisibility(false);
		setContentView(R.layout.activity_withdraw);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(false);
		// A missing type extra falls back to the record list; a value other than 0 or 1 sets
		// neither a fragment nor a title.
		mType = getIntent().getIntExtra("type", TYPE_MY_WITHDRAWALS);
		fragmentManager = new FragmentSwitcher(this);
		changeFragment();
	}

	private void changeFragment() {
		if (mType == TYPE_MY_WITHDRAWALS) {
			mActionBar.setTitle(R.string.title_my_withdrawals);
			fragmentManager.replaceFragment(
					MyWithdrawFragment.class.getName(), null);
		} else if (mType == TYPE_APPLY_WITHDRAWALS) {
			// Only the apply form gets arguments, taken from the intent's bundle extra, which is
			// null when absent.
			bundle = getIntent().getBundleExtra("bundle");
			mActionBar.setTitle(R.string.title_apply_withdrawals);
			fragmentManager.replaceFragment(
					ApplyWithdrawFragment.class.getName(), bundle);
		}
	}
}
