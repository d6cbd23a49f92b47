package com.valsaro.weshop.utils.scheme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valsaro.weshop.utils.IntentUtils;

import java.util.regex.Pattern;

public class TelSchemeHandler extends SchemeHandler {

    @Override
    public boolean matchUrl(String url) {
        return Pattern.matches("tel://\\d+", url);
    }

    @Override
    public boolean handleUrl(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // ACTION_DIAL only fills in the number, and the user still places the call; the method
        // always reports the URL as handled.
        IntentUtils.startActivityAnimFromLeft((Activity) context, intent);
        return true;
    }
}
