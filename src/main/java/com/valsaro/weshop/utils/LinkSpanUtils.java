package com.valsaro.weshop.utils;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

public class LinkSpanUtils {
    /**
     * 设置 TextView 里 [start - end) 文字可点击
     * @param intent 点击后打开的 Activity 的 Intent
     * @param textView 目标 {@link TextView}
     * @param start 可点击的文字起点（含）
     * @param end 可点击的文字终点（不含）
     */
    public static void addIntentLink(Intent intent, TextView textView, int start, int end) {
        // Copies the current text, keeping any spans already on it, and adds the link on top.
        SpannableString spannableString = new SpannableString(textView.getText());

        ClickableSpan clickableSpan = new IntentClickSpan(intent);
        // start and end must lie within the text, or setSpan throws.
        spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);

        // Without a link movement method, taps on the span are never dispatched.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
