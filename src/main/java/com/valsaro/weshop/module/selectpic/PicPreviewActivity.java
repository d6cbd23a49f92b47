/*
 * Full-screen preview of one local image, passed in the TAG_URL extra and shown through AdsAdapter
 * in a ViewPager. When the TAG_FROM extra equals "im", a send bar is made visible and its button
 * hands the same path back to the caller with RESULT_OK. Otherwise the screen is view-only and is
 * left through the back button.
 */
package com.valsaro.weshop.module.selectpic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseSwipeBackActivity;

/**
 * 图片预览
 */
public class PicPreviewActivity extends BaseSwipeBackActivity {

    public static final String TAG_URL = "tag_url";
    public static final String TAG_FROM = "tag_from";

    private ViewPager mViewPager;
    private Button mBtnSend;

    private AdsAdapter mAdapter;

    String mImageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useMyOwnGesture = false;
        setContentView(R.layout.weshop_activity_pic_preview);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mBtnSend = (Button) findViewById(R.id.btn_send_later);
        mImageUrl = getIntent().getStringExtra(TAG_URL);
        findViewById(R.id.ibtn_share_left_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        String from = getIntent().getStringExtra(TAG_FROM);
        // The isEmpty check runs first, so a missing extra (null) never reaches equals. Any value
        // other than "im" keeps the send bar hidden.
        if(!TextUtils.isEmpty(from) && from.equals("im")){
            findViewById(R.id.rl_btn_send_later).setVisibility(View.VISIBLE);
            mBtnSend.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // The caller gets back the path it supplied under the same TAG_URL key, so it
                    // can read the result with the key it used to launch this screen.
                    intent.putExtra(TAG_URL, mImageUrl);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        mAdapter = new AdsAdapter(this, mImageUrl);
        mViewPager.setAdapter(mAdapter);
    }

}
