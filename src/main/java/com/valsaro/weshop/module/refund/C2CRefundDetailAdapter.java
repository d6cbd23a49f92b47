/*
 * Renders refund history as a vertical timeline in a ListView. Each Refundconsult becomes a row
 * with a marker, title, time, a row of description texts and a strip of square thumbnails, while
 * items that are Foot instances get a plain footer layout. The view holder caches the fixed
 * children, but the text and image containers are cleared and refilled on every bind because
 * ListView hands back recycled rows. Tapping a thumbnail opens DisplayImageActivity on the full
 * image list at that index. Pixel sizes for 3, 6 and 8 dp are computed once in the constructor.
 */
package com.valsaro.weshop.module.refund;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.weshop.ImageSize;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseWeShopAdapter;
import com.valsaro.weshop.module.common.DisplayImageActivity;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.utils.ServerTime;

import java.util.ArrayList;
import java.util.List;

public class C2CRefundDetailAdapter extends BaseWeShopAdapter<Refundconsult> {
    /**
     * View type ids returned by getItemViewType; getViewTypeCount must stay 2 to match them.
     */
    private final int TYPE_HEAD = 0;
    private final int TYPE_FOOT = 1;
    private LayoutInflater mInflater;
    /**
     * dp values converted to pixels for this screen's density and reused for margins and marker
     * size.
     */
    private int dp6;
    private int dp8;
    private int dp3;

    public C2CRefundDetailAdapter(Activity context, List<Refundconsult> data) {
        super(context, data);
        mInflater = mActivity.getLayoutInflater();
        dp6 = AppUtils.dpToPx(context, 6);
        dp8 = AppUtils.dpToPx(context, 8);
        dp3 = AppUtils.dpToPx(context, 3);
    }

    @Override
    public void append(List<Refundconsult> data) {
        super.append(data);
    }

    @Override
    public int getViewTypeCount() {
        // Two types keep head rows and footer rows in separate recycle pools, so a convertView
        // that reaches the head branch carries a HolderView tag.
        return 2;
    }
    
