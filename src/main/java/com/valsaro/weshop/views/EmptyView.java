/*
 * Placeholder panel for a page that has no content, is loading or failed to load, built from an
 * inflated layout with an image, title, description, action button and progress bar. reset sets
 * each part from a per-part code, and the resetAs methods are presets over it. resetAsEmpty with a
 * string goes through resetWithText instead. A FectchingListener hears when the fetching state
 * starts and when the view becomes GONE.
 */
package com.valsaro.weshop.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valsaro.weshop.R;

public class EmptyView extends LinearLayout
{

  private CustomImageView imageView;
  private TextView titleView;
  private TextView descriptionView;
  private Button actionButton;

  private ProgressBar progressBar;

  private FectchingListener fetchingListener;

  public EmptyView(Context context)
  {
    super(context);
    initViews();
  }

  public EmptyView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initViews();
  }

  @TargetApi(11)
  public EmptyView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    initViews();
  }

  private void initViews()
  {
    // The layout is inflated into this view, so the ids looked up below must exist in empty_view.
    LayoutInflater.from(getContext()).inflate(R.layout.empty_view, this);
    imageView = ((CustomImageView)findViewById(R.id.iv));
    titleView = ((TextView)findViewById(R.id.tv_title));
    descriptionView = ((TextView)findViewById(R.id.tv_description));
    actionButton = ((Button)findViewById(R.id.btn_action));
    progressBar = ((ProgressBar)findViewById(R.id.progress));
  }

  

  /**
   * For each of image, title and description, -1 hides it, 0 shows the default and any other value
   * is used as a resource id; the button takes -1 or a string id. The progress bar is hidden, and
   * the view is returned for chaining.
   */
  public EmptyView reset(int resId, int titleRes, int descriptionRes, int buttonRes, View.OnClickListener listener)
  {
    if (resId == -1)
    {
      imageView.setVisibility(View.GONE);
    }
    else if (resId == 0)
    {
      imageView.setVisibility(View.VISIBLE);
      imageView.setImageResource(R.drawable.empty);
    }
    else
    {
      imageView.setVisibility(View.VISIBLE);
      imageView.setImageResource(resId);
    }

    if (titleRes == -1)
    {
      titleView.setVisibility(View.GONE);
    }
    else
    {
      if (titleRes == 0)
      {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.default_empty_title);
      }
      else
      {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(titleRes);
      }
    }

    if (descriptionRes == -1)
    {
      descriptionView.setVisibility(View.GONE);
    }
    else
    {
      if (descriptionRes == 0)
      {
        descriptionView.setVisibility(View.VISIBLE);
        descriptionView.setText(R.string.default_empty_description);
      }
      else
      {
        descriptionView.setVisibility(View.VISIBLE);
        descriptionView.setText(descriptionRes);
      }
    }

    if (buttonRes == -1)
    {

      // With no button, the listener goes on the whole panel so a tap anywhere acts; with a
      // button, only the button responds and the panel's own listener is cleared.
      actionButton.setVisibility(View.GONE);
      setOnClickListener(listener);
    }
    else
    {
      actionButton.setVisibility(View.VISIBLE);

      actionButton.setText(buttonRes);
      actionButton.setOnClickListener(listener);
      setOnClickListener(null);
    }

    progressBar.setVisibility(View.GONE);
    return this;
  }

  /**
   * Like reset, but takes the title as a string and hides it when the string is null or empty. The
   * image is set but its visibility is left as it was, and with a button the panel's own listener
   * is left in place.
   */
  private EmptyView resetWithText(int resId, String str, int descriptionRes, int resButton, View.OnClickListener listener)
  {
    if (resId != 0)
    {
      imageView.setImageResource(resId);
    }
    else
    {
    	imageView.setImageResource(R.drawable.empty);
    }

    if (TextUtils.isEmpty(str))
    {
      titleView.setVisibility(View.GONE);
    }
    else
    {
      titleView.setVisibility(View.VISIBLE);
      titleView.setText(str);
    }

    if (descriptionRes == -1)
    {
      descriptionView.setVisibility(View.GONE);
    }
    else
    {
      if (descriptionRes == 0)
      {
        descriptionView.setVisibility(View.VISIBLE);
        descriptionView.setText(R.string.default_empty_description);
      }
      else
      {
        descriptionView.setVisibility(View.VISIBLE);
        descriptionView.setText(descriptionRes);
      }
    }

    if (resButton != -1)
    {
      actionButton.setVisibility(View.VISIBLE);
      actionButton.setText(resButton);
      actionButton.setOnClickListener(listener);

    }
    else
    {
      actionButton.setVisibility(View.GONE);
      setOnClickListener(listener);
    }

    progressBar.setVisibility(View.GONE);

    return this;
  }

  

  public void resetAsFailed(View.OnClickListener listener)
  {
    // Failure shows the default image, title and description, and a tap anywhere calls the
    // listener.
    reset(0, 0, 0, -1, listener);
  }

  public void resetAsEmpty(int titleRes, int resButton, View.OnClickListener listener)
  {
    // This variant hides the description.
    resetAsEmpty(titleRes, -1, resButton, listener);
  }

  public void resetAsEmpty(int titleRes, int descriptionRes, int resButton, View.OnClickListener listener)
  {
    reset(0, titleRes, descriptionRes, resButton, listener);
  }

  public void resetAsEmpty(String str, int resButton, View.OnClickListener listener)
  {
    resetWithText(0, str, -1, resButton, listener);
  }

  public void resetAsFetching()
  {
    // No button and a null listener, so the panel stops reacting to taps while fetching.
    reset(0, R.string.empty_view_fetching, -1, -1, null);
    // Must come after reset, which hides the progress bar.
    progressBar.setVisibility(View.VISIBLE);
    if (fetchingListener != null)
      fetchingListener.onFectching();
  }

  @Override
  protected void onVisibilityChanged(View paramView, int visibility)
  {
    super.onVisibilityChanged(paramView, visibility);
    // Runs when this view or an ancestor changes visibility; only GONE counts as completion, not
    // INVISIBLE.
    if ((visibility == View.GONE) && (fetchingListener != null))
      fetchingListener.onFectchingComplete();
  }

  public void resetAsFetchingListener(FectchingListener fectchingListener)
  {
    // Passing null stops both callbacks.
    fetchingListener = fectchingListener;
  }

  public interface FectchingListener
  {
    void onFectchingComplete();

    void onFectching();
  }
}
