/*
 * Preference-screen counterpart of the swipe-back activity base. It wires in
 * SwipeBackActivityHelper the same way, creating it in onCreate() and completing it in
 * onPostCreate(), and it also wraps its base context with InflaterContextWrapper.
 */
package com.valsaro.weshop.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.valsaro.weshop.utils.font.InflaterContextWrapper;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.Utils;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

public class BaseSwipeBackPreferenceActivity extends SherlockPreferenceActivity {
  private SwipeBackActivityHelper mHelper;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mHelper = new SwipeBackActivityHelper(this);
    mHelper.onActivityCreate();
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // The wrapped context replaces the given one before the superclass attaches it, so it is in
    // place before onCreate() runs.
    super.attachBaseContext(InflaterContextWrapper.wrap(newBase));
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    mHelper.onPostCreate();
    // A zero alpha leaves the scrim behind the swiped page fully transparent.
    this.getSwipeBackLayout().setScrimColor(Color.argb(0, 0, 0, 0));
  }

  @Override
  public View findViewById(int id) {
    View v = super.findViewById(id);
    // The null check covers lookups made before onCreate() builds the helper.
    if (v == null && mHelper != null)
      return mHelper.findViewById(id);
    return v;
  }

  public SwipeBackLayout getSwipeBackLayout() {
    return mHelper.getSwipeBackLayout();
  }

  public void setSwipeBackEnable(boolean enable) {
    this.getSwipeBackLayout().setEnableGesture(enable);
  }

  public void scrollToFinishActivity() {
    // The window is made translucent first, then the layout scrolls the activity off and finishes
    // it.
    Utils.convertActivityToTranslucent(this);
    this.getSwipeBackLayout().scrollToFinishActivity();
  }
}
