/*
 * Holds one app-wide image selection: images already chosen and images pending confirmation, plus
 * a string-to-string map kept beside them. commitPendingImgs moves every pending image into the
 * selected list. isFull counts both lists against a cap of nine. getOriginPaths reports both
 * lists, selected first, while getBitmapUrls reports only selected images. The getters hand out
 * the live lists and map, so edits through them change this shared state until clear empties all
 * three.
 */
package com.valsaro.weshop.utils;

import android.support.v4.util.ArrayMap;

import com.valsaro.weshop.module.common.ImgsItem;

import java.util.ArrayList;
import java.util.List;

public class ImageSelectionManager {
    private static ImageSelectionManager instance = new ImageSelectionManager();

    public static ImageSelectionManager getInstance() {
        return instance;
    }

    private ImageSelectionManager() {
        super();
    }

    private ArrayMap<String, String> urlMap = new ArrayMap<>();

    private List<ImgsItem> selectedImgs = new ArrayList<ImgsItem>();

    private List<ImgsItem> pendingImgs = new ArrayList<ImgsItem>();

    public ArrayMap<String, String> getUrlMap() {
        return urlMap;
    }

    public void removePendingImg(int index) {
        pendingImgs.remove(index);
    }

    /**
     * 这里说的full，包括待选的数量
     */
    public boolean isFull() {
        // Example: 6 selected plus 3 pending gives 9, so the selection already counts as full
        // before the pending images are committed.
        return selectedImgs.size() + pendingImgs.size() >= 9;
    }

    /**
     * Appends in pending order, after the images already selected.
     */
    public void commitPendingImgs() {
        selectedImgs.addAll(pendingImgs);
        pendingImgs.clear();
    }

    public void addSelectedImg(ImgsItem img) {
        selectedImgs.add(img);
    }

    /**
     * 已选和待选图片的原始路径
     */
    public List<String> getOriginPaths(){
        List<String> paths = new ArrayList<>();
        for(ImgsItem img:selectedImgs){
            paths.add(img.originPath);
        }
        for(ImgsItem img:pendingImgs){
            paths.add(img.originPath);
        }
        return  paths;
    }
    
    /**
     * 获取选择图片的bitmap信息
     */
    public ArrayList<String> getBitmapUrls(){
        ArrayList<String> bitmapUrls = new ArrayList<String>();
        for(ImgsItem img:selectedImgs){
            bitmapUrls.add(img.getBitmapUrl());
        }
        return  bitmapUrls;
    }

    public List<ImgsItem> getPendingImgs() {
        return pendingImgs;
    }

    public List<ImgsItem> getSelectedImgs() {
        return selectedImgs;
    }

    public void clear() {
        urlMap.clear();
        selectedImgs.clear();
        pendingImgs.clear();
    }


}
