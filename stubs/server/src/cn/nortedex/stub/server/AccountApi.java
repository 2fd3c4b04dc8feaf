// Stand-in for the app's API server: the broker account endpoints and their admin paths.
package cn.nortedex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import cn.nortedex.stub.server.StubServer.Call;
import cn.nortedex.stub.server.StubServer.Endpoint;
import cn.nortedex.stub.server.StubServer.Fail;

/**
 * An account holds LoginResult.data's fields plus the server's own: password, frozen (the message
 * shown while the account is frozen), wechatCode and the two ID photos. A registered account is at
 * step 1 (identity under review) until an operator approves it (step 3). Releases are compared with
 * the client's versionCode.
 */
class AccountApi {

    /** cellphone -> the last SMS code sent to it. */
    private final Map<String, String> codes = new HashMap<>();
    /** JSESSIONID -> the cellphone whose code was verified in that session. */
    private final Map<String, String> verified = new HashMap<>();
    private final Random random = new Random();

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
                data.remove("idFrontPic");
                data.remove("idBackPic");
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
        server.endpoints.put("broker/getForgetPwdVerificationCode", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                if (server.account(call.param("cellphone")) == null) throw new Fail("4004", "该手机号未注册");
                sendCode(call.param("cellphone"));
                return null;
            }
        });
        server.endpoints.put("broker/verifyCellphone", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                checkCode(call);
                return null;
            }
        });
        server.endpoints.put("broker/updateNewPwd", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                String cellphone = call.param("cellphone");
                if (cellphone == null || !cellphone.equals(verified.get(call.sessionId())))
                    throw new Fail("4005", "请先验证手机号");
                String newPwd = call.param("newPwd");
                if (newPwd == null || newPwd.length() < 6) throw new Fail("4000", "密码长度为6到16位");
                server.account(cellphone).put("password", newPwd);
                verified.remove(call.sessionId());
                return null;
            }
        });
        server.endpoints.put("broker/getRegisterVerificationCode", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                String cellphone = call.param("cellphone");
                if (cellphone == null || !cellphone.matches("1\\d{10}")) throw new Fail("4000", "请输入正确的手机号");
                if (server.account(cellphone) != null) throw new Fail("4006", "该手机号已注册");
                sendCode(cellphone);
                return null;
            }
        });
        server.endpoints.put("broker/verifyForRegisterCellphone", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                checkCode(call);
                return null;
            }
        });
        // A new account (its phone verified in this session) or one under review (logged in) is
        // stored with its identity, at step 1 until an operator approves it.
        server.endpoints.put("broker/register2", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                String cellphone = call.param("cellphone");
                JSONObject account = server.account(cellphone);
                if (account == null ? !cellphone.equals(verified.get(call.sessionId()))
                        : !cellphone.equals(server.sessions.get(call.sessionId())) || account.getIntValue("step") == 3)
                    throw new Fail("4005", account == null ? "请先验证手机号" : "该手机号已注册");
                String password = call.param("password");
                if (password == null || password.length() < 6) throw new Fail("4000", "密码长度为6到16位");
                for (String name : new String[]{"realName", "idCode", "wechatCode", "idFrontPicBase64Str", "idBackPicBase64Str"})
                    if (call.param(name) == null || call.param(name).isEmpty()) throw new Fail("4000", "请填写完整的资料：" + name);
                if (account == null) {
                    JSONArray brokers = server.state.getJSONArray("brokers");
                    account = new JSONObject(true).fluentPut("cellphone", cellphone)
                            .fluentPut("sid", "B" + (1001 + brokers.size())).fluentPut("invitationCode", null)
                            .fluentPut("step", 1).fluentPut("able", false).fluentPut("valid", true)
                            .fluentPut("approved", false).fluentPut("stars", 0)
                            .fluentPut("dealNum", 0).fluentPut("applyDatetime", StubServer.now());
                    account.put("avatarUrl", "broker/avatar?sid=" + account.getString("sid"));
                    brokers.add(account);
                    verified.remove(call.sessionId());
                }
                account.put("password", password);
                account.put("name", call.param("realName"));
                account.put("idCode", call.param("idCode"));
                account.put("wechatCode", call.param("wechatCode"));
                account.put("idFrontPic", call.param("idFrontPicBase64Str"));
                account.put("idBackPic", call.param("idBackPicBase64Str"));
                return null;
            }
        });
        server.endpoints.put("broker/verifyInvitationCode", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                for (Object o : server.state.getJSONArray("invitationCodes")) {
                    String code = ((JSONObject) o).getString("code");
                    if (code != null && code.equalsIgnoreCase(call.param("code"))) return null;
                }
                throw new Fail("4003", "邀请码无效");
            }
        });
        // An application waits (code null) until an operator issues a code: /admin/issueInvitationCode.
        server.endpoints.put("broker/applyInvitationCode", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                if (call.param("cellphone") == null || call.param("weixin") == null || call.param("weixin").isEmpty())
                    throw new Fail("4000", "请填写手机号和微信号");
                server.state.getJSONArray("invitationCodes").add(new JSONObject(true).fluentPut("code", null)
                        .fluentPut("cellphone", call.param("cellphone")).fluentPut("weixin", call.param("weixin"))
                        .fluentPut("content", call.param("content")).fluentPut("qq", call.param("qq"))
                        .fluentPut("applyDatetime", StubServer.now()));
                return null;
            }
        });
        server.endpoints.put("appClient/checkForUpgrade", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                String versionCode = call.param("versionCode");
                String updateCode = "0";
                JSONObject latest = null;
                for (Object o : server.state.getJSONArray("releases")) {
                    JSONObject release = (JSONObject) o;
                    boolean newer = release.getIntValue("versionCode") > Integer.parseInt(versionCode);
                    if (newer) updateCode = release.getBooleanValue("forced") ? "2" : "0".equals(updateCode) ? "1" : updateCode;
                    if (latest == null || release.getIntValue("versionCode") > latest.getIntValue("versionCode")) latest = release;
                }
                JSONObject data = new JSONObject(true).fluentPut("updateCode", updateCode).fluentPut("appClient", latest);
                return new JSONObject().fluentPut("message", "0".equals(updateCode) ? "已是最新版本" : latest.getString("message"))
                        .fluentPut("data", data);
            }
        });
        // The download of the latest release (its updateUrl's path): a small stand-in file.
        server.endpoints.put("apk/nortedex.apk", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONArray releases = server.state.getJSONArray("releases");
                String name = releases.getJSONObject(releases.size() - 1).getString("versionName");
                call.sendFile(("stand-in package " + name + "\n").getBytes(StandardCharsets.UTF_8),
                        "application/vnd.android.package-archive");
                return null;
            }
        });
        // /admin/release?versionCode=&versionName=&forced=true|false&message=[&updateUrl=]: a new release.
        server.endpoints.put("admin/release", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                String updateUrl = call.param("updateUrl");
                server.state.getJSONArray("releases").add(new JSONObject(true)
                        .fluentPut("versionCode", Integer.parseInt(call.param("versionCode")))
                        .fluentPut("versionName", call.param("versionName"))
                        .fluentPut("forced", Boolean.parseBoolean(call.param("forced")))
                        .fluentPut("message", call.param("message"))
                        .fluentPut("updateUrl", updateUrl != null ? updateUrl : "https://download.ticketapp.example/apk/nortedex.apk")
                        .fluentPut("releasedDatetime", StubServer.now()));
                return null;
            }
        });
        // /admin/smsCode?cellphone=...: the last code "sent" to the phone (also printed on the console).
        server.endpoints.put("admin/smsCode", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                String code = codes.get(call.param("cellphone"));
                if (code == null) throw new Fail("4004", "没有发给该号码的验证码");
                return new JSONObject().fluentPut("data", new JSONObject(true)
                        .fluentPut("cellphone", call.param("cellphone")).fluentPut("code", code));
            }
        });
        // /admin/account?cellphone=...: the account as the operator sees it (no photos).
        server.endpoints.put("admin/account", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject account = server.account(call.param("cellphone"));
                if (account == null) throw new Fail("4004", "没有这个经纪人");
                JSONObject data = (JSONObject) account.clone();
                data.put("idFrontPic", account.getString("idFrontPic") != null);
                data.put("idBackPic", account.getString("idBackPic") != null);
                return new JSONObject().fluentPut("data", data);
            }
        });
        // /admin/approve?cellphone=...: the operator approves a registration (step 3).
        server.endpoints.put("admin/approve", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                JSONObject account = server.account(call.param("cellphone"));
                if (account == null) throw new Fail("4004", "没有这个经纪人");
                account.put("step", 3);
                account.put("approved", true);
                account.put("able", true);
                return null;
            }
        });
        // /admin/issueInvitationCode?cellphone=...: the operator grants an application a code, sent by SMS.
        server.endpoints.put("admin/issueInvitationCode", new Endpoint() {
            @Override
            public JSONObject answer(Call call) {
                for (Object o : server.state.getJSONArray("invitationCodes")) {
                    JSONObject application = (JSONObject) o;
                    if (application.getString("code") == null && application.getString("cellphone").equals(call.param("cellphone"))) {
                        application.put("code", "INV" + (100 + random.nextInt(900)));
                        System.out.println("SMS to " + call.param("cellphone") + ": 邀请码 " + application.getString("code"));
                        return new JSONObject().fluentPut("data", application);
                    }
                }
                throw new Fail("4004", "没有这个号码的申请");
            }
        });
    }

    private void sendCode(String cellphone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(cellphone, code);
        System.out.println("SMS to " + cellphone + ": 验证码 " + code);
    }

    /** Checks the code sent to the phone (used once) and marks the phone verified in this session. */
    private void checkCode(Call call) {
        String cellphone = call.param("cellphone");
        String code = codes.get(cellphone);
        if (code == null || !code.equals(call.param("verificationCode"))) throw new Fail("4002", "验证码错误");
        codes.remove(cellphone);
        verified.put(call.sessionId(), cellphone);
    }
}
