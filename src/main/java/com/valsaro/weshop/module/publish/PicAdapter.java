/*
 * Backs the photo grid on the product edit screen: one tile per image, then a final add tile.
 * Image tiles load from a URL or a local path, open a zoomable preview and can delete themselves.
 * While fewer than nine images are selected, the add tile copies the description and SKU fields
 * from C2CProductEditActivity into application-wide state and opens that activity's choose dialog.
 * Tiles and deletion use the adapter's list, while the preview and the nine-image limit read
 * ImageSelectionManager.
 */
package com.valsaro.weshop.module.publish;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.ImageSize;
import com.valsaro.weshop.ImageSuffix;
import com.valsaro.weshop.base.BaseWeShopAdapter;
import com.valsaro.weshop.module.common.DisplayImageActivity;
import com.valsaro.weshop.module.common.ImgsItem;
import com.valsaro.weshop.utils.AmountUtils;
import com.valsaro.weshop.utils.ImageSelectionManager;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.IntentUtils;
import com.valsaro.weshop.views.CtcSKU;
import com.valsaro.weshop.views.SquareImageView;

import java.util.List;

public class PicAdapter extends BaseWeShopAdapter<ImgsItem> {
    /**
     * Tile side in pixels: the screen width minus 31dp, split across four columns.
     */
    private int width;

    /**
     * Shared selection singleton from getInstance. The preview and the nine-image check both read
     * it.
     */
    ImageSelectionManager publishProductManager;

    public PicAdapter(Activity activity, List<ImgsItem> data) {
        super(activity, data);
        // Integer division floors the result. On a 1080px screen where 31dp converts to 93px,
        // (1080 - 93) / 4 = 246px.
        width = (AppUtils.getScreenWidth(activity) - AppUtils.dpToPx(activity, 31)) / 4;
        publishProductManager = ImageSelectionManager.getInstance();
    }

    public void setData(List<ImgsItem> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mActivity.getLayoutInflater().inflate(R.layout.c2c_item_product_publish_pic, null);
            vh.iv = (SquareImageView) convertView.findViewById(R.id.iv_publish_pic);
            vh.del = (ImageView) convertView.findViewById(R.id.del);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Width and height are set on every bind, so reused views keep the square size.
        vh.iv.getLayoutParams().width = width;
        vh.iv.getLayoutParams().height = width;
        switch (type) {
            case 0:
                // The listener captures this bind's position, removes that entry from the
                // adapter's list only, then redraws.
                vh.del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mData.remove(position);
                        notifyDataSetChanged();
                    }
                });

                String url = mData.get(position).getBitmapUrl();
                if (url.startsWith("http")) {
                    WeShopApplication.getApp().loadImage(url, vh.iv, ImageSuffix.Small, ImageSize.Square_160_160);
                } else {
                    WeShopApplication.getApp().displayImage("file://" + url, vh.iv, WeShopApplication.getApp().getImageOptions(ImageSize.Square_160_160), 0);
                }
                vh.iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The preview receives the tapped index together with the manager's URL
                        // list, so both lists need the same order for the right image to open.
                        Intent intent = new Intent(mActivity, DisplayImageActivity.class);
                        intent.putExtra("index", position);
                        intent.putStringArrayListExtra("images", publishProductManager.getBitmapUrls());
                        IntentUtils.startActivityAnimZoomIn(mActivity, intent);
                    }
                });
                break;
            case 1:
                vh.del.setVisibility(View.GONE);
                // The add tile shows a fixed icon and hides the delete button.
                vh.iv.setImageResource(R.drawable.wesh_ic_add_pic);
                vh.iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The limit counts the manager's selected images, not this adapter's list.
                        if (publishProductManager.getSelectedImgs().size() < 9) {
                            // The shared builder is cleared before the description is appended, so
                            // it holds only the current text.
                            WeShopApplication.getApp().getContentBuilder().setLength(0);
                            WeShopApplication.getApp().getContentBuilder()
                                .append(((C2CProductEditActivity) mActivity).mProductDescEt.getText().toString());
                            // With one SKU, price and stock come from the main fields. Otherwise
                            // each SKU row view carries its CtcSKU as its tag. Price is converted
                            // with toCentsSafe and stock with toInt.
                            if (WeShopApplication.getApp().getSkus().size() == 1) {
                                WeShopApplication.getApp().getSkus().get(0).price = AmountUtils
                                    .toCentsSafe(((C2CProductEditActivity) mActivity).editTextPrice.getText());
                                WeShopApplication.getApp().getSkus().get(0).stock = AmountUtils
                                    .toInt(((C2CProductEditActivity) mActivity).editTextCount.getText());
                            } else {
                                for (View mlLlContainerView : ((C2CProductEditActivity) mActivity).mLlContainerView) {

                                    EditText mEtSkuName = (EditText) mlLlContainerView
                                        .findViewById(R.id.size);
                                    EditText mEtSkuPrice = (EditText) mlLlContainerView
                                        .findViewById(R.id.c2c_first_price);
                                    EditText mEtSkuCount = (EditText) mlLlContainerView
                                        .findViewById(R.id.c2c_count);
                                    ((CtcSKU) mlLlContainerView.getTag()).spec = mEtSkuName.getText().toString();
                                    ((CtcSKU) mlLlContainerView.getTag()).price = AmountUtils
                                        .toCentsSafe(mEtSkuPrice.getText());
                                    ((CtcSKU) mlLlContainerView.getTag()).stock = AmountUtils
                                        .toInt(mEtSkuCount.getText());
                                }
                            }
                            ((C2CProductEditActivity) mActivity).showChooseDialog();
                        } else {
                            // Shown when nine images are already selected; no dialog opens.
                            AppUtils.showToast("只能添加9张图片");
                        }
                    }
                });

                break;
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // One extra slot for the add tile. With three images the count is 4 and position 3 is the
        // add tile; an empty list shows only the add tile.
        return mData.size() + 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 occurs only at position mData.size(), the last slot; every earlier position is an
        // image tile.
        return position == mData.size() ? 1 : 0;
    }

    static class ViewHolder {
        SquareImageView iv;
        ImageView del;
    }

}
