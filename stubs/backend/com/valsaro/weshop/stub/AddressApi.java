/*
 * Stands in for the app's backend server (part of the in-process backend stand-in, see Backend).
 * The gateway methods of the addresses area: list, add, update, delete.
 */
package com.valsaro.weshop.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.valsaro.weshop.stub.AddressState.AddressRec;

/** Registers the addresses area's methods; their state is AddressApi.state(backend). */
public final class AddressApi {

    private static final Map<Backend, AddressState> STATES =
            Collections.synchronizedMap(new WeakHashMap<>());

    private AddressApi() {
    }

    public static AddressState state(Backend b) {
        return STATES.computeIfAbsent(b, k -> new AddressState());
    }

    public static void register(Backend b) {
        state(b);
        b.register("beibei.user.address.get", AddressApi::list);
        b.register("beibei.user.address.add", (be, p) -> save(be, p, false));
        b.register("beibei.user.address.update", (be, p) -> save(be, p, true));
        b.register("beibei.user.address.del", AddressApi::delete);
    }

    /** page, page_size -> the page of the user's addresses, the default first. */
    static String list(Backend b, Map<String, String> p) throws ApiException {
        Account user = b.requireUser(p);
        AddressState st = state(b);
        int page = Math.max(1, OrderApi.intParam(p, "page", 1));
        int pageSize = Math.max(1, OrderApi.intParam(p, "page_size", 20));
        List<AddressRec> all = st.addressesOf(user);
        all.sort((x, y) -> Integer.compare(y.isDefault, x.isDefault));
        JsonArray list = new JsonArray();
        int from = (page - 1) * pageSize;
        for (int i = from; i < all.size() && i < from + pageSize; i++) {
            list.add(json(all.get(i)));
        }
        JsonObject reply = new JsonObject();
        reply.add("addresses", list);
        reply.addProperty("page", page);
        reply.addProperty("page_size", pageSize);
        reply.addProperty("count", all.size());
        return reply.toString();
    }

    static JsonObject json(AddressRec a) {
        JsonObject j = new JsonObject();
        j.addProperty("aid", a.aid);
        j.addProperty("name", a.name);
        j.addProperty("mobile", a.mobile);
        j.addProperty("province", a.province);
        j.addProperty("city", a.city);
        j.addProperty("area", a.area);
        j.addProperty("address", a.address);
        j.addProperty("zip", a.zip);
        j.addProperty("is_default", a.isDefault);
        j.addProperty("shipping_type", 0);
        j.addProperty("card_number", "");
        j.addProperty("card_status", 0);
        j.addProperty("authorized", 0);
        return j;
    }

    /** aid (update only), name, tel, province, city, area, address, zip, is_default. */
    static String save(Backend b, Map<String, String> p, boolean update) throws ApiException {
        Account user = b.requireUser(p);
        AddressState st = state(b);
        String name = trim(p.get("name"));
        String tel = trim(p.get("tel"));
        String address = trim(p.get("address"));
        int province = OrderApi.intParam(p, "province", 0);
        int city = OrderApi.intParam(p, "city", 0);
        int area = OrderApi.intParam(p, "area", 0);
        String zip = trim(p.get("zip"));
        boolean isDefault = OrderApi.intParam(p, "is_default", 0) == 1;
        if (name.isEmpty()) {
            return reply(false, "请填写收货人", null);
        }
        if (tel.isEmpty()) {
            return reply(false, "请填写手机号码", null);
        }
        if (province <= 0 || city <= 0 || area <= 0) {
            return reply(false, "请选择所在地区", null);
        }
        if (address.isEmpty()) {
            return reply(false, "请填写详细地址", null);
        }
        synchronized (st) {
            AddressRec a;
            if (update) {
                a = st.find(user.uid, OrderApi.intParam(p, "aid", 0));
                if (a == null) {
                    return reply(false, "地址不存在", null);
                }
                a.name = name;
                a.mobile = tel;
                a.province = province;
                a.city = city;
                a.area = area;
                a.address = address;
                a.zip = zip;
                if (isDefault) {
                    st.makeDefault(user.uid, a);
                }
            } else {
                a = st.addAddress(user, name, tel, province, city, area, address, zip, isDefault);
            }
            return reply(true, update ? "修改成功" : "添加成功", String.valueOf(a.aid));
        }
    }

    static String delete(Backend b, Map<String, String> p) throws ApiException {
        Account user = b.requireUser(p);
        boolean removed = state(b).remove(user.uid, OrderApi.intParam(p, "aid", 0));
        return OrderApi.common(removed, removed ? "删除成功" : "地址不存在");
    }

    static String reply(boolean success, String message, String data) {
        JsonObject j = new JsonObject();
        j.addProperty("success", success);
        j.addProperty("message", message);
        if (data != null) {
            j.addProperty("data", data);
        }
        j.addProperty("card_number", "");
        j.addProperty("card_status", 0);
        j.addProperty("shipping_type", 0);
        return j.toString();
    }

    static String trim(String s) {
        return s == null ? "" : s.trim();
    }
}
