/*
 * Sends weshop URIs to registered SchemeActions by their target parameter, and hands unmatched
 * targets to AdsHandlerChain with a RouterResultListener.
 */
package com.valsaro.weshop.utils.scheme;

import android.net.Uri;

import com.valsaro.weshop.module.ads.AdsHandlerChain;
import com.valsaro.weshop.utils.AppUtils;

import java.util.LinkedList;

/**
 * url路由转发：从url中取出target，
 * 然后从已添加的Action中找到对应的，完成调用
 */
class UrlRouter {

	final WeShopSchemeHandler owner;

	LinkedList<SchemeAction> handlers;

	UrlRouter(WeShopSchemeHandler owner) {
		this.owner = owner;
		handlers = new LinkedList<SchemeAction>();
	}

	public void addHandler(SchemeAction handler) {
		handlers.addLast(handler);
	}

	public void route(Uri uri) {
		String target = uri.getQueryParameter("target");
		// Actions are checked in registration order and only the first match runs, so a later
		// action with the same name is never reached.
		for (SchemeAction action : handlers) {
			if (action.matchesAction(target)) {
				action.handle(uri);
				return;
			}
		}
		// 路由不到本地的action，交给AdsHandlerChain处理
		AdsHandlerChain.getHandlerChain().handleAds(AppUtils.parseAdsFromUri(uri), new RouterResultListener(this), owner.activity);
	}

}
