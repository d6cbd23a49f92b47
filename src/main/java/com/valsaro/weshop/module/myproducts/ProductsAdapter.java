/*
 * Binds ProductModle items from mData to list rows and turns row taps into shelf, delete, edit,
 * share and detail actions. getView inflates or recycles a row, then refreshView fills it and
 * resets it to collapsed; the adapter-wide fields productType and shellStatus decide which fields,
 * buttons and ids every row uses. Off-shelf, on-shelf and delete taps go through
 * showConfirmDialog, which starts doShell or doDelete; their queued requests remove the product
 * from mData and refresh the list on success. refreshStatus applies a StatusChangeEvent to one
 * product by recomputing its shown price and profit strings. Share taps, and edit taps for
 * PRODUCT_TYPE_PROPRIETARY, cast mActivity to MyProductsActivity, so the adapter must be built
 * with that activity.
 */
package com.valsaro.weshop.module.myproducts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.valsaro.weshop.base.BaseWeShopAdapter;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.event.ProductHolder;
import com.valsaro.weshop.event.StatusChangeEvent;
import com.valsaro.weshop.module.distribution.DistributionAddActivity;
import com.valsaro.weshop.module.webview.WebViewActivity;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.utils.NetErrorHandler;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Rows keep no per-item view state: each bind reads mData and the two adapter-wide settings below,
 * and each click handler reads those settings again when tapped.
 */
public class ProductsAdapter extends BaseWeShopAdapter<ProductModle> {

    public ProductsAdapter(Activity activity, List<ProductModle> data) {
        super(activity, data);
    }

    /**
     * 1 is the on-shelf listing: rows show llShareMore, the off-shelf label, and confirm dialog
     * type 0 (status -1). Any other value shows llHandle, the on-shelf label, and dialog type 2
     * (status 1).
     */
    int shellStatus = 1;
    /**
     * Chooses the fields a row shows, whether pId or sId identifies the product in shelf, delete
     * and share calls, and the type sent with each request.
     */
    int productType = MyProductsActivity.PRODUCT_TYPE_PROPRIETARY;

    /**
     * Rows already on screen change only after they are rebound, for example by
     * notifyDataSetChanged; until then their click handlers already see the new value.
     */
    public void setStatusShell(int statusShell) {
        this.shellStatus = statusShell;
    }

    /**
     * Same rebinding rule as setStatusShell; the value also goes out as the request type in
     * doShell and doDelete.
     */
    public void setProductType(int productType) {
        this.productType = productType;
    }

