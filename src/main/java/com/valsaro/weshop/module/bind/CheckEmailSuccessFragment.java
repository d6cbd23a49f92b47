/*
 * Shows the email-registration success screen and starts a 3-second countdown with 1-second ticks.
 * CheckEmailCountTimer updates the package-visible count label and closes the activity when the
 * countdown ends; detaching cancels the timer.
 */
package com.valsaro.weshop.module.bind;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseFragment;

public class CheckEmailSuccessFragment extends BaseFragment {
    private CheckEmailCountTimer myCount;
    /**
     * Package-visible so CheckEmailCountTimer can write the remaining seconds into it.
     */
    TextView count;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fg_register_email_success, container,
                false);
        count = (TextView) mFragmentView.findViewById(R.id.tv_time);

        myCount = new CheckEmailCountTimer(this, 3000, 1000);
        myCount.start();
        // Sets the starting text directly, so the label reads 3 from the moment the view is built.
        count.setText(getString(R.string.close_current_page, "3"));
        return mFragmentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling stops onFinish from closing the activity after this fragment has detached.
        if (myCount != null) {
            myCount.cancel();
        }
    }
}
