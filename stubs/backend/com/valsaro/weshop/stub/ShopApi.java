/*
 * Stands in for the app's backend server (part of the in-process backend stand-in, see Backend).
 * The gateway methods of the home area: the shop profile update, the badge counts
 * of the shop page, and the distribution market (search, add to my shop, profit update, SKUs).
 * The market catalogue and the sellers' distributed products are the products area's state
 * (ProductApi.state(backend), ProductState); the shop profile is the account area's
 * (AccountApi.state(backend)); the order counts come from the orders area's (OrderApi.state).
 */
package com.valsaro.weshop.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/** Registers the home area's methods. */
public final class ShopApi {

    /**
     * Badge counts that no other state of the stand-in keeps, by uid: chat messages reach the app
     * over XMPP and are counted on the device, and system messages have no source here; tests may
     * set these.
     */
    public static final class BadgeState {
        public final Map<Integer, Integer> imMessages = new ConcurrentHashMap<>();
        public final Map<Integer, Integer> systemMessages = new ConcurrentHashMap<>();
    }

    private static final Map<Backend, BadgeState> BADGES = Collections.synchronizedMap(new WeakHashMap<>());

    private ShopApi() {
    }

    public static BadgeState badges(Backend b) {
        return BADGES.computeIfAbsent(b, k -> new BadgeState());
    }

    public static void register(Backend b) {
        seedMarket(ProductApi.state(b));

        // UpdateShopProfileRequest: POST name, desc, avatar (optional) -> CommonData.
        b.register("beibei.ctc.shop.profile.update", (be, p) -> {
            Account a = be.requireUser(p);
            String name = p.get("name");
            if (name == null || name.trim().isEmpty()) {
                return AccountApi.common(false, "店铺名称不能为空", null);
            }
            AccountState.Profile pr = AccountApi.state(be).profile(a);
            pr.shopName = name.trim();
            if (p.containsKey("desc")) {
                pr.shopDescription = p.get("desc");
            }
            String avatar = p.get("avatar");
            if (avatar != null && !avatar.isEmpty()) {
                pr.avatar = avatar;
            }
            return AccountApi.common(true, "保存成功", null);
        });

        // GetBadgeRequest: GET -> Badge. Order counts from the seller's orders, notice_cnt the
        // notices not yet served (ImState), the rest from BadgeState.
        b.register("beibei.push.badge.get", (be, p) -> {
            Account a = be.requireUser(p);
            int toPay = 0;
            int toShip = 0;
            int toReceive = 0;
            int toRate = 0;
            for (OrderState.OrderRec o : OrderApi.state(be).ordersOf(a.uid)) {
                if (OrderState.WAIT_FOR_PAY.equals(o.status)) {
                    toPay++;
                } else if (OrderState.WAIT_FOR_SHIPPING.equals(o.status)) {
                    toShip++;
                } else if (OrderState.WAIT_FOR_RECEIVING.equals(o.status)) {
                    toReceive++;
                } else if (OrderState.UNCOMMENT.equals(o.status)) {
                    toRate++;
                }
            }
            int unreadNotices = 0;
            List<JsonObject> notices = ImState.of(be).notices.get(String.valueOf(a.uid));
            if (notices != null) {
                for (JsonObject n : notices) {
                    if (!n.has("status") || n.get("status").getAsInt() != 2) {
                        unreadNotices++;
                    }
                }
            }
            BadgeState bs = badges(be);
            JsonObject o = new JsonObject();
            o.addProperty("wait_for_pay", toPay);
            o.addProperty("wait_for_ship", toShip);
            o.addProperty("wait_for_rate", toRate);
            o.addProperty("wait_for_receive", toReceive);
            o.addProperty("wait_for_back_shell", 0);
            o.addProperty("wait_for_ship_and_receive", toShip + toReceive);
            o.addProperty("message_cnt", bs.systemMessages.getOrDefault(a.uid, 0));
            o.addProperty("coupon_cnt", 0);
            o.addProperty("im_message_cnt", bs.imMessages.getOrDefault(a.uid, 0));
            o.addProperty("notice_cnt", unreadNotices);
            o.addProperty("cart", 0);
            return o.toString();
        });

        b.register("beibei.ctc.fenxiao.product.search", ShopApi::search);
        b.register("beibei.ctc.fenxiao.product.add", ShopApi::add);
        b.register("beibei.ctc.fenxiao.product.update", ShopApi::update);
        b.register("beibei.ctc.fenxiao.product.sku.get", ShopApi::skus);
    }

