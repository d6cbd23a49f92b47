/*
 * Stands in for the app's backend server (part of the in-process backend stand-in, see Backend).
 * The orders area's state: the buyers' orders of each seller, their shipments with traces, the
 * couriers, and the after-sale (refund) requests with their consult records.
 */
package com.valsaro.weshop.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Kept per Backend (OrderApi.state(backend)). Public, so tests can set up a seller's orders and
 * refunds (addOrder, ship, addTrace, addRefund, buyerReturnsGoods) and read what the app changed.
 * Money in fen, times in seconds.
 */
public class OrderState {

    public static final String WAIT_FOR_PAY = "WAIT_FOR_PAY";
    public static final String WAIT_FOR_SHIPPING = "WAIT_FOR_SHIPPING";
    public static final String WAIT_FOR_RECEIVING = "WAIT_FOR_RECEIVING";
    public static final String UNCOMMENT = "UNCOMMENT";
    public static final String DONE = "DONE";
    public static final String CLOSE = "CLOSE";

    /** Refund types as the app names them: 1 return the goods, 2 money only. */
    public static final int REFUND_RETURN_GOODS = 1;
    public static final int REFUND_MONEY_ONLY = 2;

    /** The stages of a refund request. */
    public enum Stage {
        /** The buyer asked; the seller approves or rejects (app status 1). */
        PENDING,
        /** Return approved; the buyer has to send the goods back (app status 0). */
        WAIT_BUYER_RETURN,
        /** The goods are on their way back; the seller confirms or reports a problem (status 2). */
        WAIT_SELLER_RECEIVE,
        /** Rejected by the seller (status 0). */
        REJECTED,
        /** Money refunded (status 0). */
        REFUNDED
    }

    /** One item of an order. */
    public static class Item {
        public final int oiid;
        public volatile int iid;
        public volatile String title;
        public volatile String img;
        public volatile String skuProperties = "";
        /** Unit price. */
        public volatile int price;
        public volatile int num;

        Item(int oiid) {
            this.oiid = oiid;
        }
    }

    /** One trace line of a shipment. */
    public static class Trace {
        public final String desc;
        public final long time;

        public Trace(String desc, long time) {
            this.desc = desc;
            this.time = time;
        }
    }

    /** A parcel: the seller's shipment of an order, or a buyer's return. */
    public static class ShipmentRec {
        public final int id;
        public volatile String companyCode;
        public volatile String companyName;
        public volatile String outSid;
        public volatile long created;
        public final List<Integer> oiids = new CopyOnWriteArrayList<>();
        /** Oldest first. */
        public final List<Trace> traces = new CopyOnWriteArrayList<>();
        /** The seller who may read it. */
        public volatile int sellerUid;

        ShipmentRec(int id) {
            this.id = id;
        }
    }

    /** A buyer's order in a seller's shop. */
    public static class OrderRec {
        public final String oid;
        public final int sellerUid;
        public volatile int buyerUid;
        public volatile String buyerNick;
        public volatile String buyerAvatar = "";
        /** "zy" (own product) or "fx" (distributed). */
        public volatile String type = "zy";
        public volatile String status = WAIT_FOR_PAY;
        public final List<Item> items = new CopyOnWriteArrayList<>();
        public volatile int shippingFee;
        public volatile int fxProfit;
        public volatile String remark = "";
        public volatile String tip = "";
        public volatile long created;
        public volatile long paid;
        public volatile int unableDelivery;
        public volatile String receiverName = "";
        public volatile String receiverPhone = "";
        public volatile String receiverAddress = "";
        public final List<ShipmentRec> shipments = new CopyOnWriteArrayList<>();
        /** Sequence number for ordering and for the list's paging mark. */
        final int seq;

        OrderRec(String oid, int sellerUid, int seq) {
            this.oid = oid;
            this.sellerUid = sellerUid;
            this.seq = seq;
        }

