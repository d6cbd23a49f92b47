/*
 * Stands in for the app's backend server (part of the in-process backend stand-in, see Backend).
 * The web, ads and share area: the in-app web pages on m.shop.example, the ads
 * endpoint and its pictures, the Weibo token exchange (gateway), and the Weibo services the share
 * screens call (the OAuth page on open.weibo.cn, the post API on api.weibo.com). The state is
 * WebApi.State, one per Backend (State.of(backend)).
 */
package com.valsaro.weshop.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** Routes and gateway methods of the web pages, ads and sharing. */
public final class WebApi {

    public static final String PAGE_HOST = "m.shop.example";
    public static final String SITE_HOST = "www.shop.example";
    public static final String ADS_HOST = "api.mall.example";
    public static final String IMG_HOST = "img.shop.example";
    public static final String WEIBO_OAUTH_HOST = "open.weibo.cn";
    public static final String WEIBO_API_HOST = "api.weibo.com";
    /** The gateway method of WeShopApi.getWeiboToken. */
    public static final String WEIBO_TOKEN_METHOD = "beibei.weibo.token.get";

    /** ads-android-<userType>-<channel>-<adsType ordinal>-<version>-<genderAgeKey>.html */
    private static final Pattern ADS_PATH =
            Pattern.compile("/ctc/resource/ads-android-(-?\\d+)-([^-]*)-(\\d+)-([^-]*)-(-?\\d+)\\.html");

    private WebApi() {
    }

    // ---- state -------------------------------------------------------------------------------

    /** The ads by placement, the Weibo codes, tokens and posts. Public so that tests change it. */
    public static final class State {
        private static final Map<Backend, State> STATES = new WeakHashMap<>();

        /** Carousel ads ("ads", BeiBeiAdsManager.AdsType.Loop). */
        public final List<JsonObject> loopAds = new CopyOnWriteArrayList<>();
        /** Splash ads ("splash_ads"). */
        public final List<JsonObject> splashAds = new CopyOnWriteArrayList<>();
        /** Banners of the account page ("account_banners"). */
        public final List<JsonObject> accountBanners = new CopyOnWriteArrayList<>();
        /** Banners of the withdraw page ("withdraw_banners"). */
        public final List<JsonObject> withdrawBanners = new CopyOnWriteArrayList<>();
        /** Banners of the goods picking page ("select_goods_banners"). */
        public final List<JsonObject> selectGoodsBanners = new CopyOnWriteArrayList<>();
        /** Sent as latest_config_time; above the app's config time, the app fetches the config. */
        public volatile long latestConfigTime = 0;
        /** Every ads request as it was asked: userType, channel, type, version, genderAgeKey. */
        public final List<String> adsRequests = new CopyOnWriteArrayList<>();

        /** Weibo sign-in codes that the OAuth page gave and that are not yet exchanged. */
        public final Map<String, String> weiboCodes = new ConcurrentHashMap<>();
        /** Weibo access tokens by token, with their Weibo uid. */
        public final Map<String, String> weiboTokens = new ConcurrentHashMap<>();
        /** Seconds a Weibo token lives. */
        public volatile long weiboTokenLifetimeSeconds = 7 * 24 * 3600;
        /** Posts made, in order. */
        public final List<WeiboPost> weiboPosts = new CopyOnWriteArrayList<>();

        private State() {
            loopAds.add(ad("http://img.shop.example/ads/loop_market.jpg", "fx_market", "分销市场",
                    "挑好货，一键分销", null));
            loopAds.add(ad("http://img.shop.example/ads/loop_help.jpg",
                    "http://m.shop.example/help/list.html", "帮助中心", "新手开店指南", null));
            loopAds.add(ad("http://img.shop.example/ads/loop_fee.jpg", "my_fee", "我的收入",
                    "查看收入明细", null));
            splashAds.add(ad("http://img.shop.example/ads/splash_publish.jpg", "product_add",
                    "发布商品", "今天上新了吗", null));
            splashAds.add(ad("http://img.shop.example/ads/splash_market.jpg", "fx_market",
                    "分销市场", "热卖好货", null));
            splashAds.get(0).addProperty("bg", "FF7043");
            splashAds.get(1).addProperty("bg", "26A69A");
            accountBanners.add(ad("http://img.shop.example/ads/account_verify.jpg", "verify_name",
                    "实名认证", "完成实名认证，提现更安全", null));
            withdrawBanners.add(ad("http://img.shop.example/ads/withdraw_bank.jpg", "bind_bank",
                    "绑定银行卡", "绑定银行卡即可提现", null));
            selectGoodsBanners.add(ad("http://img.shop.example/ads/select_market.jpg",
                    "fx_market", "分销市场", "更多好货", null));
        }

