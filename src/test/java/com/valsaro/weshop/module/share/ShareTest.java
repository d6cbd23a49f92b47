/*
 * Checks the share flows for a product: from the share screen after publishing (copy link, Weibo
 * sign-in and post) and from a row of my products (WeChat friend and moments, QQ friend and
 * Qzone). Each test builds the screen and clicks a platform cell. It then reads what the platform
 * SDK classes recorded, the requests held in the backend state, the clipboard or the latest toast.
 * freshShareUtils runs first: it clears the ShareUtils singleton and pauses the choreographer.
 * pick idles the main looper around each click, so the grid and the share work run under that
 * paused clock.
 */
package com.valsaro.weshop.module.share;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.GridView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.module.myproducts.MyProductsActivity;
import com.valsaro.weshop.module.myproducts.MyProductsScreen;
import com.valsaro.weshop.module.publish.C2CShareActivity;
import com.valsaro.weshop.module.publish.SellerTestSupport;
import com.valsaro.weshop.stub.ProductState;
import com.valsaro.weshop.stub.WebApi;
import com.valsaro.weshop.utils.ShareUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing a product: after publishing, copy link and Weibo's sign-in and post against the
 * stand-in; from my products, WeChat (friend, moments) and QQ (friend, Qzone) through their
 * stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends SellerTestSupport {

    /**
     * The Weibo app key, sent as client_id; tokens are stored and looked up under the same key.
     */
    private static final String KEY = "YOUR_WEIBO_APP_KEY";
    /**
     * The share screen's product link for moment 42, without the type parameter that shares from
     * my products add.
     */
    private static final String LINK = "http://m.shop.example/product/detail_v1.html?id=42";
    /** The colours of the two products' pictures. */
    private static final int[] COLOURS = {0xd03030, 0x3050d0};

    private List<ProductState.Product> mProducts;

    @Before
    public void freshShareUtils() throws Exception {
        // ShareUtils keeps the first activity of the process; each test has its own.
        Field instance = ShareUtils.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Setting the static field to null makes ShareUtils take this test's activity on its next
        // use.
        instance.set(null, null);
        // Frames only as the clock moves: the post screen's loading dialog spins without end.
        ShadowChoreographer.setPaused(true);
    }

    private C2CShareActivity published() {
        // The share screen is opened as after publishing, with a signed-in app and the product's
        // id, text, picture address and price as extras.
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
        // 20 ms of looper time lets the grid lay out its children before one is clicked, and the
        // idle after runs what the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        grid.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextStarted() {
        return shadowOf(WeShopApplication.getApp()).getNextStartedActivity();
    }

    @Test
    public void copyLink() throws Exception {
        C2CShareActivity activity = published();

        // Cell 5 is copy link. The clipboard gets the product text, a space and LINK, and the
        // copied toast follows.
        pick(activity, 5);
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("纯棉T恤 " + LINK, clip.getText().toString());
        assertEquals(activity.getString(R.string.KCopied), ShadowToast.getTextOfLatestToast());
    }

    /** Two own products in my products (shirt, then bag), each with its own picture on the image host. */
    private MyProductsActivity twoProducts() throws Exception {
        signIn();
        // Products are added shirt first, then bag, and each gets its own one-colour picture on
        // the image host.
        mProducts = Arrays.asList(
                products.addProduct(seller, "纯棉T恤", Arrays.asList(products.putImage("/share/shirt.jpg",
                        jpeg(COLOURS[0]))), new ProductState.Sku("", 9900, 5)),
                products.addProduct(seller, "帆布包", Arrays.asList(products.putImage("/share/bag.jpg",
                        jpeg(COLOURS[1]))), new ProductState.Sku("", 5900, 7)));
        MyProductsActivity activity = MyProductsScreen.open();
        // Waits until tab 0 of my products lists both products.
        waitFor(() -> MyProductsScreen.count(activity, 0) == 2);
        return activity;
    }

    /** A plain 320x240 picture in one colour. */
    private static byte[] jpeg(int rgb) throws Exception {
        // 320 by 240 gives a 4:3 picture, which the WeChat thumbnail keeps at 160 by 120.
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 320, 240);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG is lossy, so the colour read back later is only close to rgb.
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** The i-th product's 分享 in its row (the newest is first), then a platform of the dialog. */
    private ProductState.Product share(MyProductsActivity activity, int i, int platform) {
        // The list shows the newest first, so product i sits at row size minus 1 minus i. With two
        // products, the shirt (i 0) is row 1 and the bag is row 0.
        MyProductsScreen.row(activity, 0, mProducts.size() - 1 - i)
                .findViewById(R.id.ll_item_share_more).performClick();
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_share);
        // Clearing toasts here means a later wait on the latest toast sees only what this share
        // showed.
        ShadowToast.reset();
        // The platform is the dialog grid position: the tests use 0 and 1 for WeChat and 2 and 3
        // for QQ.
        grid.performItemClick(null, platform, grid.getAdapter().getItemId(platform));
        return mProducts.get(i);
    }

    private static String link(ProductState.Product product) {
        // Shares from my products carry type=zy after the product id, unlike LINK.
        return "http://m.shop.example/product/detail_v1.html?id=" + product.id + "&type=zy";
    }

    @Test
    public void weixinFriendAndMomentsGetTheProductsPageAndPicture() throws Exception {
        MyProductsActivity activity = twoProducts();
        int[] scenes = {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline};
        for (int i = 0; i < 2; i++) {
            // 微信好友, then 朋友圈.
            ProductState.Product product = share(activity, i, i);
            // A collection while the picture loads must not drop the share.
            System.gc();
            // The share is complete once an activity start is recorded, so that start is what the
            // test waits for before reading the request.
            waitFor(() -> shadowOf(WeShopApplication.getApp()).peekNextStartedActivity() != null);

            SendMessageToWX.Req req = WXAPIFactory.lastRequest();
            assertEquals(scenes[i], req.scene);
            assertEquals("喜欢的好货岂能独享", req.message.title);
            assertEquals(product.content, req.message.description);
            assertEquals(link(product), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            // The thumbnail is the product's picture from the image host, scaled down to about 100px.
            BufferedImage thumb = ImageIO.read(new ByteArrayInputStream(req.message.thumbData));
            // The 320 by 240 picture comes back halved to 160 by 120.
            assertEquals(160, thumb.getWidth());
            assertEquals(120, thumb.getHeight());
            // The centre pixel is compared on red and blue within 16, a margin that JPEG loss on a
            // flat colour stays under.
            Color shown = new Color(thumb.getRGB(80, 60));
            Color want = new Color(COLOURS[i]);
            assertTrue(shown.toString(), Math.abs(shown.getRed() - want.getRed()) < 16
                    && Math.abs(shown.getBlue() - want.getBlue()) < 16);

            // WeChat answers through the app's entry activity, which tells that the share went through.
            Intent answer = nextStarted();
            assertEquals("com.valsaro.weshop.wxapi.WXEntryActivity", answer.getComponent().getClassName());
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
            // The entry activity finishes as soon as it is set up and shows the success toast.
            assertTrue(entry.isFinishing());
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void qqAndQzoneGetTheProductsPageAndPicture() throws Exception {
        MyProductsActivity activity = twoProducts();
        String[] targets = {"qq", "qzone"};
        for (int i = 0; i < 2; i++) {
            // QQ好友, then QQ空间; QQ's listener tells the share screen, which shows the message.
            ProductState.Product product = share(activity, i, 2 + i);
            // QQ reports success asynchronously, so the test waits for the toast before reading
            // what Tencent recorded.
            waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

            assertEquals(targets[i], Tencent.lastShareTo());
            Bundle params = Tencent.lastShare();
            assertEquals("喜欢的好货岂能独享", params.getString("title"));
            assertEquals(product.content, params.getString("summary"));
            assertEquals(link(product), params.getString("targetUrl"));
            // imageUrl may be a single value or a list; either way, its first address must be the
            // product picture with the 100x100 suffix.
            Object image = params.get("imageUrl");
            assertEquals(product.img() + "!100x100.jpg",
                    image instanceof ArrayList ? ((ArrayList<?>) image).get(0) : image);
        }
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
        // The authorize page is requested with the app key as client_id.
        assertTrue(pageUrl, pageUrl.startsWith("https://open.weibo.cn/oauth2/authorize?client_id=" + KEY));

        // Signing in on the page redirects to the app's address with a code.
        String redirect;
        // The page is fetched from its address, and the regex takes the href of the element with
        // id authorize. The &amp; entities are turned back into & so the redirect keeps its real
        // query.
        try (InputStream in = new URL(pageUrl).openStream()) {
            Matcher m = Pattern.compile("id=\"authorize\" href=\"([^\"]*)\"")
                    .matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(m.find());
            redirect = m.group(1).replace("&amp;", "&");
        }
        // Passing the redirect to the web view client's onPageStarted is how the screen receives
        // the code; it then exchanges the code, stores the token and finishes.
        shadowOf(oauth.mWebView).getWebViewClient().onPageStarted(oauth.mWebView, redirect, null);
        waitFor(oauth::isFinishing);
        // Idling after the finish runs what the screen posted, so the token is stored before it is
        // read back.
        shadowOf(Looper.getMainLooper()).idle();
        AccessToken token = TokenManager.revertAccessToken(oauth, KEY);
        assertNotNull(token);
        // The backend state holds the same token, so the token came from the exchange with it.
        assertTrue(weibo.weiboTokens.containsKey(token.accessToken));

        // The share carries on: the post screen with the product's text, link and picture.
        waitFor(() -> shadowOf(WeShopApplication.getApp()).peekNextStartedActivity() != null);
        Intent postIntent = nextStarted();
        assertEquals(WeiboPostActivity.class.getName(), postIntent.getComponent().getClassName());
        assertEquals(LINK, postIntent.getStringExtra("share_url"));
        WeiboPostActivity post = Robolectric.buildActivity(WeiboPostActivity.class, postIntent)
                .setup().get();
        // The post text is the product text followed by the shop mention; the link travels
        // separately in share_url.
        assertEquals("纯棉T恤@示例商城", post.mEdtPost.getText().toString());
        // Sending goes through onOptionsItemSelected with a hand-built menu item titled 发送 at id
        // 0.
        post.onOptionsItemSelected(new ActionMenuItem(post, 0, 0, 0, 0, "发送"));
        waitFor(post::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
        assertEquals(1, weibo.weiboPosts.size());
        // The posted status joins the text and LINK with a space, and the picture is the img extra
        // that published set.
        assertEquals("纯棉T恤@示例商城 " + LINK, weibo.weiboPosts.get(0).status);
        assertEquals("http://img.shop.example/image/t.jpg", weibo.weiboPosts.get(0).imageUrl);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weiboErrorsShowTheirMessages() throws Exception {
        WebApi.State weibo = WebApi.State.of(backend);
        AccessToken token = new AccessToken();
        token.accessToken = "wb-test";
        // expiresIn is an hour past now, in seconds since the epoch, so the stored token is still
        // in date on the client.
        token.expiresIn = System.currentTimeMillis() / 1000 + 3600;
        TokenManager.persistenceAccessToken(WeShopApplication.getApp(), KEY, token);
        // Registers wb-test with the backend, so posts made with it are accepted.
        weibo.weiboTokens.put("wb-test", "1");
        Intent intent = new Intent(WeShopApplication.getApp(), WeiboPostActivity.class);
        intent.putExtra("share_content", "好货");
        intent.putExtra("share_url", LINK);

        // The same text twice.
        for (int i = 0; i < 2; i++) {
            WeiboPostActivity post = Robolectric.buildActivity(WeiboPostActivity.class, intent)
                    .setup().get();
            post.onOptionsItemSelected(new ActionMenuItem(post, 0, 0, 0, 0, "发送"));
            // After an error the screen may stay open, so each send is waited on through its
            // progress dialog being dropped rather than through finishing.
            waitFor(() -> post.mProgressDialog == null);
        }
        assertEquals("不能发布相同的微博", ShadowToast.getTextOfLatestToast());
        // The second post is refused as a duplicate, leaving one post.
        assertEquals(1, weibo.weiboPosts.size());

        // An expired token: its message, the token is dropped and the screen closes.
        weibo.weiboTokens.clear();
        WeiboPostActivity post = Robolectric.buildActivity(WeiboPostActivity.class, intent)
                .setup().get();
        post.onOptionsItemSelected(new ActionMenuItem(post, 0, 0, 0, 0, "发送"));
        waitFor(post::isFinishing);
        assertEquals("认证已经过期，请重新认证", ShadowToast.getTextOfLatestToast());
        // The client has dropped the token, so revertAccessToken finds none.
        assertNull(TokenManager.revertAccessToken(post, KEY));
    }
}
