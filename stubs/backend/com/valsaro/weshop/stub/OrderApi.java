/*
 * Stands in for the app's backend server (part of the in-process backend stand-in, see Backend).
 * The gateway methods of the orders area: the seller's order list and detail, price changes,
 * shipping with a courier, couriers, shipment traces, the notice counts, and the after-sale
 * requests (list, detail, approve, reject, product problem, confirm receipt).
 */
package com.valsaro.weshop.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.valsaro.weshop.stub.OrderState.Consult;
import com.valsaro.weshop.stub.OrderState.Item;
import com.valsaro.weshop.stub.OrderState.OrderRec;
import com.valsaro.weshop.stub.OrderState.RefundRec;
import com.valsaro.weshop.stub.OrderState.ShipmentRec;
import com.valsaro.weshop.stub.OrderState.Stage;
import com.valsaro.weshop.stub.OrderState.Trace;

/** Registers the orders area's methods; their state is OrderApi.state(backend). */
public final class OrderApi {

    private static final Map<Backend, OrderState> STATES =
            Collections.synchronizedMap(new WeakHashMap<>());

    private OrderApi() {
    }

    /** The orders area's state of this backend. */
    public static OrderState state(Backend b) {
        return STATES.computeIfAbsent(b, k -> new OrderState());
    }

    public static void register(Backend b) {
        state(b);
        // ---- orders ----
        b.register("beibei.ctc.seller.order.get", OrderApi::orderList);
        b.register("beibei.ctc.seller.order.detail.get", OrderApi::orderDetail);
        // The buyer-side order reply, which the seller's shipment screen also reads.
        b.register("beibei.trade.order.get", OrderApi::orderDetail);
        b.register("beibei.ctc.trade.oi.modify", OrderApi::changePrice);
        b.register("beibei.ctc.order.delivery", OrderApi::deliver);
        b.register("beibei.shipment.company.get", OrderApi::companies);
        b.register("beibei.shipment.get", OrderApi::shipment);
        b.register("beibei.ctc.notice.num.get", OrderApi::noticeCount);
        // ---- after-sale ----
        b.register("beibei.ctc.seller.refund.manage", OrderApi::refundList);
        b.register("beibei.ctc.seller.refund.detail", OrderApi::refundDetail);
        b.register("beibei.ctc.seller.refund.approve", OrderApi::refundApprove);
        b.register("beibei.ctc.seller.refund.reject", (be, p) -> refundReject(be, p, false));
        b.register("beibei.ctc.seller.refund.ship", (be, p) -> refundReject(be, p, true));
        b.register("beibei.ctc.seller.refund.receive", OrderApi::refundReceive);
        // ---- addresses (the return address of an approval comes from these) ----
        AddressApi.register(b);
    }

    // ---- orders ------------------------------------------------------------------------------

