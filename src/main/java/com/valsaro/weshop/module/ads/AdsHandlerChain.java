/*
 * Routes a tapped ad to the first registered AdsHandler whose match accepts its target. A single
 * shared chain is built lazily by getHandlerChain, which registers a fixed list of handlers in
 * order. handleAds first blocks ads whose ver is newer than the installed app, then blocks every
 * ad while the user is logged out, and only then scans the handlers. With a non-null listener each
 * call reports exactly one outcome: version error, login needed, success or unknown target.
 */
package com.valsaro.weshop.module.ads;

import android.content.Context;
import android.text.TextUtils;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.ads.adshandler.BindBankJpHandler;
import com.valsaro.weshop.module.ads.adshandler.FxMarketJpHandler;
import com.valsaro.weshop.module.ads.adshandler.HomeJpHandler;
import com.valsaro.weshop.module.ads.adshandler.MessageJpHandler;
import com.valsaro.weshop.module.ads.adshandler.MyFeeJpHandler;
import com.valsaro.weshop.module.ads.adshandler.MyProductJpHandler;
import com.valsaro.weshop.module.ads.adshandler.OrderMassageJpHandler;
import com.valsaro.weshop.module.ads.adshandler.ProductAddJpHandler;
import com.valsaro.weshop.module.ads.adshandler.ProductDetailJpHandler;
import com.valsaro.weshop.module.ads.adshandler.ProductFxDelHandler;
import com.valsaro.weshop.module.ads.adshandler.ProductFxEditJpHandler;
import com.valsaro.weshop.module.ads.adshandler.ProductFxMartEditJpHandler;
import com.valsaro.weshop.module.ads.adshandler.ProductFxOffShellHandler;
import com.valsaro.weshop.module.ads.adshandler.ProductFxOnShellHandler;
import com.valsaro.weshop.module.ads.adshandler.ProductFxOnShellShareHandler;
import com.valsaro.weshop.module.ads.adshandler.ProductShareJpHandler;
import com.valsaro.weshop.module.ads.adshandler.ProductZyDelHandler;
import com.valsaro.weshop.module.ads.adshandler.ProductZyEditJpHandler;
import com.valsaro.weshop.module.ads.adshandler.ProductZyOffShellHandler;
import com.valsaro.weshop.module.ads.adshandler.ProductZyOnShellHandler;
import com.valsaro.weshop.module.ads.adshandler.RefundManagerJpHandler;
import com.valsaro.weshop.module.ads.adshandler.SettingJpHandler;
import com.valsaro.weshop.module.ads.adshandler.ShopManagerJpHandler;
import com.valsaro.weshop.module.ads.adshandler.VerifyNameJpHandler;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.ads.DefaultAdsHandler;

import java.util.LinkedList;

public class AdsHandlerChain {
    /**
     * Registration order is priority order: handleAds stops at the first handler whose match
     * returns true.
     */
    LinkedList<AdsHandler> mHandlers = new LinkedList<AdsHandler>();
    private static AdsHandlerChain mAdsHandlerChain;

    /**
     * Outcome callbacks for handleAds; each call ends in at most one of them, and none when the
     * listener is null.
     */
    public interface OnHandleResultListener {

        public void onLoginNeed();

        public void onVersionError();

        public void onSuccess();

        public void onUnknownTarget();
    }

    /**
     * Appended after the built-in handlers, so an added handler only sees targets that no earlier
     * handler matched.
     */
    public void addHandler(AdsHandler handler) {
        mHandlers.addLast(handler);
    }

    /**
     * Returns true when the ad was consumed, including the version and login refusals; false only
     * when no handler matched the target.
     */
    public boolean handleAds(Ads ads, OnHandleResultListener listener, Context context) {
        String strVer = ads.ver;
        // A null or empty ver skips the version check entirely.
        if (!TextUtils.isEmpty(strVer)) {
            String appVer = AppUtils.getVersionName(WeShopApplication.getApp());
            // Dot-separated parts are compared numerically. With app "2.1"
            // and ad "2.3", the result is negative and onVersionError fires.
            int cmp = AppUtils.compareVersions(appVer, strVer);
            if (cmp < 0) {
                //需要更新
                if (listener != null) {
                    listener.onVersionError();
                }
                return true;
            }
        }
        // When isLogin() is false, the method stops here after onLoginNeed fires.
        if (!WeShopApplication.getApp().isLogin()) {
            if (listener != null) {
                listener.onLoginNeed();
            }
            return true;
        }
        // A target matched by several handlers goes only to the earliest one registered.
        for (AdsHandler handler : mHandlers) {
            if (handler.match(ads.target)) {
                handler.handle(ads, context);
                if (listener != null)
                    listener.onSuccess();
                return true;
            }
        }
        if (listener != null) {
            listener.onUnknownTarget();
        }
        return false;
    }

    private static void addGenerateHandler(AdsHandlerChain chain) {
        // DefaultAdsHandler is registered first, so any target it matches never reaches the
        // specific handlers after it.
        chain.addHandler(new DefaultAdsHandler());
        chain.addHandler(new MessageJpHandler());
        chain.addHandler(new HomeJpHandler());
        chain.addHandler(new OrderMassageJpHandler());
        chain.addHandler(new MyProductJpHandler());
        chain.addHandler(new MyFeeJpHandler());
        chain.addHandler(new RefundManagerJpHandler());
        chain.addHandler(new FxMarketJpHandler());
        chain.addHandler(new ShopManagerJpHandler());
        chain.addHandler(new ProductAddJpHandler());
        chain.addHandler(new VerifyNameJpHandler());
        chain.addHandler(new BindBankJpHandler());
        chain.addHandler(new SettingJpHandler());
        chain.addHandler(new ProductFxEditJpHandler());
        chain.addHandler(new ProductZyEditJpHandler());
        chain.addHandler(new ProductFxMartEditJpHandler());
        chain.addHandler(new ProductShareJpHandler());
        chain.addHandler(new ProductFxDelHandler());
        chain.addHandler(new ProductFxOffShellHandler());
        chain.addHandler(new ProductFxOnShellHandler());
        chain.addHandler(new ProductZyDelHandler());
        chain.addHandler(new ProductZyOffShellHandler());
        chain.addHandler(new ProductZyOnShellHandler());
        chain.addHandler(new ProductFxOnShellShareHandler());
        chain.addHandler(new ProductDetailJpHandler());
    }


    public static AdsHandlerChain getHandlerChain() {
        // Built and filled once; later calls return the same chain, including any handlers added
        // through addHandler.
        if (mAdsHandlerChain == null) {
            mAdsHandlerChain = new AdsHandlerChain();
            addGenerateHandler(mAdsHandlerChain);
        }
        return mAdsHandlerChain;
    }
}