        public static State of(Backend backend) {
            synchronized (STATES) {
                return STATES.computeIfAbsent(backend, b -> new State());
            }
        }

        /** A new code for the OAuth page, standing for the given Weibo uid. */
        public String issueCode(String weiboUid) {
            String code = UUID.randomUUID().toString().replace("-", "");
            weiboCodes.put(code, weiboUid);
            return code;
        }
    }

    /** One post to Weibo, as it was sent. */
    public static final class WeiboPost {
        public final String token;
        public final String status;
        public final String imageUrl;
        public final long id;

        WeiboPost(String token, String status, String imageUrl, long id) {
            this.token = token;
            this.status = status;
            this.imageUrl = imageUrl;
            this.id = id;
        }
    }

    /** An ad as the app's Ads model reads it (img, target, title, desc, data). */
    public static JsonObject ad(String img, String target, String title, String desc, String data) {
        JsonObject o = new JsonObject();
        o.addProperty("img", img);
        o.addProperty("target", target);
        o.addProperty("title", title);
        o.addProperty("desc", desc);
        if (data != null) {
            o.addProperty("data", data);
        }
        o.addProperty("width", 640);
        o.addProperty("height", 200);
        return o;
    }

    // ---- registration ------------------------------------------------------------------------

    public static void register(Backend b) {
        State.of(b);

        // WeShopApi.getWeiboToken: GET code -> the token JSON {access_token, expires_in, uid,
        // userName}. A code counts once.
        b.register(WEIBO_TOKEN_METHOD, (backend, params) -> {
            State s = State.of(backend);
            String code = params.get("code");
            String weiboUid = code == null ? null : s.weiboCodes.remove(code);
            if (weiboUid == null) {
                throw new ApiException("21325", "授权码无效");
            }
            String token = "wb" + UUID.randomUUID().toString().replace("-", "");
            s.weiboTokens.put(token, weiboUid);
            JsonObject reply = new JsonObject();
            reply.addProperty("access_token", token);
            reply.addProperty("expires_in", s.weiboTokenLifetimeSeconds);
            reply.addProperty("uid", weiboUid);
            reply.addProperty("userName", "微博用户" + weiboUid);
            return reply.toString();
        });

        // BeiBeiAdsManager.fetchAds: the ads of one placement (by AdsType ordinal) or, for 0, of
        // all, with latest_config_time.
        b.route(ADS_HOST, "/ctc/resource/", (backend, ex, p) -> {
            Matcher m = ADS_PATH.matcher(ex.getRequestURI().getPath());
            if (!m.matches()) {
                Backend.sendJson(ex, 404, Backend.error("404", "not found"));
                return;
            }
            State s = State.of(backend);
            s.adsRequests.add(m.group(1) + "," + m.group(2) + "," + m.group(3) + ","
                    + m.group(4) + "," + m.group(5));
            int type = Integer.parseInt(m.group(3));
            JsonObject reply = new JsonObject();
            if (type == 0 || type == 1) {
                reply.add("ads", array(s.loopAds));
            }
            if (type == 0 || type == 2) {
                reply.add("splash_ads", array(s.splashAds));
            }
            if (type == 0 || type == 3) {
                reply.add("account_banners", array(s.accountBanners));
            }
            if (type == 0 || type == 4) {
                reply.add("select_goods_banners", array(s.selectGoodsBanners));
            }
            if (type == 0 || type == 5) {
                reply.add("withdraw_banners", array(s.withdrawBanners));
            }
            reply.addProperty("latest_config_time", s.latestConfigTime);
            Backend.sendJson(ex, 200, reply.toString());
        });

        // The ads' pictures and the share picture: a plain picture for every path.
        b.route(IMG_HOST, "/ads/", (backend, ex, p) -> sendPng(ex, 640, 200, new Color(0xFF4965)));
        b.route(IMG_HOST, "/image/", (backend, ex, p) -> sendPng(ex, 120, 120, new Color(0xFF4965)));

        registerPages(b);
        registerWeibo(b);
    }

    // ---- the in-app web pages ----------------------------------------------------------------

