/*
 * Holds one process-wide configuration parsed from an encrypted JSON string, with getters that
 * fall back to defaults when nothing parsed. getOrCreate replaces the instance whenever non-empty
 * data arrives. Otherwise it reuses the current instance or, if none exists, builds one from the
 * string saved in preferences. Construction decrypts with SecurityUtils, parses with the
 * application's Gson and mirrors the DNS type into preferences.
 */
package com.valsaro.weshop.utils;

import android.text.TextUtils;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.distribution.CatTab;
import com.valsaro.weshop.module.init.WeShopConfig;
import com.valsaro.weshop.module.login.AppError;

import java.util.List;

/**
 * 应用配置.<br/>
 */
public class AppConfig {

	private static AppConfig instance;
	private WeShopConfig config;

	private AppConfig(String json) {
		if (!TextUtils.isEmpty(json)) {
			// A failure in decrypting or parsing is swallowed and leaves config null, so the
			// getters return their defaults.
			try {
				json = SecurityUtils.decrypt(json);
				config = WeShopApplication.getGson().fromJson(json, WeShopConfig.class);
				// Runs after config is assigned so the stored value comes from the parsed data.
				PreferenceUtils.setInt(WeShopApplication.getApp(), "dnsType", getHttpDnsType());
			} catch (Exception e) {
				//ignore
			}
		}
	}

	/**
	 * 获取配置.
	 *
	 * @return 配置
	 */
	public synchronized static AppConfig getInstance() {
		return getOrCreate(null);
	}

	/**
	 * 用新的配置数据重建单例, 为空时沿用已有配置或从本地读取.
	 *
	 * @param data 配置数据
	 * @return 配置
	 */
	public synchronized static AppConfig getOrCreate(String data) {
		if (!TextUtils.isEmpty(data)) {
			instance = new AppConfig(data);
		}
		if (instance == null) {
			// Only a null argument reads preferences; an empty string builds an instance with no
			// config.
			String json = (data == null) ?
				PreferenceUtils.getString(WeShopApplication.getApp(), "beibei_pref_config") :
				data;
			instance = new AppConfig(json);
		}
		return instance;
	}

	public long getTime() {
		return config == null ? 0 : config.mTime;
	}

	public String getUserTrackUrl() {
		return config == null ? null : config.mUserTrackUrl;
	}

	public int getHttpDnsType() {
		return config == null ? 0 : config.mHttpDnsType;
	}

	public String getHttpDnsIp() {
		return config == null ? "119.29.29.29" : config.mHttpDnsIp;
	}

	public List<CatTab> getFenxiaoTabs() {
		List<CatTab> catTabs = null;
		if (config == null || config.mFenxiaoTabs == null) {
			String defJson = "[{\"cat\":\"all\",\"desc\":\"全部\"},{\"cat\":\"dress\",\"desc\":\"童装\"},{\"cat\":\"shoes\",\"desc\":\"童鞋\"},{\"cat\":\"diapers\",\"desc\":\"纸尿裤\"},{\"cat\":\"babythings\",\"desc\":\"用品\"},{\"cat\":\"toy\",\"desc\":\"玩具\"},{\"cat\":\"milk_powder\",\"desc\":\"奶粉辅食\"},{\"cat\":\"mother_zone\",\"desc\":\"妈妈专区\"}]";
			// Without configured tabs, a built-in list of eight tabs is parsed again on each call.
			catTabs = WeShopApplication.getGson().fromJson(defJson, new CatTabListToken(this).getType());
		} else {
			catTabs = config.mFenxiaoTabs;
		}
		return catTabs;
	}

	public AppError getAppError() {
		return config == null ? null : config.mAppError;
	}

	// 匹配站内链接的正则
	public String getUrlPattern() {
		return "(http|https)://([\\w]+\\.)?(mall-one\\.example|mall-two\\.example)[\\.\\w\\/-]+(\\?)?[\\w\\/\\&={}\"\":#%]*";
	}
}
