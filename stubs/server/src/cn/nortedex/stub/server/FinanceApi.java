// Stand-in for the app's API server: the broker's profile, balance, income, withdrawals and statistics, with their admin paths.
package cn.nortedex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import cn.nortedex.stub.server.StubServer.Call;
import cn.nortedex.stub.server.StubServer.Endpoint;
import cn.nortedex.stub.server.StubServer.Fail;

/**
 * `cash` elements: {sid, brokerSid, type "INCOME" | "WITHDRAW", amount (fen, negative for a withdrawal),
 * orderSid ("" for a withdrawal), createdDatetime, status, code, bankCode, bankName}; the balance is
 * their sum. A paid order is one of the broker's orders past PAYING and not cancelled, closed or
 * refunded (an agreed refund takes it out of settlement); its pay time is payDatetime, else
 * completedDatetime, else requestDatetime. Account keys kept here: withdrawFlag (default true),
 * avatarImage (the uploaded picture, base64).
 */
class FinanceApi {

    private static final List<String> UNPAID = Arrays.asList("TAKING", "PAYING", "CANCELED", "CLOSED", "DRAWBACKED");

    FinanceApi(final StubServer server) {
        server.endpoints.put("broker/viewInfo", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject account = call.broker();
                JSONObject broker = new JSONObject(true);
                for (String key : new String[]{"able", "avatarUrl", "name", "cellphone", "stars", "dealNum"})
                    broker.put(key, account.get(key));
                List<JSONObject> today = paidOrders(server, account, day(0), day(1));
                return new JSONObject().fluentPut("data", new JSONObject(true).fluentPut("broker", broker)
                        .fluentPut("orderNum", today.size()).fluentPut("turnover", sum(today, "totalPrice")));
            }
        });
        server.endpoints.put("broker/uploadAvatar", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject account = call.broker();
                String image = call.param("avatarBase64Str");
                if (image == null || image.isEmpty()) throw new Fail("4000", "头像不能为空");
                account.put("avatarImage", image.replaceAll("\\s", ""));
                account.put("avatarUrl", "broker/avatar?sid=" + account.getString("sid"));
                return new JSONObject().fluentPut("avatarUrl", account.getString("avatarUrl"));
            }
        });
        // The avatar as an image: the uploaded one, else a placeholder.
        server.endpoints.put("broker/avatar", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject account = server.find("brokers", call.param("sid"));
                if (account == null) throw new Fail("4004", "没有这个经纪人");
                try {
                    if (account.getString("avatarImage") != null)
                        call.sendFile(Base64.getMimeDecoder().decode(account.getString("avatarImage")), "image/jpeg");
                    else call.sendFile(StubServer.placeholderPng("avatar" + call.param("sid")), "image/png");
                } catch (java.io.IOException e) {
                    throw new RuntimeException(e);
                }
                return null;
            }
        });
        server.endpoints.put("cash/viewBalance", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject account = call.broker();
                boolean flag = !Boolean.FALSE.equals(account.getBoolean("withdrawFlag"));
                return new JSONObject().fluentPut("data", new JSONObject(true)
                        .fluentPut("balance", balance(server, account)).fluentPut("withdrawFlag", flag)
                        .fluentPut("message", flag ? "" : "账户暂不可提现")
                        .fluentPut("alertMsg", "账户暂不可提现，请联系客服")
                        .fluentPut("tips", "提现将在3个工作日内到账"));
            }
        });
        server.endpoints.put("cash/withdraw", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject account = call.broker();
                if (!account.getString("password").equals(call.param("loginPwd"))) throw new Fail("4001", "登录密码错误");
                if (Boolean.FALSE.equals(account.getBoolean("withdrawFlag"))) throw new Fail("4003", "账户暂不可提现");
                int money;
                try {
                    money = Integer.parseInt(call.param("money"));
                } catch (RuntimeException e) {
                    throw new Fail("4000", "提现金额不对");
                }
                if (money <= 0) throw new Fail("4000", "提现金额不对");
                if (money > balance(server, account)) throw new Fail("4002", "提现金额超出余额");
                if (empty(call.param("bankCode")) || empty(call.param("bankName"))) throw new Fail("4000", "请填写银行卡");
                JSONArray cash = server.state.getJSONArray("cash");
                String now = StubServer.now();
                JSONObject record = new JSONObject(true).fluentPut("sid", "CA" + (1001 + cash.size()))
                        .fluentPut("brokerSid", account.getString("sid")).fluentPut("type", "WITHDRAW")
                        .fluentPut("amount", -money).fluentPut("orderSid", "").fluentPut("createdDatetime", now)
                        .fluentPut("status", "提现中")
                        .fluentPut("code", "TX" + now.replaceAll("\\D", "") + (cash.size() % 10))
                        .fluentPut("bankCode", call.param("bankCode")).fluentPut("bankName", call.param("bankName"));
                cash.add(record);
                return new JSONObject().fluentPut("message", "提现申请已提交").fluentPut("data",
                        new JSONObject().fluentPut("cashSid", record.getString("sid")).fluentPut("code", record.getString("code")));
            }
        });
        server.endpoints.put("cash/view", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject account = call.broker();
                for (JSONObject record : records(server, account, null, null))
                    if (record.getString("sid").equals(call.param("cashSid")))
                        return new JSONObject().fluentPut("data", rec(server, account, record));
                throw new Fail("4004", "没有这条记录");
            }
        });
        server.endpoints.put("cash/listWithdraw", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                return list(server, call, "WITHDRAW");
            }
        });
        server.endpoints.put("cash/listIncome", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                return list(server, call, "INCOME");
            }
        });
        server.endpoints.put("cash/listAll", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                return list(server, call, null);
            }
        });
        // The month's income grouped by day, the latest day first.
        server.endpoints.put("cash/viewIncome", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject account = call.broker();
                String month = call.param("year") + "-" + call.param("month");
                JSONObject income = new JSONObject(true);
                int total = 0;
                for (JSONObject record : records(server, account, "INCOME", null)) {
                    if (!record.getString("createdDatetime").startsWith(month)) continue;
                    JSONObject order = server.find("orders", record.getString("orderSid"));
                    String day = record.getString("createdDatetime").substring(0, 10);
                    if (!income.containsKey(day)) income.put(day, new JSONArray());
                    income.getJSONArray(day).add(new JSONObject(true).fluentPut("sid", record.getString("sid"))
                            .fluentPut("operateDate", record.getString("createdDatetime"))
                            .fluentPut("money", record.getIntValue("amount")).fluentPut("withdraw", false)
                            .fluentPut("type", "订单收入").fluentPut("showName", order == null ? "" : order.getString("showName"))
                            .fluentPut("brokerSid", account.getString("sid"))
                            .fluentPut("orderType", order == null ? "" : order.getString("orderType"))
                            .fluentPut("orderSid", record.getString("orderSid")));
                    total += record.getIntValue("amount");
                }
                return new JSONObject().fluentPut("data", new JSONObject(true).fluentPut("totalIncome", total)
                        .fluentPut("income", income));
            }
        });
        server.endpoints.put("cash/viewWithdraw", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject account = call.broker();
                String month = call.param("year") + "-" + call.param("month");
                JSONArray withdraw = new JSONArray();
                int total = 0;
                for (JSONObject record : records(server, account, "WITHDRAW", null)) {
                    if (!record.getString("createdDatetime").startsWith(month)) continue;
                    withdraw.add(new JSONObject(true).fluentPut("date", record.getString("createdDatetime"))
                            .fluentPut("money", record.getIntValue("amount")));
                    total += record.getIntValue("amount");
                }
                return new JSONObject().fluentPut("data", new JSONObject(true).fluentPut("totalWithdraw", total)
                        .fluentPut("withdraw", withdraw));
            }
        });
        // That day's paid orders (statisticsDate yyyy-MM-dd): counts and sums by delivery.
        server.endpoints.put("broker/viewStatistics", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject account = call.broker();
                String date = call.param("statisticsDate");
                if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}")) throw new Fail("4000", "日期不对");
                List<JSONObject> face = new ArrayList<>(), express = new ArrayList<>();
                for (JSONObject order : paidOrders(server, account, date, date + "~"))
                    ("FACETOFACE".equals(order.getString("tradeType")) ? face : express).add(order);
                int facePrice = sum(face, "totalPrice"), expressPrice = sum(express, "totalPrice");
                return new JSONObject().fluentPut("data", new JSONObject(true)
                        .fluentPut("orderNum", face.size() + express.size()).fluentPut("turnover", facePrice + expressPrice)
                        .fluentPut("expressOrderNum", express.size()).fluentPut("expressPrice", expressPrice)
                        .fluentPut("facetofaceOrderNum", face.size()).fluentPut("facetofacePrice", facePrice));
            }
        });
        // The order bills: one row per paid order of today, the last 7 or the last 30 days.
        for (final int days : new int[]{1, 7, 30}) {
            server.endpoints.put(days == 1 ? "order/statToday" : "order/stat" + days + "Days", new Endpoint() {
                @Override
                public JSONObject answer(Call call) {
                    JSONObject account = call.broker();
                    JSONArray data = new JSONArray();
                    for (JSONObject order : paidOrders(server, account, day(1 - days), day(1)))
                        data.add(new JSONObject(true).fluentPut("total_price", order.getIntValue("totalPrice"))
                                .fluentPut("pay_datetime", paidAt(order)).fluentPut("trade_type", order.getString("tradeType")));
                    return new JSONObject().fluentPut("data", data);
                }
            });
        }
        // /admin/withdrawFlag?cellphone=&flag=true|false: the operator allows or stops the broker's withdrawals.
        server.endpoints.put("admin/withdrawFlag", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject account = server.account(call.param("cellphone"));
                if (account == null) throw new Fail("4004", "没有这个经纪人");
                account.put("withdrawFlag", Boolean.valueOf(call.param("flag")));
                return null;
            }
        });
    }

    /** cash/listAll, listIncome, listWithdraw: the records of that type (null: all), of the last `days` days, or all with type=0. */
    private static JSONObject list(StubServer server, Call call, String type) {
        JSONObject account = call.broker();
        String days = call.param("days");
        String from = days == null ? null : day(1 - Integer.parseInt(days));
        JSONArray data = new JSONArray();
        for (JSONObject record : records(server, account, type, from)) data.add(rec(server, account, record));
        return new JSONObject().fluentPut("success", true).fluentPut("data", data);
    }

    /** The broker's cash records of the type (null: all) since the day (null: all), the latest first. */
    private static List<JSONObject> records(StubServer server, JSONObject account, String type, String from) {
        List<JSONObject> found = new ArrayList<>();
        for (Object o : server.state.getJSONArray("cash")) {
            JSONObject record = (JSONObject) o;
            if (record.getString("brokerSid").equals(account.getString("sid"))
                    && (type == null || type.equals(record.getString("type")))
                    && (from == null || record.getString("createdDatetime").compareTo(from) >= 0))
                found.add(0, record);
        }
        Collections.sort(found, new java.util.Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.getString("createdDatetime").compareTo(a.getString("createdDatetime"));
            }
        });
        return found;
    }

    /** A cash record as CashDrawHistory.DataEntity reads it. */
    private static JSONObject rec(StubServer server, JSONObject account, JSONObject record) {
        boolean income = "INCOME".equals(record.getString("type"));
        return new JSONObject(true).fluentPut("sid", record.getString("sid"))
                .fluentPut("bankCode", income ? "" : record.getString("bankCode"))
                .fluentPut("bankName", income ? "" : record.getString("bankName"))
                .fluentPut("brokerName", account.getString("name")).fluentPut("brokerSid", account.getString("sid"))
                .fluentPut("code", record.getString("code") == null ? "" : record.getString("code"))
                .fluentPut("money", record.getIntValue("amount")).fluentPut("operateDate", record.getString("createdDatetime"))
                .fluentPut("remark", "").fluentPut("state", record.getString("status") == null ? "" : record.getString("status"))
                .fluentPut("type", income ? "订单收入" : record.getString("status")).fluentPut("restitutionDate", "")
                .fluentPut("orderSid", income ? record.getString("orderSid") : "").fluentPut("withdraw", !income);
    }

    private static int balance(StubServer server, JSONObject account) {
        int balance = 0;
        for (JSONObject record : records(server, account, null, null)) balance += record.getIntValue("amount");
        return balance;
    }

    /** The broker's paid orders whose pay time is in [from, to) (datetime strings compared as text). */
    private static List<JSONObject> paidOrders(StubServer server, JSONObject account, String from, String to) {
        List<JSONObject> found = new ArrayList<>();
        for (Object o : server.state.getJSONArray("orders")) {
            JSONObject order = (JSONObject) o;
            String paidAt = paidAt(order);
            if (account.getString("sid").equals(order.getString("brokerSid")) && !UNPAID.contains(order.getString("orderStatus"))
                    && paidAt != null && paidAt.compareTo(from) >= 0 && paidAt.compareTo(to) < 0)
                found.add(order);
        }
        return found;
    }

    private static String paidAt(JSONObject order) {
        for (String key : new String[]{"payDatetime", "completedDatetime", "requestDatetime"})
            if (order.getString(key) != null) return order.getString(key);
        return null;
    }

    private static int sum(List<JSONObject> orders, String key) {
        int sum = 0;
        for (JSONObject order : orders) sum += order.getIntValue(key);
        return sum;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The start of today plus the offset in days, "yyyy-MM-dd". */
    private static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }
}
