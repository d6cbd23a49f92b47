package com.valsaro.weshop.module.publish;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.weshop.ImageSize;
import com.valsaro.weshop.ImageSuffix;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.views.CircleImageView;

/**
 * Shown after a product has been published or updated: the seller's avatar and nick, the
 * product's first picture, description and price, and the platforms it can be shared to. The
 * last entry closes the screen.
 * <p>
 * Extras (from C2CUploadActivity): flag, nick, avatar, img, product_des, price (cents),
 * moment_id, invitation_code, post_cata.
 */
public class C2CShareActivity extends BaseActivity {

    /** The platform ids (as BaseActivity.shareToPlatform takes them) of the grid's entries. */
    private static final int[] PLATFORM_IDS = {4, 5, 7, 3, 6, 9, 10};
    private static final Integer[] TEXTS = {
            R.string.share_to_weixin, R.string.share_to_timeline, R.string.share_to_qq,
            R.string.share_to_qzone, R.string.share_to_weibo, R.string.share_copy_link,
            R.string.share_close
    };
    private static final Integer[] ICONS = {
            R.drawable.ic_share_weixin, R.drawable.ic_share_timeline, R.drawable.ic_share_qq,
            R.drawable.ic_share_qzone, R.drawable.ic_share_weibo, R.drawable.ic_share_link,
            R.drawable.ic_share_close
    };

    String mMomentId;
    String mShareType;
    String mIntroduce;
    String mImg;

    /** The platform id of the grid entry at position; 10 closes the screen. */
    public static int changeToId(int position) {
        return position >= 0 && position < PLATFORM_IDS.length ? PLATFORM_IDS[position] : 10;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c2c_activity_share);
        useMyOwnGesture = false;
        if (mActionBar != null) {
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayHomeAsUpEnabled(false);
            mActionBar.setTitle(getString("modify".equals(getIntent().getStringExtra("post_cata"))
                    ? R.string.share_title_updated : R.string.share_title_published));
        }
        Intent intent = getIntent();
        mMomentId = intent.getStringExtra("moment_id");
        mIntroduce = intent.getStringExtra("product_des");
        mImg = intent.getStringExtra("img");

        CircleImageView avatar = (CircleImageView) findViewById(R.id.iv_avatar);
        WeShopApplication.getApp().loadImage(intent.getStringExtra("avatar"), avatar,
                ImageSuffix.Small, ImageSize.Avatar_240_240);
        ((TextView) findViewById(R.id.tv_nick)).setText(intent.getStringExtra("nick"));
        ImageView image = (ImageView) findViewById(R.id.iv_product);
        WeShopApplication.getApp().loadImage(mImg, image, ImageSuffix.Middle, ImageSize.Square_320_320);
        ((TextView) findViewById(R.id.tv_product_desc)).setText(mIntroduce);
        ((TextView) findViewById(R.id.tv_price)).setText(
                getString(R.string.share_price, String.format("%.2f", intent.getIntExtra("price", 0) / 100.0)));
        TextView code = (TextView) findViewById(R.id.tv_invitation_code);
        String invitationCode = intent.getStringExtra("invitation_code");
        if (TextUtils.isEmpty(invitationCode)) {
            code.setVisibility(View.GONE);
        } else {
            code.setText(getString(R.string.share_invitation_code, invitationCode));
        }

        GridView grid = (GridView) findViewById(R.id.gv_share);
        grid.setAdapter(new ShareAdapter(this, TEXTS, ICONS));
    }
}
