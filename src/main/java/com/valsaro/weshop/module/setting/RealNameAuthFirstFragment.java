/*
 * Shows the introductory step of real-name authentication. It reuses the success layout, hiding
 * the success section and showing the first-step section. Its button chooses the next step from
 * the signed-in user's data.
 */
package com.valsaro.weshop.module.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseFragment;
import com.valsaro.weshop.module.login.UserInfoModel;

public class RealNameAuthFirstFragment extends BaseFragment {
	private Button btSubmitAuth;
	UserInfoModel mUserInfoModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// User info is read once here, and the click handler uses this snapshot.
		mUserInfoModel = mApp.getUserInfo();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_auth_success, container, false);
		rootView.findViewById(R.id.ll_success).setVisibility(View.GONE);
		rootView.findViewById(R.id.ll_first).setVisibility(View.VISIBLE);
		btSubmitAuth = (Button)rootView.findViewById(R.id.bt_submit_auth);
		btSubmitAuth.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A user with a stored phone number first confirms it with an SMS code. Without
				// one, the flow goes straight to the ID-card step.
				if (mUserInfoModel != null && !TextUtils.isEmpty(mUserInfoModel.mTelephone)) {
					((RealNameAuthenticationActivity)getActivity()).switchFragment(RealNameAuthenticationActivity.REAL_NAME_AUTH_MSG_CODE, null);
				}else {
					((RealNameAuthenticationActivity)getActivity()).switchFragment(RealNameAuthenticationActivity.REAL_NAME_AUTH_ID_CARD, null);
				}
			}
		});
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
