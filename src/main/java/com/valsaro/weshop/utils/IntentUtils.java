/*
 * Pairs each start or finish of an activity with a fixed enter and exit pair from the app's anim
 * resources. Every helper makes the platform call first and overridePendingTransition second. The
 * chat and web page helpers go through startActivityAnimFromLeft, so they share its slide.
 */
package com.valsaro.weshop.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.valsaro.weshop.R;
import com.valsaro.weshop.module.im.C2CIMParams;
import com.valsaro.weshop.module.newim.ChatActivity;

/**
 * Opens and closes screens with the app's slide animations.
 */
public class IntentUtils {

    /** The new screen slides in from the right, over the old one sliding out to the left. */
    public static void startActivityAnimFromLeft(Activity activity, Intent intent) {
        activity.startActivity(intent);
        // The platform applies this to the transition just requested, so it has to come after
        // startActivity.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static void startActivityAnimFromLeft(Fragment fragment, Intent intent) {
        fragment.startActivity(intent);
        // The fragment must be attached, because getActivity gives null for a detached fragment
        // and this call would then fail.
        fragment.getActivity().overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    public static void startActivityForResultAnimFromLeft(Activity activity, Intent intent,
            int requestCode) {
        // The requestCode comes back in the activity's onActivityResult; the animation pair is the
        // same as for the plain start.
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static void startActivityForResultAnimFromLeft(Fragment fragment, Intent intent,
            int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
        fragment.getActivity().overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    /** The new screen grows from the middle, as a picture opened full size. */
    public static void startActivityAnimZoomIn(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
    }

    /** Closes the screen: it slides out to the right and the one below comes back from the left. */
    public static void finishActivityAnimToLeft(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /** Closes the screen, sliding it out to the left. */
    public static void finishActivityAnimToRight(Activity activity) {
        activity.finish();
        // Uses the same pair as the openers, which makes it the mirror of
        // finishActivityAnimToLeft.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /** Opens the chat with the buyer that params names (ChatActivity, extra "param"). */
    public static void jumpToIM(Activity activity, C2CIMParams params) {
        Intent intent = new Intent(activity, ChatActivity.class);
        // putExtra only accepts params because C2CIMParams is Parcelable or Serializable;
        // ChatActivity reads it back under this key.
        intent.putExtra(ChatActivity.CHATACTIVITY_PARAM, params);
        startActivityAnimFromLeft(activity, intent);
    }

    /** Opens the in-app web page (WebViewActivity) that intent names, sliding in from the left. */
    public static void startWebViewActivity(Activity activity, Intent intent) {
        startActivityAnimFromLeft(activity, intent);
    }

}
