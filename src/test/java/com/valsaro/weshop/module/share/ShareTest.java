package com.valsaro.weshop.module.share;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.valsaro.weshop.BackendTestSupport;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.publish.C2CShareActivity;
import com.valsaro.weshop.stub.WebApi;
import com.valsaro.weshop.utils.ShareUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing a product after publishing: copy link, the apps that are not installed here (WeChat,
 * QQ), and Weibo's sign-in and post against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends BackendTestSupport {

    private static final String KEY = "YOUR_WEIBO_APP_KEY";
    private static final String LINK = "http://m.shop.example/product/detail_v1.html?id=42";

    @Before
    public void freshShareUtils() throws Exception {
        // ShareUtils keeps the first activity of the process; each test has its own.
        Field instance = ShareUtils.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Frames only as the clock moves: the post screen's loading dialog spins without end.
        ShadowChoreographer.setPaused(true);
    }

    private C2CShareActivity published() {
        WeShopApplication.getApp().setLoggedIn(true);
        Intent intent = new Intent(WeShopApplication.getApp(), C2CShareActivity.class);
        intent.putExtra("moment_id", "42");
        intent.putExtra("product_des", "纯棉T恤");
        intent.putExtra("img", "http://img.shop.example/image/t.jpg");
        intent.putExtra("price", 9900);
        return Robolectric.buildActivity(C2CShareActivity.class, intent).setup().get();
    }

    private static void pick(C2CShareActivity activity, int position) {
        GridView grid = (GridView) activity.findViewById(R.id.gv_share);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        grid.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextStarted() {
        return shadowOf(WeShopApplication.getApp()).getNextStartedActivity();
    }

    @Test
    public void copyLinkAndAppsThatAreNotInstalled() throws Exception {
        C2CShareActivity activity = published();

        pick(activity, 5);
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("纯棉T恤 " + LINK, clip.getText().toString());
        assertEquals(activity.getString(R.string.KCopied), ShadowToast.getTextOfLatestToast());

        pick(activity, 0);
        assertEquals(activity.getString(R.string.share_no_weixin), ShadowToast.getTextOfLatestToast());
        pick(activity, 1);
        assertEquals(activity.getString(R.string.share_no_weixin), ShadowToast.getTextOfLatestToast());
        // QQ reports its error to the listener, which tells nothing; no share completes.
        ShadowToast.reset();
        pick(activity, 2);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weiboSignsInOnTheOAuthPageThenPosts() throws Exception {
        C2CShareActivity activity = published();
        WebApi.State weibo = WebApi.State.of(backend);

        // No token yet: the sign-in page.
        pick(activity, 4);
        Intent oauthIntent = nextStarted();
        assertEquals(WeiboOAuthActivty.class.getName(), oauthIntent.getComponent().getClassName());
        WeiboOAuthActivty oauth = Robolectric.buildActivity(WeiboOAuthActivty.class, oauthIntent)
                .setup().get();
        String pageUrl = shadowOf(oauth.mWebView).getLastLoadedUrl();
        assertTrue(pageUrl, pageUrl.startsWith("https://open.weibo.cn/oauth2/authorize?client_id=" + KEY));

        // Signing in on the page redirects to the app's address with a code.
        String redirect;
        try (InputStream in = new URL(pageUrl).openStream()) {
            Matcher m = Pattern.compile("id=\"authorize\" href=\"([^\"]*)\"")
                    .matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(m.find());
            redirect = m.group(1).replace("&amp;", "&");
        }
        shadowOf(oauth.mWebView).getWebViewClient().onPageStarted(oauth.mWebView, redirect, null);
        waitFor(oauth::isFinishing);
        shadowOf(Looper.getMainLooper()).idle();
        AccessToken token = TokenManager.revertAccessToken(oauth, KEY);
        assertNotNull(token);
        assertTrue(weibo.weiboTokens.containsKey(token.accessToken));

        // The share carries on: the post screen with the product's text, link and picture.
        waitFor(() -> shadowOf(WeShopApplication.getApp()).peekNextStartedActivity() != null);
        Intent postIntent = nextStarted();
        assertEquals(WeiboPostActivity.class.getName(), postIntent.getComponent().getClassName());
        assertEquals(LINK, postIntent.getStringExtra("share_url"));
        WeiboPostActivity post = Robolectric.buildActivity(WeiboPostActivity.class, postIntent)
                .setup().get();
        assertEquals("纯棉T恤@示例商城", post.mEdtPost.getText().toString());
        post.onOptionsItemSelected(new ActionMenuItem(post, 0, 0, 0, 0, "发送"));
        waitFor(post::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
        assertEquals(1, weibo.weiboPosts.size());
        assertEquals("纯棉T恤@示例商城 " + LINK, weibo.weiboPosts.get(0).status);
        assertEquals("http://img.shop.example/image/t.jpg", weibo.weiboPosts.get(0).imageUrl);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weiboErrorsShowTheirMessages() throws Exception {
        WebApi.State weibo = WebApi.State.of(backend);
        AccessToken token = new AccessToken();
        token.accessToken = "wb-test";
        token.expiresIn = System.currentTimeMillis() / 1000 + 3600;
        TokenManager.persistenceAccessToken(WeShopApplication.getApp(), KEY, token);
        weibo.weiboTokens.put("wb-test", "1");
        Intent intent = new Intent(WeShopApplication.getApp(), WeiboPostActivity.class);
        intent.putExtra("share_content", "好货");
        intent.putExtra("share_url", LINK);

        // The same text twice.
        for (int i = 0; i < 2; i++) {
            WeiboPostActivity post = Robolectric.buildActivity(WeiboPostActivity.class, intent)
                    .setup().get();
            post.onOptionsItemSelected(new ActionMenuItem(post, 0, 0, 0, 0, "发送"));
            waitFor(() -> post.mProgressDialog == null);
        }
        assertEquals("不能发布相同的微博", ShadowToast.getTextOfLatestToast());
        assertEquals(1, weibo.weiboPosts.size());

        // An expired token: its message, the token is dropped and the screen closes.
        weibo.weiboTokens.clear();
        WeiboPostActivity post = Robolectric.buildActivity(WeiboPostActivity.class, intent)
                .setup().get();
        post.onOptionsItemSelected(new ActionMenuItem(post, 0, 0, 0, 0, "发送"));
        waitFor(post::isFinishing);
        assertEquals("认证已经过期，请重新认证", ShadowToast.getTextOfLatestToast());
        assertNull(TokenManager.revertAccessToken(post, KEY));
    }
}
