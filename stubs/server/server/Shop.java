// Stand-in for the app's own server, which can't be had: the shop. Cart, balance checks, orders,
// balance and recharge records, recharge certificates, VIP state, gift cards and coupons by code,
// and invoices. Payment is a billing service and is not rebuilt: every order stays unpaid and every
// payment request is answered unpaid; only a test's own call (StandInServer.markPaid) marks an
// order or a payment order (VIP product, recharge) paid.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.common.ApiUrls;

import static server.StandInServer.fail;
import static server.StandInServer.needLogin;
import static server.StandInServer.ok;
import static server.StandInServer.route;
import static server.Store.str;

final class Shop {
    private static final String UNPAID = "余额不足，请先充值";
    /** Order states as the order list asks for them: 1 unpaid, 2 completed, 3 cancelled (0 all). */
    private static final int UNPAID_ORDER = 1, PAID_ORDER = 2, CANCELLED_ORDER = 3;

    private Shop() {
    }

    interface UserHandler {
        Object handle(StandInServer.Req r, JsonObject user) throws Exception;
    }

    /** A route that needs a logged-in user (403 otherwise). */
    static void userRoute(String url, UserHandler h) {
        route(url, r -> {
            JsonObject u = r.user();
            return u == null ? needLogin() : h.handle(r, u);
        });
    }

    static void register() {
        userRoute(ApiUrls.ADD_CART_URL, Shop::addToCart);
        userRoute(ApiUrls.CART_LIST_URL, (r, u) -> ok(cart(u)));
        userRoute(ApiUrls.DELETE_CART_URL, (r, u) -> removeFromCart(u, ids(r, "cartIdArray", "cartId")));
        userRoute(ApiUrls.REMOVE_CART, (r, u) -> removeFromCart(u, ids(r, "cartIdArray", "id")));
        userRoute(ApiUrls.CHECK_BALANCE_URL, Shop::checkBalance);
        userRoute(ApiUrls.CHECK_ORDER, (r, u) -> {
            JsonObject bill = bill(u, goods(r)), preview = new JsonObject();
            preview.addProperty("sum", str(bill, "sum"));
            preview.addProperty("resCount", bill.get("validNum").getAsInt());
            preview.add("goodsList", bill.get("validList"));
            return ok(preview);
        });
        userRoute(ApiUrls.DISCOUNT_COUNT_SUM, (r, u) -> ok(bill(u, goods(r))));
        userRoute(ApiUrls.FILTER_GOODS, (r, u) -> ok(bill(u, goods(r)).get("validList")));
        userRoute(ApiUrls.LIMIT_GOODS, (r, u) -> {
            // goods only members may buy, when the user is none (data: a list of Goods)
            JsonArray limited = new JsonArray();
            for (String id : goods(r)) {
                JsonObject item = Store.item(id);
                if (item != null && item.has("vipOnly") && item.get("vipOnly").getAsBoolean() && u.get("vipState").getAsInt() != 1) limited.add(item);
            }
            return ok(limited);
        });
        userRoute(ApiUrls.DELETE_LIMIT_GOODS, (r, u) -> {
            removeFromCart(u, goods(r));
            return ok(true);
        });
        userRoute(ApiUrls.checkUseMqUrl, (r, u) -> ok(Store.money(u, "miQuan") > 0));
        for (String buy : new String[]{ApiUrls.ORDER_CREATE_AND_BUY, ApiUrls.SUBMIT_ORDER_URL, ApiUrls.BUY_URL, ApiUrls.BALANCE_PAY_URL}) {
            userRoute(buy, Shop::buy);
        }
        userRoute(ApiUrls.ORDER_MIX_CODE_PAY, Shop::mixCodePay);
        userRoute(ApiUrls.PAY_ORDER, (r, u) -> {
            JsonObject o = order(u, r.str("id"));
            if (o == null || o.get("state").getAsInt() != UNPAID_ORDER) return fail(404, "订单不存在");
            return pay(u, o, 0, Store.money(u, "miQuan")) ? ok(balance(u)) : fail(907, "您的账户余额不足，请先充值");
        });
        userRoute(ApiUrls.CANCEL_ORDER, (r, u) -> setOrder(u, r.str("id"), "state", CANCELLED_ORDER));
        userRoute(ApiUrls.DELETE_ORDER, (r, u) -> setOrder(u, r.str("id"), "deleted", 1));
        userRoute(ApiUrls.DELETE_ORDER_LOSE_GOODS, (r, u) -> setOrder(u, r.str("id"), "deleted", 1));
        userRoute(ApiUrls.ORDER_LIST, Shop::orders);
        userRoute(ApiUrls.ORDERED_GOODS, Shop::orderedGoods);
        userRoute(ApiUrls.GET_BALANCE, (r, u) -> ok(balance(u)));
        route(ApiUrls.RECHARGE_OPTIONS, r -> ok(Store.site.get("rechargeOptions")));
        route(ApiUrls.PAY_INIT_URL, r -> ok(Store.site.get("rechargeOptions")));
        userRoute(ApiUrls.RECHARGE_RECORD_URL, (r, u) -> ok(Store.page(records(u, "recharge"), r)));
        userRoute(ApiUrls.CONSUME_RECORD_URL, (r, u) -> {
            List<JsonObject> paid = paidOrders(u, false);
            paid.addAll(paidOrders(u, true));
            return ok(Store.page(paid, r));
        });
        userRoute(ApiUrls.CERTIFICATE_URL, Shop::certificate);
        userRoute(ApiUrls.CERTIFICATE_RECORD_URL, (r, u) -> ok(Store.page(records(u, "certificate"), r)));
        userRoute(ApiUrls.ALIPAY_RECHARGE_ORDER, Shop::alipayOrder);
        userRoute(ApiUrls.ALIPAY_PRODUCT_ORDER, Shop::alipayOrder);
        userRoute(ApiUrls.WECHAT_PREPAY_URL, Shop::wechatOrder);
        userRoute(ApiUrls.WECHAT_PREPAY_PRODUCT_URL, Shop::wechatOrder);
        for (String check : new String[]{ApiUrls.QUERY_PAY_ORDER, ApiUrls.QUERY_VIP_PAY_ORDER, ApiUrls.alipayRechargeUrl, ApiUrls.wechatRechargeUrl}) {
            userRoute(check, Shop::queryPay);
        }
        route(ApiUrls.VIP_DATA_URL, Shop::vip);
        userRoute(ApiUrls.vipBuyRecordUrl, (r, u) -> ok(Store.page(records(u, "vip"), r)));
        userRoute(ApiUrls.COUPON_LIST_URL, Shop::coupons);
        route(ApiUrls.COUPON_DETAIL, Shop::couponInfo);
        route(ApiUrls.COUPON_INFO_URL, Shop::couponInfo);
        userRoute(ApiUrls.COUPON_ACCOUNT_URL, Shop::couponCounts);
        userRoute(ApiUrls.ADD_COUPON, Shop::redeem);
        userRoute(ApiUrls.EXCHANGE_COUPON_BY_CODE, Shop::redeem);
        userRoute(ApiUrls.EXCHANGE_COUPON_URL, (r, u) -> {
            JsonObject mine = Store.find(Store.list(u, "coupons"), "id", r.str("id", ""));
            if (mine != null) return ok(usable(mine) ? "100" : "102");
            Object taken = takeById(r, u);
            return ((JsonObject) taken).get("state").getAsInt() == 100 ? ok(str(coupon("id", r.str("id", "")), "coupon")) : taken;
        });
        userRoute(ApiUrls.EXCHANGE_COUPON_BY_ID, (r, u) -> {
            JsonObject mine = Store.find(Store.list(u, "coupons"), "id", r.str("id", ""));
            return mine == null ? takeById(r, u) : ok(exchange(u, mine));
        });
        userRoute(ApiUrls.INVOICE_ORDER_LIST, (r, u) -> ok(Store.page(recharges(u, false), r)));
        userRoute(ApiUrls.INVOICE_GETINFO, Shop::companies);
        userRoute(ApiUrls.INVOICE_OPEN, Shop::openInvoice);
        userRoute(ApiUrls.INVOICE_HISTORY_URL, (r, u) -> ok(Store.page(recharges(u, true), r)));
        userRoute(ApiUrls.INVOICE_DETAIL, (r, u) -> {
            JsonObject o = Store.find(Store.array(recharges(u, true)), "id", r.str("id"));
            return o == null ? fail(404, "发票不存在") : ok(o);
        });
        userRoute(ApiUrls.SEND_EMAIL_URL, Shop::emailInvoice);
    }

