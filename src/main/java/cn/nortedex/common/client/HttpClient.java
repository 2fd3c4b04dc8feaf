/*
 * Abstract base for one asynchronous form request: callers chain addParameter calls, then post()
 * or get() builds a request to the fixed url and hands it to LiteHttp's async executor. The
 * request carries headers from the PFApplication, an optional JSESSIONID cookie read from Session,
 * and a URL-encoded body. On a response, a changed JSESSIONID from the cookie store is saved back
 * to Session, the body is parsed into BaseResult, and its code picks one hook. Subclasses must
 * implement onSuccess; the other hooks default to toasts or to the application. After any response
 * or error, recycle nulls the client, executor and parameter holders.
 */
package cn.nortedex.common.client;

import android.content.Context;

import cn.nortedex.common.PFApplication;
import cn.nortedex.common.util.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.network.Network;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.UrlEncodedFormBody;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public abstract class HttpClient {

    /**
     * Body pairs, assembled from nameValuePairs and then list just before sending, and emptied by
     * clear() once the request is handed off.
     */
    private LinkedList<NameValuePair> requestData = new LinkedList<>();
    public long requestTime;

    private NameValuePair[] nameValuePairs;
    private List<NameValuePair> list;

    private String url;
    private LiteHttpClient client;
    private HttpAsyncExecutor asyncExcutor;
    private Request request;

    /**
     * When false, no Cookie header is sent, but a JSESSIONID received in a response is still
     * stored.
     */
    private boolean useCookie = true;

    public HttpClient(Context context, String url) {
        this.url = url;
        nameValuePairs = new NameValuePair[]{};
        list = new ArrayList<>();
        // The context given here is what getAppContext later returns, and call() casts that to
        // PFApplication.
        client = LiteHttpClient.newApacheHttpClient(context);
        asyncExcutor = HttpAsyncExecutor.newInstance(client);
    }

    public HttpClient(Context context, String url, boolean useCookie) {
        this(context, url);
        this.useCookie = useCookie;
    }

    public HttpClient addParameter(List<NameValuePair> params) {
        list.addAll(params);
        return this;
    }

    public HttpClient addParameter(NameValuePair np) {
        list.add(np);
        return this;
    }

    public HttpClient addParameter(String key, String value) {
        list.add(new NameValuePair(key, value));
        return this;
    }

    /**
     * Repeats the key once per value: ("id", [a, b]) adds id=a and id=b; an empty list adds
     * nothing.
     */
    public HttpClient addParameter(String key, List<String> values) {
        for (int i = 0; i < values.size(); i++) {
            list.add(new NameValuePair(key, values.get(i)));
        }
        return this;
    }

    public void post() {
        call(HttpMethod.Post);
    }

    public void get() {
        call(HttpMethod.Get);
    }

    private void call(HttpMethod method) {
        // Without a connection nothing is sent, clear() is skipped so the added parameters stay,
        // and only onNetworkDown runs.
        if (Network.isConnected(client.getAppContext())) {
            request = new Request(url);
            PFApplication application = (PFApplication) client.getAppContext();
            request.addHeader("User-Agent", application.getUserAgentString());
            request.addHeader("PF-App-Version", application.getVersionNameWithoutPoints());
            request.addHeader("PF-Channel-Name", application.getChannelName());
            String code = application.getChosenCityCode();
            // The city header is added only for a non-empty code.
            if (code != null && !"".equals(code))
                request.addHeader("PF-City-Code", code);
            if (useCookie) {
                String sessionId = new Session(client.getAppContext()).getSessionId();
                // Session returns "" when no id is stored, so a first request sends no Cookie
                // header.
                if (sessionId != null && !sessionId.isEmpty()) {
                    request.addHeader("Cookie", "JSESSIONID=" + sessionId);
                }
            }
            request.setMethod(method);
            // Must run before the body is built, because UrlEncodedFormBody is built from
            // requestData.
            insertRequestData();
            UrlEncodedFormBody body = new UrlEncodedFormBody(requestData);
            request.setHttpBody(body);
            // The handler runs later on the executor's callback, so it reaches this instance's
            // fields and hooks through HttpClient.this.
            asyncExcutor.execute(request, new HttpModelHandler<String>() {
                @Override
                protected void onSuccess(String data, Response res) {
                    CookieStore store = HttpClient.this.client.getDefaultHttpClient().getCookieStore();
                    List<Cookie> cookies = store.getCookies();
                    // Only the first JSESSIONID cookie is used, and it is written only when it
                    // differs from the stored id, which avoids a preferences commit on every
                    // response.
                    for (int i = 0; i < cookies.size(); i++) {
                        Cookie cookie = cookies.get(i);
                        if (!"JSESSIONID".equals(cookie.getName())) continue;
                        Session session = new Session(HttpClient.this.client.getAppContext());
                        String newSession = cookie.getValue();
                        String oldSession = session.getSessionId();
                        if (!newSession.equals(oldSession)) session.setSessionId(newSession);
                        break;
                    }
                    BaseResult result = null;
                    try {
                        // Any parse error is swallowed and leaves result null, so unparsable text
                        // is routed the same way as a null body.
                        result = JSON.parseObject(res.getString(), BaseResult.class);
                    } catch (Exception e) {
                    }
                    // The checks run in order: null goes to onNullResult, "2000" to onSuccess,
                    // "5001" to onInvalid, "5002" to onFrozen; any other code, including a null
                    // code, reaches onFailed.
                    if (result == null) {
                        HttpClient.this.onNullResult();
                    } else if (result.isSuccess()) {
                        HttpClient.this.onSuccess(res);
                    } else if ("5001".equals(result.code)) {
                        HttpClient.this.onInvalid();
                    } else if ("5002".equals(result.code)) {
                        HttpClient.this.onFrozen(result);
                    } else {
                        // responseStr is filled only on this branch, so only onFailed sees the raw
                        // text inside the result.
                        result.responseStr = res.getString();
                        HttpClient.this.onFailed(result);
                    }
                    // Runs after the hook because the default hooks read client.getAppContext(),
                    // which recycle sets to null.
                    HttpClient.this.recycle();
                }

                @Override
                protected void onFailure(HttpException e, Response res) {
                    HttpClient.this.onError(e);
                    HttpClient.this.recycle();
                }
            });
            // Runs right after the request is queued, resetting the parameter holders before the
            // response arrives.
            clear();
        } else {
            onNetworkDown();
        }
    }

    /**
     * Appends and does not reset requestData; the reset comes from clear() after each send.
     */
    private void insertRequestData() {
        try {
            for (NameValuePair np : nameValuePairs)
                requestData.add(np);
            requestData.addAll(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clear() {
        requestData.clear();
        nameValuePairs = new NameValuePair[]{};
        list = new ArrayList<>();
    }

    /**
     * Called only when the parsed code is "2000"; the full Response is passed so the subclass can
     * parse its own model.
     */
    protected abstract void onSuccess(Response res);

    protected void onFailed(BaseResult result) {
        ToastUtil.showToast(client.getAppContext(), result.message);
    }

    protected void onError(HttpException e) {
        // 出错
        ToastUtil.showToast(client.getAppContext(), e.toString());
    }

    protected void onFrozen(BaseResult result) {
        ToastUtil.showToast(client.getAppContext(), result.message);
    }

    /**
     * Delegates code "5001" to the application instead of showing the message.
     */
    protected void onInvalid() {
        PFApplication application = (PFApplication) client.getAppContext();
        application.onInvalid();
    }

    protected void onNetworkDown() {
        ToastUtil.showToast(client.getAppContext(), "暂无网络");
    }

    protected void onNullResult() {
        ToastUtil.showToast(client.getAppContext(), "网络异常，请稍后再试");
    }

    /**
     * After this, post(), get() and the default hooks dereference null fields, so it is the last
     * call on an instance.
     */
    public void recycle() {
        client = null;
        asyncExcutor = null;
        request = null;
        requestData = null;
        nameValuePairs = null;
        list = null;
    }
}
