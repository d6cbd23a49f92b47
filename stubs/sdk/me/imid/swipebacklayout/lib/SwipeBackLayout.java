// Stand-in for the SwipeBackLayout library: a FrameLayout put between the activity's decor and
// its content; it keeps the gesture switch and scrim colour, and finishing is immediate (no
// slide animation).
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    private Activity mActivity;
    private boolean mEnableGesture = true;
    private int mScrimColor;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    /** Moves the decor's content into this layout and puts this layout in the decor. */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        if (content != null) {
            decor.removeView(content);
            addView(content);
        }
        decor.addView(this);
    }

    /**
     * Nothing reads this; in the library it turns edge swiping on.
     */
    public void setEnableGesture(boolean enable) {
        mEnableGesture = enable;
    }

    /**
     * Never drawn here; the library paints this scrim during a swipe.
     */
    public void setScrimColor(int color) {
        mScrimColor = color;
        invalidate();
    }

    public void scrollToFinishActivity() {
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.finish();
        }
    }
}
