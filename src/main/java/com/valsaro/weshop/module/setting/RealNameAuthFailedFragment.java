/*
 * Shows the failed-authentication screen. Its single button restarts the flow by asking the
 * hosting RealNameAuthenticationActivity to show its first step.
 */
package com.valsaro.weshop.module.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseFragment;

public class RealNameAuthFailedFragment extends BaseFragment {
	
	private Button btSubmitAuth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_auth_failed, container, false);
		btSubmitAuth = (Button)rootView.findViewById(R.id.bt_submit_auth);
		// The button always goes to step 0, with an unverified result.
		btSubmitAuth.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				// The AuthResult built with false is passed under the "auth_result" key.
				// RealNameAuthSuccessFragment reads this same key from its arguments.
				args.putParcelable("auth_result", new AuthResult(false));
				((RealNameAuthenticationActivity)getActivity()).switchFragment(RealNameAuthenticationActivity.REAL_NAME_AUTH_FIRST, args);
			}
		});
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
