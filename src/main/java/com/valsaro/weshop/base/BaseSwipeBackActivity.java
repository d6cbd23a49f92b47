/*
 * Adds swipe-to-go-back to an activity through SwipeBackActivityHelper, which is created in
 * onCreate() and completed in onPostCreate(). The other methods reach its SwipeBackLayout, so they
 * need onCreate() to have run.
 */
package com.valsaro.weshop.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.Utils;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

public class BaseSwipeBackActivity extends BaseActivity{
  private SwipeBackActivityHelper mHelper;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mHelper = new SwipeBackActivityHelper(this);
    mHelper.onActivityCreate();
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
    // The helper check covers lookups made before onCreate() has created it.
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
    Utils.convertActivityToTranslucent(this);
    this.getSwipeBackLayout().scrollToFinishActivity();
  }
}