        public int totalFee() {
            int sum = 0;
            for (Item i : items) {
                sum += i.price * i.num;
            }
            return sum;
        }

        public int payment() {
            return totalFee() + shippingFee;
        }
    }

    /** One consult record of a refund (shown as its timeline). */
    public static class Consult {
        public final String title;
        public final List<String> descriptions = new ArrayList<>();
        public final List<String> imgs = new ArrayList<>();
        public final long time;

        public Consult(String title, long time) {
            this.title = title;
            this.time = time;
        }
    }

    /** A buyer's after-sale request on one item of an order. */
    public static class RefundRec {
        public final String refundId;
        public final OrderRec order;
        public final Item item;
        public final int type;
        public volatile int amount;
        public volatile Stage stage = Stage.PENDING;
        public volatile long created;
        /** Where the goods go back to, set by the approval. */
        public volatile String returnAddress = "";
        public volatile String contacts = "";
        public volatile String tel = "";
        /** The buyer's return parcel, once sent. */
        public volatile ShipmentRec returnShipment;
        /** Oldest first. */
        public final List<Consult> consults = new CopyOnWriteArrayList<>();

        RefundRec(String refundId, OrderRec order, Item item, int type) {
            this.refundId = refundId;
            this.order = order;
            this.item = item;
            this.type = type;
        }
    }

    /** Couriers: code to name, in list order. */
    public final Map<String, String> couriers = new java.util.LinkedHashMap<>();
    /** Couriers' phone numbers by code. */
    public final Map<String, List<String>> courierPhones = new ConcurrentHashMap<>();
    /** All orders, by oid. */
    public final Map<String, OrderRec> orders = new ConcurrentHashMap<>();
    /** All shipments, by id. */
    public final Map<Integer, ShipmentRec> shipments = new ConcurrentHashMap<>();
    /** All refunds, by id. */
    public final Map<String, RefundRec> refunds = new ConcurrentHashMap<>();
    /** Open complaints of buyers, by seller uid (the after-sale badge counts them). */
    public final Map<Integer, Integer> complaints = new ConcurrentHashMap<>();

    private final AtomicInteger nextOrder = new AtomicInteger(1);
    private final AtomicInteger nextOiid = new AtomicInteger(70001);
    private final AtomicInteger nextShipment = new AtomicInteger(90001);
    private final AtomicInteger nextRefund = new AtomicInteger(50001);
    private final AtomicInteger nextBuyer = new AtomicInteger(20001);

    OrderState() {
        addCourier("shunfeng", "顺丰速运", "400-800-0001");
        addCourier("yuantong", "圆通速递", "400-800-0002");
        addCourier("zhongtong", "中通快递", "400-800-0003");
        addCourier("yunda", "韵达快递", "400-800-0004", "400-800-0005");
        addCourier("ems", "EMS", "400-800-0006");
    }

    public synchronized void addCourier(String code, String name, String... phones) {
        couriers.put(code, name);
        courierPhones.put(code, new CopyOnWriteArrayList<>(phones));
    }

    /**
     * Adds a buyer's order of one item to the seller's shop, created now (paid now unless it
     * waits for payment). Change the returned record for more.
     */
    public OrderRec addOrder(Account seller, String buyerNick, String status, String type,
            String title, int price, int num) {
        int seq = nextOrder.getAndIncrement();
        OrderRec o = new OrderRec(String.valueOf(1600000 + seq), seller.uid, seq);
        o.buyerUid = nextBuyer.getAndIncrement();
        o.buyerNick = buyerNick;
        o.type = type;
        o.status = status;
        o.created = System.currentTimeMillis() / 1000 - 3600;
        o.paid = WAIT_FOR_PAY.equals(status) ? 0 : o.created + 60;
        o.receiverName = buyerNick;
        o.receiverPhone = "13800000000";
        o.receiverAddress = "浙江省杭州市西湖区文三路1号";
        addItem(o, title, price, num);
        orders.put(o.oid, o);
        return o;
    }

