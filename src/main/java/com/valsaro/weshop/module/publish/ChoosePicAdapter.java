/*
 * Binds a two-type image grid. Position 0 is always an add tile that opens the camera, and every
 * other position shows the image path stored at that index in the data list and opens an editor
 * for it when tapped.
 */
package com.valsaro.weshop.module.publish;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.ImageSize;
import com.valsaro.weshop.base.BaseWeShopAdapter;
import com.valsaro.weshop.utils.Consts;
import com.valsaro.weshop.utils.IntentUtils;

import java.io.File;
import java.util.List;

public class ChoosePicAdapter extends BaseWeShopAdapter {

    /**
     * Request code returned to the hosting activity's onActivityResult for the camera capture.
     */
    private final int REQUEST_CODE_CAMERA = 1001;
    private final int REQUEST_CODE_GRALLERY = 1002;

    public ChoosePicAdapter(Activity aty, List data) {
        super(aty, data);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        int type = getItemViewType(position);
        if (view == null) {
            holder = new ViewHolder();
            view = mActivity.getLayoutInflater().inflate(R.layout.c2c_item_gridview_pic, null);
            holder.iv = (ImageView) view.findViewById(R.id.img);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Because position 0 is the add tile, the data element at index 0 is never displayed.
        if (type == 0) {
            holder.iv.setImageResource(R.drawable.add_img_item_image);
            // Listeners are set again on every bind because rows are recycled, so each click
            // captures the current position.
            holder.iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The capture file name is kept on the application object, so the code that
                    // handles the camera result can locate the photo in Consts.IMAGE_DIR.
                    WeShopApplication.getApp().cameraPhotoName = String.valueOf(System.currentTimeMillis());
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Consts.IMAGE_DIR, WeShopApplication
                            .getApp().cameraPhotoName + ".jpg")));
                    mActivity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
                }
            });

        } else {
            WeShopApplication.getApp().displayImage((String) mData.get(position), holder.iv, WeShopApplication.getApp().getImageOptions(ImageSize.Square_80_80), 0);

            holder.iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, C2CPicHandleActivity.class);
                    intent.putExtra("bitmapPath", (String) mData.get(position));
                    intent.putExtra("picMetaUrl", (String) mData.get(position));
                    intent.putExtra("bitmapType", 0);
                    // The hosting activity must be a C2CChoosePicActivity; with any other
                    // activity, these casts throw when the tile is tapped.
                    intent.putExtra("flag", ((C2CChoosePicActivity) mActivity).mFlag);
                    intent.putExtra("post_cata", ((C2CChoosePicActivity) mActivity).mNewOrModify);
                    IntentUtils.startActivityAnimFromLeft(mActivity, intent);
                }
            });
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets type 0, which matches the two view types declared in
        // getViewTypeCount.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    static class ViewHolder {
        public ImageView iv;
    }

    /**
     * Replaces the backing list and redraws the grid; the new list must keep a placeholder at
     * index 0 for the add tile.
     */
    public void setData(List<String> data) {
        mData = data;
        notifyDataSetChanged();
    }
}
