/*
 * One cell of the picture grid: a square thumbnail with a selection mark, sized so that three
 * cells span the screen width. setData binds a local image and its selected state, and setCamera
 * turns the cell into a camera tile. A tap on the thumbnail forwards the cell's stored position,
 * id and path to the OnGridClickListener, which must be set before any tap.
 */
package com.valsaro.weshop.module.selectpic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valsaro.weshop.ImageSize;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.utils.AppUtils;

/**
 * 用户选择图片中的一个条目
 * 
 */
public class SelectPicItem extends RelativeLayout implements View.OnClickListener {
    private ImageView mIvPic = null;
    private ImageView mIvSelect = null;
    private int position;
    private long imageId;
    private String imageUri;
    private OnGridClickListener listener;

    public SelectPicItem(Context context) {
        this(context, null);
    }

    public SelectPicItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectPicItem(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        LayoutInflater.from(context).inflate(R.layout.weshop_item_select_pic, this);
        // Worked example: on a 1080 px wide screen where 6 dp converts to 18 px, each side is
        // (1080 - 18) / 3 = 354 px, with integer division dropping any remainder.
        int itemWidth = (AppUtils.getScreenWidth(context) - AppUtils.dpToPx(context, 6f)) / 3;

        mIvPic = (ImageView) findViewById(R.id.iv_pic);
        LayoutParams params = new LayoutParams(itemWidth, itemWidth);
        mIvPic.setLayoutParams(params);
        mIvPic.setOnClickListener(this);

        mIvSelect = (ImageView) findViewById(R.id.iv_select);

        params = new LayoutParams(itemWidth, itemWidth);
        mIvPic.setLayoutParams(params);
    }

    public void setData(int position, long imageId, String imageUri, boolean isSelected, boolean isFull) {
        this.position = position;
        this.imageId = imageId;
        this.imageUri = imageUri;
        WeShopApplication.getApp().displayImage("file://" + imageUri, mIvPic,
                WeShopApplication.getApp().getImageOptions(ImageSize.Square_160_160), 0);
        mIvSelect.setImageResource(isSelected ? R.drawable.ic_image_selected : R.drawable.ic_image_unselected);
        // A selected cell stays tappable unless the selection is full. When isFull and isSelected
        // both hold, the thumbnail is disabled, so its clicks no longer reach onClick.
        if (isFull && isSelected) {
            mIvPic.setEnabled(false);
        } else {
            mIvPic.setEnabled(true);
        }
    }

    public void setSelectPic(boolean isSelected) {
        mIvSelect.setImageResource(isSelected ? R.drawable.ic_image_selected : R.drawable.ic_image_unselected);
    }

    /**
     * Camera tile: when this cell is tapped, the listener receives position 0, id 0 and an empty
     * path. The selection mark is hidden.
     */
    public void setCamera() {
        position = 0;
        imageId = 0;
        imageUri = "";
        mIvPic.setImageResource(R.drawable.ic_image_camera);

        mIvSelect.setVisibility(GONE);
    }

    public void setListener(OnGridClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            throw new IllegalArgumentException("u need set OnGridClickListener,hahahhah");
        }
        listener.onClick(this, position, imageId, imageUri);
    }

    public interface OnGridClickListener {
        public void onClick(SelectPicItem item, int position, long imageId, String imageUri);
    }
}
