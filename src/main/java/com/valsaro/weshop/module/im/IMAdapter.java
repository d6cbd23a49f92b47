/*
 * Builds the rows of a chat screen from IM messages, placing time labels between groups of
 * messages. append takes a batch ordered newest first, reverses it to oldest first, and puts a
 * time label before the first message and before any message that comes more than five minutes
 * after the one before it. It then places the batch ahead of the rows already shown.
 * getItemViewType sorts each row into one of four kinds: time label, right-side message, left-side
 * product card or left-side text. getView inflates or reuses a view of that kind and fills it.
 * Avatars come from the two URLs given to setVater.
 */
package com.valsaro.weshop.module.im;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valsaro.im.xmppsdk.bean.IMProduct;
import com.valsaro.im.xmppsdk.bean.IMMessage;
import com.valsaro.im.xmppsdk.bean.IMText;
import com.valsaro.weshop.ImageShape;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseWeShopAdapter;
import com.valsaro.weshop.ImageSize;
import com.valsaro.weshop.module.ads.Ads;
import com.valsaro.weshop.module.ads.AdsHandlerChain;
import com.valsaro.weshop.utils.CommonUtils;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.views.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 聊天室adapter
 */
public class IMAdapter extends BaseWeShopAdapter<IMMessage> {
    /**
     * These view-type codes run from 0 to 3 and must stay below getViewTypeCount, because ListView
     * recycles views by these values.
     */
    private static final int TYPE_TIME = 0;
    private static final int TYPE_LEFT_TXT = 1;
    private static final int TYPE_RIGHT = 2;
    private static final int TYPE_LEFT_PRODUCT = 3;
    private String myVater;
    private String otherVater;

    /**
     * 设置我和对方的头像地址
     */
    public void setVater(String myVater, String otherVater) {
        // Both URLs are read on every getView call. When one is empty, no avatar load is started
        // for its side.
        this.myVater = myVater;
        this.otherVater = otherVater;
    }

    /**
     * Caches the views of one text row in the view's tag. progressBar and ivError are looked up
     * only for right-side rows.
     */
    class Holder {
        CircleImageView avater;
        TextView content;
        ProgressBar progressBar;
        ImageView ivError;
    }

    class ProductHolder {
        CircleImageView avater;
        ImageView ivProduct;
        TextView tvDesc;
        TextView tvPrice;
    }

    public IMAdapter(Activity activity, List<IMMessage> list) {
        super(activity, list);
    }


    /**
     * Marks a time-label row: it carries only msgTime, and getItemViewType tells it apart with
     * instanceof.
     */
    class IMTime extends IMMessage {

    }

    /**
     * 传入的list按时间逆序排列，反转后插入到列表头部，间隔较长的消息之间插入时间项
     */
    @Override
    public void append(List<IMMessage> list) {

        // Collections.reverse reorders the caller's list in place, so after this call the caller's
        // list is oldest first.
        int size = list.size();
        Collections.reverse(list);

        List<IMMessage> listnew = new ArrayList<IMMessage>();
        List<IMMessage> l = list;
        for (int i = 0; i < size; i++) {


            // The first message of a batch always gets a time label of its own. An empty batch
            // skips the loop and adds nothing.
            if (i == 0) {
                IMTime time = new IMTime();
                time.msgTime = l.get(0).msgTime;
                listnew.add(time);
                listnew.add(l.get(0));
            } else {
                IMMessage kit0 = l.get(i - 1);
                IMMessage kit1 = l.get(i);

                // Example: input times newest first are 10:12, 10:03, 10:01. Reversed they become
                // 10:01, 10:03, 10:12, and the result is label 10:01, msg 10:01, msg 10:03, label
                // 10:12, msg 10:12. The gap of two minutes stays under the limit and the gap of
                // nine minutes exceeds it.
                if (kit1.msgTime - kit0.msgTime > TIME_TOGETHER) {
                    IMTime time = new IMTime();
                    time.msgTime = kit1.msgTime;
                    listnew.add(time);
                }
                listnew.add(kit1);
            }


        }

        // The batch goes in front of the existing rows, as older history does, so index 0 becomes
        // this batch's first time label.
        if (mData != null) {
            mData.addAll(0, listnew);
        }
    }

