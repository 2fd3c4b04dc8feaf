// Stand-in for the app's API server: shows, venues and postings through their statuses, with their admin paths.
package cn.nortedex.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.nortedex.stub.server.StubServer.Call;
import cn.nortedex.stub.server.StubServer.Endpoint;
import cn.nortedex.stub.server.StubServer.Fail;

/**
 * A show holds its schedules {sid, startDatetime}, its face-price tickets {sid, showScheduleSid, price},
 * its pictures, venueSid, deliveryFee and status ("1" on sale: open for posting). A posting holds sid, code,
 * brokerSid, ticketSid, postingPrice, deliveryFee, quantity, soldQuantity, isSpot, isSequential,
 * isClosed, isSoldOut, status (APPLYING, FAILED, APPROVED, PUBLISHED, OUTOFSTOCK), createdDatetime and
 * its seats subPostTickets {sid, postTicketSid, seatNo, status "SELLING" or "SOLD"}; the show's fields
 * are added when it is answered. isModify is false while a buyer's order from it is unfinished.
 */
class PostTicketApi {

    private final StubServer server;
    private int next = 100;

    PostTicketApi(final StubServer server) {
        this.server = server;
        server.endpoints.put("show/view", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                call.broker();
                JSONObject show = show(call.param("showSid"));
                return new JSONObject().fluentPut("data", new JSONObject()
                        .fluentPut("deliveryFee", show.getIntValue("deliveryFee")).fluentPut("show", showView(show)));
            }
        });
        server.endpoints.put("postTicket/listByKeyword", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject broker = call.broker();
                String keyword = call.param("keyword") == null ? "" : call.param("keyword");
                List<JSONObject> shows = new ArrayList<>();
                for (Object o : server.state.getJSONArray("shows")) {
                    JSONObject show = (JSONObject) o;
                    if (!show.getString("name").contains(keyword)) continue;
                    int selling = 0, sold = 0;
                    for (JSONObject p : server.mine("postings", broker.getString("sid"))) {
                        if (!show.getString("sid").equals(ticketShow(p).getString("sid"))) continue;
                        sold += p.getIntValue("soldQuantity");
                        if ("PUBLISHED".equals(p.getString("status")))
                            selling += p.getIntValue("quantity") - p.getIntValue("soldQuantity");
                    }
                    shows.add(new JSONObject().fluentPut("sid", show.getString("sid"))
                            .fluentPut("showName", show.getString("name")).fluentPut("sellingQuantity", selling)
                            .fluentPut("selledQuantity", sold).fluentPut("showaAbleFlag",
                                    broker.getBooleanValue("approved") && "1".equals(show.getString("status"))));
                }
                return new JSONObject().fluentPut("data", new JSONObject().fluentPut("shows", StubServer.page(call, shows)));
            }
        });
        server.endpoints.put("postTicket/submit", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject broker = call.broker();
                if (!"true".equals(call.param("isSpot"))) {
                    add(broker, call, false, "true".equals(call.param("isSequential")),
                            Integer.parseInt(call.param("quantity")), null);
                } else {
                    for (Object o : JSON.parseArray(call.param("ticketJson"))) {
                        JSONArray seats = ((JSONObject) o).getJSONArray("dataList");
                        add(broker, call, true, ((JSONObject) o).getBooleanValue("isSequential"), seats.size(), seats);
                    }
                }
                return new JSONObject().fluentPut("message", "挂单成功，请等待审核");
            }
        });
        server.endpoints.put("postTicket/create", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject broker = call.broker();
                int sequential = Integer.parseInt(call.param("sequentialQuantity"));
                int nonSequential = Integer.parseInt(call.param("nonSequentialQuantity"));
                if (sequential + nonSequential == 0) throw new Fail("4000", "请选择挂单张数");
                if (sequential > 0) add(broker, call, false, true, sequential, null);
                if (nonSequential > 0) add(broker, call, false, false, nonSequential, null);
                return new JSONObject().fluentPut("message", "挂单成功，请等待审核");
            }
        });
        list("postTicket/listApplying", "APPLYING", "FAILED", "APPROVED");
        list("postTicket/listApproved", "APPROVED");
        list("postTicket/listPublished", "PUBLISHED");
        list("postTicket/listOutOfStock", "OUTOFSTOCK");
        Endpoint view = new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                return new JSONObject().fluentPut("data", row(posting(call)));
            }
        };
        server.endpoints.put("postTicket/viewInfo", view);
        server.endpoints.put("postTicket/viewInfos", view);
        server.endpoints.put("postTicket/update", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject p = modifiable(call);
                JSONArray seats = new JSONArray();
                for (Object o : JSON.parseArray(call.param("ticketJson"))) {
                    JSONObject row = (JSONObject) o;
                    JSONObject seat = row.getString("sid") == null ? null : seat(p, row.getString("sid"));
                    if (seat == null) seat = new JSONObject().fluentPut("sid", "ST" + next++)
                            .fluentPut("postTicketSid", p.getString("sid")).fluentPut("status", "SELLING")
                            .fluentPut("createdDatetime", StubServer.now());
                    if ("SELLING".equals(seat.getString("status"))) seat.put("seatNo", row.getString("seatNo"));
                    seats.add(seat);
                }
                for (Object o : p.getJSONArray("subPostTickets")) {
                    if (!seats.contains(o) && !"SELLING".equals(((JSONObject) o).getString("status")))
                        throw new Fail("5016", "已售出的座位不能删除");
                }
                p.put("subPostTickets", seats);
                modified(p, call, p.getBooleanValue("isSpot") ? seats.size() : p.getIntValue("quantity"));
                return null;
            }
        });
        server.endpoints.put("postTicket/updateInfo", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject p = modifiable(call);
                int quantity = Integer.parseInt(call.param("quantity"));
                // A published posting's quantity param is what is left to sell.
                if ("PUBLISHED".equals(p.getString("status"))) quantity += p.getIntValue("soldQuantity");
                p.put("deliveryFee", Integer.parseInt(call.param("expense")));
                modified(p, call, quantity);
                return null;
            }
        });
        server.endpoints.put("postTicket/close", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject p = posting(call);
                if (!"PUBLISHED".equals(p.getString("status")) || p.getBooleanValue("isClosed"))
                    throw new Fail("4000", "只有在售的挂单可以下架");
                p.put("isClosed", true);
                p.put("status", "OUTOFSTOCK");
                return null;
            }
        });
        server.endpoints.put("postTicket/delete", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject p = posting(call);
                if ("PUBLISHED".equals(p.getString("status"))) throw new Fail("4000", "请先下架再删除");
                server.state.getJSONArray("postings").remove(p);
                return null;
            }
        });
        // /admin/postTicket/review?postTicketSid=...&status=APPROVED|FAILED|PUBLISHED: the operator's review.
        server.endpoints.put("admin/postTicket/review", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject p = find(call.param("postTicketSid"));
                String status = call.param("status");
                String from = "PUBLISHED".equals(status) ? "APPROVED" : "APPLYING";
                if (!from.equals(p.getString("status")) || !"APPROVED FAILED PUBLISHED".contains(status))
                    throw new Fail("4000", "不能从 " + p.getString("status") + " 改为 " + status);
                p.put("status", status);
                return null;
            }
        });
        // /admin/postTicket/buy?postTicketSid=...[&quantity=1][&tradeType=EXPRESS][&receiver=...]: a buyer buys and
        // pays (the receiver fields as admin/request takes them); the broker gets the payment push.
        server.endpoints.put("admin/postTicket/buy", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject p = find(call.param("postTicketSid"));
                int quantity = call.param("quantity") == null ? 1 : Integer.parseInt(call.param("quantity"));
                if (!"PUBLISHED".equals(p.getString("status")) || p.getBooleanValue("isClosed")
                        || quantity > p.getIntValue("quantity") - p.getIntValue("soldQuantity"))
                    throw new Fail("4000", "余票不足");
                int left = quantity;
                for (Object o : p.getJSONArray("subPostTickets")) {
                    JSONObject seat = (JSONObject) o;
                    if (left > 0 && "SELLING".equals(seat.getString("status"))) {
                        seat.put("status", "SOLD");
                        left--;
                    }
                }
                p.put("soldQuantity", p.getIntValue("soldQuantity") + quantity);
                p.put("isSoldOut", p.getIntValue("soldQuantity") == p.getIntValue("quantity"));
                JSONObject row = row(p);
                JSONObject order = new JSONObject().fluentPut("sid", "O" + next).fluentPut("code", "DD" + next++)
                        .fluentPut("cover", ticketShow(p).getString("cover")).fluentPut("showName", row.get("showName"))
                        .fluentPut("showSchedule", row.get("showSchedule")).fluentPut("venueName", row.get("venueName"))
                        .fluentPut("venueAddress", row.get("venueAddress")).fluentPut("userLeaveMessage", "")
                        .fluentPut("requestDatetime", StubServer.now()).fluentPut("orderStatus", "PAID")
                        .fluentPut("stateDesp", "已付款").fluentPut("orderType", "POST_TICKET")
                        .fluentPut("tradeType", call.param("tradeType") == null ? "EXPRESS" : call.param("tradeType"))
                        .fluentPut("ticketPrice", row.get("standardPrice")).fluentPut("bidding", p.get("postingPrice"))
                        .fluentPut("deliveryFee", p.get("deliveryFee")).fluentPut("ticketQuantity", quantity)
                        .fluentPut("totalPrice", p.getIntValue("postingPrice") * quantity + p.getIntValue("deliveryFee"))
                        .fluentPut("isMarked", false).fluentPut("isSequential", p.get("isSequential"))
                        .fluentPut("brokerSid", p.get("brokerSid")).fluentPut("live", false)
                        .fluentPut("postingSid", p.getString("sid"));
                server.state.getJSONArray("orders").add(OrderApi.receiver(call, order));
                server.push(order.getString("brokerSid"), false, "买家已付款：" + order.getString("showName"),
                        new JSONObject(true).fluentPut("orderSid", order.getString("sid")).fluentPut("orderStatus", "PAID"));
                return new JSONObject().fluentPut("data", order);
            }
        });
    }

    private void list(String path, final String... statuses) {
        server.endpoints.put(path, new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject p : server.mine("postings", call.broker().getString("sid"))) {
                    for (String status : statuses) if (status.equals(p.getString("status"))) rows.add(row(p));
                }
                Collections.reverse(rows);
                return new JSONObject().fluentPut("data", StubServer.page(call, rows));
            }
        });
    }

    private void add(JSONObject broker, Call call, boolean spot, boolean sequential, int quantity, JSONArray seats) {
        ticket(call.param("ticketSid"));
        if (quantity <= 0) throw new Fail("4000", "请添加连座票或非连座票");
        if (Integer.parseInt(call.param("postingPrice")) <= 0) throw new Fail("4000", "挂单价不能为零");
        String sid = "PT" + next++;
        JSONArray subs = new JSONArray();
        for (int i = 0; seats != null && i < seats.size(); i++)
            subs.add(new JSONObject().fluentPut("sid", "ST" + next++).fluentPut("postTicketSid", sid)
                    .fluentPut("seatNo", seats.getJSONObject(i).getString("seatNo")).fluentPut("status", "SELLING")
                    .fluentPut("createdDatetime", StubServer.now()));
        server.state.getJSONArray("postings").add(new JSONObject().fluentPut("sid", sid).fluentPut("code", "GD" + sid)
                .fluentPut("brokerSid", broker.getString("sid")).fluentPut("ticketSid", call.param("ticketSid"))
                .fluentPut("postingPrice", Integer.parseInt(call.param("postingPrice")))
                .fluentPut("deliveryFee", Integer.parseInt(call.param("expense"))).fluentPut("quantity", quantity)
                .fluentPut("soldQuantity", 0).fluentPut("isSpot", spot).fluentPut("isSequential", sequential)
                .fluentPut("isClosed", false).fluentPut("isSoldOut", false).fluentPut("status", "APPLYING")
                .fluentPut("createdDatetime", StubServer.now()).fluentPut("subPostTickets", subs));
    }

    /** The broker's posting of the call, refused while a buyer's order from it is unfinished. */
    private JSONObject modifiable(Call call) {
        JSONObject p = posting(call);
        if (!row(p).getBooleanValue("isModify")) throw new Fail("5015", "已有用户下单，暂不可修改");
        if (Integer.parseInt(call.param("postingPrice")) <= 0) throw new Fail("4000", "挂单价必须大于 0");
        return p;
    }

    /** A failed or approved posting goes back to review; a published one stays on sale. */
    private void modified(JSONObject p, Call call, int quantity) {
        if (quantity < p.getIntValue("soldQuantity") || quantity <= 0) throw new Fail("4000", "数量不能少于已售数量");
        p.put("postingPrice", Integer.parseInt(call.param("postingPrice")));
        p.put("quantity", quantity);
        p.put("isSoldOut", quantity == p.getIntValue("soldQuantity"));
        if (!"PUBLISHED".equals(p.getString("status"))) p.put("status", "APPLYING");
    }

    private JSONObject posting(Call call) {
        JSONObject p = find(call.param("postTicketSid"));
        if (!call.broker().getString("sid").equals(p.getString("brokerSid"))) throw new Fail("4004", "没有这个挂单");
        return p;
    }

    private JSONObject find(String sid) {
        JSONObject p = server.find("postings", sid);
        if (p == null) throw new Fail("4004", "没有这个挂单");
        return p;
    }

    private static JSONObject seat(JSONObject p, String sid) {
        for (Object o : p.getJSONArray("subPostTickets")) {
            if (sid.equals(((JSONObject) o).getString("sid"))) return (JSONObject) o;
        }
        return null;
    }

    /** The posting as the app reads it: its own fields and those of its show, schedule, ticket and venue. */
    private JSONObject row(JSONObject p) {
        JSONObject row = (JSONObject) p.clone();
        JSONObject show = ticketShow(p);
        JSONObject ticket = ticket(p.getString("ticketSid"));
        JSONObject venue = venue(show.getString("venueSid"));
        row.put("showSid", show.getString("sid"));
        row.put("showName", show.getString("name"));
        row.put("showStatus", show.getString("status"));
        row.put("showScheduleSid", ticket.getString("showScheduleSid"));
        for (Object o : show.getJSONArray("showSchedules")) {
            JSONObject schedule = (JSONObject) o;
            if (schedule.getString("sid").equals(ticket.getString("showScheduleSid")))
                row.put("showSchedule", schedule.getString("startDatetime"));
        }
        row.put("standardPrice", ticket.getIntValue("price"));
        row.put("venueSid", venue.getString("sid"));
        row.put("venueName", venue.getString("name"));
        row.put("venueAddress", venue.getString("address"));
        row.put("preSellQuantity", p.getIntValue("quantity") - p.getIntValue("soldQuantity"));
        boolean modify = true;
        for (Object o : server.state.getJSONArray("orders")) {
            JSONObject order = (JSONObject) o;
            if (p.getString("sid").equals(order.getString("postingSid"))
                    && !"COMPLETE CLOSED CANCELED DRAWBACKED".contains(String.valueOf(order.getString("orderStatus")))) modify = false;
        }
        row.put("isModify", modify);
        return row;
    }

    /** The show as show/view answers it, with its venue, its price range and its lists' show fields. */
    private JSONObject showView(JSONObject show) {
        JSONObject view = (JSONObject) JSON.parse(show.toJSONString());
        JSONObject venue = venue(show.getString("venueSid"));
        view.put("venue", venue);
        view.put("venueName", venue.getString("name"));
        view.put("venueAddress", venue.getString("address"));
        int min = Integer.MAX_VALUE, max = 0;
        for (Object o : view.getJSONArray("tickets")) {
            JSONObject ticket = (JSONObject) o;
            min = Math.min(min, ticket.getIntValue("price"));
            max = Math.max(max, ticket.getIntValue("price"));
            ticket.put("showSid", show.getString("sid"));
            ticket.put("showName", show.getString("name"));
            ticket.put("priceText", ticket.getIntValue("price") / 100 + "元");
        }
        view.put("minPrice", max == 0 ? 0 : min);
        view.put("maxPrice", max);
        for (Object o : view.getJSONArray("showSchedules")) {
            ((JSONObject) o).fluentPut("showSid", show.getString("sid")).put("showName", show.getString("name"));
        }
        for (Object o : view.getJSONArray("showPictures")) ((JSONObject) o).put("showSid", show.getString("sid"));
        return view;
    }

    private JSONObject show(String sid) {
        JSONObject show = server.find("shows", sid);
        if (show == null) throw new Fail("4004", "没有这个演出");
        return show;
    }

    private JSONObject ticketShow(JSONObject posting) {
        String ticketSid = posting.getString("ticketSid");
        for (Object o : server.state.getJSONArray("shows")) {
            for (Object t : ((JSONObject) o).getJSONArray("tickets")) {
                if (((JSONObject) t).getString("sid").equals(ticketSid)) return (JSONObject) o;
            }
        }
        throw new Fail("4004", "没有这个票档");
    }

    private JSONObject ticket(String sid) {
        for (Object o : server.state.getJSONArray("shows")) {
            for (Object t : ((JSONObject) o).getJSONArray("tickets")) {
                if (((JSONObject) t).getString("sid").equals(sid)) return (JSONObject) t;
            }
        }
        throw new Fail("4004", "没有这个票档");
    }

    private JSONObject venue(String sid) {
        JSONObject venue = server.find("venues", sid);
        return venue != null ? venue : new JSONObject().fluentPut("sid", sid);
    }
}
