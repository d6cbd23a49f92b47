/*
 * Deletes the cached .json files in fileDir on an AsyncTask background thread, keeping those named
 * in keepNames; the result is always 0.
 */
package com.valsaro.weshop.cache;

import android.os.AsyncTask;

import java.util.Set;

/**
 * 清理缓存任务
 */
class ClearCacheTask extends AsyncTask<Void, Void, Integer> {
    String fileDir;
    Set<String> keepNames;

    public ClearCacheTask(String fileDir, Set<String> keepNames) {
        this.fileDir = fileDir;
        this.keepNames = keepNames;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        FileCache.deleteCachedFiles(fileDir, keepNames);
        return 0;
    }
}
