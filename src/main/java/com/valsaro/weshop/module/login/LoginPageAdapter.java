/*
 * Supplies the login screen's pages: position 0 gets a LoginFragment and any other position a
 * RegisterFragment. The page count and tab titles both come from the title array, which gives two
 * pages.
 */
package com.valsaro.weshop.module.login;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valsaro.weshop.R;
import com.valsaro.weshop.utils.AppUtils;

class LoginPageAdapter extends FragmentPagerAdapter{

    private String[] title = {"登录", "注册"};

    final LoginActivity activity;

    public LoginPageAdapter(LoginActivity activity,FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return title[position];
    }

    private Fragment generateFragment(int position) {
        return position == 0 ? new LoginFragment() : new RegisterFragment();
    }

    @Override
    public Fragment getItem(int position) {
        // A fragment already in the manager under this position's switcher tag is returned instead
        // of a new instance.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(AppUtils.buildSwitcherTag(R.id.vp_login, position));
        if (f == null) {
            f = generateFragment(position);
        }
        return f;
    }

    @Override
    public int getCount() {
        return title.length;
    }



}
