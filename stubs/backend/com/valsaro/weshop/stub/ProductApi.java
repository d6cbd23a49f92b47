/*
 * Stands in for the app's backend server (part of the in-process backend stand-in, see Backend).
 * The gateway methods of the products area: publish a product with pictures, SKUs,
 * category and tags, edit it, its detail, the seller's product lists (own and distributed, on sale
 * and off the shelf, paged), on/off shelf, delete, the categories, the tags, the following list,
 * and the upload parameters; plus the image store: the Upyun form upload on v0.api.upyun.com and
 * the stored pictures served back on s0.img.example. The state is ProductApi.state(backend).
 */
package com.valsaro.weshop.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

import com.valsaro.weshop.stub.ProductState.Category;
import com.valsaro.weshop.stub.ProductState.Distributed;
import com.valsaro.weshop.stub.ProductState.MarketProduct;
import com.valsaro.weshop.stub.ProductState.PendingUpload;
import com.valsaro.weshop.stub.ProductState.Product;
import com.valsaro.weshop.stub.ProductState.Sku;
import com.valsaro.weshop.stub.ProductState.Tag;

/** Registers the products area's methods and the image store's routes. */
public final class ProductApi {

    /** The Upyun form API host (UpyunUploadTask, UpyunUploadTask2: http://<host>/<bucket>/). */
    public static final String UPLOAD_HOST = "v0.api.upyun.com";
    /** The host that serves the stored pictures. */
    public static final String IMG_HOST = "s0.img.example";
    public static final String IMG_URL_PREFIX = "http://" + IMG_HOST;
    /** Extensions an upload may have. */
    static final Set<String> EXTENSIONS = new HashSet<>(
            java.util.Arrays.asList(".jpg", ".jpeg", ".png", ".gif", ".webp"));
    static final long POLICY_SECONDS = 1800;
    static final int MAX_UPLOAD_BYTES = 10 * 1024 * 1024;

    private static final Map<Backend, ProductState> STATES =
            Collections.synchronizedMap(new WeakHashMap<>());

    private ProductApi() {
    }

    /** The products area's state of this backend. */
    public static ProductState state(Backend b) {
        return STATES.computeIfAbsent(b, k -> new ProductState());
    }

    public static void register(Backend b) {
        state(b);
        b.register("beibei.ctc.moment.add", ProductApi::add);
        b.register("beibei.ctc.seller.product.update", ProductApi::update);
        b.register("beibei.ctc.item.detail.get", ProductApi::detail);
        b.register("beibei.ctc.seller.product.get", ProductApi::list);
        b.register("beibei.ctc.seller.product.shelve", ProductApi::shelve);
        b.register("beibei.ctc.seller.product.delete", ProductApi::delete);
        b.register("beibei.ctc.category.get", ProductApi::categories);
        b.register("beibei.ctc.tag.get", ProductApi::tags);
        b.register("beibei.ctc.tag.suggestion.get", ProductApi::tagSuggestions);
        b.register("beibei.ctc.user.following.get", ProductApi::following);
        b.register("beibei.outer.upyun.param.get", ProductApi::upyunParam);
        b.route(UPLOAD_HOST, "/", ProductApi::upload);
        b.route(IMG_HOST, "/", ProductApi::serveImage);
    }

    // ---- publish and edit --------------------------------------------------------------------

    /**
     * C2CUploadActivity (AddProductRequest), POST: type, content, display_region, lat, lon, imgs
     * (JSON [{img_id, url, tags}]), cid, skus (JSON [{spec, price, stock}]), show_location,
     * related_ids -> AddProductToShare {success, message, product_id (int), data, invitation_code}.
     */
    static String add(Backend b, Map<String, String> p) throws ApiException {
        Account seller = b.requireUser(p);
        ProductState st = state(b);
        JsonObject reply = new JsonObject();
        String problem = checkProduct(st, p, true);
        if (problem != null) {
            return fail(reply, problem);
        }
        Product prod = st.newProduct(seller.uid);
        prod.content = p.getOrDefault("content", "").trim();
        prod.imgs = normaliseImgs(st, seller, parseArray(p.get("imgs")));
        prod.skus.addAll(parseSkus(p.get("skus")));
        prod.cid = longParam(p, "cid", 0);
        prod.momentType = intParam(p, "type", 0);
        prod.displayRegion = p.getOrDefault("display_region", "");
        prod.lat = p.getOrDefault("lat", "");
        prod.lon = p.getOrDefault("lon", "");
        prod.showLocation = intParam(p, "show_location", 0);
        prod.relatedIds = p.getOrDefault("related_ids", "");
        st.products.put(prod.id, prod);
        reply.addProperty("success", true);
        reply.addProperty("message", "发布成功");
        reply.addProperty("product_id", prod.id);
        reply.addProperty("data", String.valueOf(prod.id));
        reply.addProperty("invitation_code", prod.invitationCode);
        return reply.toString();
    }

