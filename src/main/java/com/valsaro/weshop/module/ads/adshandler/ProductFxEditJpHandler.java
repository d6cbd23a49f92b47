package com.valsaro.weshop.module.ads.adshandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.ads.Ads;
import com.valsaro.weshop.module.ads.AdsHandler;
import com.valsaro.weshop.module.distribution.DisProduct;
import com.valsaro.weshop.module.distribution.DistributionAddActivity;
import com.valsaro.weshop.module.publish.GetProductDetailReq;
import com.valsaro.weshop.module.publish.ProductDetail;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.utils.NetErrorHandler;

/**
 * Fetches a distribution product's details for the "product_edit_fx" URL and opens the
 * distribution add screen with them. handle passes ads.data as the pid with type "fx" to
 * fetchProdeutInfo, which finishes any tracked earlier request and queues a new one. The static
 * listener copies the response into a DisProduct and starts DistributionAddActivity with modify
 * set to 1.
 */
public class ProductFxEditJpHandler extends AdsHandler {

    /**
     * Tracks the latest detail request so the next fetch can finish it before replacing it.
     */
    private GetProductDetailReq mGetProductDetailReq;

    @Override
    public boolean match(String url) {
        return url.equals("product_edit_fx");
    }

    @Override
    public void handle(Ads ads, Context context) {
        fetchProdeutInfo(ads.data,"fx",context);
    }


    public void fetchProdeutInfo(String pid, String type, Context mContext) {
        if (mGetProductDetailReq != null)
            mGetProductDetailReq.finish();
        mGetProductDetailReq = new GetProductDetailReq();
        mGetProductDetailReq.setPid(pid).setType(type).setRequestListener(new GetProductFXDetailReqListener(this,mContext));
        WeShopApplication.getApp().getRequestQueue().add(mGetProductDetailReq);
    }

    /**
     * Static, so it holds only the handler and context given to its constructor.
     */
    static class GetProductFXDetailReqListener implements ApiRequestListener<ProductDetail> {

        final ProductFxEditJpHandler handler;

        @Override
        public void onComplete() {

        }

        @Override
        public void onSuccess(ProductDetail productDetail) {
            // A null response or mSuccess false ends here silently, opening nothing.
            if ( productDetail != null && productDetail.mSuccess) {
                Intent intent = new Intent(mContext,DistributionAddActivity.class);
                DisProduct disProduct = new DisProduct();
                disProduct.fId = productDetail.fId;
                disProduct.sId = productDetail.sId;
                disProduct.brand = productDetail.brand;
                // Most fields come from the nested mProduct, which must be non-null whenever
                // mSuccess is true.
                disProduct.title = productDetail.mProduct.mTitle;
                disProduct.costPrice = productDetail.mProduct.costPrice;
                disProduct.img = productDetail.mProduct.mImg;
                disProduct.suggestPriceMax = productDetail.mProduct.suggestPriceMax;
                disProduct.suggestPriceMin = productDetail.mProduct.suggestPriceMin;
                disProduct.showprice = productDetail.mProduct.mShowPrice;
                disProduct.retailProfit = productDetail.retailProfit;
                disProduct.retailProfitRatio = productDetail.retailProfitRatio;
                intent.putExtra("product",disProduct);
                // ProductFxMartEditJpHandler's similar listener sends 0 here and also fills
                // minPrice.
                intent.putExtra("modify",1);
                intent.putExtra("profit_type",productDetail.profitType);
                intent.putExtra("profit",productDetail.profit);
                IntentUtils.startActivityAnimFromLeft((Activity) mContext,intent);
            }
        }

        @Override
        public void onError(Exception e) {
            // Errors are reported but, unlike the delete handler, the screen is left open.
            NetErrorHandler.handleError(e, (Activity) mContext);
        }

        private Context mContext;

        public GetProductFXDetailReqListener(ProductFxEditJpHandler handler,Context context) {
            this.handler = handler;
            mContext = context;
        }
    }


}