    public Item addItem(OrderRec o, String title, int price, int num) {
        Item i = new Item(nextOiid.getAndIncrement());
        i.iid = i.oiid + 100000;
        i.title = title;
        i.img = "http://img.shop.example/item/" + i.iid + ".jpg";
        i.price = price;
        i.num = num;
        o.items.add(i);
        return i;
    }

    /** Ships the order with a courier (as the seller does); the order waits for receipt. */
    public ShipmentRec ship(OrderRec o, String courierCode, String outSid, long now) {
        ShipmentRec s = newShipment(o.sellerUid, courierCode, outSid, now);
        for (Item i : o.items) {
            s.oiids.add(i.oiid);
        }
        s.traces.add(new Trace("卖家已发货，" + s.companyName + "已揽件", now));
        o.shipments.add(s);
        o.status = WAIT_FOR_RECEIVING;
        return s;
    }

    ShipmentRec newShipment(int sellerUid, String courierCode, String outSid, long now) {
        ShipmentRec s = new ShipmentRec(nextShipment.getAndIncrement());
        s.companyCode = courierCode;
        String name = couriers.get(courierCode);
        s.companyName = name == null ? courierCode : name;
        s.outSid = outSid;
        s.created = now;
        s.sellerUid = sellerUid;
        shipments.put(s.id, s);
        return s;
    }

    /** Adds a newer trace line to a shipment. */
    public void addTrace(ShipmentRec s, String desc, long time) {
        s.traces.add(new Trace(desc, time));
    }

    /** A buyer's after-sale request on the order's first item, for the whole item. */
    public RefundRec addRefund(OrderRec o, int type, String reason, long now) {
        Item item = o.items.get(0);
        RefundRec r = new RefundRec(String.valueOf(nextRefund.getAndIncrement()), o, item, type);
        r.amount = item.price * item.num;
        r.created = now;
        Consult c = new Consult(type == REFUND_RETURN_GOODS ? "买家申请退货退款" : "买家申请仅退款", now);
        c.descriptions.add("退款原因：" + reason);
        c.descriptions.add("退款金额：" + yuan(r.amount));
        r.consults.add(c);
        refunds.put(r.refundId, r);
        return r;
    }

    /** The buyer sends the goods of an approved return back. */
    public ShipmentRec buyerReturnsGoods(RefundRec r, String courierCode, String outSid, long now) {
        ShipmentRec s = newShipment(r.order.sellerUid, courierCode, outSid, now);
        s.oiids.add(r.item.oiid);
        s.traces.add(new Trace("买家已寄出退货", now));
        r.returnShipment = s;
        r.stage = Stage.WAIT_SELLER_RECEIVE;
        Consult c = new Consult("买家已退货", now);
        c.descriptions.add("物流公司：" + s.companyName);
        c.descriptions.add("运单号：" + outSid);
        r.consults.add(c);
        return r.returnShipment;
    }

    /** Orders of the seller, newest first. */
    public List<OrderRec> ordersOf(int sellerUid) {
        List<OrderRec> out = new ArrayList<>();
        for (OrderRec o : orders.values()) {
            if (o.sellerUid == sellerUid) {
                out.add(o);
            }
        }
        out.sort((a, b) -> Integer.compare(b.seq, a.seq));
        return out;
    }

    /** Refunds of the seller's orders, newest first. */
    public List<RefundRec> refundsOf(int sellerUid) {
        List<RefundRec> out = new ArrayList<>();
        for (RefundRec r : refunds.values()) {
            if (r.order.sellerUid == sellerUid) {
                out.add(r);
            }
        }
        out.sort((a, b) -> b.refundId.compareTo(a.refundId));
        return out;
    }

    static String yuan(int fen) {
        return String.format("￥%d.%02d", fen / 100, fen % 100);
    }
}