    /**
     * C2CUploadActivity (UpdateMomentRequest), POST: product_id, content, imgs, skus ->
     * CommonData {success, message, data (the product id), invitation_code}.
     */
    static String update(Backend b, Map<String, String> p) throws ApiException {
        Account seller = b.requireUser(p);
        ProductState st = state(b);
        JsonObject reply = new JsonObject();
        Product prod = st.products.get(intParam(p, "product_id", -1));
        if (prod == null || prod.sellerUid != seller.uid) {
            return fail(reply, "商品不存在");
        }
        String problem = checkProduct(st, p, false);
        if (problem != null) {
            return fail(reply, problem);
        }
        if (p.containsKey("content")) {
            prod.content = p.get("content").trim();
        }
        prod.imgs = normaliseImgs(st, seller, parseArray(p.get("imgs")));
        List<Sku> skus = parseSkus(p.get("skus"));
        prod.skus.clear();
        prod.skus.addAll(skus);
        prod.modified = ProductState.now();
        reply.addProperty("success", true);
        reply.addProperty("message", "修改成功");
        reply.addProperty("data", String.valueOf(prod.id));
        reply.addProperty("invitation_code", prod.invitationCode);
        return reply.toString();
    }

    /** The reason the publish/edit params are refused, or null. */
    private static String checkProduct(ProductState st, Map<String, String> p, boolean isNew) {
        JsonArray imgs;
        List<Sku> skus;
        try {
            imgs = parseArray(p.get("imgs"));
            skus = parseSkus(p.get("skus"));
        } catch (RuntimeException e) {
            return "参数错误";
        }
        if (imgs.size() == 0) {
            return "请至少添加一张图片";
        }
        if (imgs.size() > 9) {
            return "最多只能添加9张图片";
        }
        for (JsonElement e : imgs) {
            if (!e.isJsonObject() || str(e.getAsJsonObject(), "url").isEmpty()) {
                return "图片还未上传完成";
            }
        }
        if (skus.isEmpty()) {
            return "请填写价格";
        }
        for (Sku s : skus) {
            if (s.price <= 0) {
                return "请填写价格";
            }
            if (s.stock < 0) {
                return "库存不能为负数";
            }
            if (skus.size() > 1 && s.spec.trim().isEmpty()) {
                return "请填写规格";
            }
        }
        if (isNew && p.containsKey("cid") && !p.get("cid").isEmpty()) {
            long cid = longParam(p, "cid", -1);
            if (!st.categories.containsKey(cid)) {
                return "类目不存在";
            }
        }
        return null;
    }

    /**
     * The pictures as stored: each gets an img_id when it has none, and each tag a tag_id (the
     * description or brand tag of that name, made when new; a person tag keeps the uid it names)
     * and a tag_detail_id. Tags new to a picture count as one more use of their tag.
     */
    private static JsonArray normaliseImgs(ProductState st, Account seller, JsonArray in) {
        JsonArray out = new JsonArray();
        for (JsonElement e : in) {
            JsonObject src = e.getAsJsonObject();
            JsonObject img = new JsonObject();
            String id = str(src, "img_id");
            img.addProperty("img_id", id.isEmpty() ? String.valueOf(st.nextImgId()) : id);
            img.addProperty("url", str(src, "url"));
            JsonArray tags = new JsonArray();
            if (src.has("tags") && src.get("tags").isJsonArray()) {
                for (JsonElement te : src.getAsJsonArray("tags")) {
                    JsonObject t = te.getAsJsonObject();
                    String name = str(t, "tag_name").trim();
                    if (name.isEmpty()) {
                        continue;
                    }
                    int type = t.has("type") && !t.get("type").isJsonNull() ? t.get("type").getAsInt() : 0;
                    String tagId = str(t, "tag_id");
                    if (type == ProductState.TAG_DESC || type == ProductState.TAG_BRAND) {
                        Tag tag = st.tag(type, name);
                        if (str(t, "tag_detail_id").isEmpty()) {
                            tag.uses.incrementAndGet();
                        }
                        tagId = String.valueOf(tag.id);
                    }
                    String detailId = str(t, "tag_detail_id");
                    JsonObject tag = new JsonObject();
                    tag.addProperty("tag_detail_id",
                            detailId.isEmpty() ? String.valueOf(st.nextImgId()) : detailId);
                    tag.addProperty("tag_id", tagId);
                    tag.addProperty("tag_name", name);
                    tag.addProperty("pic_x", str(t, "pic_x"));
                    tag.addProperty("pic_y", str(t, "pic_y"));
                    tag.addProperty("type", type);
                    tag.addProperty("topic_id", t.has("topic_id") && !t.get("topic_id").isJsonNull()
                            ? t.get("topic_id").getAsInt() : 0);
                    tags.add(tag);
                }
            }
            img.add("tags", tags);
            out.add(img);
        }
        return out;
    }

    // ---- detail ------------------------------------------------------------------------------

