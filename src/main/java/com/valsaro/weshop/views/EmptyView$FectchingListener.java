package com.valsaro.weshop.views;

public abstract interface EmptyView$FectchingListener
{
  /**
   * Called when the view or an ancestor becomes GONE.
   */
  public abstract void onFectchingComplete();

  /**
   * Called after the fetching state has been shown.
   */
  public abstract void onFectching();
}
