/*
 * Shows a list of picture strings as swipeable full-screen pages. onCreate reads the list and the
 * start page from the intent and hands the pager an adapter. The adapter builds one image view per
 * page on demand and loads the picture into it through the application's image loader. The
 * activity and its adapter share mImages, which is never null once onCreate has run.
 */
package com.valsaro.weshop.module.common;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valsaro.weshop.ImageSize;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen viewer of the pictures in the "images" extra (URLs or local paths), opened at the
 * "index" extra. A tap on a picture closes the viewer.
 */
public class DisplayImageActivity extends BaseActivity {

    protected ViewPager mViewPager;

    protected List<String> mImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_image);
        // The pager takes the horizontal swipes, so the swipe-back gesture is off here.
        useMyOwnGesture = false;
        if (mActionBar != null) {
            mActionBar.hide();
        }

        // A missing extra becomes an empty list, so the adapter reports zero pages instead of
        // failing on a null list.
        mImages = getIntent().getStringArrayListExtra("images");
        if (mImages == null) {
            mImages = new ArrayList<String>();
        }
        mViewPager = (ViewPager) findViewById(R.id.vp_images);
        mViewPager.setAdapter(new ImagePagerAdapter());
        // Page 0 is already the pager's default, so only a start index from 1 up to the last page
        // is applied; an index of 5 with 3 pictures is ignored and the viewer opens on the first
        // page.
        int index = getIntent().getIntExtra("index", 0);
        if (index > 0 && index < mImages.size()) {
            mViewPager.setCurrentItem(index);
        }
    }

    /**
     * One page a picture of mImages, read anew on every change, so a subclass may remove entries
     * and call notifyDataSetChanged.
     */
    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so a page matches its
            // key only when the two are the same object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every page gets a fresh view on each call, with nothing reused, so destroyItem only
            // has to detach it.
            ImageView imageView = new ImageView(DisplayImageActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            String image = mImages.get(position);
            // Local files are shown through their file URI.
            if (image != null && image.startsWith("/")) {
                image = "file://" + image;
            }
            // Every picture is loaded with the 640 by 640 square options, whatever its real size;
            // FIT_CENTER then scales it to the page.
            WeShopApplication.getApp().displayImage(image, imageView,
                    WeShopApplication.getApp().getImageOptions(ImageSize.Square_640_640), null);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key is the view returned by instantiateItem, so this removes exactly the page
            // that was added.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt after a change of mImages.
            return POSITION_NONE;
        }
    }
}