    /**
     * page, page_size, status (100 all, 1 to pay, 2 to ship, 3 to receive, 4 done), fx_p_max and
     * zy_p_max: 0 on a refresh; on a load-more the marks of page 1, so orders that came in since
     * do not shift the pages.
     */
    static String orderList(Backend b, Map<String, String> p) throws ApiException {
        Account seller = b.requireUser(p);
        OrderState st = state(b);
        int page = Math.max(1, intParam(p, "page", 1));
        int pageSize = Math.max(1, intParam(p, "page_size", 20));
        int status = intParam(p, "status", 100);
        long zyMax = longParam(p, "zy_p_max", 0);
        long fxMax = longParam(p, "fx_p_max", 0);
        List<OrderRec> matching = new ArrayList<>();
        long newZy = 0;
        long newFx = 0;
        for (OrderRec o : st.ordersOf(seller.uid)) {
            if (!statusMatches(o.status, status)) {
                continue;
            }
            boolean fx = "fx".equals(o.type);
            long mark = fx ? fxMax : zyMax;
            if (mark > 0 && o.seq > mark) {
                continue;
            }
            if (fx) {
                newFx = Math.max(newFx, o.seq);
            } else {
                newZy = Math.max(newZy, o.seq);
            }
            matching.add(o);
        }
        JsonArray orders = new JsonArray();
        int from = (page - 1) * pageSize;
        for (int i = from; i < matching.size() && i < from + pageSize; i++) {
            orders.add(orderJson(matching.get(i)));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("count", matching.size());
        reply.addProperty("page", page);
        reply.addProperty("page_size", pageSize);
        reply.addProperty("zy_p_max", zyMax > 0 ? zyMax : newZy);
        reply.addProperty("fx_p_max", fxMax > 0 ? fxMax : newFx);
        reply.add("orders", orders);
        return reply.toString();
    }

    static boolean statusMatches(String orderStatus, int status) {
        switch (status) {
            case 1:
                return OrderState.WAIT_FOR_PAY.equals(orderStatus);
            case 2:
                return OrderState.WAIT_FOR_SHIPPING.equals(orderStatus);
            case 3:
                return OrderState.WAIT_FOR_RECEIVING.equals(orderStatus);
            case 4:
                return OrderState.DONE.equals(orderStatus) || OrderState.UNCOMMENT.equals(orderStatus);
            default:
                return true;
        }
    }

    static JsonObject orderJson(OrderRec o) {
        JsonObject j = new JsonObject();
        j.addProperty("oid", o.oid);
        j.addProperty("uid", String.valueOf(o.buyerUid));
        j.addProperty("type", o.type);
        j.addProperty("status", o.status);
        j.add("items", itemsJson(o));
        j.addProperty("total_fee", o.totalFee());
        j.addProperty("shipping_fee", o.shippingFee);
        j.addProperty("payment", o.payment());
        j.addProperty("fx_profit", o.fxProfit);
        j.addProperty("avatar", o.buyerAvatar);
        j.addProperty("nick", o.buyerNick);
        j.addProperty("remark", o.remark);
        j.addProperty("tip", o.tip);
        j.addProperty("gmt_create", o.created);
        j.addProperty("gmt_payed", o.paid);
        j.addProperty("unable_delivery", o.unableDelivery);
        return j;
    }

    static JsonArray itemsJson(OrderRec o) {
        JsonArray items = new JsonArray();
        for (Item i : o.items) {
            JsonObject j = new JsonObject();
            j.addProperty("oiid", i.oiid);
            j.addProperty("iid", i.iid);
            j.addProperty("img", i.img);
            j.addProperty("title", i.title);
            j.addProperty("sku_properties", i.skuProperties);
            j.addProperty("price", i.price);
            j.addProperty("num", i.num);
            j.addProperty("subtotal", i.price * i.num);
            items.add(j);
        }
        return items;
    }

    /** oid -> the order as OrderDetail reads it; only the order's seller may read it. */
    static String orderDetail(Backend b, Map<String, String> p) throws ApiException {
        Account seller = b.requireUser(p);
        OrderRec o = sellersOrder(b, seller, p.get("oid"));
        JsonObject j = new JsonObject();
        j.addProperty("oid", o.oid);
        j.addProperty("tid", o.seq);
        j.addProperty("status", o.status);
        j.addProperty("type", "fx".equals(o.type) ? 1 : 0);
        j.addProperty("gmt_create", o.created);
        if (o.paid > 0) {
            j.addProperty("gmt_payed", o.paid);
        }
        j.addProperty("total_fee", o.totalFee());
        j.addProperty("origin_fee", o.totalFee());
        j.addProperty("shipping_fee", o.shippingFee);
        j.addProperty("payment", o.payment());
        j.addProperty("fx_profit", o.fxProfit);
        j.addProperty("item_num", o.items.size());
        j.addProperty("unable_delivery", o.unableDelivery);
        j.addProperty("receiver_name", o.receiverName);
        j.addProperty("receiver_phone", o.receiverPhone);
        j.addProperty("receiver_address", o.receiverAddress);
        j.addProperty("remark", o.remark);
        j.addProperty("tip", o.tip);
        j.add("order_items", itemsJson(o));
        JsonArray shipments = new JsonArray();
        for (int i = o.shipments.size() - 1; i >= 0; i--) {
            shipments.add(shipmentSummary(o.shipments.get(i)));
        }
        j.add("shipments", shipments);
        return j.toString();
    }

    /** The short form of a shipment in an order or a refund (last trace line only). */
    static JsonObject shipmentSummary(ShipmentRec s) {
        JsonObject j = new JsonObject();
        j.addProperty("shipment_id", s.id);
        j.addProperty("company", s.companyName);
        j.addProperty("out_sid", s.outSid);
        j.addProperty("create", String.valueOf(s.created));
        if (!s.traces.isEmpty()) {
            Trace t = s.traces.get(s.traces.size() - 1);
            JsonObject last = new JsonObject();
            last.addProperty("desc", t.desc);
            last.addProperty("create", t.time);
            j.add("last_detail", last);
        }
        JsonArray oiids = new JsonArray();
        for (Integer i : s.oiids) {
            oiids.add(i);
        }
        j.add("oiids", oiids);
        return j;
    }

    /** oiid, price (fen; a whole number): the unit price of an unpaid item of an own order. */
    static String changePrice(Backend b, Map<String, String> p) throws ApiException {
        Account seller = b.requireUser(p);
        OrderState st = state(b);
        int oiid = intParam(p, "oiid", 0);
        double price;
        try {
            price = Double.parseDouble(p.get("price"));
        } catch (RuntimeException e) {
            return common(false, "价格格式错误");
        }
        if (price != Math.rint(price)) {
            return common(false, "价格格式错误");
        }
        if (price < 1) {
            return common(false, "价格必须大于0");
        }
        for (OrderRec o : st.ordersOf(seller.uid)) {
            for (Item i : o.items) {
                if (i.oiid == oiid) {
                    if (!OrderState.WAIT_FOR_PAY.equals(o.status)) {
                        return common(false, "订单已付款，不能修改价格");
                    }
                    if ("fx".equals(o.type)) {
                        return common(false, "分销订单不能修改价格");
                    }
                    i.price = (int) price;
                    return common(true, "修改成功");
                }
            }
        }
        return common(false, "订单不存在");
    }

    /**
     * oid, type (1 by courier), ship_name (the courier's code or name), ship_code (the waybill):
     * the paid order gets a shipment and waits for receipt.
     */
    static String deliver(Backend b, Map<String, String> p) throws ApiException {
        Account seller = b.requireUser(p);
        OrderState st = state(b);
        OrderRec o = sellersOrder(b, seller, p.get("oid"));
        if (!OrderState.WAIT_FOR_SHIPPING.equals(o.status)) {
            return common(false, "订单当前状态不能发货");
        }
        if ("fx".equals(o.type) || o.unableDelivery == 1) {
            return common(false, "该订单不能由您发货");
        }
        String code = courierCode(st, p.get("ship_name"));
        if (code == null) {
            return common(false, "请选择快递公司");
        }
        String outSid = p.get("ship_code");
        if (outSid == null || outSid.trim().isEmpty()) {
            return common(false, "请输入运单号");
        }
        st.ship(o, code, outSid.trim(), b.serverSeconds());
        return common(true, "发货成功");
    }

    static String courierCode(OrderState st, String nameOrCode) {
        if (nameOrCode == null) {
            return null;
        }
        for (Map.Entry<String, String> e : st.couriers.entrySet()) {
            if (e.getKey().equals(nameOrCode) || e.getValue().equals(nameOrCode)) {
                return e.getKey();
            }
        }
        return null;
    }

    static String companies(Backend b, Map<String, String> p) {
        OrderState st = state(b);
        JsonArray list = new JsonArray();
        synchronized (st) {
            for (Map.Entry<String, String> e : st.couriers.entrySet()) {
                JsonObject c = new JsonObject();
                c.addProperty("company", e.getKey());
                c.addProperty("company_name", e.getValue());
                list.add(c);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("shipment_companys", list);
        return reply.toString();
    }

    /** shipment_id -> the trace, newest line first, with the courier's phones. */
    static String shipment(Backend b, Map<String, String> p) throws ApiException {
        Account seller = b.requireUser(p);
        OrderState st = state(b);
        ShipmentRec s = st.shipments.get(intParam(p, "shipment_id", 0));
        if (s == null || s.sellerUid != seller.uid) {
            throw new ApiException("404", "物流信息不存在");
        }
        JsonObject j = new JsonObject();
        j.addProperty("shipment_id", String.valueOf(s.id));
        j.addProperty("type", 1);
        j.addProperty("out_sid", s.outSid);
        j.addProperty("company", s.companyName);
        JsonArray phones = new JsonArray();
        List<String> known = st.courierPhones.get(s.companyCode);
        if (known != null) {
            for (String phone : known) {
                phones.add(phone);
            }
        }
        j.add("company_phones", phones);
        JsonArray details = new JsonArray();
        for (int i = s.traces.size() - 1; i >= 0; i--) {
            JsonObject d = new JsonObject();
            d.addProperty("desc", s.traces.get(i).desc);
            d.addProperty("create", s.traces.get(i).time);
            details.add(d);
        }
        j.add("shipment_details", details);
        return j.toString();
    }

    /** user_id -> the counts of orders and after-sale requests that wait for the seller. */
    static String noticeCount(Backend b, Map<String, String> p) throws ApiException {
        Account seller = b.requireUser(p);
        if (p.containsKey("user_id") && intParam(p, "user_id", 0) != seller.uid) {
            throw new ApiException("403", "无权查看");
        }
        OrderState st = state(b);
        int toPay = 0;
        int toShip = 0;
        for (OrderRec o : st.ordersOf(seller.uid)) {
            if (OrderState.WAIT_FOR_PAY.equals(o.status)) {
                toPay++;
            } else if (OrderState.WAIT_FOR_SHIPPING.equals(o.status)) {
                toShip++;
            }
        }
        int refund = 0;
        int ret = 0;
        for (RefundRec r : st.refundsOf(seller.uid)) {
            boolean waiting = r.stage == Stage.PENDING || r.stage == Stage.WAIT_SELLER_RECEIVE;
            if (!waiting) {
                continue;
            }
            if (r.type == OrderState.REFUND_RETURN_GOODS) {
                ret++;
            } else {
                refund++;
            }
        }
        JsonObject j = new JsonObject();
        j.addProperty("to_pay_count", toPay);
        j.addProperty("to_ship_count", toShip);
        j.addProperty("refund_count", refund);
        j.addProperty("complaint_count", st.complaints.getOrDefault(seller.uid, 0));
        j.addProperty("return_count", ret);
        return j.toString();
    }

    // ---- after-sale --------------------------------------------------------------------------

    /** page, page_size, refund_type (3 all, 1 return goods, 2 money only). */
    static String refundList(Backend b, Map<String, String> p) throws ApiException {
        Account seller = b.requireUser(p);
        OrderState st = state(b);
        int page = Math.max(1, intParam(p, "page", 1));
        int pageSize = Math.max(1, intParam(p, "page_size", 20));
        int type = intParam(p, "refund_type", 3);
        List<RefundRec> matching = new ArrayList<>();
        for (RefundRec r : st.refundsOf(seller.uid)) {
            if (type == 3 || r.type == type) {
                matching.add(r);
            }
        }
        JsonArray list = new JsonArray();
        int from = (page - 1) * pageSize;
        for (int i = from; i < matching.size() && i < from + pageSize; i++) {
            RefundRec r = matching.get(i);
            JsonObject j = new JsonObject();
            j.addProperty("order_refund_id", r.refundId);
            j.addProperty("status", statusOf(r));
            j.addProperty("status_desc", statusDesc(r));
            j.addProperty("type", r.type == OrderState.REFUND_RETURN_GOODS ? "退货退款" : "仅退款");
            j.addProperty("refund", r.amount);
            j.addProperty("gmt_create", r.created);
            j.addProperty("payed_time", r.order.paid);
            j.addProperty("oid", r.order.oid);
            JsonArray items = new JsonArray();
            items.add(refundProduct(r));
            j.add("items", items);
            list.add(j);
        }
        JsonObject reply = new JsonObject();
        reply.add("refunds", list);
        reply.addProperty("total_found", matching.size());
        reply.addProperty("page_size", pageSize);
        reply.addProperty("page", page);
        return reply.toString();
    }

    static int statusOf(RefundRec r) {
        switch (r.stage) {
            case PENDING:
                return 1;
            case WAIT_SELLER_RECEIVE:
                return 2;
            default:
                return 0;
        }
    }

    static String statusDesc(RefundRec r) {
        switch (r.stage) {
            case PENDING:
                return "待卖家处理";
            case WAIT_BUYER_RETURN:
                return "待买家退货";
            case WAIT_SELLER_RECEIVE:
                return "待卖家确认收货";
            case REJECTED:
                return "卖家已拒绝";
            default:
                return "退款成功";
        }
    }

    static String tooltip(RefundRec r) {
        switch (r.stage) {
            case PENDING:
                return "买家已申请" + (r.type == OrderState.REFUND_RETURN_GOODS ? "退货" : "退款")
                        + "，请及时处理";
            case WAIT_BUYER_RETURN:
                return "已同意退货，等待买家寄回商品";
            case WAIT_SELLER_RECEIVE:
                return "买家已寄回商品，请确认收货";
            case REJECTED:
                return "已拒绝买家的申请";
            default:
                return "已退款" + OrderState.yuan(r.amount);
        }
    }

    static JsonObject refundProduct(RefundRec r) {
        Item i = r.item;
        JsonObject j = new JsonObject();
        j.addProperty("id", String.valueOf(i.oiid));
        j.addProperty("oid", r.order.oid);
        j.addProperty("uid", String.valueOf(r.order.buyerUid));
        j.addProperty("iid", String.valueOf(i.iid));
        j.addProperty("title", i.title);
        j.addProperty("img", i.img);
        j.addProperty("num", String.valueOf(i.num));
        j.addProperty("price", i.price);
        j.addProperty("sku_id", "0");
        j.addProperty("sku_properties", i.skuProperties);
        j.addProperty("gmt_create", String.valueOf(r.order.created));
        j.addProperty("origin_price", i.price);
        j.addProperty("total_fee", i.price * i.num);
        j.addProperty("subtotal", String.valueOf(i.price * i.num));
        return j;
    }

    /** oid -> the newest refund of that order in the seller's shop. */
    static String refundDetail(Backend b, Map<String, String> p) throws ApiException {
        Account seller = b.requireUser(p);
        OrderState st = state(b);
        RefundRec r = null;
        for (RefundRec x : st.refundsOf(seller.uid)) {
            if (x.order.oid.equals(p.get("oid"))) {
                r = x;
                break;
            }
        }
        if (r == null) {
            throw new ApiException("404", "退款不存在");
        }
        JsonObject j = new JsonObject();
        j.addProperty("refund_id", r.refundId);
        j.addProperty("status", statusOf(r));
        j.addProperty("tooltip", tooltip(r));
        j.addProperty("refund_status_desc", statusDesc(r));
        j.addProperty("refund_type", r.type);
        j.add("item", refundProduct(r));
        JsonObject shipment = new JsonObject();
        shipment.addProperty("shipment_id", r.returnShipment == null ? "" : String.valueOf(r.returnShipment.id));
        shipment.addProperty("tel", r.tel);
        shipment.addProperty("contacts", r.contacts);
        shipment.addProperty("return_address", r.returnAddress);
        if (r.returnShipment != null) {
            shipment.add("shipment", shipmentSummary(r.returnShipment));
        }
        j.add("shipment", shipment);
        JsonObject member = new JsonObject();
        member.addProperty("uid", r.order.buyerUid);
        member.addProperty("avatar", r.order.buyerAvatar);
        member.addProperty("nick", r.order.buyerNick);
        j.add("member", member);
        j.add("steps", steps(r));
        JsonArray consults = new JsonArray();
        for (int i = r.consults.size() - 1; i >= 0; i--) {
            Consult c = r.consults.get(i);
            JsonObject cj = new JsonObject();
            cj.addProperty("title", c.title);
            JsonArray imgs = new JsonArray();
            for (String img : c.imgs) {
                imgs.add(img);
            }
            cj.add("imgs", imgs);
            JsonArray descs = new JsonArray();
            for (String d : c.descriptions) {
                descs.add(d);
            }
            cj.add("descriptions", descs);
            cj.addProperty("gmt_create", c.time);
            consults.add(cj);
        }
        j.add("refund", consults);
        return j.toString();
    }

    static JsonArray steps(RefundRec r) {
        String[] titles;
        int done;
        if (r.type == OrderState.REFUND_RETURN_GOODS) {
            titles = new String[] {"买家申请", "卖家处理", "买家退货", "退款完成"};
            switch (r.stage) {
                case PENDING:
                    done = 1;
                    break;
                case WAIT_BUYER_RETURN:
                case REJECTED:
                    done = 2;
                    break;
                case WAIT_SELLER_RECEIVE:
                    done = 3;
                    break;
                default:
                    done = 4;
            }
        } else {
            titles = new String[] {"买家申请", "卖家处理", "退款完成"};
            done = r.stage == Stage.PENDING ? 1 : r.stage == Stage.REFUNDED ? 3 : 2;
        }
        JsonArray steps = new JsonArray();
        for (int i = 0; i < titles.length; i++) {
            JsonObject s = new JsonObject();
            s.addProperty("title", titles[i]);
            s.addProperty("status", i < done ? 1 : 0);
            steps.add(s);
        }
        return steps;
    }

    /**
     * orid, return_address, contacts, tel: a pending request is approved; a return then waits
     * for the buyer's parcel, money only is refunded at once and closes the order.
     */
    static String refundApprove(Backend b, Map<String, String> p) throws ApiException {
        Account seller = b.requireUser(p);
        RefundRec r = sellersRefund(b, seller, p.get("orid"));
        if (r.stage != Stage.PENDING) {
            return common(false, "当前状态不能同意");
        }
        long now = b.serverSeconds();
        if (r.type == OrderState.REFUND_RETURN_GOODS) {
            String address = p.get("return_address");
            if (address == null || address.trim().isEmpty()) {
                return common(false, "请选择退货地址");
            }
            r.returnAddress = address;
            r.contacts = nonNull(p.get("contacts"));
            r.tel = nonNull(p.get("tel"));
            r.stage = Stage.WAIT_BUYER_RETURN;
            Consult c = new Consult("卖家同意退货", now);
            c.descriptions.add("退货地址：" + r.returnAddress);
            c.descriptions.add("收货人：" + r.contacts);
            c.descriptions.add("联系电话：" + r.tel);
            r.consults.add(c);
            return common(true, "已同意退货");
        }
        r.stage = Stage.REFUNDED;
        r.order.status = OrderState.CLOSE;
        Consult c = new Consult("卖家同意退款", now);
        c.descriptions.add("退款金额：" + OrderState.yuan(r.amount));
        r.consults.add(c);
        return common(true, "已同意退款");
    }

    /**
     * refund_id, reason, imgs (a JSON array of picture URLs, nulls for empty slots),
     * return_address, contacts, tel. As reject: a pending request is refused. As ship (afterReturn):
     * the returned goods have a problem, and the refund is refused.
     */
    static String refundReject(Backend b, Map<String, String> p, boolean afterReturn)
            throws ApiException {
        Account seller = b.requireUser(p);
        RefundRec r = sellersRefund(b, seller, p.get("refund_id"));
        Stage expected = afterReturn ? Stage.WAIT_SELLER_RECEIVE : Stage.PENDING;
        if (r.stage != expected) {
            return common(false, "当前状态不能操作");
        }
        String reason = p.get("reason");
        if (reason == null || reason.trim().isEmpty()) {
            return common(false, "请输入留言凭证");
        }
        Consult c = new Consult(afterReturn ? "卖家反馈商品有问题" : "卖家拒绝退款", b.serverSeconds());
        c.descriptions.add((afterReturn ? "问题描述：" : "拒绝理由：") + reason.trim());
        String imgs = p.get("imgs");
        if (imgs != null && !imgs.isEmpty()) {
            try {
                for (JsonElement e : JsonParser.parseString(imgs).getAsJsonArray()) {
                    if (e != null && !(e instanceof JsonNull) && !e.getAsString().isEmpty()) {
                        c.imgs.add(e.getAsString());
                    }
                }
            } catch (RuntimeException e) {
                return common(false, "图片格式错误");
            }
        }
        if (c.imgs.size() > 5) {
            return common(false, "最多上传5张图片");
        }
        r.stage = Stage.REJECTED;
        r.consults.add(c);
        return common(true, afterReturn ? "已提交" : "已拒绝");
    }

    /** refund_id: the seller received the returned goods; the money goes back. */
    static String refundReceive(Backend b, Map<String, String> p) throws ApiException {
        Account seller = b.requireUser(p);
        RefundRec r = sellersRefund(b, seller, p.get("refund_id"));
        if (r.stage != Stage.WAIT_SELLER_RECEIVE) {
            return common(false, "当前状态不能确认收货");
        }
        r.stage = Stage.REFUNDED;
        r.order.status = OrderState.CLOSE;
        Consult c = new Consult("卖家确认收货，退款完成", b.serverSeconds());
        c.descriptions.add("退款金额：" + OrderState.yuan(r.amount));
        r.consults.add(c);
        return common(true, "已确认收货");
    }

    // ---- helpers -----------------------------------------------------------------------------

    static OrderRec sellersOrder(Backend b, Account seller, String oid) throws ApiException {
        OrderRec o = oid == null ? null : state(b).orders.get(oid);
        if (o == null || o.sellerUid != seller.uid) {
            throw new ApiException("404", "订单不存在");
        }
        return o;
    }

    static RefundRec sellersRefund(Backend b, Account seller, String refundId) throws ApiException {
        RefundRec r = refundId == null ? null : state(b).refunds.get(refundId);
        if (r == null || r.order.sellerUid != seller.uid) {
            throw new ApiException("404", "退款不存在");
        }
        return r;
    }

    static String common(boolean success, String message) {
        return AccountApi.common(success, message, null);
    }

    static String nonNull(String s) {
        return s == null ? "" : s;
    }

    static int intParam(Map<String, String> p, String key, int def) throws ApiException {
        String v = p.get(key);
        if (v == null || v.isEmpty()) {
            return def;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiException("400", "参数错误：" + key);
        }
    }

    static long longParam(Map<String, String> p, String key, long def) throws ApiException {
        String v = p.get(key);
        if (v == null || v.isEmpty()) {
            return def;
        }
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiException("400", "参数错误：" + key);
        }
    }
}