    /** Ids from a JSON-array parameter (sent as a string or an array) or a single id parameter. */
    static List<String> ids(StandInServer.Req r, String arrayKey, String oneKey) {
        List<String> out = new ArrayList<>();
        JsonElement e = r.params.get(arrayKey);
        if (e != null && e.isJsonPrimitive() && e.getAsString().startsWith("[")) e = JsonParser.parseString(e.getAsString());
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) out.add(x.isJsonObject() ? str(x.getAsJsonObject(), "id") : x.getAsString());
        } else if (e != null && !e.isJsonNull()) {
            for (String s : e.getAsString().split(",")) if (!s.isEmpty()) out.add(s);
        }
        if (out.isEmpty() && r.str(oneKey) != null) out.add(r.str(oneKey));
        return out;
    }

    /** The goods of a request: goodsIdArray, goodsList, idList or id. */
    static List<String> goods(StandInServer.Req r) {
        List<String> out = ids(r, "goodsIdArray", "id");
        if (out.isEmpty()) out = ids(r, "goodsList", "goodsId");
        if (out.isEmpty()) out = ids(r, "idList", "bookId");
        return out;
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    private static Object addToCart(StandInServer.Req r, JsonObject u) {
        JsonArray cart = Store.list(u, "cart");
        JsonArray added = new JsonArray();
        for (String id : goods(r)) {
            if (Store.items.get(id) == null) return fail(404, "商品不存在");
            if (Store.contains(Store.list(u, "bought"), id)) return fail(907, "已购买过该商品");
            if (Store.find(cart, "goodsId", id) != null) continue;
            JsonObject line = new JsonObject();
            line.addProperty("cartId", Store.newId());
            line.addProperty("goodsId", id);
            cart.add(line);
            JsonObject model = new JsonObject();
            model.addProperty("id", id);
            model.addProperty("cartId", str(line, "cartId"));
            model.addProperty("goodsId", id);
            model.addProperty("type", Store.type(Store.items.get(id)));
            model.addProperty("title", str(Store.items.get(id), "titleCn"));
            model.addProperty("titleCn", str(Store.items.get(id), "titleCn"));
            model.addProperty("price", str(Store.items.get(id), "price"));
            model.addProperty("image", str(Store.items.get(id), "imgUrl"));
            model.addProperty("authorName", str(Store.items.get(id), "authorName"));
            added.add(model);
        }
        return ok(added);
    }

    private static JsonObject cart(JsonObject u) {
        JsonArray valid = new JsonArray();
        for (JsonElement e : Store.list(u, "cart")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject item = Store.item(str(line, "goodsId"));
            if (item == null) continue;
            item.addProperty("cartId", str(line, "cartId"));
            valid.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("validList", valid);
        data.add("invalidList", new JsonArray());
        data.add("limitList", new JsonArray());
        data.addProperty("userLevel", u.has("vipType") ? u.get("vipType").getAsInt() : 0);
        return data;
    }

    private static Object removeFromCart(JsonObject u, List<String> cartIds) {
        JsonArray cart = Store.list(u, "cart");
        boolean any = false;
        for (String id : cartIds) any |= Store.remove(cart, "cartId", id) || Store.remove(cart, "goodsId", id);
        return ok(any);
    }

    /** What the goods cost and what the user has: the app's balance check before paying. */
    static JsonObject bill(JsonObject u, List<String> ids) {
        JsonArray valid = new JsonArray();
        double sum = 0;
        int invalid = 0;
        for (String given : ids) {
            JsonObject line = Store.find(Store.list(u, "cart"), "cartId", given);
            String id = line == null ? given : str(line, "goodsId");
            JsonObject item = Store.item(id);
            if (item == null || Store.contains(Store.list(u, "bought"), id)) {
                invalid++;
                continue;
            }
            valid.add(item);
            sum += Store.money(item, "price");
        }
        JsonArray usable = usableCoupons(u, valid, sum);
        double coupon = 0;
        for (JsonElement c : usable) coupon += Store.money(c.getAsJsonObject(), "value");
        coupon = Math.min(coupon, sum);
        JsonObject data = new JsonObject();
        data.addProperty("YM", Store.money(u, "balance"));
        data.addProperty("MQ", Store.money(u, "miQuan"));
        data.addProperty("sum", String.format("%.2f", sum));
        data.addProperty("flag", Store.money(u, "balance") + Store.money(u, "miQuan") + coupon >= sum);
        data.addProperty("num", ids.size());
        data.addProperty("validNum", valid.size());
        data.addProperty("inValidNum", invalid);
        data.add("validList", valid);
        data.add("couponList", usable);
        data.addProperty("coupon", String.format("%.2f", coupon));
        data.addProperty("rebate", 1);
        return data;
    }

    private static Object checkBalance(StandInServer.Req r, JsonObject u) {
        return ok(bill(u, goods(r)));
    }

    /** Makes an unpaid order of the goods and answers that it is not paid. */
    private static Object buy(StandInServer.Req r, JsonObject u) {
        List<String> ids = goods(r);
        if (ids.isEmpty() && r.str("orderId") != null) return order(u, r.str("orderId")) == null ? fail(404, "订单不存在") : fail(906, UNPAID);
        JsonObject bill = bill(u, ids);
        if (bill.getAsJsonArray("validList").size() == 0) return fail(907, "没有可购买的商品");
        JsonObject order = newOrder(u, bill);
        if (pay(u, order, Store.money(bill, "coupon"), Store.money(r.params, "miQuan"))) {
            for (JsonElement c : bill.getAsJsonArray("couponList")) c.getAsJsonObject().addProperty("used", 1);
            bill.addProperty("YM", Store.money(u, "balance"));
            bill.addProperty("MQ", Store.money(u, "miQuan"));
            return ok(bill);
        }
        JsonObject data = balance(u);
        data.addProperty("orderId", str(order, "id"));
        return StandInServer.answer(906, UNPAID, data);
    }

    /**
     * Pays an unpaid order from what the account holds: the coupon first, then up to the asked
     * 米券, then the balance. Nothing is taken when the balance can't pay the rest.
     */
    private static boolean pay(JsonObject u, JsonObject o, double coupon, double miQuan) {
        double due = Math.max(0, Store.money(o, "sum") - coupon);
        double mq = Math.min(Math.min(miQuan, Store.money(u, "miQuan")), due), rest = due - mq;
        if (rest > Store.money(u, "balance") + 0.001) return false;
        u.addProperty("miQuan", String.format("%.2f", Store.money(u, "miQuan") - mq));
        u.addProperty("balance", String.format("%.2f", Store.money(u, "balance") - rest));
        o.addProperty("coupon", String.format("%.2f", coupon));
        settle(o, u, String.format("%.2f", due));
        return true;
    }

    /** The user's unused, unexpired gift cards (any goods) and coupons (their goods, from their least sum) for these goods, each worth its "value" ("coupon" is its kind). */
    private static JsonArray usableCoupons(JsonObject u, JsonArray goods, double sum) {
        JsonArray out = new JsonArray();
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        for (JsonElement e : Store.list(u, "coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("used").getAsInt() == 1 || str(c, "endDate").compareTo(today) < 0) continue;
            // a type-1 card that exchanges nothing holds only for its activity's combined checkout (mixCodePay)
            if (c.get("type").getAsInt() == 1 && c.get("exchangeType").getAsInt() != 1) continue;
            double forIt = 0;
            for (JsonElement g : goods) {
                String id = str(g.getAsJsonObject(), "id");
                if (c.get("type").getAsInt() == 1 || c.getAsJsonArray("resList").contains(new com.google.gson.JsonPrimitive("@" + id))) {
                    forIt += Store.money(g.getAsJsonObject(), "price");
                }
            }
            if (forIt > 0 && forIt >= Store.money(c, "minSum")) out.add(c);
        }
        return out;
    }

    private static JsonObject newOrder(JsonObject u, JsonObject bill) {
        JsonObject order = new JsonObject();
        order.addProperty("id", Store.newId());
        order.addProperty("userId", str(u, "id"));
        order.addProperty("serialNo", "SN" + System.currentTimeMillis());
        order.addProperty("createDate", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        order.addProperty("creatTime", str(order, "createDate"));
        order.addProperty("sum", str(bill, "sum"));
        order.addProperty("paid", "0.00");
        order.addProperty("unit", "有米");
        order.addProperty("state", UNPAID_ORDER);
        order.addProperty("billFlag", 0);
        JsonArray goods = new JsonArray();
        for (JsonElement e : bill.getAsJsonArray("validList")) {
            JsonObject g = e.getAsJsonObject();
            goods.add(g);
            if (!order.has("title")) {
                order.addProperty("title", str(g, "titleCn"));
                order.addProperty("imgUrl", str(g, "imgUrl"));
                order.addProperty("type", Store.type(g));
            }
        }
        order.add("goodsList", goods);
        order.addProperty("resCount", goods.size());
        synchronized (Store.class) {
            Store.orders.add(order);
        }
        return order;
    }

    static JsonObject order(JsonObject u, String id) {
        synchronized (Store.class) {
            for (JsonObject o : Store.orders) {
                if (str(o, "id").equals(id) && str(o, "userId").equals(str(u, "id")) && !o.has("deleted")) return o;
            }
        }
        return null;
    }

    private static Object setOrder(JsonObject u, String id, String key, int value) {
        JsonObject o = order(u, id);
        if (o == null) return fail(404, "订单不存在");
        if (key.equals("state") && o.get("state").getAsInt() != UNPAID_ORDER) return fail(908, "订单不能取消");
        o.addProperty(key, value);
        return ok(true);
    }

    /** The user's orders of a state (0 all), newest first. */
    private static Object orders(StandInServer.Req r, JsonObject u) {
        int state = r.num("state", 0);
        List<JsonObject> out = new ArrayList<>();
        synchronized (Store.class) {
            for (JsonObject o : Store.orders) {
                if (str(o, "userId").equals(str(u, "id")) && !o.has("deleted") && (state == 0 || o.get("state").getAsInt() == state)) out.add(0, o);
            }
        }
        return ok(Store.page(out, r));
    }

    /** The user's unpaid orders that hold any of the goods (the order list shown after a purchase try). */
    private static Object orderedGoods(StandInServer.Req r, JsonObject u) {
        List<String> ids = goods(r);
        JsonArray out = new JsonArray();
        synchronized (Store.class) {
            for (JsonObject o : Store.orders) {
                if (!str(o, "userId").equals(str(u, "id")) || o.has("deleted") || o.get("state").getAsInt() != UNPAID_ORDER) continue;
                for (JsonElement g : o.getAsJsonArray("goodsList")) {
                    if (ids.contains(str(g.getAsJsonObject(), "id"))) {
                        out.add(o);
                        break;
                    }
                }
            }
        }
        return ok(out);
    }

    static List<JsonObject> paidOrders(JsonObject u, boolean invoiced) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (Store.class) {
            for (JsonObject o : Store.orders) {
                if (str(o, "userId").equals(str(u, "id")) && o.get("state").getAsInt() == PAID_ORDER && (o.get("billFlag").getAsInt() == 1) == invoiced) out.add(o);
            }
        }
        return out;
    }

    static JsonObject balance(JsonObject u) {
        JsonObject b = new JsonObject();
        b.addProperty("balance", Store.money(u, "balance"));
        b.addProperty("miQuan", Store.money(u, "miQuan"));
        return b;
    }

    private static List<JsonObject> records(JsonObject u, String kind) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : Store.list(u, "records")) {
            if (kind.equals(str(e.getAsJsonObject(), "kind"))) out.add(0, e.getAsJsonObject());
        }
        return out;
    }

    /**
     * A recharge certificate by its code: its amount is credited to the balance, once, and kept as
     * a certificate record {type (0: no pay way), recharge, creatTime}.
     */
    private static Object certificate(StandInServer.Req r, JsonObject u) {
        String code = r.str("code", "").trim();
        JsonObject cert = null;
        for (JsonElement e : Store.site.getAsJsonArray("certificates")) {
            if (!code.isEmpty() && code.equalsIgnoreCase(str(e.getAsJsonObject(), "code"))) cert = e.getAsJsonObject();
        }
        if (cert == null) return fail(404, "证书编号无效");
        if (cert.has("userId")) return fail(909, "该证书已出证");
        cert.addProperty("userId", str(u, "id"));
        u.addProperty("balance", Store.money(u, "balance") + Store.money(cert, "recharge"));
        JsonObject record = new JsonObject();
        record.addProperty("kind", "certificate");
        record.addProperty("type", 0);
        record.addProperty("recharge", str(cert, "recharge"));
        record.addProperty("creatTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        Store.list(u, "records").add(record);
        return ok(balance(u));
    }

    /**
     * A payment order for the payment SDKs, kept with the user: a VIP product (productId) or a
     * recharge (itemId, or a custom amount). It stays unpaid unless a test calls markPaid with
     * its trade number; then the VIP time or the recharge is given and recorded.
     */
    private static JsonObject payment(StandInServer.Req r, JsonObject u, int way) {
        JsonObject p = new JsonObject();
        p.addProperty("id", "PAY" + Store.newId());
        p.addProperty("userId", str(u, "id"));
        p.addProperty("way", way);
        p.addProperty("nonceStr", Long.toHexString(System.nanoTime()));
        if (r.str("productId") != null) {
            JsonObject v = Store.find(Store.site.getAsJsonObject("vip").getAsJsonArray("product"), "id", r.str("productId"));
            if (v == null) return null;
            p.addProperty("kind", "vip");
            p.addProperty("title", str(v, "title"));
            p.addProperty("price", str(v, "price"));
            p.addProperty("vipType", v.get("type").getAsInt());
            p.addProperty("days", v.get("days").getAsInt());
        } else {
            JsonObject item = Store.find(Store.site.getAsJsonArray("rechargeOptions"), "id", r.str("itemId", ""));
            double amount = item != null ? Store.money(item, "recharge") : Store.money(r.params, "custom");
            if (amount <= 0) return null;
            p.addProperty("kind", "recharge");
            p.addProperty("recharge", String.format("%.2f", amount));
        }
        Store.list(u, "payments").add(p);
        return p;
    }

    /** An Alipay order string for the payment stand-in, which does not pay it. */
    private static Object alipayOrder(StandInServer.Req r, JsonObject u) {
        JsonObject p = payment(r, u, 1);
        if (p == null) return fail(404, "商品不存在");
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", str(p, "id"));
        biz.addProperty("subject", str(p, "kind"));
        biz.addProperty("total_amount", p.has("price") ? str(p, "price") : str(p, "recharge"));
        // The string carries only the method and biz_content, with no app_id, timestamp or sign,
        // which Alipay's app payment requires, so the Alipay client cannot pay it.
        return ok("method=alipay.trade.app.pay&biz_content=" + java.net.URLEncoder.encode(biz.toString(), java.nio.charset.StandardCharsets.UTF_8));
    }

    /** A WeChat prepay order, which nothing here pays. */
    private static Object wechatOrder(StandInServer.Req r, JsonObject u) {
        JsonObject p = payment(r, u, 2);
        if (p == null) return fail(404, "商品不存在");
        JsonObject data = new JsonObject();
        data.addProperty("prepay_id", "wx" + str(p, "id"));
        data.addProperty("tradeNo", str(p, "id"));
        data.addProperty("nonceStr", str(p, "nonceStr"));
        // appId, partnerId and sign are left empty, so the WeChat SDK's request check rejects this
        // and no WeChat payment opens; a prepay answer that WeChat accepts carries all three.
        data.addProperty("appId", "");
        data.addProperty("partnerId", "");
        data.addProperty("packageValue", "Sign=WXPay");
        data.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        data.addProperty("sign", "");
        return ok(data);
    }

    /**
     * Payment results: paid only when a test marked the payment order (by its id, tradeNo or
     * nonceStr) paid; a recharge answers the new balance.
     */
    private static Object queryPay(StandInServer.Req r, JsonObject u) {
        for (JsonElement e : Store.list(u, "payments")) {
            JsonObject p = e.getAsJsonObject();
            boolean asked = str(p, "id").equals(r.str("id", "")) || str(p, "id").equals(r.str("tradeNo", "")) || str(p, "nonceStr").equals(r.str("nonceStr", ""));
            if (asked && p.has("paid")) return ok(str(p, "kind").equals("recharge") ? (Object) Store.money(u, "balance") : true);
        }
        return fail(437, "订单未支付");
    }

    /** The VIP products and the user's memberships (level 1 VIP, 2 SVIP; none for a new user). */
    private static Object vip(StandInServer.Req r) {
        JsonObject data = new JsonObject();
        data.add("product", Store.site.getAsJsonObject("vip").get("product"));
        JsonArray member = new JsonArray();
        JsonObject u = r.user();
        // the VIP page names its user by "id"
        if (u == null && Store.sessions.containsValue(r.str("id", ""))) u = Store.users.get(r.str("id"));
        if (u != null && u.get("vipState").getAsInt() == 1) {
            JsonObject m = new JsonObject();
            m.addProperty("memberNo", "M" + str(u, "id"));
            m.addProperty("status", 1);
            m.addProperty("kind", u.get("vipType").getAsInt());
            m.addProperty("level", u.get("vipType").getAsInt());
            m.addProperty("name", str(u, "nickname"));
            // the VIP page shows a membership's "phone" as its end date
            m.addProperty("phone", str(u, "vipExpire"));
            m.addProperty("endDate", str(u, "vipExpire"));
            member.add(m);
        }
        data.add("member", member);
        return ok(data);
    }

    /**
     * The user's gift cards and coupons: type 3 the expired ones, 4 the used ones, 1 or 2 the
     * usable exchange cards (exchangeType 1) or discount cards (the others), any other type all usable ones.
     */
    private static Object coupons(StandInServer.Req r, JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        int type = r.num("type", 0);
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        for (JsonElement e : Store.list(u, "coupons")) {
            JsonObject c = e.getAsJsonObject();
            c.addProperty("invalid", str(c, "endDate").compareTo(today) < 0 ? 1 : 0);
            boolean used = c.get("used").getAsInt() == 1, invalid = c.get("invalid").getAsInt() == 1;
            if (type == 3 ? invalid : type == 4 ? used : !used && !invalid && (type != 1 && type != 2 || (c.get("exchangeType").getAsInt() == 1) == (type == 1))) {
                out.add(c);
            }
        }
        return ok(Store.page(out, r));
    }

    /** How many usable exchange cards ("coupon") and discount cards ("discount"), and expired and used ones, the user has. */
    private static Object couponCounts(StandInServer.Req r, JsonObject u) {
        int[] n = new int[5];
        for (int type : new int[]{1, 2, 3, 4}) {
            StandInServer.Req q = new StandInServer.Req();
            q.params.addProperty("type", type);
            q.params.addProperty("pageSize", 1000);
            n[type] = ((JsonObject) coupons(q, u)).getAsJsonArray("data").size();
        }
        JsonObject data = new JsonObject();
        data.addProperty("coupon", n[1]);
        data.addProperty("discount", n[2]);
        data.addProperty("invalid", n[3]);
        data.addProperty("used", n[4]);
        return ok(data);
    }

    /** A coupon activity, by its id. */
    private static Object couponInfo(StandInServer.Req r) {
        JsonObject c = coupon("id", r.str("id", ""));
        return c == null ? fail(404, "活动不存在") : ok(activity(c, r.user()));
    }

    /**
     * A coupon activity: each of its goods at its price and at the card's (a discount card's
     * exchangeDiscount, in tenths) and whether the user bought it, the count bought, what all are
     * worth, what the unbought ones cost with the card, the user's balance and card for it.
     */
    private static JsonObject activity(JsonObject c, JsonObject u) {
        JsonObject out = c.deepCopy();
        out.remove("code");
        double factor = c.get("exchangeType").getAsInt() == 2 ? Store.money(c, "exchangeDiscount") / 10 : 1, total = 0, pay = 0;
        int bought = 0;
        JsonArray res = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("resList")) {
            JsonObject item = Store.items.get(e.getAsString().substring(1)), s = new JsonObject();
            boolean order = u != null && Store.contains(Store.list(u, "bought"), str(item, "id"));
            s.addProperty("id", str(item, "id"));
            s.addProperty("title", str(item, "titleCn"));
            s.addProperty("type", Store.type(item));
            s.addProperty("imgUrl", str(item, "imgUrl"));
            s.addProperty("price", str(item, "price"));
            s.addProperty("payPrice", String.format("%.2f", Store.money(item, "price") * factor));
            s.addProperty("order", order);
            res.add(s);
            total += Store.money(item, "price");
            if (order) bought++;
            else pay += Store.money(item, "price") * factor;
        }
        out.add("resList", res);
        out.addProperty("resNum", res.size());
        out.addProperty("orderNum", bought);
        out.addProperty("totalPrice", total);
        out.addProperty("payPrice", Math.max(0, pay - Store.money(c, "exchangeCut")));
        out.addProperty("balance", u == null ? 0 : Store.money(u, "balance"));
        JsonObject mine = u == null ? null : Store.find(Store.list(u, "coupons"), "couponId", str(c, "id"));
        out.addProperty("red", mine != null);
        if (mine != null) out.add("coupon", mine);
        return out;
    }

    /**
     * Buys the unbought goods of a coupon activity (activityId) with the user's usable card for it
     * (id), at the card's price: from the asked 米券 (mq), then the balance, and the card is used.
     * Nothing is taken, and the order stays unpaid, when the balance can't pay the rest.
     */
    private static Object mixCodePay(StandInServer.Req r, JsonObject u) {
        JsonObject card = Store.find(Store.list(u, "coupons"), "id", r.str("id", "")), c = coupon("id", r.str("activityId", ""));
        if (card == null || c == null || !usable(card) || !str(card, "couponId").equals(str(c, "id"))) return fail(909, "礼品卡不可用");
        JsonObject info = activity(c, u);
        List<String> goods = new ArrayList<>();
        for (JsonElement e : info.getAsJsonArray("resList")) {
            if (!e.getAsJsonObject().get("order").getAsBoolean()) goods.add(str(e.getAsJsonObject(), "id"));
        }
        JsonObject bill = bill(u, goods);
        if (goods.isEmpty()) return fail(907, "没有可购买的商品");
        bill.addProperty("sum", String.format("%.2f", info.get("payPrice").getAsDouble()));
        JsonObject order = newOrder(u, bill);
        if (!pay(u, order, 0, Store.money(r.params, "mq"))) {
            JsonObject data = balance(u);
            data.addProperty("orderId", str(order, "id"));
            return StandInServer.answer(906, UNPAID, data);
        }
        card.addProperty("used", 1);
        bill.addProperty("YM", Store.money(u, "balance"));
        bill.addProperty("MQ", Store.money(u, "miQuan"));
        return ok(bill);
    }

    /**
     * Redeems a gift card or coupon by its code. The answer's data tells the dialog the outcome:
     * result true with the card; an unknown code gives result false and no code (the dialog's
     * error view); a code this user already redeemed gives code 101 with the card.
     */
    private static Object redeem(StandInServer.Req r, JsonObject u) {
        String code = r.str("code", "").trim();
        JsonObject data = new JsonObject();
        JsonObject c = coupon("code", code);
        data.addProperty("result", false);
        data.addProperty("code", "");
        if (c == null) {
            data.addProperty("message", "兑换码无效");
            return ok(data);
        }
        JsonObject mine = Store.find(Store.list(u, "coupons"), "couponId", str(c, "id"));
        if (mine != null) {
            // the app's code for a card the user already holds
            data.addProperty("code", "101");
            data.addProperty("message", "该兑换码已使用");
            return ok(data);
        }
        data.addProperty("result", true);
        data.addProperty("code", "100");
        data.addProperty("message", "兑换成功");
        data.add("coupon", take(u, c, code));
        return ok(data);
    }

    /** Takes the coupon of an activity by its id, once per user. */
    private static Object takeById(StandInServer.Req r, JsonObject u) {
        JsonObject c = coupon("id", r.str("id", ""));
        if (c == null) return fail(404, "活动不存在");
        if (Store.find(Store.list(u, "coupons"), "couponId", str(c, "id")) != null) return fail(909, "已领取过该优惠券");
        take(u, c, "");
        return ok(true);
    }

    private static JsonObject coupon(String key, String value) {
        for (JsonElement e : Store.site.getAsJsonArray("coupons")) {
            if (!value.isEmpty() && value.equalsIgnoreCase(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject take(JsonObject u, JsonObject c, String code) {
        JsonObject mine = c.deepCopy();
        mine.remove("code");
        mine.addProperty("couponId", str(c, "id"));
        mine.addProperty("id", Store.newId());
        mine.addProperty("cardCode", code.toUpperCase());
        mine.addProperty("used", 0);
        Store.list(u, "coupons").add(mine);
        return mine;
    }

    /**
     * Opens an invoice for paid orders not invoiced yet (those of idList, or all with flag true);
     * a company invoice (type 2) needs its head and tax number, which are kept for next time.
     */
    private static Object openInvoice(StandInServer.Req r, JsonObject u) {
        List<JsonObject> orders = new ArrayList<>();
        if ("true".equals(r.str("flag"))) orders = recharges(u, false);
        else for (String id : ids(r, "idList", "orderId")) {
            JsonObject o = Store.find(Store.list(u, "records"), "id", id);
            if (o == null || !recharges(u, false).contains(o)) return fail(911, "订单不能开票");
            orders.add(o);
        }
        if (orders.isEmpty()) return fail(911, "请选择订单");
        String head = r.str("buyerName", r.str("headName", "个人"));
        boolean company = r.num("type", 1) == 2;
        if (company && (head.trim().isEmpty() || r.str("taxNo") == null)) return fail(901, "请填写发票抬头和纳税人识别号");
        for (JsonObject o : orders) {
            o.addProperty("billFlag", 1);
            o.addProperty("buyerName", head);
            o.addProperty("taxNo", r.str("taxNo", ""));
            o.addProperty("category", r.num("category", 1));
            o.addProperty("invoiceType", company ? 2 : 1);
            o.addProperty("property", 1);
            o.addProperty("mail", r.str("mail", r.str("email", "")));
        }
        if (company && Store.find(Store.list(u, "heads"), "name", head) == null) {
            JsonObject h = new JsonObject();
            h.addProperty("name", head);
            h.addProperty("taxId", r.str("taxNo"));
            Store.list(u, "heads").add(h);
        }
        return ok(true);
    }

    /** Invoice heads whose name holds the keyword: the user's own, then the site's companies. */
    private static Object companies(StandInServer.Req r, JsonObject u) {
        String k = r.str("companyName", "");
        JsonArray out = new JsonArray();
        JsonArray all = Store.list(u, "heads").deepCopy();
        all.addAll(Store.site.getAsJsonArray("companies"));
        for (JsonElement e : all) {
            if (str(e.getAsJsonObject(), "name").contains(k) && Store.find(out, "name", str(e.getAsJsonObject(), "name")) == null) out.add(e);
        }
        return ok(out);
    }

    /** Mails the invoice of a paid, invoiced order (written to the log). */
    private static Object emailInvoice(StandInServer.Req r, JsonObject u) {
        String email = r.str("buyerEmail", r.str("email"));
        if (email == null || !email.contains("@")) return fail(901, "请输入正确的邮箱");
        JsonObject o = Store.find(Store.array(recharges(u, true)), "serialNo", r.str("serialNo", ""));
        if (o == null) return fail(404, "发票不存在");
        StandInServer.log("invoice of order " + str(o, "serialNo") + " mailed to " + email);
        return ok(true);
    }

    /** A test's own call: the order becomes paid and its goods bought. */
    static boolean markPaid(String orderId) {
        synchronized (Store.class) {
            for (JsonObject o : Store.orders) {
                if (!str(o, "id").equals(orderId)) continue;
                if (o.get("state").getAsInt() != UNPAID_ORDER) return false;
                settle(o, Store.users.get(str(o, "userId")), str(o, "sum"));
                return true;
            }
            for (JsonObject u : Store.users.values()) {
                JsonObject p = Store.find(Store.list(u, "payments"), "id", orderId);
                if (p != null && !p.has("paid")) return payPayment(u, p);
            }
        }
        return false;
    }

    /** Gives what a payment order bought: VIP days from now (or from the end of a running membership), or the recharge. */
    private static boolean payPayment(JsonObject u, JsonObject p) {
        p.addProperty("paid", true);
        JsonObject record = new JsonObject();
        record.addProperty("kind", str(p, "kind"));
        if (str(p, "kind").equals("vip")) {
            SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
            String today = day.format(new Date()), end = str(u, "vipExpire");
            java.util.Calendar c = java.util.Calendar.getInstance();
            try {
                if (end.compareTo(today) > 0) c.setTime(day.parse(end));
            } catch (java.text.ParseException ignored) {
                // no running membership: from today
            }
            c.add(java.util.Calendar.DAY_OF_MONTH, p.get("days").getAsInt());
            u.addProperty("vipState", 1);
            u.addProperty("vipType", Math.max(p.get("vipType").getAsInt(), u.get("vipType").getAsInt()));
            u.addProperty("vipExpire", day.format(c.getTime()));
            record.addProperty("title", str(p, "title"));
            record.addProperty("price", str(p, "price"));
            record.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        } else {
            u.addProperty("balance", Store.money(u, "balance") + Store.money(p, "recharge"));
            record.addProperty("type", p.get("way").getAsInt());
            record.addProperty("recharge", str(p, "recharge"));
            record.addProperty("creatTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
            // what an invoice of it shows: a number, the pay time, the sum in yuan, not invoiced yet
            record.addProperty("id", Store.newId());
            record.addProperty("serialNo", str(p, "id"));
            record.addProperty("payTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
            record.addProperty("createDate", str(record, "payTime"));
            record.addProperty("sum", str(p, "recharge"));
            record.addProperty("billFlag", 0);
        }
        Store.list(u, "records").add(record);
        return true;
    }

    /** The order becomes paid (what was paid) and its goods bought. */
    private static void settle(JsonObject o, JsonObject u, String paid) {
        o.addProperty("state", PAID_ORDER);
        o.addProperty("paid", paid);
        // the invoice list reads an order's amount as "recharge"
        o.addProperty("recharge", paid);
        o.addProperty("payTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        if (u == null) return;
        for (JsonElement g : o.getAsJsonArray("goodsList")) {
            String id = str(g.getAsJsonObject(), "id");
            if (!Store.contains(Store.list(u, "bought"), id)) Store.list(u, "bought").add(id);
            Store.remove(Store.list(u, "cart"), "goodsId", id);
        }
    }

    /** An unused card of the user whose end date has not passed. */
    private static boolean usable(JsonObject c) {
        return c.get("used").getAsInt() == 0 && str(c, "endDate").compareTo(new SimpleDateFormat("yyyyMMdd").format(new Date())) >= 0;
    }

    /** Exchanges the user's usable exchange card for its resource, which becomes bought; false when it can't. */
    private static boolean exchange(JsonObject u, JsonObject card) {
        String res = str(card, "resId");
        if (!usable(card) || Store.items.get(res) == null) return false;
        card.addProperty("used", 1);
        if (!Store.contains(Store.list(u, "bought"), res)) Store.list(u, "bought").add(res);
        return true;
    }

    /**
     * The user's paid recharges (what was paid in money, so what an invoice is asked for), not
     * invoiced or invoiced; an invoiced one reads as its invoice: type 1 personal, 2 company.
     */
    private static List<JsonObject> recharges(JsonObject u, boolean invoiced) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : records(u, "recharge")) {
            if (!o.has("billFlag") || (o.get("billFlag").getAsInt() == 1) != invoiced) continue;
            if (invoiced) {
                o = o.deepCopy();
                o.add("type", o.get("invoiceType"));
            }
            out.add(o);
        }
        return out;
    }
}
