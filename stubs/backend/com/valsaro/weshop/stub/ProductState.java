/*
 * Stands in for the app's backend server (part of the in-process backend stand-in, see Backend).
 * The products area's state: each seller's own products (with pictures, SKUs, category, tags), the
 * distribution catalogue and each seller's distributed products, the categories, the tag tables,
 * who follows whom, and the image store that the Upyun form upload fills.
 */
package com.valsaro.weshop.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Kept per Backend (ProductApi.state(backend)). Public, so tests can set up products, followers,
 * tags and pictures (addProduct, addMarketProduct, addDistributed, follow, putImage) and read what
 * the app changed. Prices in fen (cents) unless a field says yuan, times in seconds.
 */
public class ProductState {

    /** Shelf states as the app sends them. */
    public static final int ON_SALE = 1;
    public static final int OFF_SHELF = -1;

    /** Tag types of a picture tag and of beibei.ctc.tag.get: description, brand, person. */
    public static final int TAG_DESC = 0;
    public static final int TAG_BRAND = 1;
    public static final int TAG_PERSON = 2;

    /** One SKU: spec (the variant's name), price in fen, stock. */
    public static class Sku {
        public volatile String spec;
        public volatile int price;
        public volatile int stock;

        public Sku(String spec, int price, int stock) {
            this.spec = spec == null ? "" : spec;
            this.price = price;
            this.stock = stock;
        }
    }

    /** A seller's own product ("zy"), published with beibei.ctc.moment.add. */
    public static class Product {
        public final int id;
        public final int sellerUid;
        /** The description the seller wrote; the app shows it as title and detail. */
        public volatile String content = "";
        /** Pictures as the app reads them: [{img_id, url, tags[{tag_detail_id, tag_id, ...}]}]. */
        public volatile JsonArray imgs = new JsonArray();
        public final List<Sku> skus = new CopyOnWriteArrayList<>();
        /** Category id, 0 when none was chosen. */
        public volatile long cid;
        public volatile int status = ON_SALE;
        public volatile int momentType;
        public volatile String displayRegion = "";
        public volatile String lat = "";
        public volatile String lon = "";
        public volatile int showLocation;
        public volatile String relatedIds = "";
        public volatile String invitationCode = "";
        public volatile long created;
        public volatile long modified;
        /** Order of creation; the lists show the newest first. */
        volatile int seq;

        Product(int id, int sellerUid) {
            this.id = id;
            this.sellerUid = sellerUid;
        }

        /** The first picture's url, or "". */
        public String img() {
            if (imgs.size() == 0 || !imgs.get(0).isJsonObject()) {
                return "";
            }
            JsonObject first = imgs.get(0).getAsJsonObject();
            return first.has("url") && !first.get("url").isJsonNull()
                    ? first.get("url").getAsString() : "";
        }

        /** The name of the first brand tag on the pictures, or "". */
        public String brand() {
            for (int i = 0; i < imgs.size(); i++) {
                JsonObject img = imgs.get(i).getAsJsonObject();
                if (!img.has("tags") || !img.get("tags").isJsonArray()) {
                    continue;
                }
                for (int j = 0; j < img.getAsJsonArray("tags").size(); j++) {
                    JsonObject t = img.getAsJsonArray("tags").get(j).getAsJsonObject();
                    if (t.has("type") && t.get("type").getAsInt() == TAG_BRAND && t.has("tag_name")) {
                        return t.get("tag_name").getAsString();
                    }
                }
            }
            return "";
        }

        public int stock() {
            int n = 0;
            for (Sku s : skus) {
                n += s.stock;
            }
            return n;
        }
    }

