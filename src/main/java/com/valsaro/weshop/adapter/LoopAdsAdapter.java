/*
 * Feeds a ViewPager with ad images that scroll in an endless loop. With two or more ads, getCount
 * reports Integer.MAX_VALUE and instantiateItem maps each page position onto the list by modulo,
 * so the pager can keep moving forward. Each page is a CustomImageView tagged with its Ads and
 * given an AdsClickListener. That listener logs the tap and calls handleAdClick, which sends the
 * ad through the shared AdsHandlerChain with an AdsResultListener. notifyDataSetChanged and
 * getItemPosition share pendingNotifyCount so that existing pages are rebuilt after a data change.
 */
package com.valsaro.weshop.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.ads.Ads;
import com.valsaro.weshop.module.ads.AdsHandlerChain;
import com.valsaro.weshop.views.CustomImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 循环滚动的广告Adapter
 */
public class LoopAdsAdapter extends PagerAdapter{

    // 广告数据
    protected List<Ads> adsList;
    // 图片加载参数
    protected DisplayImageOptions displayOptions;
    // 当前context
    protected Context context;
    /**
     * Holds how many more getItemPosition calls should answer POSITION_NONE since the last
     * notifyDataSetChanged.
     */
    private int pendingNotifyCount = 0;
    protected AdsHandlerChain handlerChain = AdsHandlerChain.getHandlerChain();

    /**
     * Package-visible so AdsClickListener can choose between the two analytics event keys.
     */
    boolean isMyShop;

    public LoopAdsAdapter(Context context, List<Ads> adsList, boolean isMyShop) {
        this.isMyShop = isMyShop;
        this.context = context;
        this.adsList = adsList;
        // The same drawable id is used for the stub, the empty-URI image and the failure image.
        displayOptions  = WeShopApplication.getApp().getImageOptionsBuilder().showImageForEmptyUri(2130837699)
                .showStubImage(2130837699)
                .showImageOnFail(2130837699).build();
    }

    @Override
    public int getCount() {
        // Example: a null or empty list gives 0 pages, one ad gives 1 page that does not loop, and
        // three ads give Integer.MAX_VALUE pages.
        if(adsList == null || adsList.isEmpty())
            return 0;
        else if(adsList.size() == 1)
            return 1;
        else
            return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * After notifyDataSetChanged, reports POSITION_NONE for as many items
     * as the adapter had, so that the pager recreates them.
     * @param object
     * @return
     */
    @Override
    public int getItemPosition(Object object) {
        if(pendingNotifyCount > 0){
            pendingNotifyCount --;
            return POSITION_NONE;
        }else{
            return super.getItemPosition(object);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The count is set before the super call because the pager calls getItemPosition for its
        // current pages during that call. With several ads the count is Integer.MAX_VALUE.
        pendingNotifyCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with 3 ads, position 7 shows adsList.get(1). The pager only calls this when
        // getCount is above zero, so the list is not empty and the modulo never divides by zero.
        Ads ads = adsList.get(position%adsList.size());
        CustomImageView imageView = new CustomImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(imageView);

        // The tag is how AdsClickListener finds this page's ad when it is tapped.
        imageView.setTag(ads);
        imageView.setOnClickListener(new AdsClickListener(this));
        // load ad pic
        WeShopApplication.getApp().displayImage(buildImageUrl(ads.img), imageView, displayOptions, 2130837698);
        return imageView;
    }

    // build picture's url. subclass may override this method to change the suffix
    protected String buildImageUrl(String imgUrl){
        return imgUrl + "!appprom.jpg";
    }

    /**
     * Exceptions from the handler chain are caught and printed, so a failing ad handler does not
     * escape from the click callback.
     */
    protected void handleAdClick(Ads ads){
        try {
            handlerChain.handleAds(ads, new AdsResultListener(this, ads), context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