    private static void registerPages(Backend b) {
        // SettingActivity (help centre): links to the other help pages and a QQ chat link.
        b.route(PAGE_HOST, "/help/list.html", (backend, ex, p) -> sendPage(ex, "帮助中心",
                "<ul>"
                        + "<li><a id=\"about\" href=\"http://m.shop.example/xiaodian_help/about.html\">小店介绍</a></li>"
                        + "<li><a id=\"agreement\" href=\"http://m.shop.example/help/agreement.html\">用户协议</a></li>"
                        + "<li><a id=\"market\" href=\"http://m.shop.example/help/list.html?weshopapp_info="
                        + enc("{\"target\":\"fx_market\",\"title\":\"分销市场\"}") + "\">去分销市场</a></li>"
                        + "<li><a id=\"qq\" href=\"mqqwpa://im/chat?chat_type=crm&uin=800000000&version=1\">联系客服</a></li>"
                        + "<li><a id=\"tel\" href=\"tel://4000000000\">客服电话</a></li>"
                        + "</ul>"));
        // RegisterFragment (agreement).
        b.route(PAGE_HOST, "/help/agreement.html", (backend, ex, p) -> sendPage(ex, "用户协议",
                "<p>欢迎使用微店。开店即表示您同意本协议。</p>"));
        // AboutActivity (about the shop app): asks whether the seller is signed in.
        b.route(PAGE_HOST, "/xiaodian_help/about.html", (backend, ex, p) -> sendPage(ex, "小店介绍",
                "<p>微店：手机开店，一键分销。</p>"
                        + "<p id=\"login-state\"></p>"
                        + "<script>function onLoginState(v){document.getElementById('login-state')"
                        + ".innerHTML = v == 1 ? '已登录' : '未登录';}</script>"
                        + bridgeLink("check", "checkLogin", "callback=onLoginState", "检查登录")));
        // MyShopActivity / MyShopActivityFragment (the seller's shop page): title, share, sign-in.
        Backend.Route shop = (backend, ex, p) -> {
            String id = p.getOrDefault("id", "");
            String url = "http://m.shop.example/store/app_index_v1.html?id=" + id;
            sendPage(ex, "我的店铺",
                    "<h3 id=\"shop\">店铺 " + esc(id) + "</h3>"
                            + "<script>function onShared(){document.getElementById('shop')"
                            + ".innerHTML += ' 已分享';}"
                            + "function onLogin(v){}</script>"
                            + bridgeLink("title", "changeTitle", "title=" + enc("店铺 " + id), "改标题")
                            + bridgeLink("share", "share", "url=" + enc(url) + "&title="
                            + enc("我的店铺") + "&desc=" + enc("来我的店铺看看吧") + "&small_img="
                            + enc("http://img.shop.example/image/app_share_pic.png")
                            + "&callback=onShared", "分享店铺")
                            + bridgeLink("login", "login", "callback=onLogin", "登录")
                            + bridgeLink("client", "clientInfo", "callback=onClientInfo", "设备信息"));
        };
        b.route(PAGE_HOST, "/store/app_index.html", shop);
        b.route(PAGE_HOST, "/store/app_index_v1.html", shop);
        // ProductsAdapter / DistributionAdapter / ProductDetailJpHandler (product page): put a
        // distribution product on sale and share it, or share it at once; a distributed one
        // (type=fx, id its fx_sid) also links to its profit setting.
        b.route(PAGE_HOST, "/product/app_detail_v1.html", (backend, ex, p) -> {
            String id = p.getOrDefault("id", "");
            String type = p.getOrDefault("type", "fx");
            sendPage(ex, "商品详情",
                    "<h3>商品 " + esc(id) + "</h3>"
                            + "<a id=\"onshell-share\" href=\"weshop://bridge?target=product_onshell_share_fx&data="
                            + enc(id) + "\">上架并分享</a><br/>"
                            + appInfoLink("share", "{\"target\":\"share\",\"data\":\"" + id + "\",\"flag\":\"" + type
                            + "\",\"desc\":\"喜欢的好货岂能独享\",\"img\":\"http://img.shop.example/image/app_share_pic.png\",\"source\":\"activity\"}",
                            "分享") + "<br/>"
                            + appInfoLink("back", "{\"target\":\"product_edit_fx_mart\",\"data\":\"" + id
                            + "\",\"source\":\"activity\"}", "加入我的小店")
                            + ("fx".equals(type) ? "<br/>" + appInfoLink("profit", "{\"target\":\"product_edit_fx\",\"data\":\""
                            + id + "\",\"source\":\"activity\"}", "设置利润") : ""));
        });
        // The page a shared product link opens.
        b.route(PAGE_HOST, "/product/detail_v1.html", (backend, ex, p) ->
                sendPage(ex, "商品详情", "<h3>商品 " + esc(p.getOrDefault("id", "")) + "</h3>"));
        // The Weibo redirect target (www.shop.example) and the site's home.
        b.route(SITE_HOST, "/", (backend, ex, p) -> sendPage(ex, "示例商城", "<p>示例商城</p>"));
    }

