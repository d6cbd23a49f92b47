/*
 * Hosts the album picker: a title bar over a fragment container that swaps between the album list
 * (ImageListFragment) and the images of one bucket (ImageGridFragment). On start it copies the
 * previously chosen paths from ImageSelectionManager into mTotalSelectPics. It then opens either
 * the list or, when JUMP_MEMORY is set and a bucket id was saved in preferences, that bucket
 * directly. Tapping the title toggles between the two fragments, and the grid fragment reports its
 * selection label back through setText. The "tag_from" extra marks the IM flow, in which the
 * select button stays hidden.
 */
package com.valsaro.weshop.module.selectpic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.utils.PreferenceUtils;
import com.valsaro.weshop.utils.FragmentSwitcher;
import com.valsaro.weshop.utils.ImageSelectionManager;
import com.valsaro.weshop.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectPicActivity extends BaseActivity implements ImageGridFragment.CallBacks {
    public static final String JUMP_MEMORY = "jump_memory";
    public static final String IMG_URL = "img_url";
    public static final String BUCKET_ID="bucket_id";
    public static final String BUCKET_NAME="bucket_name";

    private FragmentSwitcher myFragmentManager;
    private TextView mTvTitle;
    TextView mTvSelect;
    private boolean mJumpMemory;
    private String mFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weshop_act_select_pic);
        mLastSelectPics = ImageSelectionManager.getInstance().getOriginPaths();
        mJumpMemory = getIntent().getBooleanExtra(JUMP_MEMORY, false);
        mFrom = getIntent().getStringExtra("tag_from");
        if(mLastSelectPics != null){
        	mTotalSelectPics.addAll(mLastSelectPics);
        }
        myFragmentManager = new FragmentSwitcher(this);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setOnClickListener(onClickListener);
        mTvSelect = (TextView) findViewById(R.id.tv_select);
        mTvSelect.setOnClickListener(onClickListener);
        if(AppUtils.isImType(mFrom)){
            mTvSelect.setVisibility(View.GONE);
        }
        findViewById(R.id.ibtn_share_left_back).setOnClickListener(onClickListener);
        // With JUMP_MEMORY true and a stored bucket id, the grid opens straight on that bucket,
        // titled with its stored name. With no stored id, or with JUMP_MEMORY false, the album
        // list opens with jumpAlbum set to true.
        if (mJumpMemory) {
            String bucketId = PreferenceUtils.getString(this, BUCKET_ID);
            if(TextUtils.isEmpty(bucketId)) {
                openList(true);
            }else {
                Bundle bundle = new Bundle();
                bundle.putString(BUCKET_ID, bucketId);
                bundle.putString(BUCKET_NAME, PreferenceUtils.getString(SelectPicActivity.this, BUCKET_NAME));
                openBucket(bundle);
            }
        }else {
            openList(true);
        }
    }

    /**
     * Shows the album list with a down arrow on the title. The jump flag is passed to
     * ImageListFragment as "jumpAlbum": true on the first open, false when the user taps the title
     * to return from a grid.
     */
    final void openList(boolean jump) {
        mTvTitle.setText("相册列表");
        Bundle bundle = new Bundle();
        bundle.putBoolean("jumpAlbum", jump);
        mTvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
        myFragmentManager.replaceFragmentOptionalBackStack(false, ImageListFragment.class.getName(), bundle);
    }

    /**
     * Shows one bucket's grid, titled from BUCKET_NAME with an up arrow. The bundle must carry
     * BUCKET_ID and BUCKET_NAME. The caller's "tag_from" value is added so the grid knows about
     * the IM flow. The select button is shown here except in the IM flow.
     */
    public void openBucket(Bundle data) {
        if(!AppUtils.isImType(mFrom)){
            mTvSelect.setVisibility(View.VISIBLE);
        }
        mTvTitle.setText(data.getString(BUCKET_NAME));
        mTvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
        if(!TextUtils.isEmpty(mFrom)){
        	data.putString("tag_from", mFrom);
        }
        myFragmentManager.replaceFragmentOptionalBackStack(false,
                ImageGridFragment.class.getName(), data);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Fragment f;
            switch (v.getId()) {
                case R.id.ibtn_share_left_back:
                    onBackPressed();
                    break;
                case R.id.tv_select:
                    // Only the grid fragment can finish picking; while the album list is showing,
                    // this tap does nothing.
                    f = getSupportFragmentManager().findFragmentById(R.id.container);
                    if (f instanceof ImageGridFragment) {
                        ((ImageGridFragment) f).endPick();
                    }
                    break;
                case R.id.tv_title:
                    f = getSupportFragmentManager().findFragmentById(R.id.container);
                    if (f != null) {
                        String bucketId = PreferenceUtils.getString(getApplicationContext(), BUCKET_ID);
                        // From the grid, the title goes back to the album list and hides the
                        // select button. From the list, it reopens the last saved bucket, and does
                        // nothing if none was saved.
                        if (f instanceof ImageGridFragment) {
                        	openList(false);
                            mTvSelect.setVisibility(View.GONE);
                        }else{
                        	if (!TextUtils.isEmpty(bucketId)) {
                        		Bundle bundle = new Bundle();
                                bundle.putString(BUCKET_ID, bucketId);
                                bundle.putString(BUCKET_NAME, PreferenceUtils.getString(getApplicationContext(), BUCKET_NAME));
                        		openBucket(bundle);
                        	}
                        }
                    }
                    break;
            }

        }
    };

    /**
     * Paths chosen before this screen opened, as returned by ImageSelectionManager; onCreate
     * guards against this being null.
     */
    public List<String> mLastSelectPics = null;
    /**
     * Running list of chosen paths, seeded from mLastSelectPics; the capacity of 9 is only an
     * initial size for the ArrayList, not a limit.
     */
    public List<String> mTotalSelectPics = new ArrayList<String>(9);
    
	@Override
	public void setText(String text, boolean isEnable) {
		// The label and enabled state are applied unless mFrom is exactly "im"; a null or empty
		// mFrom counts as outside the IM flow.
		if(TextUtils.isEmpty(mFrom) || !mFrom.equals("im")){
            mTvSelect.setText(text);
            mTvSelect.setEnabled(isEnable);
        }
	}

}
