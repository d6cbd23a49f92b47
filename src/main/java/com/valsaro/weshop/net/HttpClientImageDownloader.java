/*
 * Supplies network streams to Universal Image Loader by sending a GET on HttpManager.HTTPCLIENT,
 * after optionally routing it to a DNS-resolved address. The response is wrapped in a
 * BufferedHttpEntity, which reads the body into memory when it is not already repeatable, and that
 * stream is returned without any status check.
 */
package com.valsaro.weshop.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.dns.DnsManager;
import com.valsaro.weshop.utils.AppConfig;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.entity.BufferedHttpEntity;

/**
 * Fetches images through the shared HttpManager.HTTPCLIENT; a DNS mapping is applied to each
 * request as its route.
 */
public class HttpClientImageDownloader extends BaseImageDownloader {
    public HttpClientImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromNetwork(String url, Object param) throws IOException {
        HttpGet get = new HttpGet(url);
        applyDnsProxy(get);

        HttpResponse httpResponse = HttpManager.HTTPCLIENT.execute(get);
        HttpEntity entity = httpResponse.getEntity();
        BufferedHttpEntity buf = new BufferedHttpEntity(entity);

        return buf.getContent();
    }

    /**
     * getHttpDnsType 0 never remaps. 1 remaps only when not on Wi-Fi, by falling through to
     * default. Any other value remaps whenever a mapping exists.
     */
    private static void applyDnsProxy(HttpUriRequest get) {
        switch (AppConfig.getInstance().getHttpDnsType()) {
            case 0:
                break;
            case 1:
                if (DnsManager.isWifi(WeShopApplication.getApp()))
                    break;
            default:
                if (get.getURI() != null) {
                    String host = get.getURI().getHost();
                    if (!TextUtils.isEmpty(host)) {
                        String ip = DnsManager.getInstance().getIpByHost(host);
                        // getIpByHost returning the host itself means there is no mapping, and the
                        // request keeps its normal route.
                        if (!TextUtils.equals(ip, host)) {
                            String scheme = get.getURI().getScheme();
                            // The proxy port follows the scheme: 443 for https, 80 for anything
                            // else, including a missing scheme. The target keeps its own host and
                            // port, and getPort() is -1 when the URL gives none.
                            HttpHost proxy = new HttpHost(ip, !TextUtils.isEmpty(scheme) && scheme.equals("https") ? 443 : 80);
                            Log.d("dnsProxy", ip + " " + get.getURI().toString());
                            // This sets the route on this request only, so other requests
                            // sent through HTTPCLIENT are not affected.
                            get.getParams().setParameter(ConnRoutePNames.FORCED_ROUTE, new HttpRoute(
                                    new HttpHost(host, get.getURI().getPort(), scheme), null, proxy, "https".equals(scheme)));
                        }
                    }
                }
                break;
        }
    }
}