    /**
     * Holder pattern: a new row is inflated once and its child views are looked up into a
     * ViewHolder kept as the row's tag; a recycled convertView gets that holder back from the tag
     * and skips every findViewById.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.ofa_item_wesend_products, null);
            holder = new ViewHolder();
            holder.vLine = convertView.findViewById(R.id.v_line);
            holder.v_lang_line = convertView.findViewById(R.id.v_lang_line);
            holder.v_lang_line_down = convertView.findViewById(R.id.v_lang_line_down);
            holder.product_info = (LinearLayout) convertView.findViewById(R.id.product_info);
            holder.ivProduct = (ImageView) convertView.findViewById(R.id.iv_product);
            holder.iv_do_shell_status = (ImageView) convertView.findViewById(R.id.iv_do_shell_status);
            holder.ivArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
            holder.ivHandle = (ImageView) convertView.findViewById(R.id.iv_handle);
            holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tvStock = (TextView) convertView.findViewById(R.id.tv_stock);
            holder.tvHandle = (TextView) convertView.findViewById(R.id.tv_handle);
            holder.llContainer = (LinearLayout) convertView.findViewById(R.id.ll_container);
            holder.llHandle = (LinearLayout) convertView.findViewById(R.id.ll_item_handle);
            holder.llOffShelf = (LinearLayout) convertView.findViewById(R.id.ll_do_shell);
            holder.llEdit = (LinearLayout) convertView.findViewById(R.id.ll_edit);
            holder.llDelete = (LinearLayout) convertView.findViewById(R.id.ll_delete);
            holder.llShareMore = (RelativeLayout) convertView.findViewById(R.id.ll_item_share_more);
            holder.tvDoShell = (TextView) convertView.findViewById(R.id.tv_do_shell);
            holder.tvProfit = (TextView) convertView.findViewById(R.id.tv_profit);
            holder.ivShare = (ImageView) convertView.findViewById(R.id.iv_share);
            holder.ivMore = (ImageView) convertView.findViewById(R.id.iv_more);
            holder.tvShare = (TextView) convertView.findViewById(R.id.tv_share);
            holder.llFxPrice = (LinearLayout) convertView.findViewById(R.id.ll_fx_price);
            holder.tvZyPrice = (TextView) convertView.findViewById(R.id.tv_zy_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row still carries the previous item's visibility, text and listeners, so
        // refreshView must set all of them again.
        refreshView(holder, position);
        return convertView;
    }

    /**
     * Fills one row from mData.get(position) and attaches fresh listeners that capture this
     * holder, product and position, so they act on the item the row showed when it was last bound.
     */
    private void refreshView(final ViewHolder holder, final int position) {
        final ProductModle product = mData.get(position);
        // Expansion state lives only in the views, not in ProductModle, so every bind, including
        // scrolling a row back into view, starts collapsed with the ll_more handle text.
        holder.llContainer.setVisibility(View.GONE);
        holder.ivArrow.setVisibility(View.GONE);
        holder.vLine.setVisibility(View.VISIBLE);
        holder.v_lang_line.setVisibility(View.GONE);
        holder.v_lang_line_down.setVisibility(View.GONE);
        holder.tvHandle.setText(mActivity.getString(R.string.ll_more));
        holder.ivHandle.setImageResource(R.drawable.ic_arrow_down_big_small);

        // productType 0 shows detail, stock and priceShow, and the edit entry. Other types show
        // title, profitShow and priceShow (which refreshStatus recomputes), and hide editing.
        if (productType == MyProductsActivity.PRODUCT_TYPE_PROPRIETARY) {
            holder.tvDesc.setText(product.detail);
            holder.tvProfit.setVisibility(View.VISIBLE);
            holder.llEdit.setVisibility(View.VISIBLE);
            holder.llFxPrice.setVisibility(View.GONE);
            holder.tvStock.setVisibility(View.VISIBLE);
            holder.tvStock.setText("库存:  " + product.stock + "");

            holder.tvZyPrice.setVisibility(View.VISIBLE);
            holder.tvProfit.setText("价格:");
            holder.tvZyPrice.setText(product.priceShow);

            // Both product types follow the same shellStatus rule: 1 shows the share entry, any
            // other value shows the expand handle.
            if (shellStatus == 1) {
                holder.llShareMore.setVisibility(View.VISIBLE);
                holder.llHandle.setVisibility(View.GONE);
            } else {
                holder.llShareMore.setVisibility(View.GONE);
                holder.llHandle.setVisibility(View.VISIBLE);
            }
        } else {
            holder.tvZyPrice.setVisibility(View.GONE);
            holder.tvStock.setVisibility(View.GONE);

            holder.llFxPrice.setVisibility(View.VISIBLE);
            holder.tvDesc.setText(product.title);
            // In this branch tvPrice shows the precomputed profitShow and tvProfit shows a label
            // plus priceShow; both strings are held on the product.
            holder.tvPrice.setText(product.profitShow);
            holder.tvProfit.setVisibility(View.VISIBLE);
            holder.tvProfit.setText("零售价:  " + product.priceShow);


            holder.llEdit.setVisibility(View.GONE);
            if (shellStatus == 1) {
                holder.llShareMore.setVisibility(View.VISIBLE);
                holder.llHandle.setVisibility(View.GONE);
            } else {
                holder.llShareMore.setVisibility(View.GONE);
                holder.llHandle.setVisibility(View.VISIBLE);
            }
        }

        if (holder.llContainer.isShown()) {
            holder.ivMore.setImageResource(R.drawable.product_wheight_arrow_up);
            holder.ivHandle.setImageResource(R.drawable.ic_arrow_up_big_small);
        } else {
            holder.ivMore.setImageResource(R.drawable.product_wheight_arrow);
            holder.ivHandle.setImageResource(R.drawable.ic_arrow_down_big_small);
        }
        //加载图片
        WeShopApplication.getApp().loadImage(product.img, holder.ivProduct, ImageSuffix.Small,
                ImageSize.Square_120_120);
        //产品下架与上架
        if (shellStatus == 1) {
            // The off-shelf label goes with shellStatus 1, matching dialog type 0, which the
            // llOffShelf listener picks for that status.
            holder.tvDoShell.setText("下架");
            Drawable drawable = mActivity.getResources().getDrawable(R.drawable.ofa_icon_done);
            holder.iv_do_shell_status.setImageDrawable(drawable);
        } else {
            holder.tvDoShell.setText("上架");
            Drawable drawable = mActivity.getResources().getDrawable(R.drawable.ofa_icon_donot);
            holder.iv_do_shell_status.setImageDrawable(drawable);
        }


        // Collapses the row again after the type-specific setup, leaving the same state as the
        // reset at the top of this method.
        holder.llContainer.setVisibility(View.GONE);
        holder.tvHandle.setText(mActivity.getString(R.string.ll_more));
        holder.ivHandle.setImageResource(R.drawable.ic_arrow_down_big_small);
        holder.ivArrow.setVisibility(View.GONE);
        holder.vLine.setVisibility(View.VISIBLE);
        holder.v_lang_line.setVisibility(View.GONE);
        holder.v_lang_line_down.setVisibility(View.GONE);

        // llHandle and ivMore toggle the same llContainer; this one also flips tvHandle between
        // ll_more and ll_pick_up and swaps the ivHandle arrow. isShown() is true only while the
        // container and all its ancestors are visible.
        holder.llHandle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.llContainer.isShown()) {
                    holder.llContainer.setVisibility(View.GONE);
                    holder.tvHandle.setText(mActivity.getString(R.string.ll_more));
                    holder.ivHandle.setImageResource(R.drawable.ic_arrow_down_big_small);
                    holder.ivArrow.setVisibility(View.GONE);
                    holder.vLine.setVisibility(View.VISIBLE);
                    holder.v_lang_line.setVisibility(View.GONE);
                    holder.v_lang_line_down.setVisibility(View.GONE);
                } else {
                    holder.llContainer.setVisibility(View.VISIBLE);
                    holder.tvHandle.setText(mActivity.getString(R.string.ll_pick_up));
                    holder.ivHandle.setImageResource(R.drawable.ic_arrow_up_big_small);
                    holder.ivArrow.setVisibility(View.VISIBLE);
                    holder.vLine.setVisibility(View.GONE);
                    holder.v_lang_line.setVisibility(View.VISIBLE);
                    holder.v_lang_line_down.setVisibility(View.VISIBLE);
                }
            }
        });

        // Same toggle used with the share layout, but it swaps only the ivMore arrow and leaves
        // tvHandle and ivHandle as they were.
        holder.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.llContainer.isShown()) {
                    holder.llContainer.setVisibility(View.GONE);
                    holder.ivArrow.setVisibility(View.GONE);
                    holder.vLine.setVisibility(View.VISIBLE);
                    holder.ivMore.setImageResource(R.drawable.product_wheight_arrow);
                    holder.v_lang_line.setVisibility(View.GONE);
                    holder.v_lang_line_down.setVisibility(View.GONE);
                } else {
                    holder.llContainer.setVisibility(View.VISIBLE);
                    holder.ivArrow.setVisibility(View.VISIBLE);
                    holder.vLine.setVisibility(View.GONE);
                    holder.ivMore.setImageResource(R.drawable.product_wheight_arrow_up);
                    holder.v_lang_line.setVisibility(View.VISIBLE);
                    holder.v_lang_line_down.setVisibility(View.VISIBLE);
                }
            }
        });
        //商品详情页面
        holder.product_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = null;
                // The item's own type field, not the adapter's productType, picks the id: 0 uses
                // pId with type=zy, any other value uses sId with type=fx.
                if (product.type == 0) {
                    url = "http://m.shop.example/product/app_detail_v1.html?id=" + product.pId + "&type=zy";
                } else {
                    url = "http://m.shop.example/product/app_detail_v1.html?id=" + product.sId + "&type=fx";
                }
                // WebViewActivity receives the built address, product.title even where the row
                // shows detail, and hide_share false.
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title",product.title );
                intent.putExtra("hide_share",false);
                IntentUtils.startActivityAnimFromLeft(mActivity, intent);
            }
        });
        //产品下架与上架
        holder.llOffShelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog type encodes the action: 0 takes the product off (doShell status -1),
                // 2 puts it on (status 1).
                if (shellStatus == 1) {
                    showConfirmDialog(0, position);
                } else {
                    showConfirmDialog(2, position);
                }
            }
        });
        //产品编辑
        holder.llEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Proprietary edits go through the activity's fetchShareInfo in
                // PRODUCT_DETAIL_EDIT mode with zy; the cast throws ClassCastException if
                // mActivity is not a MyProductsActivity.
                if (productType == MyProductsActivity.PRODUCT_TYPE_PROPRIETARY) {
                    ((MyProductsActivity) mActivity).fetchShareInfo(product.pId, MyProductsActivity.PRODUCT_DETAIL_EDIT, "zy");
                } else {
                    // Other products open DistributionAddActivity with modify 1 and the current
                    // profitType and profit, the same pair refreshStatus overwrites when a
                    // matching StatusChangeEvent arrives.
                    Intent intent = new Intent(mActivity, DistributionAddActivity.class);
                    intent.putExtra("product", product.getDisProduct());
                    intent.putExtra("modify", 1);
                    intent.putExtra("profit_type", product.profitType);
                    intent.putExtra("profit", product.profit);
                    IntentUtils.startActivityAnimFromLeft(mActivity, intent);
                }
            }
        });
        //删除
        holder.llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog(1, position);
            }
        });
        //分享
        holder.llShareMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pic = product.img;
                String typeStringl;
                String title;
                String id;
                // Share uses the adapter's productType, unlike the detail click, which uses
                // product.type: proprietary rows send pId, detail and zy, others sId, title and
                // fx.
                if (productType == MyProductsActivity.PRODUCT_TYPE_PROPRIETARY) {
                    id = product.pId;
                    title = product.detail;
                    typeStringl = "zy";
                } else {
                    id = product.sId;
                    title = product.title;
                    typeStringl = "fx";
                }
                ((MyProductsActivity) mActivity).goToShareDialog(title,pic,id,typeStringl);
            }
        });
    }

    /**
     * 显示商品状态确认对话框.
     *
     * @param type 对话框类型.0:下架;1:删除;2上架
     * @param pos  当前商品在list中的索引.
     */
    final void showConfirmDialog(final int type, final int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.notice);
        int[] messages = new int[]{R.string.ofa_confirm_shell, R.string.ofa_confirm_del, R.string.ofa_confirm_highshell};
        builder.setMessage(messages[type]);
        // A null listener on the negative button only dismisses the dialog; nothing is sent.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Maps the dialog type back to a request: 0 and 2 are the two shelf directions, 1
                // is delete.
                if (type == 0) {
                    doShell(pos, -1);
                } else if (type == 1) {
                    doDelete(pos);
                } else if (type == 2) {
                    doShell(pos, 1);
                }

            }
        });
        builder.show();
    }

    /**
     * 下架或上架.
     *
     * @param pos    商品索引.
     * @param status 状态: -1表示下架, 1表示上架
     */
    final void doShell(final int pos, final int status) {
        // pos is the index captured when the row was bound. The product there at the tap is kept and,
        // on success, removed wherever it then stands: it no longer belongs to this shelf status.
        final ProductModle shellProduct = mData.get(pos);
        DoProductShellReq req = new DoProductShellReq();
        // Callbacks run only after the response arrives; onComplete is empty, so onSuccess and
        // onError do all the work.
        req.setRequestListener(new ApiRequestListener<CommonData>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(CommonData data) {
                // A response with success false leaves mData untouched and shows the server's
                // message instead.
                if (data.success) {
                    mData.remove(shellProduct);
                    notifyDataSetChanged();
                    // status -1 picks the off-shelf toast, 1 the on-shelf one.
                    AppUtils.showToast(status == -1 ? "下架成功" : "上架成功");
                } else {
                    AppUtils.showToast(data.message);
                }
            }

            @Override
            public void onError(Exception e) {
                NetErrorHandler.handleError(e, mActivity);
            }
        });
        // Proprietary products are identified by pId through setPid, others by sId through setFid;
        // the request also carries the direction and the adapter's productType.
        req.setStatus(status).setType(productType);
        if (productType == MyProductsActivity.PRODUCT_TYPE_PROPRIETARY) {
            req.setPid(mData.get(pos).pId);
        } else {
            req.setFid(mData.get(pos).sId);
        }
        // Adding to the application's request queue sends the request asynchronously, so this
        // method returns before any callback runs.
        WeShopApplication.getApp().getRequestQueue().add(req);
    }

    /**
     * 删除商品.
     *
     * @param pos 商品索引.
     */
    final void doDelete(int pos) {
        // Same shape as doShell without a status: the type plus pId or sId. The listener is built
        // first, so it captures the product at pos before the request is queued.
        DoProductDelReq req = new DoProductDelReq();
        req.setRequestListener(new DelRequestListener(pos));
        req.setType(productType);
        if (productType == MyProductsActivity.PRODUCT_TYPE_PROPRIETARY) {
            req.setPid(mData.get(pos).pId);
        } else {
            req.setFid(mData.get(pos).sId);
        }
        WeShopApplication.getApp().getRequestQueue().add(req);
    }

    /**
     * Keeps the ProductModle from the moment the request was built. On success that product is
     * removed wherever it now stands, and the event posted carries it after it has left mData.
     */
    private class DelRequestListener implements ApiRequestListener<CommonData> {
        private ProductModle mProductModle;

        public DelRequestListener(int pos) {
            mProductModle = mData.get(pos);
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onSuccess(CommonData data) {
            if (data.success) {
                // remove(Object) drops the first element equal to the captured product; if it is
                // no longer in mData the list is unchanged, but the toast and the event still
                // follow.
                mData.remove(mProductModle);
                notifyDataSetChanged();
                AppUtils.showToast("删除成功");
                //回调
                EventBus.getDefault().post(new ProductHolder(mProductModle));
            } else {
                AppUtils.showToast(data.message);
            }
        }

        @Override
        public void onError(Exception e) {
            NetErrorHandler.handleError(e, mActivity);
        }
    }

    /**
     * Finds the first product whose fId equals ev.fId (TextUtils.equals treats two nulls as
     * equal), recomputes its display strings, stores the new profit setting and refreshes once. A
     * null event or no match changes nothing.
     */
    public void refreshStatus(StatusChangeEvent ev){
        if(ev != null){
            for (ProductModle p : mData) {
                if (TextUtils.equals(p.fId, ev.fId)){
                    // Order matters: both calculators recover the base price from the product's
                    // old profitType and profit, so they must run before the next two lines
                    // overwrite those fields.
                    p.priceShow = calShowPrice(p, ev.profitType, ev.profit);
                    p.profitShow = calShowProfit(p, ev.profitType, ev.profit);
                    p.profitType = ev.profitType;
                    p.profit = ev.profit;

                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Recovers a base range from minPrice and maxPrice using the product's stored setting, then
     * derives the profit from the new type and value. Example: stored percent 120 with prices 1200
     * and 2400 gives ratio 1.2 and bases 1000 and 2000; new percent 150 gives 1000×0.5=500 and
     * 2000×0.5=1000, shown as formatCommission(5.0)-formatCommission(10.0).
     */
    private String calShowProfit(ProductModle product, int type, double profit) {
        double minZsStartPrice = 0;
        double maxZsStartPrice = 0;
        if (product.profitType == DistributionAddActivity.TYPE_PROFIT_PERCENT) {

            // A stored percent profit of 0 makes ratio 0, so these double divisions give Infinity,
            // or NaN when the price is also 0.
            double ratio = product.profit / 100.0d;
            minZsStartPrice = product.minPrice / ratio;
            maxZsStartPrice = product.maxPrice / ratio;

        } else {
            minZsStartPrice = product.minPrice - product.profit;
            maxZsStartPrice = product.maxPrice - product.profit;
        }

        if (type == DistributionAddActivity.TYPE_PROFIT_PERCENT) {
            minZsStartPrice = minZsStartPrice * ((profit - 100) / 100);
            maxZsStartPrice = maxZsStartPrice * ((profit - 100) / 100);

        } else {
            // A fixed profit is the same amount at both ends, so the range collapses and the
            // single-value branch is taken: profit 300 shows formatCommission(3.0).
            minZsStartPrice = profit;
            maxZsStartPrice = profit;
        }


        String ratioStr = "";
        // Equality is tested on the computed values, so equal ends show one number instead of a
        // range; each value is divided by 100 before formatting.
        if (minZsStartPrice == maxZsStartPrice) {
            ratioStr = AppUtils.formatCommission(maxZsStartPrice / 100.0d);
        } else {
            ratioStr = AppUtils.formatCommission(minZsStartPrice / 100.0d)
                    + "-" + AppUtils.formatCommission(maxZsStartPrice / 100.0d);
        }
        return ratioStr;
    }

    /**
     * Uses the same base recovery as calShowProfit, then applies the new setting to get the
     * selling price: percent multiplies by profit/100, fixed adds profit. With bases 1000 and
     * 2000, percent 150 gives 1500 and 3000, shown as
     * ￥formatCommission(15.0)-￥formatCommission(30.0); fixed 300 gives 1300 and 2300.
     */
    private String calShowPrice(ProductModle product, int type, double profit) {
        double minZsStartPrice = 0;
        double maxZsStartPrice = 0;
        if (product.profitType == DistributionAddActivity.TYPE_PROFIT_PERCENT) {

            double ratio = product.profit / 100.0d;
            minZsStartPrice = product.minPrice / ratio;
            maxZsStartPrice = product.maxPrice / ratio;

        } else {
            minZsStartPrice = product.minPrice - product.profit;
            maxZsStartPrice = product.maxPrice - product.profit;
        }

        if (type == DistributionAddActivity.TYPE_PROFIT_PERCENT) {
            double ratio = profit / 100;
            minZsStartPrice = minZsStartPrice * (ratio);
            maxZsStartPrice = maxZsStartPrice * (ratio);

        } else {
            minZsStartPrice = minZsStartPrice + profit;
            maxZsStartPrice = maxZsStartPrice + profit;
        }

        String ratioStr = "";
        // Here the choice between one price and a range follows the product's own minPrice and
        // maxPrice, not the computed values.
        if (product.minPrice == product.maxPrice) {
            ratioStr = "￥"
                    + AppUtils.formatCommission(maxZsStartPrice / 100.0d);
        } else {
            ratioStr = "￥" + AppUtils.formatCommission(minZsStartPrice / 100.0d)
                    + "-￥" + AppUtils.formatCommission(maxZsStartPrice / 100.0d);
        }
        return ratioStr;
    }

    /**
     * One holder per inflated row, kept as the row's tag; getView fills each field once from the
     * row layout, and every later bind reuses it.
     */
    static class ViewHolder {

        ImageView ivArrow;
        ImageView ivHandle;
        ImageView iv_do_shell_status;//上架和下架商品的显示
        ImageView ivProduct;
        ImageView ivMore;
        ImageView ivShare;

        TextView tvDoShell;
        TextView tvDesc;
        TextView tvProfit;
        TextView tvShare;
        TextView tvStock;
        TextView tvZyPrice;
        TextView tvPrice;
        TextView tvHandle;

        LinearLayout llFxPrice;
        LinearLayout llContainer;
        LinearLayout llHandle;
        LinearLayout llOffShelf;
        LinearLayout product_info;
        LinearLayout llEdit;
        LinearLayout llDelete;

        RelativeLayout llShareMore;

        View vLine;
        View v_lang_line;
        View v_lang_line_down;

    }
}
