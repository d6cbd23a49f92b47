/*
 * Screen where the user edits share text before posting it to Weibo. onCreate reads img_url,
 * share_content and share_url from the launching intent, prefills the edit box, shows a
 * remaining-character counter and a thumbnail of the image. The send menu item starts
 * PostWeiboTask, which works directly on this activity's package-visible fields: it reads the
 * image URL, share URL and edit box, overwrites the share text, and owns the progress dialog.
 */
package com.valsaro.weshop.module.share;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valsaro.weshop.ImageSuffix;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseSwipeBackActivity;
import com.valsaro.weshop.utils.BeiBeiLog;
import com.valsaro.weshop.utils.ScaledBitmapDisplayer;
import com.valsaro.weshop.views.CustomImageView;
import com.valsaro.weshop.views.LoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class WeiboPostActivity extends BaseSwipeBackActivity {

    private final String TAG = WeiboPostActivity.class.getSimpleName();

    /**
     * After onCreate this has its "!100x100.jpg" suffix removed; null or empty means no image, and
     * PostWeiboTask then sends its default picture.
     */
    String mImgUrl;

    /**
     * Starts as the intent text; PostWeiboTask replaces it with the trimmed edit text before
     * posting.
     */
    String mShareContent;

    String mShareUrl;

    EditText mEdtPost;

    TextView mTvLeft;

    /**
     * Created, dismissed and nulled only by PostWeiboTask.
     */
    LoadingDialog mProgressDialog;

    private CustomImageView mImgPost;

    private DisplayImageOptions mOptions;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_weibo);
        setSupportProgressBarIndeterminateVisibility(false);

        mImgUrl = getIntent().getStringExtra("img_url");
        mShareContent = getIntent().getStringExtra("share_content");
        mShareUrl = getIntent().getStringExtra("share_url");
        BeiBeiLog.d(TAG, "mImgUrl ：" + mImgUrl + "  mShareContent :" + mShareContent + " mShareUrl +" + mShareUrl);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle("分享");

        mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .imageScaleType(ImageScaleType.NONE)
                .showImageForEmptyUri(R.drawable.default_image)
                .showStubImage(R.drawable.default_image)
                .showImageOnFail(R.drawable.default_image)
                .displayer(new ScaledBitmapDisplayer())
                .delayBeforeLoading(0)
                .resetViewBeforeLoading().build();

        mEdtPost = (EditText) findViewById(R.id.edt_post);
        mImgPost = (CustomImageView) findViewById(R.id.img_post);
        mTvLeft = (TextView) findViewById(R.id.tv_left);

        if (mImgUrl != null && !mImgUrl.equals("")) {
            // Drops the thumbnail suffix to reach the base image URL, e.g. "a.jpg!100x100.jpg"
            // becomes "a.jpg".
            mImgUrl = mImgUrl.replace("!100x100.jpg", "");
        } else {
            // Without an image the preview is hidden.
            mImgPost.setVisibility(View.GONE);
        }

        mEdtPost.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                BeiBeiLog.e("debug_user", "textChange");
                int length = s.length();
                // 15 characters are kept free for the appended share link
                int left = 140 - length - 15;
                mTvLeft.setText(Integer.toString(left));
                // Example: 130 characters leave 140 - 130 - 15 = -5, shown in red; 100 characters
                // leave 25, shown in black.
                if (left < 0) {
                    mTvLeft.setTextColor(Color.RED);
                } else {
                    mTvLeft.setTextColor(Color.BLACK);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The watcher is attached before this setText, so the counter is filled in for the
        // prefilled text too.
        mEdtPost.setText(mShareContent);

        Editable text = mEdtPost.getText();
        if (text.length() > 0) {
            // Moves the cursor to the end of the prefilled text so typing appends to it.
            Selection.setSelection(text, text.length());
        }

        // The preview loads the micro-size variant, showing the default image while loading, for
        // an empty URI or on failure.
        String url = mImgUrl + ImageSuffix.Micro.getSuffix();
        WeShopApplication.getApp().displayImage(url, mImgPost, mOptions, R.drawable.default_image);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is the value onOptionsItemSelected matches to start posting.
        menu.add(0, 0, 0, "发送")
                .setIcon(R.drawable.ic_send)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        switch (itemID) {
            case 0:
                // Each tap starts a new task on the thread-pool executor; its onPreExecute closes
                // any earlier dialog before showing a new one.
                new PostWeiboTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The inherited useMyOwnGesture flag is set to false before every touch event is passed
        // on.
        useMyOwnGesture = false;
        return super.dispatchTouchEvent(ev);
    }
}
