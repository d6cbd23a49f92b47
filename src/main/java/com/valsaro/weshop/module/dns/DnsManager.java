/*
 * Keeps a local host-to-IP table in private SharedPreferences, filled by querying an HTTP DNS
 * server for a fixed list of hosts. initDns clears the table and refills it on a background
 * AsyncTask, and getIpByHost reads it. When no entry exists, getIpByHost falls back to the host
 * name itself, so until the background fetch stores an entry, lookups return the name unchanged.
 */
package com.valsaro.weshop.module.dns;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.utils.AppConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class DnsManager {

    /**
     * Hosts resolved by initDns; each one becomes a preferences key.
     */
    String[] HOST_LIST = {"api.beibei.com", "sapi.beibei.com", "m.beibei.com",
            "b1.hucdn.com", "b2.hucdn.com", "b0.hucdn.com"};
    private SharedPreferences sharedPreferences;
    private static DnsManager dnsManager;

    private DnsManager() {
        sharedPreferences = WeShopApplication.getApp().getSharedPreferences("dns_host", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized DnsManager getInstance() {
        if (dnsManager == null) {
            dnsManager = new DnsManager();
        }
        return dnsManager;
    }

    /**
     * 插入host
     */
    final void insertHost(String host, String ip) {
        commit(sharedPreferences.edit().putString(host, ip));
    }

    /**
     * 初始化本地dns
     */
    public void initDns() {
        // Clearing first drops entries for hosts that no longer resolve, but it leaves the table
        // empty until each fetch finishes.
        clear();
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                InputStream inputStream = null;
                for (String host : HOST_LIST) {
                    HttpURLConnection httpUrlConnection;
                    // A failure for one host is swallowed, so the loop still tries the remaining
                    // hosts.
                    try {
                        // The server address comes from AppConfig, and the host goes in the dn
                        // query parameter.
                        URL url = new URL("http://" + AppConfig.getInstance().getHttpDnsIp() + "/d?dn=" + host);
                        httpUrlConnection = (HttpURLConnection) url.openConnection();
                        inputStream = httpUrlConnection.getInputStream();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        // Only the first response line is stored; getIpByHost later splits it on
                        // ";" to choose among several addresses.
                        String ip = bufferedReader.readLine();
                        if (!TextUtils.isEmpty(ip)) {
                            insertHost(host, ip);
                        }
                        bufferedReader.close();
                    } catch (Exception e) {
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * 从本地dns中获取ip地址，没有记录时返回host本身
     */
    public String getIpByHost(String host) {
        String ip = sharedPreferences.getString(host, "");
        if (TextUtils.isEmpty(ip)) {
            return host;
        }
        // For example, "a;b;c" yields three parts and one is returned at random, while ";;" yields
        // zero parts because trailing empty strings are dropped, so the host is returned.
        String strs[] = ip.split(";");
        switch (strs.length) {
            case 0:
                ip = host;
                break;
            case 1:
                // 只有一条记录时原样返回
                break;
            default:
                // 实现负载均衡
                ip = strs[new Random().nextInt(strs.length)];
                break;
        }

        return ip;
    }

    private void commit(SharedPreferences.Editor editor) {
        // apply writes asynchronously and exists from API level 9; older versions use the blocking
        // commit.
        if (android.os.Build.VERSION.SDK_INT >= 9) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    private void clear() {
        commit(sharedPreferences.edit().clear());
    }

    /**
     * @return true if wifi, else false
     */
    public static boolean isWifi(Context context) {
        // True only when an active network exists and its type is Wi-Fi.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
