// Stand-in for the app's API server: the broker's orders through their statuses, refunds, and the buyer's side of them, with their admin paths.
package cn.nortedex.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.nortedex.stub.server.StubServer.Call;
import cn.nortedex.stub.server.StubServer.Endpoint;
import cn.nortedex.stub.server.StubServer.Fail;

/**
 * An order of the broker is an element of `orders` with brokerSid set. Besides Order's fields it
 * may hold seatNo (";"-joined) and subPostTickets once shipped, and completedDatetime. A refund
 * request turns status X into X_DRAWBACK_APPLYING; refusing it gives X back.
 */
class OrderApi {

    static final String APPLYING = "_DRAWBACK_APPLYING";
    static final Map<String, String> DESCRIPTIONS = new HashMap<>();

    static {
        String[] pairs = {"TAKING", "抢单中", "PAYING", "待付款", "PAID", "已付款", "EXPRESS_DELIVERING", "待发货",
                "EXPRESS_RECEIVING", "已发货", "FACE_REMARKING", "待填写面交信息", "FACE_DELIVERING", "待面交",
                "FACE_DELIVERED", "已面交", "COMPLETE", "已完成", "CLOSED", "已关闭", "CANCELED", "已取消",
                "DRAWBACKED", "已退款"};
        for (int i = 0; i < pairs.length; i += 2) DESCRIPTIONS.put(pairs[i], pairs[i + 1]);
    }

    /** Statuses per list tab; the processing tab also holds the refund-applying ones. */
    static final List<String> NEW = java.util.Arrays.asList("PAID", "EXPRESS_DELIVERING", "FACE_REMARKING");
    static final List<String> PROCESSING = java.util.Arrays.asList("TAKING", "PAYING", "EXPRESS_RECEIVING", "FACE_DELIVERING");
    static final List<String> PROCESSED = java.util.Arrays.asList("COMPLETE", "CLOSED", "CANCELED", "DRAWBACKED", "FACE_DELIVERED");

    private final StubServer server;