    // ---- Weibo -------------------------------------------------------------------------------

    private static void registerWeibo(Backend b) {
        // The OAuth page: signing in goes to redirect_uri with a new code (MyWebViewClient takes
        // it from the redirect). The code stands for Weibo uid "1" unless the page is asked with
        // uid=.
        b.route(WEIBO_OAUTH_HOST, "/oauth2/authorize", (backend, ex, p) -> {
            String redirect = p.getOrDefault("redirect_uri", "http://www.shop.example");
            // Any visit to this page issues a code at once, for Weibo uid 1 or for whatever uid
            // the query names, and shows a link that carries the code; Weibo's real authorize page
            // first makes the user sign in and approve the app, then redirects to redirect_uri
            // with the code.
            String code = State.of(backend).issueCode(p.getOrDefault("uid", "1"));
            String target = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code;
            sendPage(ex, "微博授权", "<p>应用 " + esc(p.getOrDefault("client_id", ""))
                    + " 请求使用你的微博帐号</p><a id=\"authorize\" href=\"" + esc(target)
                    + "\">授权</a>");
        });
        // statuses/upload_url_text: posts status with the picture at url. Replies as Weibo does,
        // with error_code for an unknown token (21327), a text over 140 (20012) and the same text
        // as the token's last post (20111).
        b.route(WEIBO_API_HOST, "/2/statuses/upload_url_text.json", (backend, ex, p) -> {
            State s = State.of(backend);
            String token = p.get("access_token");
            String status = p.getOrDefault("status", "");
            JsonObject reply = new JsonObject();
            // The token is only looked up, with no check of its age, so it keeps working after the
            // expires_in it was issued with; Weibo rejects such a token with 21327.
            String uid = token == null ? null : s.weiboTokens.get(token);
            if (uid == null) {
                weiboError(reply, 21327, "expired_token");
            } else if (status.isEmpty()) {
                weiboError(reply, 10016, "miss required parameter (status)");
            } else if (status.codePointCount(0, status.length()) > 140) {
                weiboError(reply, 20012, "Text too long, please input text less than 140 characters!");
            } else if (lastStatus(s, token) != null && lastStatus(s, token).equals(status)) {
                weiboError(reply, 20111, "repeated weibo text!");
            } else {
                long id = 4000000000000000L + s.weiboPosts.size() + 1;
                // The url is stored as given and nothing is fetched from it; Weibo downloads the
                // picture at url to attach it to the post.
                s.weiboPosts.add(new WeiboPost(token, status, p.get("url"), id));
                reply.addProperty("id", id);
                reply.addProperty("text", status);
                reply.addProperty("original_pic", p.get("url"));
                JsonObject user = new JsonObject();
                user.addProperty("id", uid);
                reply.add("user", user);
            }
            Backend.sendJson(ex, 200, reply.toString());
        });
    }

    private static String lastStatus(State s, String token) {
        List<WeiboPost> posts = new ArrayList<>(s.weiboPosts);
        Collections.reverse(posts);
        for (WeiboPost post : posts) {
            if (post.token.equals(token)) {
                return post.status;
            }
        }
        return null;
    }

    private static void weiboError(JsonObject reply, int code, String message) {
        reply.addProperty("error_code", code);
        reply.addProperty("error", message);
        reply.addProperty("request", "/2/statuses/upload_url_text.json");
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static JsonArray array(List<JsonObject> ads) {
        JsonArray a = new JsonArray();
        for (JsonObject o : ads) {
            a.add(o);
        }
        return a;
    }

    /** A link that calls the app's bridge: weshop://bridge?target=<target>&<query>. */
    private static String bridgeLink(String id, String target, String query, String text) {
        return "<p><a id=\"" + id + "\" href=\"weshop://bridge?target=" + target
                + (query.isEmpty() ? "" : "&" + esc(query)) + "\">" + text + "</a></p>";
    }

    private static void sendPage(HttpExchange ex, String title, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
                + "</title></head><body>" + body + "</body></html>";
        Backend.send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendPng(HttpExchange ex, int w, int h, Color color) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        Backend.send(ex, 200, "image/png", out.toByteArray());
    }

    /** A link of the product page that hands info (JSON) to the app's web view as weshopapp_info. */
    private static String appInfoLink(String anchor, String info, String text) {
        return "<a id=\"" + anchor + "\" href=\"http://m.shop.example/product/app_detail_v1.html?weshopapp_info="
                + enc(info) + "\">" + text + "</a>";
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
