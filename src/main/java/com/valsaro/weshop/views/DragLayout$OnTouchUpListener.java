package com.valsaro.weshop.views;

public abstract interface DragLayout$OnTouchUpListener
{
  /**
   * DragLayout passes local x and y whenever no child is touched.
   */
  public abstract void onTouchUp(float paramFloat1, float paramFloat2);
}
