/*
 * Adds a distribution product for the "product_edit_fx_mart" URL. handle calls addDisProduct,
 * which finishes any tracked earlier add request, builds a new one with ads.data as the fid and
 * queues it through the WebViewActivity that must be the context. On success the listener shows a
 * toast and then calls goBack when the source is "activity", or otherwise posts the id and
 * returned data on EventBus and finishes. fetchProdeutInfo and its listener load product details
 * and open DistributionAddActivity with modify 0, following the "product_edit_fx" handler's
 * pattern.
 */
package com.valsaro.weshop.module.ads.adshandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.event.KeyValuePair;
import com.valsaro.weshop.module.ads.Ads;
import com.valsaro.weshop.module.ads.AdsHandler;
import com.valsaro.weshop.module.distribution.AddDisProductReq;
import com.valsaro.weshop.module.distribution.DisProduct;
import com.valsaro.weshop.module.distribution.DistributionAddActivity;
import com.valsaro.weshop.module.publish.GetProductDetailReq;
import com.valsaro.weshop.module.publish.ProductDetail;
import com.valsaro.weshop.module.webview.WebViewActivity;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.utils.NetErrorHandler;

import de.greenrobot.event.EventBus;

public class ProductFxMartEditJpHandler extends AdsHandler {

    /**
     * Latest add request, kept so a repeated handle can finish it before sending another.
     */
    private AddDisProductReq mAddDisProductReq;
    /**
     * Same role for the detail request started by fetchProdeutInfo.
     */
    private GetProductDetailReq mGetProductDetailReq;

    @Override
    public boolean match(String url) {
        return url.equals("product_edit_fx_mart");
    }

    @Override
    public void handle(Ads ads, Context context) {
        addDisProduct(ads,context);

    }

    private void addDisProduct(Ads ads,final Context mContext) {
        if (mAddDisProductReq != null)
            mAddDisProductReq.finish();
        mAddDisProductReq = new AddDisProductReq();
        // The listener also takes the ads, since its success path needs ads.source and ads.data;
        // the context is then cast to WebViewActivity to queue the request, so this handler only
        // works from that screen.
        mAddDisProductReq.setFid(ads.data).setRequestListener(new AddDisProductReqListener(this,ads,mContext));
        ((WebViewActivity) mContext).addRequestToQueue(mAddDisProductReq);
    }

    static class AddDisProductReqListener implements ApiRequestListener<CommonData> {

        final ProductFxMartEditJpHandler handler;
        private Ads ads;
        private Context context;

        public AddDisProductReqListener(ProductFxMartEditJpHandler handler, Ads ads, Context context) {
            this.handler=handler;
            this.ads = ads;
            this.context = context;
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onSuccess(CommonData data) {
            // A null response shows nothing; a non-null unsuccessful one shows the server message.
            if (data != null && data.success) {
                AppUtils.showToast("上架成功");
                if ("activity".equals(ads.source)) {
                    WebViewActivity webViewActivity = (WebViewActivity) context;
                    webViewActivity.goBack();
                } else {
                    // The event pairs the fid with the server's data.data value, then the screen
                    // finishes.
                    EventBus.getDefault().post(new KeyValuePair(ads.data, data.data));
                    ((Activity) context).finish();
                }
            } else if (data != null) {
                AppUtils.showToast(data.message);
            }
        }

        @Override
        public void onError(Exception e) {
            // This cast means errors also require a WebViewActivity context.
            NetErrorHandler.handleError(e, (WebViewActivity)context);
        }
    }


    public void fetchProdeutInfo(String pid, String type, Context mContext) {
        if (mGetProductDetailReq != null)
            mGetProductDetailReq.finish();
        mGetProductDetailReq = new GetProductDetailReq();
        mGetProductDetailReq.setPid(pid).setType(type).setRequestListener(new GetProductFXDetailReqListener(this,mContext));
        WeShopApplication.getApp().getRequestQueue().add(mGetProductDetailReq);
    }

    static class GetProductFXDetailReqListener implements ApiRequestListener<ProductDetail> {

        final ProductFxMartEditJpHandler handler;

        @Override
        public void onComplete() {

        }

        @Override
        public void onSuccess(ProductDetail productDetail) {
            if (productDetail != null && productDetail.mSuccess) {
                Intent intent = new Intent(mContext, DistributionAddActivity.class);
                DisProduct disProduct = new DisProduct();
                disProduct.fId = productDetail.fId;
                disProduct.sId = productDetail.sId;
                disProduct.img = productDetail.mProduct.mImg;
                disProduct.brand = productDetail.brand;
                disProduct.title = productDetail.mProduct.mTitle;
                disProduct.costPrice = productDetail.mProduct.costPrice;
                // Rounds costPrice scaled by 100 rather than truncating: 19.99 * 100 is
                // 1998.9999999999998 in double, which rounds to 1999 where a plain cast would give
                // 1998; the long from Math.round is then narrowed to int, so values above about
                // 21474836.47 wrap.
                disProduct.minPrice = (int) Math.round(productDetail.mProduct.costPrice * 100);
                disProduct.suggestPriceMax = productDetail.mProduct.suggestPriceMax;
                disProduct.suggestPriceMin = productDetail.mProduct.suggestPriceMin;
                disProduct.showprice = productDetail.mProduct.mShowPrice;
                disProduct.retailProfit = productDetail.retailProfit;
                disProduct.retailProfitRatio = productDetail.retailProfitRatio;
                intent.putExtra("product", disProduct);
                // 0 here versus 1 in the "product_edit_fx" handler, whose listener otherwise
                // differs only by not setting minPrice.
                intent.putExtra("modify", 0);
                intent.putExtra("profit_type", productDetail.profitType);
                intent.putExtra("profit", productDetail.profit);
                IntentUtils.startActivityAnimFromLeft((Activity) mContext, intent);
            }
        }

        @Override
        public void onError(Exception e) {
            // Errors are reported without finishing the screen.
            NetErrorHandler.handleError(e, (Activity) mContext);
        }

        private Context mContext;

        public GetProductFXDetailReqListener(ProductFxMartEditJpHandler handler, Context context) {
            this.handler = handler;
            mContext = context;
        }
    }


}