    /**
     * MyProductsActivity and the product_edit_* handlers (GetProductDetailReq), GET: id, type
     * ("zy": an own product by product id; "fx": a distributed one by fx_sid; "fx_mart": a
     * catalogue product by fx_pid) -> ProductDetail {success, message, fx_pid, fx_sid, brand,
     * retail_profit, retail_profit_ratio, profit_operator, profit, product{product_id, title, img,
     * imgs, skus, cost_price, suggest_price_max, suggest_price_min, show_price}}.
     */
    static String detail(Backend b, Map<String, String> p) throws ApiException {
        Account seller = b.requireUser(p);
        ProductState st = state(b);
        String type = p.getOrDefault("type", "zy");
        int id = intParam(p, "id", -1);
        JsonObject reply = new JsonObject();
        if ("zy".equals(type)) {
            Product prod = st.products.get(id);
            if (prod == null || prod.sellerUid != seller.uid) {
                return fail(reply, "商品不存在");
            }
            JsonObject product = new JsonObject();
            product.addProperty("product_id", String.valueOf(prod.id));
            product.addProperty("title", prod.content);
            product.addProperty("img", prod.img());
            product.add("imgs", prod.imgs.deepCopy());
            product.add("skus", skusJson(prod.skus));
            product.addProperty("show_price", showPrice(minPrice(prod.skus), maxPrice(prod.skus)));
            reply.addProperty("success", true);
            reply.addProperty("message", "");
            reply.addProperty("brand", prod.brand());
            reply.add("product", product);
            return reply.toString();
        }
        MarketProduct m;
        Distributed d;
        if ("fx".equals(type)) {
            d = st.distributed.get(id);
            if (d == null || d.sellerUid != seller.uid) {
                return fail(reply, "商品不存在");
            }
            m = d.product;
        } else if ("fx_mart".equals(type)) {
            m = st.market.get(id);
            if (m == null) {
                return fail(reply, "商品不存在");
            }
            d = st.distributedOf(seller.uid, m.fxPid);
        } else {
            return fail(reply, "参数错误");
        }
        int minCost = m.minCost();
        int suggestProfit = Math.max(0, m.suggestPriceMin - minCost);
        JsonObject product = new JsonObject();
        product.addProperty("product_id", String.valueOf(m.fxPid));
        product.addProperty("title", m.title);
        product.addProperty("img", m.img());
        product.add("imgs", m.imgs.deepCopy());
        List<Sku> priced = new ArrayList<>();
        for (Sku s : m.skus) {
            priced.add(new Sku(s.spec, d == null ? s.price : d.retail(s.price), s.stock));
        }
        product.add("skus", skusJson(priced));
        product.addProperty("cost_price", yuan(minCost));
        product.addProperty("suggest_price_min", yuan(m.suggestPriceMin));
        product.addProperty("suggest_price_max", yuan(m.suggestPriceMax));
        product.addProperty("show_price", showPrice(minPrice(priced), maxPrice(priced)));
        reply.addProperty("success", true);
        reply.addProperty("message", "");
        reply.addProperty("fx_pid", String.valueOf(m.fxPid));
        reply.addProperty("fx_sid", d == null ? "" : String.valueOf(d.fxSid));
        reply.addProperty("brand", m.brand);
        reply.addProperty("retail_profit", suggestProfit);
        reply.addProperty("retail_profit_ratio", minCost == 0 ? "0"
                : trim(suggestProfit * 100.0 / minCost));
        reply.addProperty("profit_operator", d == null ? 1 : d.profitOperator);
        reply.addProperty("profit", d == null ? 100 : d.profit);
        reply.add("product", product);
        return reply.toString();
    }

    // ---- my products -------------------------------------------------------------------------

