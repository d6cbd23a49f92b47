/*
 * Shows the verified name and ID-card number in the success section of the shared layout. If the
 * arguments carry an AuthResult under "auth_result", its values are shown directly. Otherwise an
 * AuthStatusRequest asks the server, and the reply either fills the fields or sends the hosting
 * activity to fragment 4 when it says the user is not verified.
 */
package com.valsaro.weshop.module.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseFragment;
import com.valsaro.weshop.net.request.ApiRequestListener;

public class RealNameAuthSuccessFragment extends BaseFragment {

    private LinearLayout llSuccess;
    TextView mtvSuccessName, mtvSuccessCard;

    private AuthStatusRequest mAuthStatusRequest;
    /**
     * Last result received from the server. It stays null when the values came from the arguments.
     */
    AuthResult mAuthResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_auth_success, container, false);
        rootView.findViewById(R.id.ll_first).setVisibility(View.GONE);
        llSuccess = (LinearLayout) rootView.findViewById(R.id.ll_success);
        llSuccess.setVisibility(View.VISIBLE);
        mtvSuccessName = (TextView) rootView.findViewById(R.id.tv_success_name);
        mtvSuccessCard = (TextView) rootView.findViewById(R.id.tv_success_id_card);
        // A missing bundle and a bundle without "auth_result" both fall back to the server
        // request.
        Bundle arguments = getArguments();
        if (arguments != null) {
            AuthResult result = arguments.getParcelable("auth_result");
            if (result != null) {
                mtvSuccessName.setText(result.mFullName);
                mtvSuccessCard.setText(result.mCardNumber);
            } else {
                getAuthStatus();
            }
        } else {
            getAuthStatus();
        }
        return rootView;
    }

    /**
     * 获取认证结果
     */
    private void getAuthStatus() {
        // A status request is sent only when no earlier one is still running.
        if (mAuthStatusRequest == null || mAuthStatusRequest.isFinished) {
            mAuthStatusRequest = new AuthStatusRequest ();
            mAuthStatusRequest.setRequestListener(mAuthGetListener);
            addRequestToQueue(mAuthStatusRequest);
        }
    }

    // 请求认证结果
    private ApiRequestListener mAuthGetListener = new ApiRequestListener<AuthResult>() {
        @Override
        public void onSuccess(AuthResult result) {
            mAuthResult = result;
            // A null reply leaves the fields empty and the screen unchanged.
            if (mAuthResult != null) {
                if (mAuthResult.isVerified) {
                    mtvSuccessName.setText(mAuthResult.mFullName);
                    mtvSuccessCard.setText(mAuthResult.mCardNumber);
                } else {
                    ((RealNameAuthenticationActivity) getActivity()).switchFragment(
                            4, null);
                }
            }
        }

        @Override
        public void onError(Exception e) {
            ((RealNameAuthenticationActivity) getActivity())
                    .handleException(e);
        }

        @Override
        public void onComplete() {
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