    /** A product of the distribution catalogue, which sellers can take into their shops. */
    public static class MarketProduct {
        public final int fxPid;
        public volatile String title = "";
        public volatile String brand = "";
        /** The category key of the market tabs (config fenxiao_categorys "cat"). */
        public volatile String cat = "";
        public volatile JsonArray imgs = new JsonArray();
        /** Each SKU's price is the seller's cost in fen. */
        public final List<Sku> skus = new CopyOnWriteArrayList<>();
        /** Suggested retail price range in fen. */
        public volatile int suggestPriceMin;
        public volatile int suggestPriceMax;
        public volatile long created;

        MarketProduct(int fxPid) {
            this.fxPid = fxPid;
        }

        public String img() {
            if (imgs.size() == 0) {
                return "";
            }
            JsonObject first = imgs.get(0).getAsJsonObject();
            return first.has("url") ? first.get("url").getAsString() : "";
        }

        public int minCost() {
            int min = Integer.MAX_VALUE;
            for (Sku s : skus) {
                min = Math.min(min, s.price);
            }
            return skus.isEmpty() ? 0 : min;
        }

        public int maxCost() {
            int max = 0;
            for (Sku s : skus) {
                max = Math.max(max, s.price);
            }
            return max;
        }
    }

    /** A catalogue product in a seller's shop ("fx"), with the seller's profit setting. */
    public static class Distributed {
        public final int fxSid;
        public final int sellerUid;
        public final MarketProduct product;
        /** 1: profit in percent of the cost, sent as 100 + p; 2: an amount in fen. */
        public volatile int profitOperator = 1;
        public volatile double profit = 100;
        public volatile int status = ON_SALE;
        public volatile long created;
        volatile int seq;

        Distributed(int fxSid, int sellerUid, MarketProduct product) {
            this.fxSid = fxSid;
            this.sellerUid = sellerUid;
            this.product = product;
        }

        /** The seller's retail price in fen for a cost in fen. */
        public int retail(int cost) {
            return (int) Math.round(profitOperator == 1 ? cost * profit / 100.0 : cost + profit);
        }
    }

    /** A category node; parentId 0 for a root. */
    public static class Category {
        public final long cid;
        public final long parentId;
        public final String name;

        public Category(long cid, long parentId, String name) {
            this.cid = cid;
            this.parentId = parentId;
            this.name = name;
        }
    }

    /** A description or brand tag, with how often it has been put on a picture. */
    public static class Tag {
        public final int id;
        public final int type;
        public final String name;
        public final AtomicInteger uses = new AtomicInteger();

        Tag(int id, int type, String name) {
            this.id = id;
            this.type = type;
            this.name = name;
        }
    }

    /** A stored upload. */
    public static class Image {
        public final String path;
        public final byte[] bytes;
        public final String contentType;
        public final int width;
        public final int height;

        Image(String path, byte[] bytes, String contentType, int width, int height) {
            this.path = path;
            this.bytes = bytes;
            this.contentType = contentType;
            this.width = width;
            this.height = height;
        }
    }

    /** An upload allowed by beibei.outer.upyun.param.get, waiting for its file. */
    static class PendingUpload {
        final String bucket;
        final String saveKey;
        final long expiration;

        PendingUpload(String bucket, String saveKey, long expiration) {
            this.bucket = bucket;
            this.saveKey = saveKey;
            this.expiration = expiration;
        }
    }

    /** The Upyun form API secret that signs the policies. */
    public volatile String formApiSecret = "weshop-form-api-secret";

    public final Map<Integer, Product> products = new ConcurrentHashMap<>();
    public final Map<Integer, MarketProduct> market = new ConcurrentHashMap<>();
    public final Map<Integer, Distributed> distributed = new ConcurrentHashMap<>();
    public final Map<Long, Category> categories = new ConcurrentHashMap<>();
    public final List<Tag> tags = new CopyOnWriteArrayList<>();
    /** Followed uids of each uid, in the order followed. */
    public final Map<Integer, Set<Integer>> following = new ConcurrentHashMap<>();
    /** The pinyin of a user's nick, for the @ list ("" files the user under '#'). */
    public final Map<Integer, String> pinyin = new ConcurrentHashMap<>();
    /** Stored pictures by path ("/bbc2c/20240101/ab12.jpg"). */
    public final Map<String, Image> images = new ConcurrentHashMap<>();
    final Map<String, PendingUpload> pendingUploads = new ConcurrentHashMap<>();

