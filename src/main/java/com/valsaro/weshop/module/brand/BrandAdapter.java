/*
 * Shows a list of show items as rows of two cells, filling each cell with the item's image,
 * prices, discount, sold-out mark and label image, and logging an analytics event when a cell is
 * tapped. getView turns a row position into two item indexes and passes each to getSingleView.
 * getSingleView inflates a cell into the left or right container once, keeps its child views in a
 * SingleViewHolder stored as the container's tag, and calls refreshView to fill it. Setters such
 * as setFrom and setIsTomorrow change fields that are read while binding, so they take effect on
 * the next bind.
 */
package com.valsaro.weshop.module.brand;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseWeShopAdapter;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.BeiBeiLog;
import com.valsaro.weshop.views.CustomImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BrandAdapter<T extends MartShowItem> extends BaseWeShopAdapter<T> {
    protected final int COUNT = 2;
    protected boolean isTomorrow;
    protected View.OnClickListener listener;
    String mFrom;
    private long mGmtBegin;
    private long mGmtEnd;
    private String mManjianPromotion;
    private DisplayImageOptions mNullOptions;
    private DisplayImageOptions mOptions;


    public BrandAdapter(Activity activity, List<T> itemList) {
        super(activity, itemList);
        // mOptions shows one placeholder drawable for an empty URI, while loading and on failure,
        // and is used for product images; mNullOptions passes 0 for each case and is used for
        // label images.
        this.mOptions = WeShopApplication.getApp().getImageOptionsBuilder().showImageForEmptyUri(2130837695).showImageOnLoading(2130837695).showImageOnFail(2130837695).build();
        this.mNullOptions = WeShopApplication.getApp().getImageOptionsBuilder().showImageForEmptyUri(0).showStubImage(0).showImageOnFail(0).build();
    }

    public void setClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void setIsTomorrow(boolean isTomorrow) {
        this.isTomorrow = isTomorrow;
    }

    @Override
    public int getCount() {
        // Ceiling division by the two cells per row. For example, 5 items give (5 + 1) / 2 = 3
        // rows, and an empty list gives 0 rows.
        return (this.mData.size() + COUNT - 1) / COUNT;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected boolean supportOutOfIndex() {
        return false;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        int i = 0;

        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(this.mActivity).inflate(2130903192, null);
            holder = new ViewHolder();
            holder.leftContainer = (RelativeLayout) view.findViewById(2131428109);
            holder.rightContainer = (RelativeLayout) view.findViewById(2131428110);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        int num = AppUtils.dpToPx(this.mActivity, 8.0f);
        // Only the first row gets top padding, and every row gets bottom padding, so neighbouring
        // rows are separated by one 8dp gap rather than two.
        if (position == 0) {
            view.setPadding(0, num, 0, num);
        } else {
            view.setPadding(0, 0, 0, num);
        }
        // Row r shows items 2r and 2r+1, so row 2 shows indexes 4 and 5; with 5 items, row 2's
        // right cell gets index 5, which getSingleView hides.
        int indexFirst = position * COUNT;
        while (i < COUNT) {
            RelativeLayout container = null;
            if (i == 0) {
                container = holder.leftContainer;
            } else {
                container = holder.rightContainer;
            }
            int index = indexFirst + i;
            // An empty container has never held a cell, so passing null makes getSingleView
            // inflate one; otherwise the container itself is passed back as the recycled cell,
            // because the holder is stored as its tag.
            if (container.getChildCount() == 0) {
                getSingleView(index, null, container);
            } else {
                getSingleView(index, container, container);
            }
            i++;
        }

        return view;
    }

    protected View getSingleView(int index, View view, ViewGroup viewGroup) {
        SingleViewHolder holder;
        if (view == null) {
            // With attachToRoot true, inflate returns the parent, so view becomes the container
            // that was passed in; the holder is set as the container's tag and buyingItem is the
            // container, which is what getView relies on when it passes the container back.
            view = LayoutInflater.from(this.mActivity).inflate(2130903193, viewGroup, true);
            holder = new SingleViewHolder();

            holder.buyingTitle = (TextView) view.findViewById(2131427364);
            holder.buyingImg = (CustomImageView) view.findViewById(2131427362);
            holder.buyingPrice = (TextView) view.findViewById(2131427445);
            holder.buyingPricesOrigin = (TextView) view.findViewById(2131427444);
            holder.buyingPricesDiscount = (TextView) view.findViewById(2131427443);
            holder.sellStateItem = (CustomImageView) view.findViewById(2131428112);
            holder.buyingPriceTag = (TextView) view.findViewById(2131427339);
            holder.newTypeImg = (CustomImageView) view.findViewById(2131428113);
            holder.customTagImg = (CustomImageView) view.findViewById(2131428115);
            holder.buyingItem = view;
            holder.mainContainer = (RelativeLayout) view.findViewById(2131428111);
            holder.defaultContainer = (RelativeLayout) view.findViewById(2131428116);
            view.setTag(holder);
        } else {
            // When a recycled view has a different tag type, debug builds throw; other builds
            // return null and leave that cell unbound.
            if (!(view.getTag() instanceof SingleViewHolder)) {
                if (BeiBeiLog.DEBUG) {

                    throw new RuntimeException("unknown view for BrandAdapter");
                }
                view = null;
                return view;
            }
            holder = (SingleViewHolder) view.getTag();
        }
        // An index past the end occurs for the right cell of the last row when the item count is
        // odd. INVISIBLE keeps the cell's space, and removing the listener stops a tap on the
        // blank cell from running the previous item's handler.
        if (index >= this.mData.size()) {
            ((View) holder.mainContainer.getParent()).setVisibility(View.INVISIBLE);
            holder.buyingItem.setOnClickListener(null);
            return view;
        }
        ((View) holder.mainContainer.getParent()).setVisibility(View.VISIBLE);
        holder.defaultContainer.setVisibility(View.GONE);
        refreshView(holder, this.mData.get(index));
        return view;
    }

    private void refreshView(SingleViewHolder holder, final MartShowItem data) {
        this.mActivity.getResources();
        // The image is a square whose side is half of the screen width minus 24dp: a 1080px screen
        // at density 3 gives (1080 - 72) / 2 = 504px.
        int size = (int) ((AppUtils.getScreenWidth(WeShopApplication.getApp()) - AppUtils.dpToPx(WeShopApplication.getApp(), 24.0f)) / 2.0f);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
        holder.buyingImg.setLayoutParams(layoutParams);
        WeShopApplication.getApp().displayImage(data.mImage, holder.buyingImg, this.mOptions, 0);
        String priceText = AppUtils.formatRatioTrimmed(data.mPrice, 100);
        String originalPriceText = AppUtils.formatRatioTrimmed(data.mPriceOri, 100);
        holder.buyingPrice.setText(priceText);
        holder.buyingPricesOrigin.setText(originalPriceText);
        // setFlags replaces the paint's whole flag set rather than adding to it.
        holder.buyingPricesOrigin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // The sold-out mark shows only when stock is zero or less and isTomorrow is false.
        if (data.mStock > 0 || isTomorrow) {

            holder.sellStateItem.setVisibility(View.GONE);
        } else {
            holder.sellStateItem.setVisibility(View.VISIBLE);
        }

        // A discount of 100 or more hides both the original price and the discount text, and
        // INVISIBLE keeps their space; the discount text is still set below while hidden.
        if (data.mDiscount >= 100) {
            holder.buyingPricesOrigin.setVisibility(View.INVISIBLE);
            holder.buyingPricesDiscount.setVisibility(View.INVISIBLE);
        } else {
            holder.buyingPricesOrigin.setVisibility(View.VISIBLE);
            holder.buyingPricesDiscount.setVisibility(View.VISIBLE);
        }
        String strFormatRatio = AppUtils.formatRatio(data.mDiscount, 10, 1);
        holder.buyingPricesDiscount.setText(strFormatRatio + "\u6298");
        holder.buyingTitle.setText(data.mTitle);


        // The label image shows only for a non-null, non-empty mLabelImg.
        if (TextUtils.isEmpty(data.mLabelImg)) {
            holder.customTagImg.setVisibility(View.GONE);
        } else {
            holder.customTagImg.setVisibility(View.VISIBLE);
            WeShopApplication.getApp().displayImage(data.mLabelImg, holder.customTagImg, this.mNullOptions, 0);
        }

        // Each bind replaces the previous listener. Calling equals on the literal means a null
        // mFrom, like any other unmatched value, logs nothing.
        holder.buyingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if ("big_brand".equals(mFrom)) {
                    MobclickAgent.onEvent(mActivity, "kProductFromBigBrandClicks");
                }
                if ("daily_ten".equals(mFrom)) {
                    MobclickAgent.onEvent(mActivity, "kDailyTenItemClicks");
                }
            }
        });
    }

    public void setManjianPromotion(String promotion) {
        this.mManjianPromotion = promotion;
    }

    public void setFrom(String str) {
        this.mFrom = str;
    }

    public void setmGmtBegin(long gmtBegin, long gmtEnd) {
        this.mGmtBegin = gmtBegin;
        this.mGmtEnd = gmtEnd;
    }

    /**
     * Holds the child views of one cell and is kept as the cell container's tag, so each bind
     * reuses them instead of searching the view tree again.
     */
    public static class SingleViewHolder {
        CustomImageView brandTagImg;
        CustomImageView buyingImg;
        View buyingItem;
        TextView buyingPrice;
        TextView buyingPriceTag;
        TextView buyingPricesDiscount;
        TextView buyingPricesOrigin;
        TextView buyingTitle;
        CustomImageView customTagImg;
        RelativeLayout defaultContainer;
        RelativeLayout mainContainer;
        CustomImageView newTypeImg;
        CustomImageView sellStateItem;

        protected SingleViewHolder() {
        }
    }

    static class ViewHolder {
        RelativeLayout leftContainer;
        RelativeLayout rightContainer;

        ViewHolder() {
        }
    }
}
