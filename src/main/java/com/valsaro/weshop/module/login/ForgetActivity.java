/*
 * Hosts the password-recovery screen. onCreate sets the layout and sets up the top bar, then
 * FragmentSwitcher shows ForgetByPhoneFragment, which does the recovery work. The top bar's back
 * item, with id MENU_LEFT, leads to onBackPressed.
 */
package com.valsaro.weshop.module.login;

import android.os.Bundle;
import android.view.View;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.utils.FragmentSwitcher;
import com.valsaro.weshop.views.SimpleTopBar;

/**
 * 忘记密码
 */
public class ForgetActivity extends BaseActivity implements SimpleTopBar.InitSimpleTopBar {

    private FragmentSwitcher fragmentManager;
    /**
     * Id given to the back menu item; onTopBarSelected compares the clicked view's id against it.
     */
    private static final int MENU_LEFT = 1;
    private SimpleTopBar mTopBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forget_user);

        initView();

        fragmentManager = new FragmentSwitcher(this);

        // The fragment is attached by class name with null arguments.
        fragmentManager.replaceFragment(ForgetByPhoneFragment.class.getName(), null);
    }

    private void initView() {
        mTopBar = (SimpleTopBar) findViewById(R.id.simple_top_bar);
        onSimpleTopBarCreate(mTopBar);

    }

    @Override
    public void onSimpleTopBarCreate(SimpleTopBar mSimpleTopBar) {
        // Clearing first removes earlier items before the white background, red title and back
        // item are added.
        mTopBar.clear();
        mTopBar.setBackground("#ffffff");
        mTopBar.setMiddleText(R.string.retrieve_pwd);
        mTopBar.setTitleColorResource(R.color.text_red);
        mSimpleTopBar.addLeftMenu(MENU_LEFT,R.drawable.top_button_back,0, R.drawable.top_button_back_c);
    }

    @Override
    public void onTopBarSelected(View v) {
        switch (v.getId()){
            case MENU_LEFT:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
