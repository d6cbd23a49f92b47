/*
 * Runs startup work off the main thread: reuses or rebuilds the region database, fetches the
 * server status, syncs server time, stores a first-activation time when the fragment is not marked
 * active, and downloads and stores the remote config. The status reaches the fragment's mStatus
 * through publishProgress. On the main thread, onPostExecute either opens the forced-update
 * dialog, cancelling the fragment's pending timers, or calls onExecuteNext so the fragment may
 * advance.
 */
package com.valsaro.weshop.module.guide;

import android.content.Intent;
import android.os.AsyncTask;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.cache.FileCache;
import com.valsaro.weshop.module.login.AppError;
import com.valsaro.weshop.module.update.ForceUpdateDialogActivity;
import com.valsaro.weshop.utils.AppConfig;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.BeiBeiLog;
import com.valsaro.weshop.utils.PreferenceUtils;
import com.valsaro.weshop.utils.ServerTime;

import java.util.Map;

class InitDataTask extends AsyncTask<Object, Integer, Void> {
	final SplashFragment fragment;
	
	InitDataTask(SplashFragment fragment){
		super();
		this.fragment = fragment;
	}

	@Override
	protected Void doInBackground(Object... params) {
		try {
			try {
				boolean local = false;
				// The existing database is kept only if the stored region_db stamp is at least the
				// current region code; otherwise it is deleted and rebuilt, and buildRegionDB
				// writes the new stamp.
				if(fragment.getActivity().getDatabasePath("beibei.db").exists()){
					if(PreferenceUtils.getLong(WeShopApplication.getApp(), "region_db") >= AppUtils.getRegionCode()){
						local = true;
						BeiBeiLog.d("splash", "db exists");
					}
				}
				if(!local){
					if(fragment.getActivity().getDatabasePath("beibei.db").exists()){
						fragment.getActivity().getDatabasePath("beibei.db").delete();
					}
					fragment.buildRegionDB();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

            // checkServerStatus swallows its own failures, leaving mStatus at its default of 1, so
            // the rest of startup still runs.
            checkServerStatus();
        	// 同步服务器时间
        	ServerTime.syncServerTime();
        	
        	if(!fragment.isActived){
        		PreferenceUtils.setLong(fragment.mApp, "first_active_time", ServerTime.secondsSince(0L));
        	}	
        	
			String url = "https://sapi.mall.example/ctc/resource/config/android.html";
			String json = WeShopApplication.getApp().getHttpClient().get(url, null, false);
			try{
				// A bad or missing config is caught here and only this step is skipped; failures
				// earlier in the outer block reach the outer catch, which deletes the cached ad
				// config.
				Map<String, String> map = WeShopApplication.getGson().fromJson(json, new ConfigTypeToken(this).getType());
                PreferenceUtils.setString(fragment.getActivity(), "beibei_pref_config", map.get("config"));
                AppConfig.getOrCreate(map.get("config"));					
			}catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			FileCache.delete(fragment.mApp, "beibei_adconfig");
			BeiBeiLog.e("splash", e);
		}
		return null;
	}

    /**
     * 获取服务器状态
     */
    private void checkServerStatus(){
        try {
            String url = "https://s0.cdn.example/service_status.json";
            String json = WeShopApplication.getApp().getHttpClient().get(url, null, false);
            Map<String, Integer> statusMap = WeShopApplication.getGson().fromJson(json, new StatusTypeToken(this).getType());
            // publishProgress delivers the status to onProgressUpdate, which runs on the main
            // thread.
            publishProgress(statusMap.get("status").intValue());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    	fragment.mStatus = values[0];
    }
    
    @Override
    protected void onPostExecute(Void result) {
        final AppError appError = AppConfig.getInstance().getAppError();
        // The dialog is forced only when the activity still exists, the config has an app error
        // and the version check passes; removing the runnables keeps the splash timers from
        // navigating past it.
        if(fragment.getActivity() != null && appError != null && AppUtils.isVersionInRange(appError.mLastestVersion,appError.mMinVersison)){
            fragment.handler.removeCallbacks(fragment.beginRunnable);
            fragment.handler.removeCallbacks(fragment.finishRunnable);
            Intent intent = new Intent(fragment.getActivity(),ForceUpdateDialogActivity.class);
            intent.putExtra("title",appError.mTitle);
            intent.putExtra("message",appError.mMessage);
            intent.putExtra("url",appError.mUrl);
            fragment.startActivity(intent);
        }else{
            fragment.onExecuteNext();
        }
    }
}
