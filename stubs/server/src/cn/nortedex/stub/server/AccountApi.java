// Stand-in for the app's API server: the broker account endpoints and their admin paths.
package cn.nortedex.stub.server;

import com.alibaba.fastjson.JSONObject;

import cn.nortedex.stub.server.StubServer.Call;
import cn.nortedex.stub.server.StubServer.Endpoint;
import cn.nortedex.stub.server.StubServer.Fail;

/**
 * An account holds LoginResult.data's fields plus the server's own: password, and frozen (the
 * message shown while the account is frozen).
 */
class AccountApi {

    AccountApi(final StubServer server) {
        server.endpoints.put("broker/login", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject account = server.account(call.param("cellphone"));
                if (account == null || !account.getString("password").equals(call.param("password")))
                    throw new Fail("4001", "手机号或密码错误");
                if (account.getString("frozen") != null) throw new Fail("5002", account.getString("frozen"));
                account.put("longitude", call.param("longitude"));
                account.put("latitude", call.param("latitude"));
                call.startSession(account.getString("cellphone"));
                JSONObject data = (JSONObject) account.clone();
                data.remove("password");
                data.remove("frozen");
                return new JSONObject().fluentPut("data", data);
            }
        });
        server.endpoints.put("broker/logout", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                call.endSession();
                return null;
            }
        });
        server.endpoints.put("broker/locate", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject account = call.broker();
                account.put("longitude", call.param("longitude"));
                account.put("latitude", call.param("latitude"));
                return null;
            }
        });
        // /admin/freeze?cellphone=...[&message=...]: the operator freezes the account.
        server.endpoints.put("admin/freeze", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject account = server.account(call.param("cellphone"));
                if (account == null) throw new Fail("4004", "没有这个经纪人");
                String message = call.param("message");
                account.put("frozen", message != null ? message : "您的账号已被冻结，请联系客服");
                return null;
            }
        });
    }
}
