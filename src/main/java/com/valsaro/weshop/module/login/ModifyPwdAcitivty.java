/*
 * Hosts ModifyPwdFragment beneath a top bar that has a back button. onCreate sets the layout, sets
 * up the bar, and then has FragmentSwitcher put the fragment into the content area by class name
 * with no arguments. A tap on the left menu item is matched against MENU_LEFT and acts as the back
 * key.
 */
package com.valsaro.weshop.module.login;

import android.os.Bundle;
import android.view.View;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.utils.FragmentSwitcher;
import com.valsaro.weshop.views.SimpleTopBar;
import com.valsaro.weshop.views.SimpleTopBar.InitSimpleTopBar;

/**
 * 修改密码界面
 */
public class ModifyPwdAcitivty extends BaseActivity implements InitSimpleTopBar {

    /**
     * Id given to the back menu item. onTopBarSelected compares the tapped view's id with it.
     */
    private static final int MENU_LEFT = 1;

    private SimpleTopBar mTopBar;
    private FragmentSwitcher fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        fragmentManager = new FragmentSwitcher(this);
        fragmentManager.replaceFragment(ModifyPwdFragment.class.getName(), null);
    }

    private void initView() {
        mTopBar = (SimpleTopBar) findViewById(R.id.top_bar);
        // Called directly, with the bar just found, instead of waiting for a callback.
        onSimpleTopBarCreate(mTopBar);
    }

    @Override
    public void onSimpleTopBarCreate(SimpleTopBar simpleTopBar) {
        // Clears the bar before rebuilding its background, title and menu.
        mTopBar.clear();
        mTopBar.setBackground("#ffffff");
        mTopBar.setMiddleText(R.string.old_pwd);
        mTopBar.setTitleColorResource(R.color.text_black);
        // The parameter and mTopBar are the same object when reached from initView.
        simpleTopBar.addLeftMenu(MENU_LEFT, R.drawable.back_icon, 0, R.drawable.back_icon_selected);
    }

    @Override
    public void onTopBarSelected(View view) {
        switch (view.getId()) {
            case MENU_LEFT:
                // Treated as the system back key, which leaves this activity.
                onBackPressed();
                break;
            default:
                break;
        }
    }

}