    OrderApi(final StubServer server) {
        this.server = server;
        list("order/listNewOrder", NEW, false);
        list("order/listProcessingOrder", PROCESSING, true);
        list("order/listProcessedOrder", PROCESSED, false);
        list("order/listDrawbackOrder", Collections.singletonList("DRAWBACKED"), false);
        server.endpoints.put("order/listByKeyword", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                String keyword = call.param("keyword");
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject order : mine(call)) {
                    for (String key : new String[]{"receiver", "receiverCellphone", "showName", "code"}) {
                        String value = order.getString(key);
                        if (value != null && keyword != null && value.contains(keyword)) {
                            found.add(order);
                            break;
                        }
                    }
                }
                return new JSONObject().fluentPut("data", StubServer.page(call, found));
            }
        });
        // The refund requests the broker is shown: seen now, they no longer light the refund dot.
        server.endpoints.put("order/listDrawbackApplyingOrder", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject order : mine(call))
                    if (order.getString("orderStatus").endsWith(APPLYING)) found.add(order);
                List<JSONObject> page = StubServer.page(call, found);
                for (JSONObject order : page) order.put("drawbackMarked", true);
                return new JSONObject().fluentPut("data", page);
            }
        });
        Endpoint view = new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject order = order(call);
                order.put("isMarked", true);
                // One shape for every parser: the order's fields flat, the order again under
                // "order", and the seats and posting code beside them.
                JSONObject data = (JSONObject) order.clone();
                data.put("order", order.clone());
                data.put("seatNo", order.getString("seatNo") != null ? order.getString("seatNo") : "");
                data.put("subPostTickets", order.get("subPostTickets") != null ? order.get("subPostTickets") : new JSONArray());
                JSONObject posting = server.find("postings", order.getString("postingSid"));
                data.put("postTicketCode", posting != null && posting.getString("code") != null ? posting.getString("code") : "");
                return new JSONObject().fluentPut("data", data);
            }
        };
        server.endpoints.put("order/view", view);
        server.endpoints.put("order/viewPostTicketOrder", view);
        server.endpoints.put("order/confirmDeliverying", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject order = order(call);
                List<String> seats = new ArrayList<>();
                for (Object o : JSON.parseArray(call.param("subPostTicketJson")))
                    seats.add(((JSONObject) o).getString("seatNo"));
                if (call.param("expressNumber") != null) {
                    express(order, seats, call);
                } else {
                    need(order, "PAID", "FACE_REMARKING");
                    if (empty(call.param("faceTime")) || empty(call.param("faceAddress")))
                        throw new Fail("4002", "请填写面交时间和地址");
                    seats(order, seats);
                    order.put("faceTime", call.param("faceTime"));
                    order.put("faceAddress", call.param("faceAddress"));
                    status(order, "FACE_DELIVERING");
                }
                return null;
            }
        });
        server.endpoints.put("order/confirmShipping", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                List<String> seats = new ArrayList<>();
                if (!empty(call.param("seatNo"))) Collections.addAll(seats, call.param("seatNo").split(";"));
                express(order(call), seats, call);
                return null;
            }
        });
        server.endpoints.put("order/confirmFaceDelivered", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject order = order(call);
                need(order, "FACE_DELIVERING");
                if (!empty(call.param("seatNo"))) order.put("seatNo", call.param("seatNo"));
                status(order, "FACE_DELIVERED");
                return null;
            }
        });
        server.endpoints.put("order/agreeDrawback", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject order = order(call);
                if (!order.getString("orderStatus").endsWith(APPLYING)) throw new Fail("4003", "该订单没有退款申请");
                status(order, "DRAWBACKED");
                return null;
            }
        });
        server.endpoints.put("order/refuseDrawback", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject order = order(call);
                String status = order.getString("orderStatus");
                if (!status.endsWith(APPLYING)) throw new Fail("4003", "该订单没有退款申请");
                status(order, status.substring(0, status.length() - APPLYING.length()));
                return null;
            }
        });
        // The buyer's side: /admin/order/<step>?orderSid=... moves the order on as the buyer does.
        admin("choose", "PAYING", "TAKING");
        admin("pay", "PAID", "PAYING");
        admin("cancel", "CANCELED", "TAKING", "PAYING");
        admin("close", "CLOSED", "PAYING");
        admin("receive", "COMPLETE", "EXPRESS_RECEIVING", "FACE_DELIVERED");
        // /admin/order/view?orderSid=...: the operator looks an order up, as the server holds it.
        server.endpoints.put("admin/order/view", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject order = server.find("orders", call.param("orderSid"));
                if (order == null) throw new Fail("4004", "订单不存在");
                return new JSONObject().fluentPut("data", order);
            }
        });
        admin("applyDrawback", null, "PAID", "EXPRESS_DELIVERING", "EXPRESS_RECEIVING", "FACE_REMARKING",
                "FACE_DELIVERING", "FACE_DELIVERED");
    }

    private void list(String path, final List<String> statuses, final boolean refunds) {
        server.endpoints.put(path, new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject order : mine(call)) {
                    String status = order.getString("orderStatus");
                    if (statuses.contains(status) || refunds && status.endsWith(APPLYING)) found.add(order);
                }
                return new JSONObject().fluentPut("data", StubServer.page(call, found));
            }
        });
    }

    private void admin(String step, final String to, final String... from) {
        server.endpoints.put("admin/order/" + step, new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject order = server.find("orders", call.param("orderSid"));
                // The buyer may choose the broker straight away (brokerSid) instead of one who took it.
                if (order != null && call.param("brokerSid") != null) order.put("brokerSid", call.param("brokerSid"));
                if (order == null || order.getString("brokerSid") == null) throw new Fail("4004", "订单不存在");
                need(order, from);
                if (to == null) {
                    status(order, order.getString("orderStatus") + APPLYING);
                } else {
                    status(order, to);
                }
                // The bid per ticket, as the seed orders hold it.
                if ("PAYING".equals(to))
                    order.put("bidding", order.getIntValue("totalPrice") / order.getIntValue("ticketQuantity"));
                if ("PAID".equals(to)) order.fluentPut("isMarked", false).put("payDatetime", StubServer.now());
                // The payment and the refund request reach the broker as pushes, as PushReceiver reads them.
                if ("PAID".equals(to) || to == null)
                    server.push(order.getString("brokerSid"), false, (to == null ? "买家申请退款：" : "买家已付款：")
                            + order.getString("showName"), new JSONObject(true).fluentPut("orderSid", order.getString("sid"))
                            .fluentPut("orderStatus", to == null ? "DRAWBACK_APPLYING" : to));
                if ("COMPLETE".equals(to)) {
                    order.put("completedDatetime", StubServer.now());
                    JSONObject cash = new JSONObject();
                    cash.put("sid", "C" + System.nanoTime());
                    cash.put("brokerSid", order.getString("brokerSid"));
                    cash.put("type", "INCOME");
                    cash.put("amount", order.getIntValue("totalPrice"));
                    cash.put("orderSid", order.getString("sid"));
                    cash.put("createdDatetime", StubServer.now());
                    cash.put("status", "已入账");
                    cash.put("code", "SR" + order.getString("code"));
                    server.state.getJSONArray("cash").add(cash);
                }
                return null;
            }
        });
    }

    /** Puts the buyer's receiver fields of a new order from the call, plain ones where it gives none. */
    static JSONObject receiver(Call call, JSONObject order) {
        String[] fields = {"receiver", "买家", "receiverTitle", "先生", "receiverCellphone", "13900000000",
                "receiverAddress", "上海市长乐路 1 号"};
        for (int i = 0; i < fields.length; i += 2)
            order.put(fields[i], call.param(fields[i]) != null ? call.param(fields[i]) : fields[i + 1]);
        return order;
    }

    private void express(JSONObject order, List<String> seats, Call call) {
        need(order, "PAID", "EXPRESS_DELIVERING");
        if (empty(call.param("expressNumber"))) throw new Fail("4002", "快递单号不能为空");
        seats(order, seats);
        order.put("logisticsCompany", call.param("logisticsCompany"));
        order.put("expressNumber", call.param("expressNumber"));
        status(order, "EXPRESS_RECEIVING");
    }

    /** Stores the seats shipped, one per ticket. */
    private static void seats(JSONObject order, List<String> seats) {
        if (seats.size() != order.getIntValue("ticketQuantity")) throw new Fail("4002", "座位号数量与购买数量不符");
        JSONArray sub = new JSONArray();
        StringBuilder joined = new StringBuilder();
        for (String seat : seats) {
            if (empty(seat)) throw new Fail("4002", "请完整填写座位号");
            sub.add(new JSONObject().fluentPut("sid", order.getString("sid") + "-" + sub.size()).fluentPut("seatNo", seat)
                    .fluentPut("inputValue", seat).fluentPut("ticketNo", "").fluentPut("status", "DELIVERED")
                    .fluentPut("postTicketSid", order.getString("postingSid") != null ? order.getString("postingSid") : "")
                    .fluentPut("createdDatetime", StubServer.now()).fluentPut("chooseStatus", true));
            joined.append(joined.length() == 0 ? "" : ";").append(seat);
        }
        order.put("subPostTickets", sub);
        order.put("seatNo", joined.toString());
    }

    private static void need(JSONObject order, String... statuses) {
        for (String status : statuses) if (status.equals(order.getString("orderStatus"))) return;
        throw new Fail("4003", "订单状态已变更，请刷新");
    }

    private static void status(JSONObject order, String status) {
        order.put("orderStatus", status);
        order.put("stateDesp", status.endsWith(APPLYING) ? "退款中" : DESCRIPTIONS.get(status));
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The session broker's order named by orderSid. */
    private JSONObject order(Call call) {
        String brokerSid = call.broker().getString("sid");
        JSONObject order = server.find("orders", call.param("orderSid"));
        if (order == null || !brokerSid.equals(order.getString("brokerSid"))) throw new Fail("4004", "订单不存在");
        return order;
    }

    /** The session broker's orders, newest request first. */
    private List<JSONObject> mine(Call call) {
        List<JSONObject> orders = server.mine("orders", call.broker().getString("sid"));
        Collections.sort(orders, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int byTime = b.getString("requestDatetime").compareTo(a.getString("requestDatetime"));
                return byTime != 0 ? byTime : a.getString("sid").compareTo(b.getString("sid"));
            }
        });
        return orders;
    }
}
