/*
 * Drives WebViewActivity under Robolectric against the test backend. Each test opens the activity,
 * either from an intent or through the settings screen. It fetches the served HTML with page(),
 * pulls link targets out with href() and feeds them to click(). click() mirrors the WebView: the
 * client decides first, and the URL is loaded only if the client declines. Results are read from
 * the shadow WebView's last loaded URL, the next started activity, toasts and dialogs.
 * freshShareUtils nulls the ShareUtils singleton before every test so sharing binds to that test's
 * activity.
 */
package com.valsaro.weshop.module.webview;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;

import com.valsaro.weshop.BackendTestSupport;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.login.LoginActivity;
import com.valsaro.weshop.module.setting.SettingActivity;
import com.valsaro.weshop.module.myincome.C2CSellerMyBalanceActivity;
import com.valsaro.weshop.utils.ShareUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The in-app web page: it loads the page, and the links the page opens go through the app's
 * dispatcher (site links with an ad, the weshop:// bridge, QQ chat, tel:).
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest extends BackendTestSupport {

    /** The page as the stand-in serves it. */
    public static String page(String url) throws Exception {
        // Reads the whole body over a plain URL connection and decodes it as UTF-8;
        // try-with-resources closes the stream even when the read throws.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The href of the link with that id on the page. */
    public static String href(String html, String id) {
        // Only the first match counts, and only when the id attribute comes directly before a
        // double-quoted href in exactly this form.
        Matcher m = Pattern.compile("id=\"" + id + "\" href=\"([^\"]*)\"").matcher(html);
        // A missing link fails the test with the id as message instead of returning null.
        assertTrue(id, m.find());
        // Escaped ampersands in query strings are turned back into plain & so the URL matches what
        // the WebView would pass to its client.
        return m.group(1).replace("&amp;", "&");
    }

    /** Opens the link as the WebView does: the client first, else the WebView loads it. */
    public static boolean click(WebViewActivity activity, String url) {
        WebView view = activity.mWebView;
        // True means the app's client handled the link itself, for example by starting an
        // activity, running a bridge action or showing a toast; false leaves loading to the
        // WebView.
        boolean consumed = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        if (!consumed) {
            view.loadUrl(url);
        }
        // Advances the main looper by 100 ms so anything the handling posted to the main thread
        // has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return consumed;
    }

    @org.junit.Before
    public void freshShareUtils() throws Exception {
        // ShareUtils keeps the first activity of the process; each test has its own.
        java.lang.reflect.Field instance = ShareUtils.class.getDeclaredField("mInstance");
        // The field is private, so access must be opened first; passing null as the target works
        // only because the field is static.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static WebViewActivity open(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so the intent's
        // URL has already been loaded when this returns.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    public static String lastLoaded(WebViewActivity activity) {
        // The shadow records every loadUrl, including javascript: callback URLs, so bridge answers
        // are checked through this too.
        return shadowOf(activity.mWebView).getLastLoadedUrl();
    }

    @Test
    public void helpCentreLoadsAndItsLinksReachTheirTargets() throws Exception {
        WeShopApplication.getApp().setLoggedIn(true);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.tv_help_center).performClick();
        // The help-centre click only records the intent; replaying it here builds the web activity
        // as the system would.
        WebViewActivity web = open(shadowOf(setting).getNextStartedActivity());

        String url = "http://m.shop.example/help/list.html";
        assertEquals(url, lastLoaded(web));
        assertEquals(setting.getString(R.string.helper_title), web.mActionBar.getTitle());
        String html = page(url);

        // A plain link loads in the page.
        assertFalse(click(web, href(html, "about")));
        // Not consumed, so click() loaded it itself and the last loaded URL is the link's own
        // target.
        assertEquals("http://m.shop.example/xiaodian_help/about.html", lastLoaded(web));
        // A site link with its ad goes to the screen the ad names (fx_market: home, market tab).
        assertTrue(click(web, href(html, "market")));
        Intent market = shadowOf(web).getNextStartedActivity();
        assertEquals("com.valsaro.weshop.module.home.HomeActivity", market.getComponent().getClassName());
        // tel: opens the dialer; a QQ chat link without QQ says so.
        assertTrue(click(web, href(html, "tel")));
        Intent call = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel://4000000000", call.getDataString());
        assertTrue(click(web, href(html, "qq")));
        // The expected text is built from the app's own string resource with the number from the
        // link, so the check follows its wording.
        assertEquals(web.getString(R.string.error_no_qq_number, "800000000"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bridgeCallsRunTheirActionsAndCallThePageBack() throws Exception {
        Intent intent = new Intent(WeShopApplication.getApp(), WebViewActivity.class);
        // The id parameter reaches the page; the title link later sets a title containing it (42).
        String url = "http://m.shop.example/store/app_index_v1.html?id=42";
        intent.putExtra("url", url);
        intent.putExtra("display_share", true);
        WebViewActivity web = open(intent);
        String html = page(url);

        // Without a title extra the page's own title shows; the page may change it.
        shadowOf(web.mWebView).getWebChromeClient().onReceivedTitle(web.mWebView, "我的店铺");
        assertEquals("我的店铺", web.mActionBar.getTitle());
        assertTrue(click(web, href(html, "title")));
        assertEquals("店铺 42", web.mActionBar.getTitle());

        assertTrue(click(web, href(html, "client")));
        // Only the prefix is checked; the JSON passed to onClientInfo continues with further
        // fields after os.
        assertTrue(lastLoaded(web).startsWith("javascript:onClientInfo('{\"os\":\"android\""));
        assertTrue(click(web, "weshop://bridge?target=copy&data=abc&callback=onCopy"));
        // copy answers 1 through the named callback, and the data lands on the system clipboard.
        assertEquals("javascript:onCopy(1)", lastLoaded(web));
        ClipboardManager clip = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("abc", clip.getText().toString());
        assertTrue(click(web, "weshop://bridge?target=isLogin&callback=onLogin"));
        // isLogin answers 0 because this test has not signed in.
        assertEquals("javascript:onLogin(0)", lastLoaded(web));
        // a call without its parameter answers or does nothing, and the page stays
        assertTrue(click(web, "weshop://bridge?target=checkApps&callback=onApps"));
        // checkApps without its parameter still answers, with the string '0'; viewController
        // without a target starts nothing.
        assertEquals("javascript:onApps('0')", lastLoaded(web));
        assertTrue(click(web, "weshop://bridge?target=viewController"));
        assertNull(shadowOf(web).getNextStartedActivity());

        // Signing in from the page: the sign-in screen, then the page hears the result.
        assertTrue(click(web, href(html, "login")));
        // Started for result, so the web activity waits for the sign-in screen's answer.
        Intent login = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        WeShopApplication.getApp().setLoggedIn(true);
        // The flag is set before RESULT_OK is delivered, and the page's answer then turns from the
        // earlier 0 into 1.
        shadowOf(web).receiveResult(login, android.app.Activity.RESULT_OK, null);
        assertEquals("javascript:onLogin(1)", lastLoaded(web));

        // A target that is no bridge action goes to the ads chain.
        assertTrue(click(web, "weshop://bridge?target=my_fee"));
        assertEquals(C2CSellerMyBalanceActivity.class.getName(),
                shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageShareCallOpensTheDialogAndSharesByMessage() throws Exception {
        WeShopApplication.getApp().setLoggedIn(true);
        Intent intent = new Intent(WeShopApplication.getApp(), WebViewActivity.class);
        String url = "http://m.shop.example/store/app_index_v1.html?id=7";
        intent.putExtra("url", url);
        WebViewActivity web = open(intent);

        assertTrue(click(web, href(page(url), "share")));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        GridView grid = (GridView) dialog.findViewById(R.id.gv_share);
        // The share grid holds eight entries; position 5 has item id 12 and is the message entry
        // clicked below.
        assertEquals(8, grid.getAdapter().getCount());
        int sms = 5;
        assertEquals(12, grid.getAdapter().getItemId(sms));
        // Position and id are passed as the adapter reports them; the view argument is null.
        grid.performItemClick(null, sms, 12);

        assertFalse(dialog.isShowing());
        // The SENDTO intent is started through the application, so it is read from the
        // application's shadow, not the activity's.
        Intent send = shadowOf(web.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        String body = send.getStringExtra("sms_body");
        assertTrue(body, body.startsWith("我的店铺 来我的店铺看看吧 "));
        // The body starts with the share title and text and ends with the page URL.
        assertTrue(body, body.endsWith(url));
    }
}