    /**
     * MyProductsFragment (GetMyProductsListReq), GET: status (1 on sale, -1 off the shelf), type
     * (0 own, 1 distributed), page, page_size -> ProductListModel {page_size, page, count,
     * has_more (int), products[...]}, newest first.
     */
    static String list(Backend b, Map<String, String> p) throws ApiException {
        Account seller = b.requireUser(p);
        ProductState st = state(b);
        int status = intParam(p, "status", ProductState.ON_SALE);
        int type = intParam(p, "type", 0);
        int page = Math.max(1, intParam(p, "page", 1));
        int pageSize = Math.max(1, intParam(p, "page_size", 30));
        List<JsonObject> all = new ArrayList<>();
        if (type == 0) {
            for (Product prod : st.productsOf(seller.uid)) {
                if (prod.status == status) {
                    all.add(productJson(prod));
                }
            }
        } else {
            for (Distributed d : st.distributedOf(seller.uid)) {
                if (d.status == status) {
                    all.add(distributedJson(d));
                }
            }
        }
        JsonArray products = new JsonArray();
        int from = (page - 1) * pageSize;
        for (int i = from; i < all.size() && i < from + pageSize; i++) {
            products.add(all.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("page_size", pageSize);
        reply.addProperty("page", page);
        reply.addProperty("count", all.size());
        reply.addProperty("has_more", from + pageSize < all.size() ? 1 : 0);
        reply.add("products", products);
        return reply.toString();
    }

    /** A row of the own list (ProductModle). */
    static JsonObject productJson(Product prod) {
        int min = minPrice(prod.skus);
        int max = maxPrice(prod.skus);
        JsonObject o = new JsonObject();
        o.addProperty("product_id", String.valueOf(prod.id));
        o.addProperty("fx_sid", "");
        o.addProperty("fx_pid", "");
        o.addProperty("detail", prod.content);
        o.addProperty("title", prod.content);
        o.addProperty("type", 0);
        o.addProperty("img", prod.img());
        o.addProperty("brand", prod.brand());
        o.addProperty("price_min", min);
        o.addProperty("price_max", max);
        o.addProperty("show_price", showPrice(min, max));
        o.addProperty("stock", prod.stock());
        o.addProperty("status", prod.status);
        o.addProperty("gmt_create", prod.created);
        return o;
    }

    /** A row of the distributed list (ProductModle): prices after the seller's profit. */
    static JsonObject distributedJson(Distributed d) {
        MarketProduct m = d.product;
        int minCost = m.minCost();
        int maxCost = m.maxCost();
        int min = d.retail(minCost);
        int max = d.retail(maxCost);
        int suggestProfit = Math.max(0, m.suggestPriceMin - minCost);
        JsonObject o = new JsonObject();
        o.addProperty("product_id", String.valueOf(m.fxPid));
        o.addProperty("fx_sid", String.valueOf(d.fxSid));
        o.addProperty("fx_pid", String.valueOf(m.fxPid));
        o.addProperty("detail", m.title);
        o.addProperty("title", m.title);
        o.addProperty("type", 1);
        o.addProperty("img", m.img());
        o.addProperty("brand", m.brand);
        o.addProperty("price_min", min);
        o.addProperty("price_max", max);
        o.addProperty("cost_price", yuan(minCost));
        o.addProperty("suggest_price_min", yuan(m.suggestPriceMin));
        o.addProperty("suggest_price_max", yuan(m.suggestPriceMax));
        o.addProperty("commission", yuan(((min - minCost) + (max - maxCost)) / 2));
        o.addProperty("new_retail_price", yuan(min));
        o.addProperty("show_price", showPrice(min, max));
        int pMin = min - minCost;
        int pMax = max - maxCost;
        o.addProperty("show_profit", pMin == pMax ? trim(pMin / 100.0)
                : trim(pMin / 100.0) + "-" + trim(pMax / 100.0));
        int stock = 0;
        for (Sku s : m.skus) {
            stock += s.stock;
        }
        o.addProperty("stock", stock);
        o.addProperty("status", d.status);
        o.addProperty("gmt_create", d.created);
        o.addProperty("profit", d.profit);
        o.addProperty("profit_operator", d.profitOperator);
        o.addProperty("retail_profit", suggestProfit);
        o.addProperty("retail_profit_ratio", minCost == 0 ? "0" : trim(suggestProfit * 100.0 / minCost));
        return o;
    }

    /**
     * ProductsAdapter and the shelf handlers (DoProductShellReq), POST: status (-1 off, 1 on),
     * type (0 own, 1 distributed), pids (type 0) or fx_sids (type 1), comma-separated ->
     * CommonData {success, message}.
     */
    static String shelve(Backend b, Map<String, String> p) throws ApiException {
        Account seller = b.requireUser(p);
        ProductState st = state(b);
        int status = intParam(p, "status", 0);
        JsonObject reply = new JsonObject();
        if (status != ProductState.ON_SALE && status != ProductState.OFF_SHELF) {
            return fail(reply, "参数错误");
        }
        int type = intParam(p, "type", 0);
        List<Integer> ids = ids(p.get(type == 0 ? "pids" : "fx_sids"));
        String refusal = refusal(st, seller, type, ids);
        if (refusal != null) {
            return fail(reply, refusal);
        }
        for (int id : ids) {
            if (type == 0) {
                st.products.get(id).status = status;
            } else {
                st.distributed.get(id).status = status;
            }
        }
        reply.addProperty("success", true);
        reply.addProperty("message", status == ProductState.ON_SALE ? "上架成功" : "下架成功");
        return reply.toString();
    }

    /** Why the seller may not change these products: none named, or one not theirs; null if they may. */
    private static String refusal(ProductState st, Account seller, int type, List<Integer> ids) {
        if (ids.isEmpty()) {
            return "请选择商品";
        }
        for (int id : ids) {
            if (!owns(st, seller, type, id)) {
                return "商品不存在";
            }
        }
        return null;
    }

    /**
     * ProductsAdapter and the delete handlers (DoProductDelReq), POST: type, pids or fx_sids ->
     * CommonData {success, message}.
     */
    static String delete(Backend b, Map<String, String> p) throws ApiException {
        Account seller = b.requireUser(p);
        ProductState st = state(b);
        int type = intParam(p, "type", 0);
        JsonObject reply = new JsonObject();
        List<Integer> ids = ids(p.get(type == 0 ? "pids" : "fx_sids"));
        String refusal = refusal(st, seller, type, ids);
        if (refusal != null) {
            return fail(reply, refusal);
        }
        for (int id : ids) {
            if (type == 0) {
                st.products.remove(id);
            } else {
                st.distributed.remove(id);
            }
        }
        reply.addProperty("success", true);
        reply.addProperty("message", "删除成功");
        return reply.toString();
    }

    private static boolean owns(ProductState st, Account seller, int type, int id) {
        if (type == 0) {
            Product prod = st.products.get(id);
            return prod != null && prod.sellerUid == seller.uid;
        }
        Distributed d = st.distributed.get(id);
        return d != null && d.sellerUid == seller.uid;
    }

    // ---- categories, tags, following ---------------------------------------------------------

    /**
     * C2CClassifyFragment (C2CClassifyRequest), GET: pid (0 the roots) -> C2CClassifyResult
     * {success, message, ctc_category_datas[{name, parent_id, is_parent ("1"/"0"), cid}]}.
     */
    static String categories(Backend b, Map<String, String> p) {
        ProductState st = state(b);
        long pid = longParam(p, "pid", 0);
        JsonObject reply = new JsonObject();
        if (pid != 0 && !st.categories.containsKey(pid)) {
            return fail(reply, "类目不存在");
        }
        List<Category> children = new ArrayList<>();
        for (Category c : st.categories.values()) {
            if (c.parentId == pid) {
                children.add(c);
            }
        }
        children.sort((x, y) -> Long.compare(x.cid, y.cid));
        JsonArray data = new JsonArray();
        for (Category c : children) {
            JsonObject o = new JsonObject();
            o.addProperty("name", c.name);
            o.addProperty("parent_id", String.valueOf(c.parentId));
            o.addProperty("is_parent", st.isParent(c.cid) ? "1" : "0");
            o.addProperty("cid", String.valueOf(c.cid));
            data.add(o);
        }
        reply.addProperty("success", true);
        reply.addProperty("message", "");
        reply.add("ctc_category_datas", data);
        return reply.toString();
    }

    /**
     * C2CAddTagActivity (SearchTagRequest), GET: tag_type (0 description, 1 brand, 2 person),
     * page, page_size, keyword (empty: the most used) -> TagItem {tag_type, count, page,
     * page_size, success, message, tags[{tag_id, tag_name}], brands[{brand_id, brand_name}],
     * users[{uid, nick, avatar, verification_text, verification_type}]}; all three lists are
     * always sent.
     */
    static String tags(Backend b, Map<String, String> p) throws ApiException {
        b.requireUser(p);
        ProductState st = state(b);
        int type = intParam(p, "tag_type", 0);
        int page = Math.max(1, intParam(p, "page", 1));
        int pageSize = Math.max(1, intParam(p, "page_size", 20));
        String keyword = p.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
        JsonArray tags = new JsonArray();
        JsonArray brands = new JsonArray();
        JsonArray users = new JsonArray();
        int count;
        if (type == ProductState.TAG_PERSON) {
            List<Account> found = new ArrayList<>();
            for (Account a : b.accounts.values()) {
                String nick = a.nick == null ? "" : a.nick;
                if (keyword.isEmpty() || nick.toLowerCase(Locale.ROOT).contains(keyword)
                        || a.phone.contains(keyword)) {
                    found.add(a);
                }
            }
            found.sort((x, y) -> Integer.compare(x.uid, y.uid));
            count = found.size();
            for (Account a : page(found, page, pageSize)) {
                JsonObject o = new JsonObject();
                o.addProperty("uid", a.uid);
                o.addProperty("nick", a.nick);
                o.addProperty("avatar", avatarOf(b, a));
                o.addProperty("verification_text", "");
                o.addProperty("verification_type", 0);
                users.add(o);
            }
        } else {
            List<Tag> found = matchingTags(st, type, keyword);
            count = found.size();
            for (Tag t : page(found, page, pageSize)) {
                JsonObject o = new JsonObject();
                if (type == ProductState.TAG_BRAND) {
                    o.addProperty("brand_id", t.id);
                    o.addProperty("brand_name", t.name);
                    brands.add(o);
                } else {
                    o.addProperty("tag_id", t.id);
                    o.addProperty("tag_name", t.name);
                    tags.add(o);
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("message", "");
        reply.addProperty("tag_type", type);
        reply.addProperty("count", count);
        reply.addProperty("page", page);
        reply.addProperty("page_size", pageSize);
        reply.add("tags", tags);
        reply.add("brands", brands);
        reply.add("users", users);
        return reply.toString();
    }

    /** Tags of the type whose name holds the keyword (all when empty), most used first. */
    private static List<Tag> matchingTags(ProductState st, int type, String keyword) {
        List<Tag> found = new ArrayList<>();
        for (Tag t : st.tags) {
            if (t.type == type && (keyword.isEmpty()
                    || t.name.toLowerCase(Locale.ROOT).contains(keyword))) {
                found.add(t);
            }
        }
        found.sort((x, y) -> x.uses.get() != y.uses.get()
                ? Integer.compare(y.uses.get(), x.uses.get()) : Integer.compare(x.id, y.id));
        return found;
    }

    /**
     * GetTagRequest (no caller in the app), GET: page, tag -> TagItem with the description tags
     * whose name holds tag, most used first, 20 a page.
     */
    static String tagSuggestions(Backend b, Map<String, String> p) throws ApiException {
        b.requireUser(p);
        ProductState st = state(b);
        int page = Math.max(1, intParam(p, "page", 1));
        List<Tag> found = matchingTags(st, ProductState.TAG_DESC,
                p.getOrDefault("tag", "").trim().toLowerCase(Locale.ROOT));
        JsonArray tags = new JsonArray();
        for (Tag t : page(found, page, 20)) {
            JsonObject o = new JsonObject();
            o.addProperty("tag_id", t.id);
            o.addProperty("tag_name", t.name);
            tags.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("message", "");
        reply.addProperty("tag_type", ProductState.TAG_DESC);
        reply.addProperty("count", found.size());
        reply.addProperty("page", page);
        reply.addProperty("page_size", 20);
        reply.add("tags", tags);
        reply.add("brands", new JsonArray());
        reply.add("users", new JsonArray());
        return reply.toString();
    }

    /**
     * C2CAtActivity (GetFollowingRequest), GET: user_id (default the signed-in seller), all (1:
     * one page with everyone), pinyin, page, page_size -> FollowingList {count, page, page_size,
     * users[{uid (String), avatar, nick, introduce, is_followed, pinyin}]}, ordered by pinyin with
     * the '#' group ("") last.
     */
    static String following(Backend b, Map<String, String> p) throws ApiException {
        Account me = b.requireUser(p);
        ProductState st = state(b);
        int userId = intParam(p, "user_id", me.uid);
        Set<Integer> followed = st.following.getOrDefault(userId, Collections.emptySet());
        List<Account> users = new ArrayList<>();
        synchronized (followed) {
            for (int uid : followed) {
                Account a = byUid(b, uid);
                if (a != null) {
                    users.add(a);
                }
            }
        }
        users.sort((x, y) -> {
            String px = pinyinOf(st, x);
            String py = pinyinOf(st, y);
            if (px.isEmpty() != py.isEmpty()) {
                return px.isEmpty() ? 1 : -1;
            }
            return px.compareToIgnoreCase(py);
        });
        boolean all = intParam(p, "all", 0) == 1;
        int page = all ? 1 : Math.max(1, intParam(p, "page", 1));
        int pageSize = all ? Math.max(1, users.size()) : Math.max(1, intParam(p, "page_size", 20));
        boolean withPinyin = intParam(p, "pinyin", 0) == 1;
        Set<Integer> mine = st.following.getOrDefault(me.uid, Collections.emptySet());
        JsonArray out = new JsonArray();
        for (Account a : page(users, page, pageSize)) {
            JsonObject o = new JsonObject();
            o.addProperty("uid", String.valueOf(a.uid));
            o.addProperty("avatar", avatarOf(b, a));
            o.addProperty("nick", a.nick);
            AccountState.Profile prof = AccountApi.state(b).profile(a);
            o.addProperty("introduce", prof == null || prof.shopDescription == null
                    ? "" : prof.shopDescription);
            o.addProperty("is_followed", mine.contains(a.uid) ? 1 : 0);
            o.addProperty("pinyin", withPinyin ? pinyinOf(st, a) : "");
            out.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("count", users.size());
        reply.addProperty("page", page);
        reply.addProperty("page_size", pageSize);
        reply.add("users", out);
        return reply.toString();
    }

    /**
     * The pinyin set for the user, else the nick when it starts with a Latin letter, else "";
     * upper-case.
     */
    static String pinyinOf(ProductState st, Account a) {
        String set = st.pinyin.get(a.uid);
        if (set != null) {
            // The @ list's index letters are upper-case (AlphabetListView).
            return set.toUpperCase(Locale.ROOT);
        }
        String nick = a.nick == null ? "" : a.nick.trim();
        if (!nick.isEmpty() && nick.charAt(0) < 128 && Character.isLetter(nick.charAt(0))) {
            return nick.toUpperCase(Locale.ROOT);
        }
        return "";
    }

    // ---- the image store ---------------------------------------------------------------------

    /**
     * UpyunUploadTask / UpyunUploadTask2 (GetUpyunParamRequest), POST: upsign =
     * encrypt("bizType;width;height;ext") -> UpyunParam {bucket, policy, sign, file, uri}: the
     * form upload to http://v0.api.upyun.com/<bucket>/ with that policy and signature stores the
     * file at the policy's save-key, which file and uri (both the picture's url) name.
     */
    static String upyunParam(Backend b, Map<String, String> p) throws ApiException {
        b.requireUser(p);
        ProductState st = state(b);
        String plain;
        try {
            plain = Backend.decrypt(p.get("upsign"));
        } catch (RuntimeException e) {
            throw new ApiException("400", "参数错误");
        }
        String[] parts = plain.split(";", -1);
        if (parts.length != 4 || !parts[0].matches("[a-z0-9_]+")) {
            throw new ApiException("400", "参数错误");
        }
        String ext = parts[3].toLowerCase(Locale.ROOT);
        if (!ext.startsWith(".")) {
            ext = "." + ext;
        }
        if (!EXTENSIONS.contains(ext)) {
            throw new ApiException("400", "不支持的图片格式");
        }
        try {
            Integer.parseInt(parts[1]);
            Integer.parseInt(parts[2]);
        } catch (NumberFormatException e) {
            throw new ApiException("400", "参数错误");
        }
        String bizType = parts[0];
        String bucket = "weshop-" + bizType;
        String day = LocalDate.now(ZoneId.of("Asia/Shanghai")).format(DateTimeFormatter.BASIC_ISO_DATE);
        String saveKey = "/" + bizType + "/" + day + "/"
                + UUID.randomUUID().toString().replace("-", "").substring(0, 16) + ext;
        long expiration = ProductState.now() + POLICY_SECONDS;
        JsonObject policy = new JsonObject();
        policy.addProperty("bucket", bucket);
        policy.addProperty("save-key", saveKey);
        policy.addProperty("expiration", expiration);
        policy.addProperty("content-length-range", "0," + MAX_UPLOAD_BYTES);
        String policyText = Base64.getEncoder()
                .encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        st.pendingUploads.put(saveKey, new PendingUpload(bucket, saveKey, expiration));
        JsonObject reply = new JsonObject();
        reply.addProperty("bucket", bucket);
        reply.addProperty("policy", policyText);
        reply.addProperty("sign", Backend.md5Hex(policyText + "&" + st.formApiSecret));
        reply.addProperty("file", IMG_URL_PREFIX + saveKey);
        reply.addProperty("uri", IMG_URL_PREFIX + saveKey);
        return reply.toString();
    }

    /**
     * The Upyun form API: a multipart POST to /<bucket>/ with policy, signature and file. Stores
     * the file at the policy's save-key and answers {"code":200,"message":"ok","url":<save-key>,
     * "time", "image-width", "image-height", "image-type"}; a bad signature, an expired policy,
     * another bucket or a missing file get Upyun's error codes.
     */
    static void upload(Backend b, HttpExchange ex, Map<String, String> query) throws IOException {
        ProductState st = state(b);
        if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
            Backend.readBody(ex);
            uploadReply(ex, 405, 405, "Method Not Allowed", null);
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = boundary(type);
        byte[] body = Backend.readBody(ex);
        if (boundary == null) {
            uploadReply(ex, 400, 400, "Not a multipart form", null);
            return;
        }
        Map<String, Part> parts = parseMultipart(body, boundary);
        Part policyPart = parts.get("policy");
        Part signaturePart = parts.get("signature");
        Part filePart = parts.get("file");
        // Only the policy-plus-signature form is accepted here. Upyun's form API also takes an
        // operator-signed authorization field in place of signature, and this stub refuses such a
        // request as missing its signature.
        if (policyPart == null || signaturePart == null) {
            uploadReply(ex, 401, 401, "Not accept, Missing policy or signature", null);
            return;
        }
        String policyText = policyPart.text().trim();
        String signature = signaturePart.text().trim();
        if (!signature.equalsIgnoreCase(Backend.md5Hex(policyText + "&" + st.formApiSecret))) {
            uploadReply(ex, 401, 401, "Not accept, Signature error", null);
            return;
        }
        JsonObject policy;
        try {
            policy = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(policyText),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            uploadReply(ex, 400, 400, "Not accept, Policy error", null);
            return;
        }
        String bucket = str(policy, "bucket");
        String saveKey = str(policy, "save-key");
        String path = ex.getRequestURI().getPath();
        if (!path.equals("/" + bucket + "/") && !path.equals("/" + bucket)) {
            uploadReply(ex, 401, 401, "Not accept, Bucket mismatch", null);
            return;
        }
        // Upyun treats expiration as a required policy field. This stub checks it only when it is
        // present, so a validly signed policy with no expiration is accepted.
        if (policy.has("expiration") && policy.get("expiration").getAsLong() < ProductState.now()) {
            uploadReply(ex, 403, 403, "Not accept, Policy expired", null);
            return;
        }
        if (filePart == null || filePart.data.length == 0) {
            uploadReply(ex, 400, 400, "Not accept, No file", null);
            return;
        }
        // The cap is the fixed MAX_UPLOAD_BYTES, and the policy's own content-length-range is
        // never read. Upyun enforces the range that the signed policy names, so a policy with a
        // smaller range would still allow a file of up to 10 MB here. An empty file is refused
        // even though the range starts at 0.
        if (filePart.data.length > MAX_UPLOAD_BYTES) {
            uploadReply(ex, 400, 400, "Not accept, File too large", null);
            return;
        }
        st.putImage(saveKey, filePart.data);
        st.pendingUploads.remove(saveKey);
        ProductState.Image img = st.images.get(saveKey);
        // Upyun's success reply for a picture also carries image-frames, which this stub leaves
        // out. The width and height come from the stored Image, so they are 0 when ImageIO cannot
        // read the bytes.
        JsonObject extra = new JsonObject();
        extra.addProperty("url", saveKey);
        extra.addProperty("time", ProductState.now());
        extra.addProperty("image-width", img.width);
        extra.addProperty("image-height", img.height);
        extra.addProperty("image-type", img.contentType.substring(img.contentType.indexOf('/') + 1)
                .toUpperCase(Locale.ROOT));
        extra.addProperty("sign", Backend.md5Hex("200&ok&" + saveKey + "&" + extra.get("time")
                .getAsLong() + "&" + st.formApiSecret));
        uploadReply(ex, 200, 200, "ok", extra);
    }

    private static void uploadReply(HttpExchange ex, int http, int code, String message,
            JsonObject extra) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (extra != null) {
            for (Map.Entry<String, JsonElement> e : extra.entrySet()) {
                o.add(e.getKey(), e.getValue());
            }
        }
        // Gson writes "code":200 without spaces, as the app's check expects.
        Backend.sendJson(ex, http, o.toString());
    }

    /**
     * Serves a stored picture at its path on s0.img.example; a size suffix that the app appends
     * ("!160x160.jpg", ImageSuffix) is dropped.
     */
    static void serveImage(Backend b, HttpExchange ex, Map<String, String> query)
            throws IOException {
        Backend.readBody(ex);
        String path = ex.getRequestURI().getPath();
        // On Upyun, a '!' suffix names a thumbnail version, and the server returns the processed
        // picture. This stub drops the suffix and sends the stored bytes at their original size
        // and type, so "!160x160.jpg" gives the unscaled upload.
        int bang = path.indexOf('!');
        if (bang >= 0) {
            path = path.substring(0, bang);
        }
        ProductState.Image img = state(b).images.get(path);
        if (img == null) {
            Backend.sendJson(ex, 404, Backend.error("404", "no picture at " + path));
            return;
        }
        Backend.send(ex, 200, img.contentType, img.bytes);
    }

    /** {width, height} of a picture that ImageIO reads, else {0, 0}. */
    static int[] imageSize(byte[] bytes) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            if (image != null) {
                return new int[] {image.getWidth(), image.getHeight()};
            }
        } catch (IOException | RuntimeException e) {
            // not a picture that ImageIO reads
        }
        return new int[] {0, 0};
    }

    /** A plain 320x320 picture in a colour taken from the text, encoded as the path's type. */
    static byte[] plainPicture(String path, String text) {
        BufferedImage image = new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        int h = (text == null ? path : text).hashCode();
        g.setColor(new java.awt.Color(0x80 | (h & 0x7f), 0x80 | ((h >> 8) & 0x7f),
                0x80 | ((h >> 16) & 0x7f)));
        g.fillRect(0, 0, 320, 320);
        g.dispose();
        String type = contentType(path);
        String format = type.endsWith("png") ? "png" : type.endsWith("gif") ? "gif" : "jpg";
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            ImageIO.write(image, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String contentType(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".png")) {
            return "image/png";
        }
        if (p.endsWith(".gif")) {
            return "image/gif";
        }
        if (p.endsWith(".webp")) {
            return "image/webp";
        }
        return "image/jpeg";
    }

    /** One part of a multipart/form-data body. */
    static final class Part {
        final String name;
        final String fileName;
        final byte[] data;

        Part(String name, String fileName, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.data = data;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private static String boundary(String contentType) {
        if (contentType == null
                || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            return null;
        }
        for (String param : contentType.split(";")) {
            String t = param.trim();
            if (t.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String v = t.substring("boundary=".length());
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    /** The parts of a multipart/form-data body by field name (the first of a name wins). */
    static Map<String, Part> parseMultipart(byte[] body, String boundary) {
        Map<String, Part> parts = new LinkedHashMap<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // the closing delimiter
            }
            start = skipLineEnd(body, start);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1),
                    dataStart);
            if (next < 0) {
                break;
            }
            byte[] data = java.util.Arrays.copyOfRange(body, dataStart, next);
            String name = null;
            String fileName = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                    name = dispositionParam(line, "name");
                    fileName = dispositionParam(line, "filename");
                }
            }
            if (name != null && !parts.containsKey(name)) {
                parts.put(name, new Part(name, fileName, data));
            }
            pos = next + 2;
        }
        return parts;
    }

    private static String dispositionParam(String line, String key) {
        for (String piece : line.split(";")) {
            String t = piece.trim();
            if (t.startsWith(key + "=")) {
                String v = t.substring(key.length() + 1);
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int skipLineEnd(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') {
            i++;
        }
        if (i < b.length && b[i] == '\n') {
            i++;
        }
        return i;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static String fail(JsonObject reply, String message) {
        reply.addProperty("success", false);
        reply.addProperty("message", message);
        return reply.toString();
    }

    static JsonArray parseArray(String json) {
        if (json == null || json.trim().isEmpty()) {
            return new JsonArray();
        }
        JsonElement e = JsonParser.parseString(json);
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static List<Sku> parseSkus(String json) {
        List<Sku> out = new ArrayList<>();
        for (JsonElement e : parseArray(json)) {
            JsonObject o = e.getAsJsonObject();
            out.add(new Sku(str(o, "spec"), num(o, "price"), num(o, "stock")));
        }
        return out;
    }

    private static int num(JsonObject o, String key) {
        if (!o.has(key) || o.get(key).isJsonNull()) {
            return 0;
        }
        try {
            return o.get(key).getAsInt();
        } catch (RuntimeException e) {
            return (int) Math.round(o.get(key).getAsDouble());
        }
    }

    static JsonArray skusJson(List<Sku> skus) {
        JsonArray a = new JsonArray();
        for (Sku s : skus) {
            JsonObject o = new JsonObject();
            o.addProperty("spec", s.spec);
            o.addProperty("price", s.price);
            o.addProperty("stock", s.stock);
            a.add(o);
        }
        return a;
    }

    static int minPrice(List<Sku> skus) {
        int min = Integer.MAX_VALUE;
        for (Sku s : skus) {
            min = Math.min(min, s.price);
        }
        return skus.isEmpty() ? 0 : min;
    }

    static int maxPrice(List<Sku> skus) {
        int max = 0;
        for (Sku s : skus) {
            max = Math.max(max, s.price);
        }
        return max;
    }

    /** "￥12.5" or "￥10-￥20" (fen in, yuan shown as AppUtils.formatCommission does). */
    static String showPrice(int min, int max) {
        return min == max ? "￥" + trim(min / 100.0) : "￥" + trim(min / 100.0) + "-￥" + trim(max / 100.0);
    }

    static double yuan(int fen) {
        return new BigDecimal(fen).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP).doubleValue();
    }

    static String trim(double v) {
        return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static <T> List<T> page(List<T> all, int page, int pageSize) {
        int from = (page - 1) * pageSize;
        if (from >= all.size()) {
            return Collections.emptyList();
        }
        return all.subList(from, Math.min(all.size(), from + pageSize));
    }

    private static List<Integer> ids(String csv) {
        List<Integer> out = new ArrayList<>();
        if (csv == null) {
            return out;
        }
        for (String s : csv.split(",")) {
            try {
                if (!s.trim().isEmpty()) {
                    out.add(Integer.parseInt(s.trim()));
                }
            } catch (NumberFormatException e) {
                out.add(-1);
            }
        }
        return out;
    }

    private static Account byUid(Backend b, int uid) {
        for (Account a : b.accounts.values()) {
            if (a.uid == uid) {
                return a;
            }
        }
        return null;
    }

    private static String avatarOf(Backend b, Account a) {
        AccountState.Profile prof = AccountApi.state(b).profile(a);
        return prof == null || prof.avatar == null ? "" : prof.avatar;
    }

    private static int intParam(Map<String, String> p, String key, int def) {
        try {
            String v = p.get(key);
            return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static long longParam(Map<String, String> p, String key, long def) {
        try {
            String v = p.get(key);
            return v == null || v.isEmpty() ? def : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
