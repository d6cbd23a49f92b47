/*
 * Binds distribution products to list rows and handles the one action each row offers. A row whose
 * product is not on sale (onShell 0) offers an add action that sends AddDisProductReq. On success
 * the listener marks that row on sale with the returned sId and posts a ProductsRefreshEvent. A
 * row already on sale offers sharing, which posts a DisProductSelection on the EventBus tagged
 * with isSearch. Other code feeds status changes back through the refreshStatus overloads and
 * refreshStatusOffShell, each of which updates the first matching row in mData and redraws the
 * list.
 */
package com.valsaro.weshop.module.distribution;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsaro.weshop.ImageSize;
import com.valsaro.weshop.ImageSuffix;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.base.BaseWeShopAdapter;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.event.DisProductSelection;
import com.valsaro.weshop.event.LabelValuePair;
import com.valsaro.weshop.event.ProductsRefreshEvent;
import com.valsaro.weshop.event.ProductHolder;
import com.valsaro.weshop.module.webview.WebViewActivity;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.utils.NetErrorHandler;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DistributionAdapter extends BaseWeShopAdapter<DisProduct> {
    /**
     * Copied into every DisProductSelection this adapter posts; it stays false until setIsSearch
     * is called.
     */
    boolean isSearch;

    public void setIsSearch(boolean b){
        isSearch = b;
    }

    public DistributionAdapter(Activity activity) {
        super(activity, new ArrayList<DisProduct>());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up and cached in a ViewHolder only when a row view is first
        // inflated; a recycled view reuses its tag, so each lookup happens once per view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_item_distribution, null);
            holder = new ViewHolder();
            holder.mLine = convertView.findViewById(R.id.v_line);
            holder.ivProduct = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.ivAdd = (ImageView) convertView.findViewById(R.id.iv_add);
            holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.tvAdvisePrice = (TextView) convertView.findViewById(R.id.tv_adv_price);
            holder.tvAverageProfit = (TextView) convertView.findViewById(R.id.tv_aver_profit);
            holder.rvFenxiaoInfo = (RelativeLayout) convertView.findViewById(R.id.rv_fenxiao_info);
            holder.tvOpeLabel = (TextView) convertView.findViewById(R.id.tv_ope_label);
            holder.llAddShare = (LinearLayout)convertView.findViewById(R.id.ll_add_share);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The divider is hidden only on the first row and must be made visible again on the
        // others, because a recycled view may have last shown position 0.
        if(position == 0){
            holder.mLine.setVisibility(View.GONE);
        }else {
            holder.mLine.setVisibility(View.VISIBLE);
        }
        refreshView(holder, position);
        return convertView;
    }

    private void refreshView(ViewHolder holder, int position) {
        // The listeners below capture this product, so each rebind of a recycled view replaces the
        // previous row's listeners.
        final DisProduct product = mData.get(position);
        holder.tvDesc.setText(product.title);
        // Concatenation prints the raw double, so 12.5 shows as ￥12.5 and 12 shows as ￥12.0.
        holder.tvAdvisePrice.setText("￥"+product.newRetailPrice);//建议售价
        try {
            holder.tvAverageProfit.setText("￥"+product.commission);//分销均利
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        holder.rvFenxiaoInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = null;
                // The sale state picks the id: a product not on sale is opened by fId with type
                // fx_mart, and one on sale by sId with type fx.
                if (product.onShell == 0) {//未在售状态 用fx_pid来跳转
                    url = "http://m.shop.example/product/app_detail_v1.html?id=" + product.fId + "&type=fx_mart";
                }else {
                    url = "http://m.shop.example/product/app_detail_v1.html?id=" + product.sId + "&type=fx";
                }
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", product.title);
                intent.putExtra("hide_share", false);
                // The detail page opens in WebViewActivity with the product title and hide_share
                // set to false, and the click is recorded as an analytics event.
                IntentUtils.startActivityAnimFromLeft(mActivity, intent);
                MobclickAgent.onEvent(WeShopApplication.getApp(),"kProductH5DetailClicks");
            }
        });

        WeShopApplication.getApp().loadImage(product.img, holder.ivProduct, ImageSuffix.Small, ImageSize.Square_120_120);

        // Both branches set the icon, the label and the listener, so a recycled row never keeps
        // the action of the other state.
        if (product.onShell == 0) {//未在售
            holder.ivAdd.setImageResource(R.drawable.ic_add);
            holder.tvOpeLabel.setText(mActivity.getResources().getString(R.string.distribution_operat_add_text));
            holder.llAddShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(WeShopApplication.getApp(), "kChooseGoodsUpClick");
                    // This path alone sends a network request; the row changes only after the
                    // reply reports success.
                    addDisProduct(product);
                }
            });
        } else {//在售
            holder.tvOpeLabel.setText(mActivity.getResources().getString(R.string.group_share_name));
            holder.ivAdd.setImageResource(R.drawable.ic_share);
            holder.llAddShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sharing is not performed here; subscribers receive the product together with
                    // isSearch.
                    EventBus.getDefault().post(new DisProductSelection(product,isSearch));
                }
            });
        }
    }

    // 下架
    public void refreshStatusOffShell(String sid){
        // Matches on sId, so a row with a null sId never matches. Only the first matching row is
        // set back to not on sale, and nothing is redrawn when no row matches.
        if(sid == null){
            return;
        }
        for (DisProduct p : mData) {
            if (TextUtils.equals(p.sId, sid)) {
                p.onShell = 0;
                notifyDataSetChanged();
                return;
            }
        }
    }

    // 上架
    public void refreshStatus(String fid, String sid) {
        // After a match, the row becomes on sale and takes the new sId. ProductsRefreshEvent is
        // posted even if no row matched fid.
        if(fid == null || sid == null){
            return;
        }
        for (DisProduct p : mData) {
            if (TextUtils.equals(p.fId, fid)) {
                p.onShell = 1;
                p.sId = sid;
                notifyDataSetChanged();
                break;
            }
        }
        EventBus.getDefault().post(new ProductsRefreshEvent());
    }

    private AddDisProductReq mAddDisProductReq;

    /**
     * 上架商品
     */
    final void addDisProduct(DisProduct product) {
        // A previous request, if any, is finished before the new one replaces it, so the adapter
        // holds at most one add request.
        if (mAddDisProductReq != null) {
            mAddDisProductReq.finish();
        }
        mAddDisProductReq = new AddDisProductReq();
        // The listener gets only the fId, which it uses to find the row again when the reply
        // arrives.
        mAddDisProductReq.setFid(product.fId).setRequestListener(new AddDisProductReqListener(this, product.fId));
        ((BaseActivity) mActivity).addRequestToQueue(mAddDisProductReq);
    }

    public void refreshStatus(ProductHolder holder) {
        // Matches on fId, unlike refreshStatusOffShell, and sets the first matching row back to
        // not on sale without posting any event.
        if (holder.product == null) {
            return;
        }
        for (DisProduct p : mData) {
            if (TextUtils.equals(p.fId, holder.product.fId)) {
                p.onShell = 0;
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Same update as refreshStatus(fid, sid), but it posts no ProductsRefreshEvent and does not
     * reject a null pair.second.
     */
    public void refreshStatus(LabelValuePair pair) {
        if (pair == null) {
            return;
        }
        for (DisProduct p : mData) {
            if (TextUtils.equals(p.fId, pair.first)) {
                p.onShell = 1;
                p.sId = pair.second;
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Static nested class, so it keeps the adapter and fId as explicit fields instead of an
     * implicit outer reference.
     */
    static class AddDisProductReqListener implements ApiRequestListener<CommonData> {

        final DistributionAdapter adapter;

        private String fenxiaoProductId;

        public AddDisProductReqListener(DistributionAdapter distributionAdapter, String fenxiaoProductId) {
            adapter = distributionAdapter;
            this.fenxiaoProductId = fenxiaoProductId;
        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onSuccess(CommonData result) {
            // On success result.data becomes the new sId; if it is null, refreshStatus returns
            // early, so no row changes and no refresh event is posted. A failed result shows the
            // server message, and a null result shows nothing.
            if (result != null && result.success) {
                AppUtils.showToast("上架成功");
                adapter.refreshStatus(fenxiaoProductId, result.data);
            }else if (result != null) {
                AppUtils.showToast(result.message);
            }
        }

        @Override
        public void onError(Exception e) {
            // Errors go to the shared handler along with the adapter's activity.
            NetErrorHandler.handleError(e, adapter.mActivity);
        }

    }

    /**
     * Caches one row's child views so that rebinding a recycled row skips repeated findViewById
     * calls.
     */
    static class ViewHolder {
        View mLine;
        ImageView ivProduct;
        ImageView ivAdd;
        TextView tvDesc; // 描述
        TextView tvAdvisePrice; // 建议售价
        TextView tvAverageProfit; // 平均收益
        RelativeLayout rvFenxiaoInfo;//分销信息区域
        TextView tvOpeLabel;//上架、分享
        LinearLayout llAddShare;//点击上架 或者 分享
    }
}
