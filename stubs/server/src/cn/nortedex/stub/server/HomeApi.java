// Stand-in for the app's API server: buyers' requests, grabbing, live requests and quotes, messages and notices, order marks, with their admin paths.
package cn.nortedex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cn.nortedex.stub.server.StubServer.Call;
import cn.nortedex.stub.server.StubServer.Endpoint;
import cn.nortedex.stub.server.StubServer.Fail;

/**
 * A buyer's request is an `orders` element with orderStatus TAKING and brokerSid null; a live request
 * (live true, at a venue) also has userSid (the buyer) and ticketSid (its own sid), is locked by one
 * broker (lockedBy) through order/takeLiveTicket and gathers `quotes` {brokerSid, quotePrice, seatNo,
 * msgId, operateTime}. `messages` elements: {sid, receiverType "BROKER", sendDatetime, content,
 * brokerSid}; `notices`: the same without brokerSid (to every broker). Pushes the real server sends go
 * to an outbox that admin/pushes hands out (see StubServer.push).
 */
class HomeApi {

    HomeApi(final StubServer server) {
        server.endpoints.put("pushClient/bind", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                call.broker().put("registrationId", call.param("registrationId"));
                return null;
            }
        });
        // isMarked false while one of the broker's new orders (the 新订单 tab's statuses, OrderApi.NEW) is
        // unviewed (isMarked false); isDrawbackMarked false while a refund request (X_DRAWBACK_APPLYING) is
        // unseen (its drawbackMarked not true).
        server.endpoints.put("order/getMarkedForOrder", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                String brokerSid = call.broker().getString("sid");
                boolean marked = true, drawbackMarked = true;
                for (JSONObject order : server.mine("orders", brokerSid)) {
                    if (OrderApi.NEW.contains(order.getString("orderStatus"))
                            && Boolean.FALSE.equals(order.getBoolean("isMarked"))) marked = false;
                    if (order.getString("orderStatus").endsWith(OrderApi.APPLYING)
                            && !Boolean.TRUE.equals(order.getBoolean("drawbackMarked"))) drawbackMarked = false;
                }
                return new JSONObject().fluentPut("data", new JSONObject(true).fluentPut("isMarked", marked)
                        .fluentPut("isDrawbackMarked", drawbackMarked));
            }
        });
        // Open (not live) requests, newest first; keyword matches show or venue name.
        server.endpoints.put("order/listRequesting", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject broker = call.broker();
                String keyword = call.param("keyword");
                List<JSONObject> open = new ArrayList<>();
                for (Object o : server.state.getJSONArray("orders")) {
                    JSONObject order = (JSONObject) o;
                    if (order.getString("brokerSid") != null || !"TAKING".equals(order.getString("orderStatus"))
                            || order.getBooleanValue("live")) continue;
                    if (keyword != null && !(order.getString("showName").contains(keyword)
                            || String.valueOf(order.getString("venueName")).contains(keyword))) continue;
                    open.add(order);
                }
                String since = call.param("refreshDateTime") == null ? "" : call.param("refreshDateTime");
                int messagesNum = 0;
                for (JSONObject message : server.mine("messages", broker.getString("sid")))
                    if (message.getString("sendDatetime").compareTo(since) > 0) messagesNum++;
                JSONObject data = new JSONObject(true).fluentPut("orders", StubServer.page(call, newest(open, "requestDatetime")))
                        .fluentPut("messagesNum", messagesNum).fluentPut("ableFlag", broker.getBooleanValue("able"));
                return new JSONObject().fluentPut("data", data);
            }
        });
        // The broker takes an open request; it stays TAKING until the buyer chooses, and a grab message
        // is sent to the broker.
        server.endpoints.put("order/take", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject broker = call.broker();
                if (!broker.getBooleanValue("able")) throw new Fail("4003", "您的身份尚未通过审核，暂不能抢单");
                JSONObject order = server.find("orders", call.param("orderSid"));
                if (order == null || order.getString("brokerSid") != null
                        || !"TAKING".equals(order.getString("orderStatus")))
                    throw new Fail("4002", "该求购已被抢走或已取消");
                order.put("brokerSid", broker.getString("sid"));
                order.put("isMarked", true);
                if (call.param("acceptablePrice") != null)
                    order.put("acceptablePrice", Integer.parseInt(call.param("acceptablePrice")));
                order.put("bidding", order.getIntValue("totalPrice") / order.getIntValue("ticketQuantity"));
                message(server, broker.getString("sid"), "抢单成功：" + order.getString("showName") + "，请等待买家付款");
                return null;
            }
        });
        server.endpoints.put("order/takeLiveTicket", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject broker = call.broker();
                JSONObject request = live(server, call);
                if (request.getString("lockedBy") != null && !request.getString("lockedBy").equals(broker.getString("sid")))
                    throw new Fail("4002", "已被其他经纪人抢到");
                request.put("lockedBy", broker.getString("sid"));
                return null;
            }
        });
        // Records the quote (quotePrice per ticket, fen) and sends it back to the broker as a quote push.
        server.endpoints.put("order/quote", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject broker = call.broker();
                JSONObject request = live(server, call);
                if (!broker.getString("sid").equals(request.getString("lockedBy"))) throw new Fail("4002", "请先抢单");
                int price = Integer.parseInt(call.param("quotePrice"));
                if (price <= 0 || call.param("seatNo") == null || call.param("seatNo").trim().isEmpty())
                    throw new Fail("4000", "请填写票价和座位号");
                if (request.getJSONArray("quotes") == null) request.put("quotes", new JSONArray());
                JSONObject quote = new JSONObject(true).fluentPut("brokerSid", broker.getString("sid"))
                        .fluentPut("quotePrice", price).fluentPut("seatNo", call.param("seatNo").trim())
                        .fluentPut("msgId", "Q" + (1001 + request.getJSONArray("quotes").size()) + request.getString("sid"))
                        .fluentPut("operateTime", StubServer.now());
                request.getJSONArray("quotes").add(quote);
                JSONObject extras = liveExtras(request).fluentPut("operate", "quote")
                        .fluentPut("msgId", quote.getString("msgId")).fluentPut("operateTime", quote.getString("operateTime"))
                        .fluentPut("quotePrice", String.valueOf(price)).fluentPut("isLighted", "false")
                        .fluentPut("isSound", "true");
                server.push(broker.getString("sid"), true, "等待买家选择", extras);
                return null;
            }
        });
        server.endpoints.put("systemMessage/list", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                return new JSONObject().fluentPut("data",
                        StubServer.page(call, newest(server.mine("messages", call.broker().getString("sid")), "sendDatetime")));
            }
        });
        server.endpoints.put("systemMessage/clean", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                server.state.getJSONArray("messages").removeAll(server.mine("messages", call.broker().getString("sid")));
                return null;
            }
        });
        server.endpoints.put("notification/list", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                call.broker();
                List<JSONObject> all = new ArrayList<>();
                for (Object o : server.state.getJSONArray("notices")) all.add((JSONObject) o);
                return new JSONObject().fluentPut("data", StubServer.page(call, newest(all, "sendDatetime")));
            }
        });

        // /admin/request?showName=&showSchedule=&venueName=&venueAddress=&ticketPrice=&ticketQuantity=
        // &totalPrice=&userLeaveMessage=&tradeType=&receiver=&receiverTitle=&receiverCellphone=&receiverAddress=
        // [&live=true&userSid=]: a buyer posts a request (fen); pushed to every broker (live: a pop-up custom
        // message). Answers data: the request.
        server.endpoints.put("admin/request", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONArray orders = server.state.getJSONArray("orders");
                String sid = "R" + (2001 + orders.size());
                int ticketPrice = Integer.parseInt(param(call, "ticketPrice", "38000"));
                int quantity = Integer.parseInt(param(call, "ticketQuantity", "2"));
                boolean live = "true".equals(call.param("live"));
                JSONObject order = new JSONObject(true).fluentPut("sid", sid).fluentPut("code", "NO" + sid)
                        .fluentPut("cover", "images/" + sid + ".png").fluentPut("showName", param(call, "showName", "演唱会"))
                        .fluentPut("showSchedule", param(call, "showSchedule", "2030-06-01 19:30:00"))
                        .fluentPut("venueName", param(call, "venueName", "体育馆"))
                        .fluentPut("venueAddress", param(call, "venueAddress", ""))
                        .fluentPut("userLeaveMessage", param(call, "userLeaveMessage", ""))
                        .fluentPut("requestDatetime", StubServer.now()).fluentPut("orderStatus", "TAKING")
                        .fluentPut("stateDesp", "抢单中").fluentPut("tradeType", param(call, "tradeType", "EXPRESS"))
                        .fluentPut("orderType", "REQUEST").fluentPut("ticketPrice", ticketPrice)
                        .fluentPut("totalPrice", Integer.parseInt(param(call, "totalPrice", "" + ticketPrice * quantity)))
                        .fluentPut("deliveryFee", 0).fluentPut("bidding", 0).fluentPut("ticketQuantity", quantity)
                        .fluentPut("isMarked", false).fluentPut("isSequential", false).fluentPut("brokerSid", null)
                        .fluentPut("live", live);
                if (live) order.fluentPut("userSid", param(call, "userSid", "U1001")).fluentPut("ticketSid", sid);
                orders.add(OrderApi.receiver(call, order));
                for (Object o : server.state.getJSONArray("brokers")) {
                    String brokerSid = ((JSONObject) o).getString("sid");
                    if (live) server.push(brokerSid, true, "买家求购", liveExtras(order).fluentPut("isPop", "true"));
                    else server.push(brokerSid, false, "有新的求购：" + order.getString("showName"),
                            new JSONObject(true).fluentPut("orderSid", sid).fluentPut("orderStatus", "TAKING"));
                }
                return new JSONObject().fluentPut("data", order);
            }
        });
        // /admin/acceptQuote?userSid=&ticketSid=: the buyer accepts the latest quote; the request becomes
        // that broker's order waiting for payment at the quoted price (its bidding), and the broker gets the lit
        // quote push.
        server.endpoints.put("admin/acceptQuote", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject request = live(server, call);
                JSONArray quotes = request.getJSONArray("quotes");
                if (quotes == null || quotes.isEmpty()) throw new Fail("4004", "还没有报价");
                JSONObject quote = quotes.getJSONObject(quotes.size() - 1);
                request.fluentPut("brokerSid", quote.getString("brokerSid")).fluentPut("orderStatus", "PAYING")
                        .fluentPut("stateDesp", "待付款").fluentPut("isMarked", false)
                        .fluentPut("totalPrice", quote.getIntValue("quotePrice") * request.getIntValue("ticketQuantity"))
                        .fluentPut("bidding", quote.getIntValue("quotePrice"));
                server.push(quote.getString("brokerSid"), true, "买家已选择您的报价", liveExtras(request)
                        .fluentPut("isQuoted", "true").fluentPut("isLighted", "true"));
                return new JSONObject().fluentPut("data", request);
            }
        });
        // /admin/cancelLive?userSid=&ticketSid=: the buyer withdraws a live request; brokers get a cancel push.
        server.endpoints.put("admin/cancelLive", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject request = live(server, call);
                request.fluentPut("orderStatus", "CANCELED").fluentPut("stateDesp", "已取消");
                for (Object o : server.state.getJSONArray("brokers"))
                    server.push(((JSONObject) o).getString("sid"), true, "买家已取消求购",
                            liveExtras(request).fluentPut("isPop", "false"));
                return null;
            }
        });
        // /admin/pushes: hands out (and empties) the push outbox, oldest first.
        server.endpoints.put("admin/pushes", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONArray out = new JSONArray();
                out.addAll(server.pushes);
                server.pushes.clear();
                return new JSONObject().fluentPut("data", out);
            }
        });
    }

    private static String param(Call call, String name, String otherwise) {
        return call.param(name) != null ? call.param(name) : otherwise;
    }

    /** The open live request named by the call's userSid and ticketSid. */
    private static JSONObject live(StubServer server, Call call) {
        JSONObject request = server.find("orders", call.param("ticketSid"));
        if (request == null || !request.getBooleanValue("live") || !"TAKING".equals(request.getString("orderStatus"))
                || !request.getString("userSid").equals(call.param("userSid")))
            throw new Fail("4002", "买家已取消求购");
        return request;
    }

    /** The PushModel keys of a live request. */
    private static JSONObject liveExtras(JSONObject request) {
        return new JSONObject(true).fluentPut("orderType", "LIVE").fluentPut("orderSid", request.getString("sid"))
                .fluentPut("ticketSid", request.getString("ticketSid")).fluentPut("userSid", request.getString("userSid"))
                .fluentPut("showName", request.getString("showName")).fluentPut("showSchedule", request.getString("showSchedule"))
                .fluentPut("ticketPrice", request.getIntValue("ticketPrice"))
                .fluentPut("ticketQuantity", request.getIntValue("ticketQuantity"))
                .fluentPut("userLeaveMessage", request.getString("userLeaveMessage"))
                .fluentPut("requestTime", request.getString("requestDatetime")).fluentPut("isPop", "false");
    }

    private static void message(StubServer server, String brokerSid, String content) {
        JSONArray messages = server.state.getJSONArray("messages");
        messages.add(new JSONObject(true).fluentPut("sid", "M" + (1001 + messages.size()))
                .fluentPut("receiverType", "BROKER").fluentPut("sendDatetime", StubServer.now())
                .fluentPut("content", content).fluentPut("brokerSid", brokerSid));
    }

    private static List<JSONObject> newest(List<JSONObject> list, final String key) {
        Collections.reverse(list);
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.getString(key).compareTo(a.getString(key));
            }
        });
        return list;
    }
}
