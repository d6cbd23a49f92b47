/*
 * Keeps ad lists for several placement types in memory, loads them in the background and announces
 * changes over EventBus. FetchTask runs on a single-thread executor: it skips work while a type's
 * expiry in mExpired is still ahead, otherwise reads that type's file cache or asks the server,
 * and writes network results back to the file cache. On the main thread it merges the result into
 * the shared BeiBeiAds object and posts one AdsConfig per concrete type, with enabled showing
 * whether data arrived. Callers read through loadAds, which filters the in-memory list and starts
 * a refetch once that type has expired. Splash and topbar images are downloaded ahead of display.
 */
package com.valsaro.weshop.module.ads;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.cache.FileCache;
import com.valsaro.weshop.cache.FileUtils;
import com.valsaro.weshop.event.AdsConfig;
import com.valsaro.weshop.event.RefreshAdsEvent;
import com.valsaro.weshop.event.ReloadAdsEvent;
import com.valsaro.weshop.module.login.UserInfoModel;
import com.valsaro.weshop.utils.AppConfig;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.Consts;
import com.valsaro.weshop.utils.PreferenceUtils;
import com.valsaro.weshop.utils.ServerTime;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BeiBeiAdsManager {
    /**
     * Lazily created singleton held in this static field; the private constructor means
     * getInstance is the only way to obtain it.
     */
    private static BeiBeiAdsManager mInstances = null;
    /**
     * The AdsType name is appended to this prefix, giving one file cache entry per type, e.g.
     * CACHE_KEY + Splash.
     */
    private static final String CACHE_KEY = "ads_manager_ads_type_";
    // 从文件中读取缓存有效时间 限时广告缓存10分钟
    private final int CACHE_TIME_LIMITED = 600;
    // splash 广告文件缓存的有效时间
    private final int CACHE_TIME_FILE_LONG = 24 * 60 * 60;

    // 广告是从服务器得到的转为Ads的格式, 从缓存文件中读取广告，也是使用这个模型
    private BeiBeiAds mBeiBeiAds;
    // 每种Type广告的过期时间
    private HashMap<AdsType, Long> mExpired;
    /**
     * One core and one maximum thread over an unbounded queue, so fetches run one at a time in the
     * order they are submitted.
     */
    private ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(1, 1, 5,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    WeShopApplication mApp;

    /**
     * The ordinal goes into the request URL (All is 0, Loop is 1, Splash is 2, ...) and the names
     * are looked up as BeiBeiAds field names, so reordering or renaming entries changes both.
     */
    public enum AdsType {
        // align with server side
        All,
        Loop,  //轮播图
        Splash,
        AccountBanners, //用户中心页的banners
        SelectGoodsBanners, //选品添加商品界面的banners
        WithdrawBanners;  //用户提现界面的banners
    }

    /**
     * 当{@link de.greenrobot.event.EventBus}抛出{@link com.valsaro.weshop.event.AdsConfig}
     * 同时{@link AdsConfig#enabled} == true, 表明{@link #mBeiBeiAds} 或{@link #mExpired}数据发生了变化
     * <p>
     * 通常是网络拉取了广告的最新数据，订阅者应该从本地获取到最新的广告数据
     */

    private BeiBeiAdsManager() {
        mBeiBeiAds = new BeiBeiAds();
        mExpired = new HashMap<AdsType, Long>();
        // Registration is what makes the onEventMainThread handlers below receive RefreshAdsEvent
        // and ReloadAdsEvent.
        EventBus.getDefault().register(this);
    }

    public static BeiBeiAdsManager getInstance() {
        if (mInstances == null) {
            mInstances = new BeiBeiAdsManager();
        }

        return mInstances;
    }

    public void onStart() {
        executeFetch(AdsType.All);
    }

    // 来自是其他模块的刷新请求
    public void onEventMainThread(RefreshAdsEvent p) {
        executeFetch(AdsType.All);
    }

    public void onEventMainThread(ReloadAdsEvent p) {
        executeFetch(AdsType.All);
    }

    /**
     * Synchronized together with updateMemoryCache, so this check never sees mExpired halfway
     * through an update. Both sides are seconds: an expiry of 1000600 checked at 1000000 is still
     * valid.
     */
    final synchronized boolean validMemoryCache(AdsType adsType) {
        return mExpired.get(adsType) != null
                && mExpired.get(adsType) > System.currentTimeMillis() / 1000;
    }

    private void executeFetch(AdsType adsType) {
        // executeOnExecutor needs API 11; it routes the task through mExecutor so fetches stay
        // serialized. Older devices use the plain execute path.
        if (Build.VERSION.SDK_INT >= 11) { // 11 android3.0
            new FetchTask().executeOnExecutor(mExecutor, adsType);
        } else {
            new FetchTask().execute(adsType);
        }
    }

    private List<Ads> getBackupAds(AdsType adsType, String beibeiShortcutType) {
        return null;
    }

    /**
     * Reads the public BeiBeiAds field whose name equals the enum name, then filters it into a new
     * list. A missing or inaccessible field yields null, which loadAds treats like an empty
     * result.
     */
    private List<Ads> getAds(AdsType adsType, String beibeiShortcutType) {
        try {
            // BeiBeiAds 的字段名与 AdsType 的名称一致
            List<Ads> list = (List<Ads>) BeiBeiAds.class.getField(
                    adsType.toString())
                    .get(mBeiBeiAds);
            list = filterAds(list, adsType);
            return list;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Keeps a splash ad only if its image is already cached and the show count stored under its
     * image URL is below mMaxShowTime (count 2, max 3: kept; count 3: dropped). Uncached images
     * are queued for caching and skipped now, so they can appear on a later load.
     */
    private List<Ads> filterSplashAds(List<Ads> list) {
        List<Ads> ads = new ArrayList<Ads>(list.size());
        for (Ads adv : list) {
            if (WeShopApplication.getApp().isImageCached(adv.img)) {
                if (PreferenceUtils.getInt(WeShopApplication.getApp(), adv.img, 0)
                        < adv.mMaxShowTime) {
                    ads.add(adv);
                }
            } else {
                WeShopApplication.getApp().cacheImage(adv.img);
            }
        }

        return ads;
    }

    /**
     * An ad passes only when its file exists and the flag set by CacheFileTask is true. Otherwise
     * the flag is reset and a download is requested. Reading the preference depends on mApp having
     * been set by splashCache.
     */
    private List<Ads> filterTopbarAds(List<Ads> list) {
        List<Ads> adsList = new ArrayList<Ads>(list.size());
        for (Ads ads : list) {
            if(hasCacheFile(ads.img) && PreferenceUtils.getBoolean(mApp, ads.img)) {
                adsList.add(ads);
            } else {
                PreferenceUtils.setBoolean(mApp, ads.img, false);
                cacheFile(ads.img);
            }
        }

        return adsList;
    }

    private static final String BACK_UP_TUAN_SHORTCUT_PROMOTIONS = "[{\"img\":\"http:\\/\\/img.mall.example\\/bill\\/201505\\/25ca9494fad5abeeb503419843ba9664596094_318x318.jpg\",\"target\":\"tuan_list\",\"desc\":\"0\",\"title\":\"限量购\",\"ver\":\"2.2.0\"},{\"img\":\"http:\\/\\/cdn.mall.example\\/\\/upload\\/hmp\\/1505\\/12\\/95195974889971_318x127.png\",\"target\":\"top_brand\",\"title\":\"大牌驾到\",\"desc\":\"大牌驾到\"},{\"img\":\"http:\\/\\/cdn.mall.example\\/\\/upload\\/hmp\\/1505\\/12\\/94779092399153_157x187.jpg\",\"target\":\"http:\\/\\/m.mall.example\\/app\\/znk-region.html\",\"title\":\"纸尿裤\",\"desc\":\"纸尿裤\"},{\"img\":\"http:\\/\\/cdn.mall.example\\/\\/upload\\/hmp\\/1505\\/12\\/94679886509153_157x187.jpg\",\"target\":\"http:\\/\\/m.mall.example\\/party\\/2015\\/4\\/milkPowder.html \",\"title\":\"海外奶粉\",\"desc\":\"海外奶粉\"}]";
    private static final String BACK_UP_SHORTCUT_PROMOTIONS = "[{\"img\":\"http:\\/\\/img.mall.example\\/bill\\/201505\\/25ca9494fad5abeeb503419843ba9664596094_318x318.jpg\",\"target\":\"tuan_list\",\"desc\":\"0\",\"title\":\"限量购\",\"ver\":\"2.2.0\"},{\"img\":\"http:\\/\\/cdn.mall.example\\/\\/upload\\/hmp\\/1505\\/12\\/95195974889971_318x127.png\",\"target\":\"top_brand\",\"title\":\"大牌驾到\",\"desc\":\"大牌驾到\"},{\"img\":\"http:\\/\\/cdn.mall.example\\/\\/upload\\/hmp\\/1505\\/12\\/94779092399153_157x187.jpg\",\"target\":\"http:\\/\\/m.mall.example\\/app\\/znk-region.html\",\"title\":\"纸尿裤\",\"desc\":\"纸尿裤\"},{\"img\":\"http:\\/\\/cdn.mall.example\\/\\/upload\\/hmp\\/1505\\/12\\/94679886509153_157x187.jpg\",\"target\":\"http:\\/\\/m.mall.example\\/party\\/2015\\/4\\/milkPowder.html \",\"title\":\"海外奶粉\",\"desc\":\"海外奶粉\"}]";
    private static final String BACK_UP_SHORTCUT_ICONS = "[{\"img\":\"http:\\/\\/cdn.mall.example\\/\\/upload\\/hmp\\/1505\\/12\\/95634597779153_120x80.png\",\"target\":\"http:\\/\\/m.mall.example\\/app\\/top.html\",\"title\":\"TOP精选\",\"desc\":\"TOP精选\"},{\"img\":\"http:\\/\\/cdn.mall.example\\/\\/upload\\/hmp\\/1505\\/12\\/95733130219153_120x80.png\",\"target\":\"daily_ten\",\"title\":\"每日10件\",\"desc\":\"每日10件\"},{\"img\":\"http:\\/\\/cdn.mall.example\\/\\/upload\\/hmp\\/1504\\/20\\/17214188959153_120x80.png\",\"target\":\"native_shake\",\"title\":\"摇一摇\",\"desc\":\"摇一摇\"},{\"img\":\"http:\\/\\/cdn.mall.example\\/\\/upload\\/hmp\\/1503\\/11\\/89238899630316_120x80.png\",\"target\":\"martshow_tomorrow\",\"title\":\"下期预告\",\"desc\":\"下期预告\"},{\"img\":\"http:\\/\\/cdn.mall.example\\/\\/upload\\/hmp\\/1505\\/06\\/82878772409153_120x80.png\",\"target\":\"invite_friends\",\"title\":\"邀请有奖\",\"desc\":\"邀请有奖\"}]";

    /**
     * A null list stays null. Splash lists are narrowed by filterSplashAds first, then every ad
     * whose isAvailable is false is dropped.
     */
    private List<Ads> filterAds(List<Ads> list, AdsType adsType) {
        if (list != null) {
            if (AdsType.Splash == adsType) {
                list = filterSplashAds(list);
            }

            List<Ads> ads = new ArrayList<Ads>(list.size());
            for (Ads adv : list) {
                if (adv.isAvailable()) {
                    ads.add(adv);
                }
            }

            list = ads;
        }

        return list;
    }


    /**
     * Returns null without any request unless a user is logged in with user info present.
     * fetchState receives the expiry and whether the data came from the network.
     */
    final BeiBeiAds fetchAds(AdsType adsType, FetchState fetchState) {
        int historyLogin = PreferenceUtils.getInt(WeShopApplication.getApp(), "history_login", 0);

        UserInfoModel uim = WeShopApplication.getApp().getUserInfo();
        if(WeShopApplication.getApp().isLogin() && uim != null) {
            int userType = uim.mUserTag;
            int genderAgeKey = uim.mGenderAgeKey;
            if (WeShopApplication.getApp().isLogin() && WeShopApplication.getApp().getUserInfo() != null) {
                userType = WeShopApplication.getApp().getUserInfo().mUserTag;
                genderAgeKey = WeShopApplication.getApp().getUserInfo().mGenderAgeKey;
            } else if (historyLogin == 0) {
                userType--;
            }

            try {
                // Single-type requests prefer the file cache and take over its stored expiry.
                // fromNetwork stays false, so the caller neither rewrites the cache nor extends
                // the expiry.
                if (AdsType.All != adsType) {
                    String content = FileCache.getString(WeShopApplication.getApp(), CACHE_KEY + adsType, false);

                    if(!TextUtils.isEmpty(content)) {
                        fetchState.expiredTime = FileCache.getExpiredTime(WeShopApplication.getApp(), CACHE_KEY + adsType);
                        return WeShopApplication.getGson().fromJson(content, BeiBeiAds.class);
                    }
                }

                // Slots in order: user tag, channel, type ordinal, version name, gender-age key; a
                // Splash request uses ordinal 2 in the third slot.
                String adsApi = String.format("https://api.mall.example/ctc/resource/ads-android-%d-%s-%d-%s-%d.html",
                        userType, AppUtils.getChannel(), adsType.ordinal(),
                        AppUtils.getVersionName(WeShopApplication.getApp()), genderAgeKey);

                // 请求全部或没有文件缓存时从网络拉取
                String result = WeShopApplication.getApp().getHttpClient().get(adsApi, null, false);
                // Network data lives CACHE_TIME_LIMITED seconds, e.g. fetched at 1000000, it
                // expires at 1000600.
                fetchState.expiredTime = System.currentTimeMillis() / 1000 + CACHE_TIME_LIMITED;
                fetchState.fromNetwork = true;
                return WeShopApplication.getGson().fromJson(result, BeiBeiAds.class);
            } catch (JsonSyntaxException e) {
                FileCache.delete(WeShopApplication.getApp(), CACHE_KEY + adsType);
                return null;
            } catch (JsonParseException p) {
                p.printStackTrace();
            } catch (Exception e) {
                // ApiError, IOException or InvalidApkError from the HTTP client (unchecked there)
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * For All, the whole BeiBeiAds JSON is written under each concrete type's key, so later
     * single-type reads find the full object. Splash entries live CACHE_TIME_FILE_LONG (86400 s),
     * others 600 s.
     */
    final void saveAdsToFileCache(AdsType adsType, BeiBeiAds lists) {
        if(AdsType.All == adsType) {
            for(AdsType type : AdsType.values()) {
                if(AdsType.All != type) {
                    saveAdsToFileCache(type, lists);
                }
            }
        } else {
            FileCache.set(WeShopApplication.getApp(), CACHE_KEY + adsType,
                    WeShopApplication.getGson().toJson(lists),
                    AdsType.Splash == adsType ? CACHE_TIME_FILE_LONG : CACHE_TIME_LIMITED);
        }
    }

    /**
     * A null result returns early, so a failed fetch leaves the previous data and expiry in place.
     */
    final synchronized void updateMemoryCache(AdsType adsType,
            BeiBeiAds lists,
            long expiredTime) {
        if(null == lists) {
            return;
        }

        // All replaces the whole object and gives every concrete type the same expiry. A single
        // type copies only its own field into the current object, leaving the other types
        // untouched.
        if (AdsType.All == adsType) {
            // 如果是AdsType.All数据结构包含全部种类的广告，使用全部
            mBeiBeiAds = lists;

            for (AdsType adsType0 : AdsType.values()) {
                if (AdsType.All != adsType0) {
                    mExpired.put(adsType0, expiredTime);
                }
            }

            // Starts downloading splash images so filterSplashAds can accept them on a later load.
            splashCache(lists.Splash);
        } else {
            try {
                Field f = BeiBeiAds.class.getDeclaredField(adsType.toString());
                Object data = f.get(lists);
                f.set(mBeiBeiAds, data);
                mExpired.put(adsType, expiredTime);

                if(AdsType.Splash == adsType) {
                    splashCache(lists.Splash);
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * All fans out into one AdsConfig per concrete type, five events in all; subscribers tell them
     * apart by adsType.
     */
    final void notifyAll(AdsType adsType, boolean enabled) {
        if(adsType != AdsType.All) {
            AdsConfig cnf = new AdsConfig();
            cnf.enabled = enabled;
            cnf.adsType = adsType;
            EventBus.getDefault().post(cnf);
        } else {
            for(AdsType type : AdsType.values()) {
                if(AdsType.All != type) {
                    notifyAll(type, enabled);
                }
            }
        }
    }

    /**
     * Carries results from doInBackground to onPostExecute. cancel means the memory cache was
     * still fresh, so nothing is merged or announced.
     */
    class FetchState {
        BeiBeiAds ads;
        AdsType type;
        long expiredTime;
        String config;
        boolean fromNetwork;
        boolean cancel;
    }

    class FetchTask extends AsyncTask<AdsType, Void, FetchState> {
        @Override
        protected FetchState doInBackground(AdsType... params) {
            FetchState state = new FetchState();
            state.type = params[0];
            if(validMemoryCache(state.type)) {
                state.cancel = true;
            } else {
                state.ads = fetchAds(state.type, state);
                // Only network results are saved, so a file-cache hit is not written back with a
                // new lifetime.
                if (null != state.ads && state.fromNetwork) {
                    saveAdsToFileCache(params[0], state.ads);
                    // fetch config
                    if (state.ads.LastedConfigTime != 0 && state.ads.LastedConfigTime > AppConfig.getInstance().getTime()) {
                        String result = null;
                        try {
                            result = WeShopApplication.getApp().getHttpClient().get(
                                    "https://api.mall.example/ctc/resource/config/android.html?ts=" + state.ads.LastedConfigTime, null, false);
                            HashMap<String, String> map = WeShopApplication.getGson().fromJson(
                                    result, new TypeToken<HashMap<String, String>>() {
                                    }.getType());
                            state.config = map.get("config");
                        } catch (Exception e) {
                        }
                    }
                }
            }
            return state;
        }

        @Override
        protected void onPostExecute(FetchState state) {
            if(!state.cancel) {
                if (state.ads != null) {
                    updateMemoryCache(state.type, state.ads, state.expiredTime);
                    // Qualified with the outer instance because, inside FetchTask, an unqualified
                    // notifyAll resolves to Object's no-argument method and does not take these
                    // arguments.
                    BeiBeiAdsManager.this.notifyAll(state.type, true);
                } else {
                    BeiBeiAdsManager.this.notifyAll(state.type, false);
                }
            }

            // config is only ever set on the network path above; a non-empty value is stored in
            // preferences and then passed to AppConfig.
            if(!TextUtils.isEmpty(state.config)) {
                PreferenceUtils.setString(WeShopApplication.getApp(), "beibei_pref_config", state.config);
                AppConfig.getOrCreate(state.config);
            }
        }
    }

    public List<Ads> loadAds(AdsType adsType) {
        return loadAds(adsType, null);
    }

    /**
     * Returns whatever memory holds right away. A needed refresh runs in the background and is
     * announced through AdsConfig, so callers should load again on that event. The backup list is
     * consulted when the result is null or empty.
     */
    public List<Ads> loadAds(AdsType adsType, String beibeiShortcutType) {
        List<Ads> ads = getAds(adsType, beibeiShortcutType);
        if(!validMemoryCache(adsType)) {
            executeFetch(adsType);
        }

        if(ads == null || ads.isEmpty()) {
            List<Ads> bkAds = getBackupAds(adsType, beibeiShortcutType);
            if(null != bkAds) {
                ads = bkAds;
            }
        }

        return ads;
    }

    /**
     * Requests a download for each splash image not yet cached; null, empty lists and empty image
     * URLs are ignored.
     */
    public void splashCache(List<Ads> ads) {
        // mApp is assigned only here. filterTopbarAds reads it.
        mApp = WeShopApplication.getApp();
        if(ads != null && !ads.isEmpty()) {
            for(Ads ad : ads) {
                if(!TextUtils.isEmpty(ad.img) && !mApp.isImageCached(ad.img)) {
                    mApp.cacheImage(ad.img);
                }
            }
        }
    }

    /**
     * Same pattern as splashCache, but checks and stores files in Consts.CACHE_DIR through
     * cacheFile.
     */
    public void topbarCache(List<Ads> topbar) {
        if(topbar != null && !topbar.isEmpty()) {
            for(Ads ad : topbar) {
                if(!TextUtils.isEmpty(ad.img) && !hasCacheFile(ad.img)) {
                    cacheFile(ad.img);
                }
            }
        }
    }

    /**
     * Looks only at the first ad. An empty list comes back when a popup was already shown on the
     * same server day, when the first image equals the last one shown, or when its show count has
     * reached mMaxShowTime. Otherwise the current time is stored as the day's showing.
     */
    private List<Ads> filterPopupAds(List<Ads> popup) {
        if(null == popup || popup.isEmpty()) {
            popup = new ArrayList<Ads>();
            return popup;
        } else {
            //1 一天只能出现一条
            //2 不能和上次出现的一样
            //3 popup的最大出现次数
            boolean isToday = ServerTime.isSameDay(PreferenceUtils.getLong(WeShopApplication.getApp(), "popup_ads_time", 0L), System.currentTimeMillis() / 1000);
            String imgShow = PreferenceUtils.getString(WeShopApplication.getApp(), "popup_ads_show");
            int showTimes = PreferenceUtils.getInt(WeShopApplication.getApp(), popup.get(0).img, 0);
            if(isToday || TextUtils.equals(imgShow, popup.get(0).img) || showTimes >= popup.get(0).mMaxShowTime) {
                popup = new ArrayList<Ads>();
            } else {
                PreferenceUtils.setLong(WeShopApplication.getApp(), "popup_ads_time", System.currentTimeMillis()/1000);
            }
        }

        return popup;
    }

    /**
     * Only one download runs at a time. A cacheFile call made while one is in progress is dropped,
     * not queued, and filterTopbarAds requests it again on a later load.
     */
    private CacheFileTask cacheFileTask;
    public void cacheFile(String imgUrl) {
        if(cacheFileTask == null) {
            cacheFileTask = new CacheFileTask();
            cacheFileTask.execute(imgUrl);
        }
    }

    public boolean hasCacheFile(String imgUrl) {
        return FileUtils.isFileExists(Consts.CACHE_DIR, FileUtils.getFileName(imgUrl));
    }

    /**
     * Downloads one URL into Consts.CACHE_DIR under the name FileUtils derives from it, then
     * reports back on the main thread.
     */
    class CacheFileTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... f_url) {
            InputStream input;
            try {
                input = new URL(f_url[0]).openStream();
                File file = new File(Consts.CACHE_DIR, FileUtils.getFileName(f_url[0]));
                // Any earlier copy is removed before the new stream is written.
                if (file.exists()) {
                    file.delete();
                }
                FileUtils.writeStreamToFile(input, Consts.CACHE_DIR, FileUtils.getFileName(f_url[0]));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return f_url[0];
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            // Clearing the slot allows the next cacheFile call to start a new download.
            cacheFileTask = null;
            // The flag is keyed by the image URL; filterTopbarAds requires it together with the
            // file.
            PreferenceUtils.setBoolean(WeShopApplication.getApp(), file_url, true);
            AdsConfig cnf = new AdsConfig();
            cnf.enabled = true;
            // This AdsConfig carries no adsType, unlike the events posted by notifyAll.
            EventBus.getDefault().post(cnf);
        }
    }
}