    // ---- the distribution market -------------------------------------------------------------

    /**
     * cat (a market tab, "all" for every product) or keyword, page, page_size, and uid (whose shop
     * the on_sell flags are for; the signed-in seller when absent) -> DisProductList.
     */
    static String search(Backend b, Map<String, String> p) throws ApiException {
        ProductState st = ProductApi.state(b);
        int uid = intParam(p, "uid", 0);
        if (uid == 0) {
            Account me = b.userForSession(p.get("session"));
            uid = me == null ? 0 : me.uid;
        }
        int page = Math.max(1, intParam(p, "page", 1));
        int pageSize = Math.max(1, intParam(p, "page_size", 50));
        String cat = p.get("cat");
        String keyword = p.get("keyword");
        String kw = keyword == null ? null : keyword.trim().toLowerCase(Locale.ROOT);
        List<ProductState.MarketProduct> found = new ArrayList<>();
        for (ProductState.MarketProduct m : st.market.values()) {
            if (cat != null && !cat.isEmpty() && !"all".equals(cat) && !cat.equals(m.cat)) {
                continue;
            }
            if (kw != null && !kw.isEmpty() && !m.title.toLowerCase(Locale.ROOT).contains(kw)
                    && !m.brand.toLowerCase(Locale.ROOT).contains(kw)) {
                continue;
            }
            if (keyword != null && kw.isEmpty()) {
                continue;
            }
            found.add(m);
        }
        found.sort((x, y) -> x.created != y.created ? Long.compare(y.created, x.created)
                : Integer.compare(y.fxPid, x.fxPid));
        JsonArray products = new JsonArray();
        int from = (page - 1) * pageSize;
        for (int i = from; i < found.size() && i < from + pageSize; i++) {
            ProductState.MarketProduct m = found.get(i);
            products.add(productJson(m, uid == 0 ? null : st.distributedOf(uid, m.fxPid)));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("page_size", pageSize);
        reply.addProperty("page", page);
        reply.addProperty("count", found.size());
        reply.addProperty("has_more", from + pageSize < found.size() ? 1 : 0);
        reply.add("fenxiao_products", products);
        return reply.toString();
    }

    /** A catalogue row as DisProduct reads it; d is the seller's entry for it, or null. */
    static JsonObject productJson(ProductState.MarketProduct m, ProductState.Distributed d) {
        int cost = m.minCost();
        int suggestMid = (m.suggestPriceMin + m.suggestPriceMax) / 2;
        int suggestProfit = Math.max(0, suggestMid - cost);
        boolean onSell = d != null && d.status == ProductState.ON_SALE;
        int retail = onSell ? d.retail(cost) : suggestMid;
        JsonObject o = new JsonObject();
        o.addProperty("fx_pid", String.valueOf(m.fxPid));
        o.addProperty("fx_sid", d == null ? "" : String.valueOf(d.fxSid));
        o.addProperty("product_id", String.valueOf(m.fxPid));
        o.addProperty("gmt_create", m.created);
        o.addProperty("brand_id", "");
        o.addProperty("brand", m.brand);
        o.addProperty("title", m.title);
        o.addProperty("desc", m.title);
        o.addProperty("img", m.img());
        o.addProperty("max_price", m.maxCost());
        o.addProperty("min_price", cost);
        o.addProperty("retail_price", retail);
        o.addProperty("profit", d == null ? "" : trim(d.profit));
        o.addProperty("on_sell", onSell ? 1 : 0);
        o.addProperty("retail_profit", suggestProfit);
        o.addProperty("retail_profit_ratio", cost == 0 ? "0" : String.valueOf(Math.round(suggestProfit * 100.0 / cost)));
        o.addProperty("cost_price", cost / 100.0);
        o.addProperty("suggest_price_max", m.suggestPriceMax / 100.0);
        o.addProperty("suggest_price_min", m.suggestPriceMin / 100.0);
        o.addProperty("show_price", String.format(Locale.ROOT, "%.2f", retail / 100.0));
        o.addProperty("commission", (retail - cost) / 100.0);
        o.addProperty("new_retail_price", retail / 100.0);
        return o;
    }

    /**
     * fx_pid, and from the profit screen profit (100 + percent, or an amount in fen),
     * profit_operator (1 percent, 2 amount) and fx_price. A one-tap add takes the suggested
     * markup. -> CommonData with data = the new fx_sid.
     */
    static String add(Backend b, Map<String, String> p) throws ApiException {
        Account me = b.requireUser(p);
        ProductState st = ProductApi.state(b);
        ProductState.MarketProduct m = st.market.get(intParam(p, "fx_pid", 0));
        if (m == null) {
            return AccountApi.common(false, "商品不存在", null);
        }
        ProductState.Distributed existing = st.distributedOf(me.uid, m.fxPid);
        if (existing != null && existing.status == ProductState.ON_SALE) {
            return AccountApi.common(false, "该商品已在你的店铺中", String.valueOf(existing.fxSid));
        }
        int operator = intParam(p, "profit_operator", 0);
        double profit;
        if (operator == 0) {
            int cost = m.minCost();
            int suggestMid = (m.suggestPriceMin + m.suggestPriceMax) / 2;
            operator = 1;
            profit = 100 + (cost == 0 ? 0 : Math.round(Math.max(0, suggestMid - cost) * 100.0 / cost));
        } else {
            profit = doubleParam(p, "profit");
            String bad = checkProfit(operator, profit);
            if (bad != null) {
                return AccountApi.common(false, bad, null);
            }
        }
        ProductState.Distributed d = st.addDistributed(me, m.fxPid, operator, profit);
        return AccountApi.common(true, "上架成功", String.valueOf(d.fxSid));
    }

    /** fx_sid, fx_pid, profit, profit_operator -> CommonData. */
    static String update(Backend b, Map<String, String> p) throws ApiException {
        Account me = b.requireUser(p);
        ProductState st = ProductApi.state(b);
        ProductState.Distributed d = st.distributed.get(intParam(p, "fx_sid", 0));
        if (d == null || d.sellerUid != me.uid) {
            return AccountApi.common(false, "商品不存在", null);
        }
        int operator = intParam(p, "profit_operator", d.profitOperator);
        double profit = doubleParam(p, "profit");
        String bad = checkProfit(operator, profit);
        if (bad != null) {
            return AccountApi.common(false, bad, null);
        }
        d.profitOperator = operator;
        d.profit = profit;
        return AccountApi.common(true, "更新成功", null);
    }

    private static String checkProfit(int operator, double profit) {
        if (operator != 1 && operator != 2) {
            return "利润类型有误";
        }
        if (operator == 1 ? profit < 100 : profit < 0) {
            return "利润不能为负";
        }
        return null;
    }

    /**
     * fx_pid -> SKU {sku_id_map, sku_kv_map, sku_stock_map}: one kind ("规格", id 1) whose values
     * are the product's SKUs; prices are the seller's cost in fen.
     */
    static String skus(Backend b, Map<String, String> p) throws ApiException {
        ProductState.MarketProduct m = ProductApi.state(b).market.get(intParam(p, "fx_pid", 0));
        if (m == null) {
            throw new ApiException("1000", "商品不存在");
        }
        JsonObject idMap = new JsonObject();
        JsonObject kvMap = new JsonObject();
        JsonObject stockMap = new JsonObject();
        JsonArray valueIds = new JsonArray();
        kvMap.addProperty("k1", "规格");
        int i = 0;
        for (ProductState.Sku s : m.skus) {
            i++;
            int vid = 100 + i;
            valueIds.add(vid);
            kvMap.addProperty("v" + vid, s.spec);
            JsonObject stock = new JsonObject();
            stock.addProperty("sku_id", m.fxPid * 100 + i);
            stock.addProperty("price", s.price);
            stock.addProperty("origin_price", s.price);
            stock.addProperty("stock", s.stock);
            stock.addProperty("promotion", "");
            stock.addProperty("promotion_price", 0);
            stockMap.add("v" + vid, stock);
        }
        idMap.add("1", valueIds);
        JsonObject reply = new JsonObject();
        reply.add("sku_id_map", idMap);
        reply.add("sku_kv_map", kvMap);
        reply.add("sku_stock_map", stockMap);
        return reply.toString();
    }

    /** The catalogue the market starts with, when nothing has filled it yet. */
    static void seedMarket(ProductState st) {
        synchronized (st) {
            if (!st.market.isEmpty()) {
                return;
            }
            String img = "http://s0.img.example/market/";
            st.addMarketProduct("纯棉短袖T恤 儿童夏装", "童趣", "dress", img + "tshirt.jpg", 5900, 7900,
                    new ProductState.Sku("90cm", 3900, 20), new ProductState.Sku("110cm", 4200, 15));
            st.addMarketProduct("公主蓬蓬裙", "童趣", "dress", img + "dress.jpg", 12900, 15900,
                    new ProductState.Sku("100cm", 8900, 8), new ProductState.Sku("120cm", 9500, 6));
            st.addMarketProduct("软底学步鞋", "小脚丫", "shoes", img + "shoes.jpg", 6900, 8900,
                    new ProductState.Sku("18码", 4500, 12), new ProductState.Sku("20码", 4500, 10));
            st.addMarketProduct("超薄透气纸尿裤 L码", "柔柔", "diapers", img + "diapers.jpg", 9900, 12900,
                    new ProductState.Sku("L 54片", 7900, 30));
            st.addMarketProduct("宝宝硅胶餐具套装", "乐食", "babythings", img + "tableware.jpg", 4900, 6900,
                    new ProductState.Sku("粉色", 2900, 25), new ProductState.Sku("蓝色", 2900, 25));
            st.addMarketProduct("木质拼图积木", "智趣", "toy", img + "blocks.jpg", 7900, 9900,
                    new ProductState.Sku("100粒", 4900, 18));
            st.addMarketProduct("婴儿配方奶粉 1段", "美赞臣", "milk_powder", img + "milk.jpg", 25900, 29900,
                    new ProductState.Sku("900g", 21900, 40));
            st.addMarketProduct("孕妇防辐射服", "安心妈咪", "mother_zone", img + "maternity.jpg", 19900, 25900,
                    new ProductState.Sku("M", 13900, 9), new ProductState.Sku("L", 13900, 7));
            // The tabs of the stand-in's config (Backend.defaultConfig) besides the built-in ones.
            st.addMarketProduct("婴儿柔湿巾 80抽", "柔柔", "muying", img + "wipes.jpg", 2900, 3900,
                    new ProductState.Sku("3包", 1900, 50));
            st.addMarketProduct("女士针织开衫", "暖阳", "fushi", img + "cardigan.jpg", 15900, 19900,
                    new ProductState.Sku("S", 9900, 10), new ProductState.Sku("M", 9900, 12));
            st.addMarketProduct("保湿面霜 50g", "水润", "meizhuang", img + "cream.jpg", 8900, 12900,
                    new ProductState.Sku("50g", 5900, 20));
        }
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static String trim(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    private static int intParam(Map<String, String> p, String key, int def) throws ApiException {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) {
            return def;
        }
        try {
            return (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiException("1000", "参数有误: " + key);
        }
    }

    private static double doubleParam(Map<String, String> p, String key) throws ApiException {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) {
            throw new ApiException("1000", "缺少参数: " + key);
        }
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiException("1000", "参数有误: " + key);
        }
    }
}
