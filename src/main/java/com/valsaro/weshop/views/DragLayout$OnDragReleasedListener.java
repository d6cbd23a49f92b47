package com.valsaro.weshop.views;

import android.view.View;

public abstract interface DragLayout$OnDragReleasedListener
{
  /**
   * Registered on DragLayout through setmOnDragReleasedListener.
   */
  public abstract void onDragReleased(View paramView, float paramFloat1, float paramFloat2);
}
