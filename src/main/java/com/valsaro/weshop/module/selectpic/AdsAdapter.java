/*
 * Shows exactly one local image file in a ViewPager as a zoomable page. The pager calls
 * instantiateItem to build a TouchImageView, add it to the container and start loading the path.
 * The returned view is itself the page key: isViewFromObject compares it by identity, and
 * destroyItem removes it.
 */
package com.valsaro.weshop.module.selectpic;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valsaro.weshop.views.TouchImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 单张本地图片预览的adapter
 */
class AdsAdapter extends PagerAdapter {

    private Context mContext;
    private String mImageUrl;

    AdsAdapter(Context context, String imageUri) {
        mContext = context;
        mImageUrl = imageUri;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and rebuild the page on every
        // notifyDataSetChanged instead of keeping the old view.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        TouchImageView imageView = new TouchImageView(mContext);
        imageView.setMaxZoom(4f);
        imageView.setDoubleTapZoom(1.5f);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(imageView);
        // The stored value is expected to be a bare filesystem path, because the file scheme is
        // prepended here.
        ImageLoader.getInstance().displayImage("file://"+mImageUrl, imageView);
        return imageView;
    }

}
