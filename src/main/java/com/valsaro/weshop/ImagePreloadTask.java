/*
 * Runnable that, when run, asks the shared ImageLoader to load url with a null listener, so no
 * caller is told of the result.
 */
package com.valsaro.weshop;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 
 * @Description 图片预加载任务
 */
class ImagePreloadTask implements Runnable {

    final WeShopApplication application;

    final String url;

    ImagePreloadTask(WeShopApplication application, String url) {
        this.application = application;
        this.url = url;
    }

    @Override
    public void run() {
        ImageLoader.getInstance().loadImage(url, null);
    }
}
