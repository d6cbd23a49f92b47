/*
 * Renders a strip of filter previews. Each item shows one fixed sample image with a GPUImage
 * filter applied, plus a caption from the adapter's string list. The constructor decodes the
 * sample once at roughly 40dp. getView then asks getFilteBitmap for the preview, which renders it
 * through createFilterForType on first use and keeps it under a weak reference keyed by position.
 * The item index doubles as the filter type, so the list may hold at most six captions.
 * setSelectItem picks which item gets the highlighted caption and border, and recycle releases the
 * shared bitmap and the cache.
 */
package com.valsaro.weshop.module.publish;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.base.BaseWeShopAdapter;
import com.valsaro.weshop.utils.AppUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;

public class FilterAdapter extends BaseWeShopAdapter<String> {

    /**
     * Downscaled sample image that every filter renders from. It is shared by all positions and
     * released in recycle.
     */
    private Bitmap bitmap;

    /**
     * Per-position cache of rendered previews. Weak references let the garbage collector drop a
     * preview once nothing else holds it; that position is then rendered again on its next
     * request.
     */
    private ArrayMap<Integer, WeakReference<Bitmap>> filterbitmaps = null;

    /**
     * Index of the highlighted item; it defaults to the first, unfiltered entry.
     */
    private int selectItem = 0;

    public FilterAdapter(Activity activity, List list) {
        super(activity, list);
        // The map is sized to the caption count, one slot per filter.
        filterbitmaps = new ArrayMap(list.size());
        bitmap = processingBitmap();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mActivity.getLayoutInflater().inflate(R.layout.listitem_filter, null);
            vh.ll = (FrameLayout) convertView.findViewById(R.id.fl_iv);
            vh.ig = (ImageView) convertView.findViewById(R.id.iv_filter);
            vh.tv = (TextView) convertView.findViewById(R.id.tv_filter);
            vh.border = convertView.findViewById(R.id.view_border);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        Log.e("postion", "position :  " + position);

        // 从缓存map中查找位图
        vh.ig.setImageBitmap(getFilteBitmap(position));

        vh.tv.setText(mData.get(position));

        // Views are recycled, so both branches reset background, text colour and border. A reused
        // view then never keeps another item's highlight.
        if (selectItem == position) {
            vh.tv.setBackgroundResource(R.color.wesh_btn_orange_fillet_selected);
            vh.tv.setTextColor(mActivity.getResources().getColor(R.color.white));
            vh.border.setVisibility(View.VISIBLE);
        } else {
            vh.tv.setBackgroundResource(R.color.white);
            vh.tv.setTextColor(mActivity.getResources().getColor(R.color.wesh_gray_9));
            vh.border.setVisibility(View.GONE);
        }

        // The layout params are changed in place, so every branch sets all four margins. Only the
        // two ends get 12dp of outer spacing. With a single item, position 0 matches first and
        // gets only the left margin.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) vh.ll.getLayoutParams();

        if (position == 0) {
            params.setMargins(AppUtils.dpToPx(mActivity, 12), 0, 0, 0);
        } else if (position == getCount() - 1) {
            params.setMargins(0, 0, AppUtils.dpToPx(mActivity, 12), 0);
        } else {
            params.setMargins(0, 0, 0, 0);
        }

        return convertView;
    }

    /**
     * 创建对应位置的滤镜位图，并在 map 中进行缓存
     */
    private Bitmap getFilteBitmap(int position) {
        // A miss happens when the position was never rendered or its weak reference has been
        // cleared.
        Bitmap filter = filterbitmaps.get(position) == null ? null : filterbitmaps.get(position).get();
        if (filter != null)
            return filter;
        // Each miss builds a new GPUImage with the filter for this position and renders the shared
        // source bitmap through it.
        GPUImage gpuImage = new GPUImage(mActivity);
        gpuImage.setFilter(createFilterForType(position));
        filter = gpuImage.getBitmapWithFilterApplied(bitmap);
        filterbitmaps.put(position, new WeakReference<Bitmap> (filter));
        return filter;
    }

    /**
     * Frees the source bitmap and drops the cache. The map is null afterwards, so getView and
     * getFilteBitmap must not run on this adapter again.
     */
    public void recycle() {
        if (bitmap != null)
            bitmap.recycle();
        filterbitmaps.clear();
        filterbitmaps = null;
    }

    private static class ViewHolder {
        FrameLayout ll;
        ImageView ig;
        View border;
        TextView tv;
    }

    /**
     * 设置当前的 selectItem
     */
    public void setSelectItem(int selectItem) {
        // Only stores the index; the highlight appears when the list next redraws its views, for
        // example after notifyDataSetChanged.
        this.selectItem = selectItem;
    }

    /**
     * 处理位图尺寸，作为滤镜生成的原型
     */
    public Bitmap processingBitmap() {
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image dimensions into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.example, options);
        // 计算inSampleSize值
        options.inSampleSize = AppUtils.calculateInSampleSize(options, AppUtils.dpToPx(mActivity, 40),
            AppUtils.dpToPx(mActivity, 40));
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        // The second pass decodes the pixels, shrunk by the inSampleSize computed for a 40dp
        // square target, which keeps the previews small.
        return BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.example, options);
    }

    /**
     * 根据不同的 type 创建滤镜对象
     */
    public GPUImageFilter createFilterForType(final int type) {

        // The type is the list position: 0 is the plain passthrough filter, 1 vignette, 2
        // grayscale, 3 sketch, 4 toon and 5 sepia. Any other value throws, so a seventh caption
        // fails as soon as it is drawn.
        switch (type) {
            case 0:
                return new GPUImageFilter();
            case 1:

                // 卡西欧渐变滤镜
                final PointF centerfilterfigure = new PointF();
                centerfilterfigure.x = 0.5f;
                centerfilterfigure.y = 0.5f;
                // The center (0.5, 0.5) is the middle of the image in normalized coordinates. The
                // vignette colour is black, and the shading runs from a start of 0.3 to an end of
                // 0.75.
                return new GPUImageVignetteFilter(centerfilterfigure, new float[]{0.0f, 0.0f, 0.0f}, 0.3f,
                    0.75f);
            case 2:

                return new GPUImageGrayscaleFilter();
            case 3:

                return new GPUImageSketchFilter();
            case 4:

                return new GPUImageToonFilter();
            case 5:

                // Sepia at intensity 1.0 applies the full effect.
                return new GPUImageSepiaFilter(1.0f);
            default:
                throw new IllegalStateException("No filter of that type!");
        }

    }
}
