/*
 * Opens a product's web detail page in the in-app web view for the "product_detail" URL.
 */
package com.valsaro.weshop.module.ads.adshandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valsaro.weshop.module.ads.Ads;
import com.valsaro.weshop.module.ads.AdsHandler;
import com.valsaro.weshop.module.webview.WebViewActivity;
import com.valsaro.weshop.utils.IntentUtils;

public class ProductDetailJpHandler extends AdsHandler{

    @Override
    public boolean match(String url) {
        return url.equals("product_detail");
    }

    @Override
    public void handle(Ads ads, Context context){

        Intent intent=new Intent(context,WebViewActivity.class);
        // Concatenates without encoding: data "42" and desc "1" give id=42&type=1, and a null
        // field appears as the text "null".
        intent.putExtra("url","http://m.shop.example/product/app_detail_v1.html?id="+ads.data+"&type="+ads.desc);
        IntentUtils.startActivityAnimFromLeft((Activity) context,intent);

    }
}