    private final AtomicInteger nextProductId = new AtomicInteger(100001);
    private final AtomicInteger nextFxPid = new AtomicInteger(500001);
    private final AtomicInteger nextFxSid = new AtomicInteger(700001);
    private final AtomicInteger nextTagId = new AtomicInteger(1);
    private final AtomicInteger nextImgId = new AtomicInteger(1);
    private final AtomicInteger seq = new AtomicInteger();

    public ProductState() {
        String[][] cats = {
                {"1", "0", "女装"}, {"101", "1", "连衣裙"}, {"102", "1", "T恤"}, {"103", "1", "半身裙"},
                {"2", "0", "男装"}, {"201", "2", "衬衫"}, {"202", "2", "裤子"},
                {"3", "0", "母婴"}, {"301", "3", "奶粉"}, {"302", "3", "童装"}, {"303", "3", "玩具"},
                {"4", "0", "美妆"}, {"401", "4", "护肤"}, {"402", "4", "彩妆"},
                {"5", "0", "其他"}};
        for (String[] c : cats) {
            addCategory(Long.parseLong(c[0]), Long.parseLong(c[1]), c[2]);
        }
        for (String t : new String[] {"新品", "包邮", "正品", "限量", "手工"}) {
            tag(TAG_DESC, t);
        }
        for (String t : new String[] {"优衣库", "耐克", "阿迪达斯", "雅诗兰黛", "美赞臣"}) {
            tag(TAG_BRAND, t);
        }
    }

    // ---- set-up helpers for tests ------------------------------------------------------------

    public Category addCategory(long cid, long parentId, String name) {
        Category c = new Category(cid, parentId, name);
        categories.put(cid, c);
        return c;
    }

    public boolean isParent(long cid) {
        for (Category c : categories.values()) {
            if (c.parentId == cid) {
                return true;
            }
        }
        return false;
    }

    /** The tag of this type and name, created (unused) when missing. */
    public synchronized Tag tag(int type, String name) {
        for (Tag t : tags) {
            if (t.type == type && t.name.equals(name)) {
                return t;
            }
        }
        Tag t = new Tag(nextTagId.getAndIncrement(), type, name);
        tags.add(t);
        return t;
    }

    /**
     * Adds an own product on sale for the seller: one picture per url (may be none), one SKU per
     * {spec, price in fen, stock} row.
     */
    public Product addProduct(Account seller, String content, List<String> imageUrls, Sku... skus) {
        Product p = newProduct(seller.uid);
        p.content = content == null ? "" : content;
        JsonArray imgs = new JsonArray();
        if (imageUrls != null) {
            for (String url : imageUrls) {
                JsonObject img = new JsonObject();
                img.addProperty("img_id", String.valueOf(nextImgId()));
                img.addProperty("url", url);
                img.add("tags", new JsonArray());
                imgs.add(img);
            }
        }
        p.imgs = imgs;
        for (Sku s : skus) {
            p.skus.add(s);
        }
        products.put(p.id, p);
        return p;
    }

