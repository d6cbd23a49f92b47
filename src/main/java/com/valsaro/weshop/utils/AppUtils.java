package com.valsaro.weshop.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.ads.Ads;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * Small helpers that every screen uses: messages, sizes, versions, checks of typed values.
 */
public class AppUtils {

    /** The version of the region table shipped in res/raw; a higher one rebuilds the local DB. */
    private static final long REGION_CODE = 1L;
    private static final String DEFAULT_CHANNEL = "official";

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern NUMBER = Pattern.compile("^\\d+$");
    private static final Pattern CHINESE_NAME = Pattern.compile("^[\\u4e00-\\u9fa5·]{2,15}$");
    private static final Pattern SIX_DIGITS = Pattern.compile("^\\d{6}$");

    private static Toast sToast;

    // ---- messages ----

    /** Shows text in one toast that each new message replaces. */
    public static void showToast(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(WeShopApplication.getApp(), text, Toast.LENGTH_SHORT);
        sToast.show();
    }

    public static void showToastRes(int resId) {
        showToast(WeShopApplication.getApp().getString(resId));
    }

    // ---- sizes ----

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    // ---- versions ----

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Whether this app's version lies between min and latest, both included: such a version is
     * named by the config's app_error and must be updated.
     */
    public static boolean isVersionInRange(String latest, String min) {
        if (TextUtils.isEmpty(latest) || TextUtils.isEmpty(min)) {
            return false;
        }
        String current = getVersionName(WeShopApplication.getApp());
        return compareVersions(current, min) >= 0 && compareVersions(current, latest) <= 0;
    }

    /** Compares dotted version names part by part, as numbers. */
    public static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? parseIntOrZero(pa[i]) : 0;
            int vb = i < pb.length ? parseIntOrZero(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseIntOrZero(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- start-up ----

    public static long getRegionCode() {
        return REGION_CODE;
    }

    /** A meta-data value of the application in the manifest, or null. */
    public static String getMetaDataString(String key) {
        Context context = WeShopApplication.getApp();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Runs task on the shared pool, so tasks run side by side. */
    @SuppressWarnings("unchecked")
    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    // ---- updates ----

    /** Asks the update service for a newer version; a manual check also says when there is none. */
    public static void checkForUpdate(Activity activity, boolean manual) {
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UpdateCheckListener(manual, activity));
        if (manual) {
            UmengUpdateAgent.forceUpdate(activity);
        } else {
            UmengUpdateAgent.update(activity);
        }
    }

    /** Tells that this version can't do what was asked, and offers to look for an update. */
    public static void showUpgradeDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setTitle(R.string.dialog_upgrade_title)
                .setMessage(R.string.dialog_upgrade_message)
                .setPositiveButton(R.string.dialog_upgrade_ok, new UpgradeClickListener(activity))
                .setNegativeButton(R.string.cancel, new NoOpClickListener()).show();
    }

    /** A reply told that this version is no longer served: the same offer to update. */
    public static void handleVersionError(Activity activity) {
        showUpgradeDialog(activity);
    }

    // ---- links ----

    /**
     * The ad that a link into the app names (its target and the other ad fields as query
     * parameters), or null when it names none.
     */
    public static Ads parseAdsFromUri(Uri uri) {
        if (uri == null || uri.isOpaque() || TextUtils.isEmpty(uri.getQueryParameter("target"))) {
            return null;
        }
        Ads ads = new Ads();
        ads.target = uri.getQueryParameter("target");
        ads.data = uri.getQueryParameter("data");
        ads.title = uri.getQueryParameter("title");
        ads.desc = uri.getQueryParameter("desc");
        ads.flag = uri.getQueryParameter("flag");
        ads.login = parseIntOrZero(String.valueOf(uri.getQueryParameter("login")));
        return ads;
    }

    // ---- device ----

    public static String getChannel() {
        String channel = getMetaDataString("UMENG_CHANNEL");
        return TextUtils.isEmpty(channel) ? DEFAULT_CHANNEL : channel;
    }

    /** An id of this device that stays the same across runs. */
    public static String getUdid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = PreferenceUtils.getString(context, "udid");
            if (TextUtils.isEmpty(id)) {
                id = java.util.UUID.randomUUID().toString().replace("-", "");
                PreferenceUtils.setString(context, "udid", id);
            }
        }
        return id;
    }

    public static String getDeviceId(Context context) {
        return getUdid(context);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ---- checks of typed values ----

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static boolean isPhone(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    public static boolean isNumber(String text) {
        return text != null && NUMBER.matcher(text).matches();
    }

    public static boolean isChineseName(String text) {
        return text != null && CHINESE_NAME.matcher(text).matches();
    }

    public static boolean isSixDigitCode(String text) {
        return text != null && SIX_DIGITS.matcher(text).matches();
    }

    // ---- formatting ----

    /** An amount with at most two decimals and no trailing zeros: 12.5, 3, 0.08. */
    public static String formatCommission(double amount) {
        return new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros()
                .toPlainString();
    }

    /** value / divisor with the given number of decimals: formatRatio(85, 10, 1) is "8.5". */
    public static String formatRatio(int value, int divisor, int decimals) {
        return new BigDecimal(value).divide(new BigDecimal(divisor), decimals,
                BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** value / divisor without trailing zeros: formatRatioTrimmed(1990, 100) is "19.9". */
    public static String formatRatioTrimmed(int value, int divisor) {
        return new BigDecimal(value).divide(new BigDecimal(divisor), 2, BigDecimal.ROUND_HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    // ---- screens ----

    /** The tag under which a FragmentPagerAdapter keeps the page at position of the pager viewId. */
    public static String buildSwitcherTag(int viewId, long position) {
        return "android:switcher:" + viewId + ":" + position;
    }

    public static void copyToClipboard(Context context, String text, String label) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    public static void toggleSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // ---- bitmaps ----

    /** The power of two by which to shrink a picture of options' size to fit reqWidth x reqHeight. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight) {
        int inSampleSize = 1;
        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            int halfHeight = options.outHeight / 2;
            int halfWidth = options.outWidth / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /** The picture at path, shrunk to about reqWidth x reqHeight; a file that can't be read throws. */
    public static Bitmap loadSampledBitmap(Context context, String path, int reqWidth,
            int reqHeight) throws IOException {
        if (!new File(path).canRead()) {
            throw new FileNotFoundException(path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** How many degrees the camera turned the picture at path. */
    public static int getExifRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
        if (degrees == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The largest picture side that the screen can draw at once. */
    public static int getMaxTextureSize() {
        return 2048;
    }

    public static boolean isImType(String from) {
        return "im".equals(from);
    }

    /**
     * The page address with the signed-in seller's session added (an ad page that asks for the
     * seller), so that the page opens signed in.
     */
    public static String buildTrustLoginUrl(String url) {
        String session = PreferenceUtils.getString(WeShopApplication.getApp(), "beibei_pref_session");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(session)) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter("session", session).build().toString();
    }

}
