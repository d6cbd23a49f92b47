/*
 * Collects the user's name and ID-card number, checks the number's format locally, and sends it
 * for real-name verification. A successful reply moves the hosting activity to the bank-card step.
 * The typed pair is also kept between visits: onDestroy encodes "name:number" with SecurityUtils
 * and stores it in preferences under AUTH plus the user id. onActivityCreated reads that value
 * back, decodes it and splits it into the two fields. Both sides depend on mUserInfoModel, which
 * is only set in onActivityCreated.
 */
package com.valsaro.weshop.module.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseFragment;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.module.login.UserInfoModel;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.PreferenceUtils;
import com.valsaro.weshop.utils.SecurityUtils;
import com.valsaro.weshop.views.LoadingDialog;

import java.util.regex.Pattern;

public class RealNameAuthIDCardFragment extends BaseFragment {
	private EditText mEtIDCart, mEtName;
	private Button btSubmitAuth;

	private RealNameIdCardNumberRequest mModifyRequest;
	public UserInfoModel mUserInfoModel;
	LoadingDialog mDialog;
	/**
	 * Prefix of the preference key. The user id is appended, so each account keeps its own saved
	 * pair.
	 */
	public static final String AUTH = "auth_realname_num";
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_auth_id_card, container, false);

		mEtIDCart = (EditText)rootView.findViewById(R.id.et_id_card);
		mEtName = (EditText)rootView.findViewById(R.id.et_name);
		btSubmitAuth = (Button)rootView.findViewById(R.id.bt_submit_auth);
		btSubmitAuth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkCerficate();
			}
		});
		// Created once per view. verifyCardNumber shows it, and the listener's onComplete hides
		// it.
		mDialog = new LoadingDialog(getActivity(), R.style.dialog,R.string.toast_msg_loading);
		
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nothing is saved when no user info was loaded, because the key needs the user id.
		if (mUserInfoModel != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(mEtName.getText().toString().trim()).append(":").append(mEtIDCart.getText().toString().trim());		
			PreferenceUtils.setString(getActivity(), AUTH+mUserInfoModel.mUId, SecurityUtils.encode(sb.toString()));
		}
	}

	/**
	 * Returns true only when both fields pass the checks and a request is sent. An empty name, an
	 * empty number or a bad format each show a toast and return false.
	 */
	final boolean checkCerficate() {
		boolean show = false;
		String name = mEtName.getEditableText().toString();
		// Upper-casing lets a final lowercase x match the X accepted by the 18-character pattern.
		String value = mEtIDCart.getEditableText().toString().toUpperCase();
		if (TextUtils.isEmpty(name)) {
			AppUtils.showToast(getString(R.string.auth_name_hint));
		} else if (TextUtils.isEmpty(value)) {
			AppUtils.showToast(getString(R.string.auth_id_hint));
		} else {
			// 正则表达式  验证身份证号:
			// 只能为"15"或"18"位
			// 18: 末位可能是数字也可能是X
			boolean idnum_flag_15 = Pattern.matches("^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$", value);
			// Both patterns fix the length. The short form is 1+7+2+2+3 = 15 digits. The long form
			// is 1+5+4+2+2+3+1 = 18 characters, where the last may be X. The middle groups limit
			// the two month digits and the two day digits.
			boolean idnum_flag_18 = Pattern.matches("^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9]|X)$", value);
			if (idnum_flag_15 || idnum_flag_18) {
				verifyCardNumber(name, value);
				show = true;
			}else {
				AppUtils.showToast(getString(R.string.auth_id_hint_too));
			}
		}
		return show;
	}
	
	
	private void verifyCardNumber(String name, String number) {
		// Any earlier request is finished before a new one is built, so a second tap replaces the
		// first request rather than adding another.
		if (mModifyRequest != null) {
			mModifyRequest.finish();
			mModifyRequest = null;
		}
		mModifyRequest = new RealNameIdCardNumberRequest();
		// The name is sent as typed; only the number is encoded with SecurityUtils.
		mModifyRequest.setName(name).setNumber(SecurityUtils.encode(number));
		mModifyRequest.setRequestListener(mModifyListener);
		addRequestToQueue(mModifyRequest);
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	private ApiRequestListener mModifyListener = new ApiRequestListener<CommonData>() {
		public void onSuccess(CommonData result) {
			// A null result does nothing here; the dialog is still closed in onComplete.
			if (null != result) {
				if (result.success) {
					((RealNameAuthenticationActivity)getActivity()).switchFragment(RealNameAuthenticationActivity.REAL_NAME_AUTH_BNAK_CARD, null);
				}else {
					AppUtils.showToast(result.message);
				}
			}
		};

		public void onError(Exception e) {
			((RealNameAuthenticationActivity) getActivity()).handleException(e);
		};

		public void onComplete() {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
		};
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mUserInfoModel = mApp.getUserInfo();
		if (mUserInfoModel != null) {
			// The default value is the encoded text already in the fields. When nothing is saved,
			// decoding simply returns what the fields already hold.
			String realName = PreferenceUtils.getString(getActivity(), AUTH+mUserInfoModel.mUId, 
					SecurityUtils.encode(mEtName.getText().toString().trim()+":"+mEtIDCart.getText().toString().trim()));
			String string = SecurityUtils.decode(realName);
			if (!TextUtils.isEmpty(string)) {
				// Only a split into exactly two parts fills the fields. A name or number
				// containing ":" gives more parts and is ignored.
				String strs[] = string.split(":");
				if (strs != null && strs.length == 2) {
					mEtName.setText(strs[0]);
					mEtIDCart.setText(strs[1]);
				}
			}
		}
	}
}
