// Stand-in for the app's API server: feedback and evaluations, with their admin paths.
package cn.nortedex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.nortedex.stub.server.StubServer.Call;
import cn.nortedex.stub.server.StubServer.Endpoint;
import cn.nortedex.stub.server.StubServer.Fail;

/**
 * `feedback` elements: {sid, brokerSid, content, createdDatetime}. `comments` elements: the keys of
 * Evaluate.DataEntity.OrderCommentsEntity (stars 1..5, tags comma-separated, tagsArray the same as a
 * list), added by buyers through admin/comment.
 */
class SettingApi {

    private static final String[] STAR_KEYS = {"oneStarsNum", "twoStarsNum", "threeStarsNum", "fourStarsNum",
            "fiveStarsNum"};

    SettingApi(final StubServer server) {
        server.endpoints.put("appFeedback/save", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject account = call.broker();
                String content = call.param("content") == null ? "" : call.param("content").trim();
                if (content.length() < 5 || content.length() > 400) throw new Fail("4000", "反馈内容应为5到400个字");
                JSONArray feedback = server.state.getJSONArray("feedback");
                feedback.add(new JSONObject(true).fluentPut("sid", "F" + (1001 + feedback.size()))
                        .fluentPut("brokerSid", account.getString("sid")).fluentPut("content", content)
                        .fluentPut("createdDatetime", StubServer.now()));
                return null;
            }
        });
        server.endpoints.put("orderComments/listByBroker", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject account = call.broker();
                List<JSONObject> mine = comments(server, account.getString("sid"));
                JSONObject data = totals(mine);
                data.put("orderComments", StubServer.page(call, mine));
                return new JSONObject().fluentPut("data", data);
            }
        });
        // /admin/comment?brokerSid=&orderSid=&userName=&stars=1..5&content=&tags=a,b: a buyer evaluates
        // the broker of an order; the broker's stars become the new average.
        server.endpoints.put("admin/comment", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                String brokerSid = call.param("brokerSid");
                JSONObject account = server.find("brokers", brokerSid);
                if (account == null) throw new Fail("4004", "没有这个经纪人");
                int stars = Integer.parseInt(call.param("stars"));
                if (stars < 1 || stars > 5) throw new Fail("4000", "评分应为1到5星");
                String tags = call.param("tags") == null ? "" : call.param("tags");
                JSONArray comments = server.state.getJSONArray("comments");
                JSONObject comment = new JSONObject(true).fluentPut("sid", "C" + (1001 + comments.size()))
                        .fluentPut("orderSid", call.param("orderSid")).fluentPut("brokerSid", brokerSid)
                        .fluentPut("userSid", "U" + call.param("userName").hashCode())
                        .fluentPut("userName", call.param("userName")).fluentPut("stars", stars)
                        .fluentPut("content", call.param("content") == null ? "" : call.param("content"))
                        .fluentPut("tags", tags)
                        .fluentPut("tagsArray", tags.isEmpty() ? new ArrayList<String>() : Arrays.asList(tags.split(",")))
                        .fluentPut("createdDatetime", StubServer.now()).fluentPut("isAble", true);
                comments.add(comment);
                account.put("stars", totals(comments(server, brokerSid)).getDoubleValue("averageStars"));
                return new JSONObject().fluentPut("data", comment);
            }
        });
        // /admin/feedback: what the brokers have sent, for the operator.
        server.endpoints.put("admin/feedback", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                return new JSONObject().fluentPut("data", server.state.getJSONArray("feedback"));
            }
        });
    }

    /** The broker's comments, newest first (the array is kept in the order they were made). */
    private static List<JSONObject> comments(StubServer server, String brokerSid) {
        List<JSONObject> mine = server.mine("comments", brokerSid);
        Collections.reverse(mine);
        return mine;
    }

    /** averageStars (one decimal), evaluateNum and the count for each number of stars. */
    private static JSONObject totals(List<JSONObject> comments) {
        JSONObject data = new JSONObject(true);
        int[] counts = new int[5];
        int sum = 0;
        for (JSONObject c : comments) {
            int stars = c.getIntValue("stars");
            counts[stars - 1]++;
            sum += stars;
        }
        data.put("averageStars", comments.isEmpty() ? 0 : Math.round(sum * 10.0 / comments.size()) / 10.0);
        data.put("evaluateNum", comments.size());
        for (int i = 0; i < 5; i++) data.put(STAR_KEYS[i], counts[i]);
        return data;
    }
}