    @Override
    public int getItemViewType(int position) {
        if (mData.get(position) instanceof C2CRefundDetailAdapter.Foot) {
            return TYPE_FOOT;
        } else {
            return TYPE_HEAD;
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holder = null;
        if (getItemViewType(position) == TYPE_HEAD) {
            if (convertView == null) {
                holder = new HolderView();
                convertView = mInflater
                        .inflate(R.layout.holder_c2c_refund_timeline_item, null);
                holder.tvTitle = (TextView) convertView
                        .findViewById(R.id.tv_title);
                holder.tvTime = (TextView) convertView
                        .findViewById(R.id.tv_time);
                holder.llTvContainer = (LinearLayout) convertView
                        .findViewById(R.id.ll_textview_Container);
                holder.llIvContainer = (LinearLayout) convertView
                        .findViewById(R.id.ll_image_Container);
                holder.vStar = (View) convertView.findViewById(R.id.v_star);
                holder.vLine = (View) convertView.findViewById(R.id.v_line);
                convertView.setTag(holder);
            } else {
                holder = (HolderView) convertView.getTag();
            }
            // The first row's marker is 12dp square with the long star, and later rows use an 8dp
            // marker with the short star; both branches set size and image because a recycled row
            // may come from either position.
            if (position == 0) {
                holder.vStar.getLayoutParams().width = dp6 * 2;
                holder.vStar.getLayoutParams().height = dp6 * 2;
                holder.vStar.setBackgroundResource(R.drawable.icon_star_long);
            } else {
                holder.vStar.getLayoutParams().width = dp8;
                holder.vStar.getLayoutParams().height = dp8;
                holder.vStar.setBackgroundResource(R.drawable.icon_star_short);
            }
            // The connecting line is hidden only on the last item, so the timeline ends there.
            if (position + 1 == mData.size()) {
                holder.vLine.setVisibility(View.GONE);
            } else {
                holder.vLine.setVisibility(View.VISIBLE);
            }
            final Refundconsult refundconsult = mData.get(position);
            holder.tvTitle.setText(refundconsult.mTitle);
            // The stored time is scaled by 1000 in long arithmetic before formatting, so it is
            // treated as seconds; e.g. 86400 becomes 86400000.
            long timestamp = refundconsult.mGmtCrate * 1000L;
            holder.tvTime.setText(ServerTime.formatDateTime(timestamp));
            // For textview
            holder.llTvContainer.removeAllViews();
            LinearLayout.LayoutParams lpTv;
            // The container has just been emptied of the recycled row's texts; one 13sp white
            // TextView is added per description, or the container is hidden when there are none.
            if (refundconsult.mDescriptions != null
                    && refundconsult.mDescriptions.size() > 0) {
                holder.llTvContainer.setVisibility(View.VISIBLE);
                for (int i = 0; i < refundconsult.mDescriptions.size(); i++) {
                    TextView textView = new TextView(mActivity);
                    lpTv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    textView.setTextSize(13);
                    textView.setTextColor(mActivity.getResources().getColor(
                            R.color.color_white));
                    // Right margins are 12dp for the first text, 15dp for the last when thumbnails
                    // exist, and 6dp otherwise; the first rule wins, so a lone description with
                    // images still gets 12dp.
                    if (i == 0) {
                        lpTv.setMargins(0, 0, dp6 * 2, 0);
                    } else if (i == refundconsult.mDescriptions.size() - 1
                            && refundconsult.imgs != null
                            && refundconsult.imgs.size() > 0) {
                        lpTv.setMargins(0, 0, dp3 * 5, 0);
                    } else {
                        lpTv.setMargins(0, 0, dp6, 0);
                    }
                    textView.setText(refundconsult.mDescriptions.get(i));
                    textView.setLayoutParams(lpTv);
                    holder.llTvContainer.addView(textView);
                }
            } else {
                holder.llTvContainer.setVisibility(View.GONE);
            }
            // For imageview
            holder.llIvContainer.removeAllViews();
            LinearLayout.LayoutParams lp;
            // Thumbnails use the same clear-and-refill; the 15dp bottom padding is set here and
            // reset to 0 in the else branch so a recycled row doesn't keep it.
            if (refundconsult.imgs != null && refundconsult.imgs.size() > 0) {
                holder.llIvContainer.setVisibility(View.VISIBLE);
                holder.llIvContainer.setPadding(0, 0, 0, dp3 * 5);
                // Thumbnail side is (screen width - four 12dp gaps - 51dp) / 5: on a 360px screen
                // at density 1 that is (360 - 48 - 51) / 5 = 52px after integer division.
                int width = (AppUtils.getScreenWidth(mActivity) - dp6 * 2 * 4 - AppUtils
                        .dpToPx(mActivity, 51)) / 5;
                for (int i = 0; i < refundconsult.imgs.size(); i++) {
                    lp = new LinearLayout.LayoutParams(width, width);
                    // The last thumbnail has no right margin, so the gaps only sit between
                    // thumbnails.
                    if (i == refundconsult.imgs.size() - 1) {
                        lp.setMargins(0, 0, 0, 0);
                    } else {
                        lp.setMargins(0, 0, dp6 * 2, 0);
                    }
                    ImageView imageView = new ImageView(mActivity);
                    imageView.setLayoutParams(lp);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    holder.llIvContainer.addView(imageView);
                    // Loaded with the app's 120x120 square image options and loading listener.
                    WeShopApplication.getApp().displayImage(refundconsult.imgs.get(i), imageView,
                            WeShopApplication.getApp().getImageOptions(ImageSize.Square_120_120),
                            WeShopApplication.getApp().getImageLoadingListener(ImageSize.Square_120_120));
                    // Copies the loop index into a final local so the click listener can capture
                    // it.
                    final int finalIndex = i;
                    imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mActivity,
                                    DisplayImageActivity.class);
                            // The viewer gets the whole image list plus the tapped index, so it
                            // opens on that picture.
                            intent.putStringArrayListExtra("images",
                                    (ArrayList<String>) refundconsult.imgs);
                            intent.putExtra("index",finalIndex);
                            IntentUtils.startActivityAnimZoomIn(mActivity, intent);
                        }
                    });
                }
            } else {
                holder.llIvContainer.setPadding(0, 0, 0, 0);
                holder.llIvContainer.setVisibility(View.GONE);
            }
        } else {
            // Footer rows are inflated fresh on every call and ignore convertView.
            convertView = mInflater.inflate(R.layout.holder_foot, null);
        }
        return convertView;
    }

    /**
     * Marker subtype: getItemViewType treats any item of this class as a footer.
     */
    private class Foot extends Refundconsult {
        private Foot(){}
    }
    
    /**
     * Caches a head row's fixed child views in its tag so that rebinding skips findViewById.
     */
    class HolderView {
        View vStar;
        TextView tvTitle;
        TextView tvTime;
        LinearLayout llTvContainer;
        LinearLayout llIvContainer;
        View vLine;
    }
}