    /**
     * 5 * 60 * 1000 = 300,000, five minutes in milliseconds. The check uses a strict greater-than,
     * so a gap of exactly 300,000 gets no label.
     */
    private static final int TIME_TOGETHER = 5 * 60 * 1000;

    @Override
    public int getItemViewType(int position) {
        Object ob = getItem(position);
        int tpye = TYPE_LEFT_TXT;
        if (ob instanceof IMTime) {
            tpye = TYPE_TIME;
        } else {
            // The checks run in order: requestType 1 wins even when the message has products, and
            // only other messages with at least one product become product cards.
            IMMessage kit = (IMMessage) ob;
            // requestType为1的消息显示在右边
            if (kit.requestType == 1)
                tpye = TYPE_RIGHT;
            else if (kit.msgProducts != null && kit.msgProducts.size() > 0) {
                tpye = TYPE_LEFT_PRODUCT;
            } else {
                tpye = TYPE_LEFT_TXT;
            }
        }

        return tpye;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct codes returned by getItemViewType.
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        Holder holder;
        ProductHolder pHolder;
        switch (type) {
            case TYPE_TIME:
                TextView time = null;
                // ListView only hands back a recycled view of the same type, so a non-null
                // convertView here is always a TextView created by this branch.
                if (convertView == null) {
                    time = new TextView(mActivity);
                    time.setGravity(Gravity.CENTER);
                    time.setTextSize(12);
                    time.setTextColor(Color.parseColor("#999999"));
                    time.setPadding(0, AppUtils.dip2px(mActivity, 30), 0, 0);
                    convertView = time;

                } else {
                    time = (TextView) convertView;
                }
                IMMessage kit = (IMMessage) getItem(position);
                time.setText(CommonUtils.formatMsgTime(kit.msgTime));
                break;
            case TYPE_LEFT_TXT:
                if (convertView == null) {
                    convertView = LayoutInflater.from(mActivity)
                            .inflate(R.layout.itemview_chat_left_txt, null);
                    holder = new Holder();
                    holder.avater = (CircleImageView) convertView
                            .findViewById(R.id.user_img);
                    holder.content = (TextView) convertView
                            .findViewById(R.id.tv_content);
                    convertView.setTag(holder);
                } else {

                    holder = (Holder) convertView.getTag();
                }
                // Cleared first because the row may be recycled and the loop below only appends.
                holder.content.setText("");
                IMMessage kit0 = (IMMessage) getItem(position);
                if (!TextUtils.isEmpty(otherVater)) {
                    WeShopApplication.getApp().loadImage(
                            otherVater, holder.avater);
                }
                if (kit0 != null && kit0.msgIMTxt != null) {
                    for (int i = 0; i < kit0.msgIMTxt.size(); i++) {
                        final IMText txt = kit0.msgIMTxt.get(i);
                        // 101: 普通文本
                        if (101 == txt.getType()) {
                            holder.content.append(txt.getContent());


                        }
                        // 102: 可点击的链接
                        if (102 == txt.getType()) {


                            // A 102 segment becomes a clickable span over its whole text, from 0
                            // to its length, drawn in the link color with an underline.
                            SpannableString sp = new SpannableString(txt
                                    .getContent());

                            sp.setSpan(new ClickableSpan() {
                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    ds.setColor(mActivity.getResources().getColor(R.color.link_underline));
                                    ds.setUnderlineText(true);
                                }

                                @Override
                                public void onClick(View widget) {
                                    // The link is wrapped as the target of an Ads object and
                                    // passed to the ads handler chain. All result callbacks are
                                    // left empty.
                                    Ads ads = new Ads();
                                    ads.target = txt.getLink();
                                    AdsHandlerChain.getHandlerChain().handleAds(ads, new AdsHandlerChain.OnHandleResultListener() {
                                        @Override
                                        public void onSuccess() {
                                        }

                                        @Override
                                        public void onVersionError() {
                                        }

                                        @Override
                                        public void onLoginNeed() {
                                        }

                                        @Override
                                        public void onUnknownTarget() {
                                        }
                                    }, mActivity);
                                }
                            }, 0, txt.getContent()
                                    .toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.content.append(sp);
                            // Without LinkMovementMethod the TextView would not send taps to the
                            // ClickableSpan.
                            holder.content
                                    .setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    }
                }

                break;
            case TYPE_RIGHT:
                if (convertView == null) {
                    convertView = LayoutInflater.from(mActivity)
                            .inflate(R.layout.itemview_chat_rigth_item, null);
                    holder = new Holder();
                    holder.avater = (CircleImageView) convertView
                            .findViewById(R.id.user_img);
                    holder.content = (TextView) convertView
                            .findViewById(R.id.tv_content);
                    holder.progressBar = (ProgressBar) convertView
                            .findViewById(R.id.progress_bar);
                    holder.ivError = (ImageView) convertView
                            .findViewById(R.id.iv_error);
                    convertView.setTag(holder);
                } else {

                    holder = (Holder) convertView.getTag();
                }
                // 右边显示我的头像
                if (!TextUtils.isEmpty(myVater))
                    WeShopApplication.getApp().loadImage(
                            myVater, holder.avater);

                IMMessage kit1 = (IMMessage) getItem(position);
                // status为1时显示发送进度
                if (kit1.status == 1) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                }
                // status为-1时显示发送失败
                if (kit1.status == -1) {
                    holder.ivError.setVisibility(View.VISIBLE);
                } else {
                    holder.ivError.setVisibility(View.GONE);
                }
                // Right-side rows join the text of all segments with no link handling, so 102
                // segments show as plain text here.
                StringBuilder content1 = new StringBuilder();
                if (kit1.msgIMTxt != null) {
                    for (int i = 0; i < kit1.msgIMTxt.size(); i++) {
                        IMText txt = kit1.msgIMTxt.get(i);
                        content1.append( txt.getContent());
                    }
                }

                holder.content.setText(content1.toString());
                break;
            case TYPE_LEFT_PRODUCT:
                if (convertView == null) {
                    convertView = LayoutInflater.from(mActivity)
                            .inflate(R.layout.itemview_chat_left_product, null);
                    pHolder = new ProductHolder();
                    pHolder.ivProduct = (ImageView) convertView.findViewById(R.id.iv_product_icon);
                    pHolder.tvDesc = (TextView) convertView.findViewById(R.id.tv_product_desc);
                    pHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
                    pHolder.avater = (CircleImageView) convertView
                            .findViewById(R.id.user_img);
                    convertView.setTag(pHolder);
                } else {

                    pHolder = (ProductHolder) convertView.getTag();
                }
                IMMessage productKit = (IMMessage) getItem(position);

                // getItemViewType only gives this type when msgProducts is non-empty, so index 0
                // exists. Any further products are not shown.
                IMProduct product = productKit.msgProducts.get(0);
                pHolder.tvDesc.setText(product.getTitle());
                pHolder.tvPrice.setText(product.getPrice());
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });


                if (!TextUtils.isEmpty(otherVater)) {
                    WeShopApplication.getApp().loadImage(
                            otherVater, pHolder.avater);
                }
                // When the product has no image URL, no load is started, so a recycled row keeps
                // whatever image it held before.
                if (!TextUtils.isEmpty(product.getImageUrl()))
                    WeShopApplication.getApp().loadImageWithSize(
                            product.getImageUrl(),
                            pHolder.ivProduct, ImageSize.Small,
                            ImageShape.Square_120_120

                    );

                break;
            default:
                break;
        }
        return convertView;
    }


}