    /**
     * Adds a catalogue product; each SKU's price is the cost in fen. imageUrl may name a picture
     * on the image host that is not stored yet: a plain one is stored there.
     */
    public MarketProduct addMarketProduct(String title, String brand, String cat, String imageUrl,
            int suggestPriceMin, int suggestPriceMax, Sku... skus) {
        MarketProduct m = new MarketProduct(nextFxPid.getAndIncrement());
        m.title = title;
        m.brand = brand == null ? "" : brand;
        m.cat = cat == null ? "" : cat;
        if (imageUrl != null) {
            // A catalogue picture named on the image host but never uploaded is stored as a
            // plain picture, so that the app's image loader can show it.
            if (imageUrl.startsWith(ProductApi.IMG_URL_PREFIX + "/")) {
                String path = imageUrl.substring(ProductApi.IMG_URL_PREFIX.length());
                if (!images.containsKey(path)) {
                    putImage(path, ProductApi.plainPicture(path, title));
                }
            }
            JsonObject img = new JsonObject();
            img.addProperty("img_id", String.valueOf(nextImgId()));
            img.addProperty("url", imageUrl);
            img.add("tags", new JsonArray());
            m.imgs.add(img);
        }
        m.suggestPriceMin = suggestPriceMin;
        m.suggestPriceMax = suggestPriceMax;
        for (Sku s : skus) {
            m.skus.add(s);
        }
        m.created = now();
        market.put(m.fxPid, m);
        return m;
    }

    /**
     * Puts a catalogue product on sale in the seller's shop (profitOperator 1: profit = 100 + p
     * percent; 2: an amount in fen), or returns the seller's existing entry for it with the new
     * profit setting.
     */
    public Distributed addDistributed(Account seller, int fxPid, int profitOperator, double profit) {
        MarketProduct m = market.get(fxPid);
        if (m == null) {
            return null;
        }
        Distributed d = distributedOf(seller.uid, fxPid);
        if (d == null) {
            d = new Distributed(nextFxSid.getAndIncrement(), seller.uid, m);
            d.created = now();
            d.seq = seq.incrementAndGet();
            distributed.put(d.fxSid, d);
        }
        d.profitOperator = profitOperator;
        d.profit = profit;
        d.status = ON_SALE;
        return d;
    }

    /** The seller's entry for a catalogue product, or null. */
    public Distributed distributedOf(int sellerUid, int fxPid) {
        for (Distributed d : distributed.values()) {
            if (d.sellerUid == sellerUid && d.product.fxPid == fxPid) {
                return d;
            }
        }
        return null;
    }

    /** follower follows followee; pinyin (may be null) files followee in the @ list. */
    public void follow(Account follower, Account followee, String followeePinyin) {
        following.computeIfAbsent(follower.uid, k -> java.util.Collections.synchronizedSet(
                new LinkedHashSet<>())).add(followee.uid);
        if (followeePinyin != null) {
            pinyin.put(followee.uid, followeePinyin);
        }
    }

    /**
     * Stores a picture as an upload would and returns its url on the image host (served back at
     * http://s0.img.example/<path>).
     */
    public String putImage(String path, byte[] bytes) {
        int[] size = ProductApi.imageSize(bytes);
        images.put(path, new Image(path, bytes, ProductApi.contentType(path), size[0], size[1]));
        return ProductApi.IMG_URL_PREFIX + path;
    }

    /** The seller's own products, newest first. */
    public List<Product> productsOf(int sellerUid) {
        List<Product> out = new ArrayList<>();
        for (Product p : products.values()) {
            if (p.sellerUid == sellerUid) {
                out.add(p);
            }
        }
        out.sort((a, b) -> Integer.compare(b.seq, a.seq));
        return out;
    }

    /** The seller's distributed products, newest first. */
    public List<Distributed> distributedOf(int sellerUid) {
        List<Distributed> out = new ArrayList<>();
        for (Distributed d : distributed.values()) {
            if (d.sellerUid == sellerUid) {
                out.add(d);
            }
        }
        out.sort((a, b) -> Integer.compare(b.seq, a.seq));
        return out;
    }

    // ---- internals ---------------------------------------------------------------------------

    Product newProduct(int sellerUid) {
        Product p = new Product(nextProductId.getAndIncrement(), sellerUid);
        p.created = now();
        p.modified = p.created;
        p.seq = seq.incrementAndGet();
        p.invitationCode = Integer.toString(p.id * 7919 % 1000000 + 1000000, 36).toUpperCase();
        return p;
    }

    int nextImgId() {
        return nextImgId.getAndIncrement();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
