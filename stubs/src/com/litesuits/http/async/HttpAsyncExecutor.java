// Replacement for the LiteHttp library: runs a request on a background thread.
package com.litesuits.http.async;

import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

/**
 * Any answer of the server, whatever its status, goes to onSuccess with its body; a request that
 * gets no answer goes to onFailure. Both are delivered on the main thread.
 */
public class HttpAsyncExecutor {

    private LiteHttpClient client;

    private HttpAsyncExecutor(LiteHttpClient client) {
        this.client = client;
    }

    public static HttpAsyncExecutor newInstance(LiteHttpClient client) {
        return new HttpAsyncExecutor(client);
    }

    public void execute(final Request request, final HttpModelHandler<String> handler) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = request.getHttpBody() == null ? "" : request.getHttpBody().getContent();
                    HttpRequestBase method;
                    if (request.getMethod() == HttpMethod.Get) {
                        String url = request.getUrl();
                        if (!body.isEmpty()) url += (url.contains("?") ? "&" : "?") + body;
                        method = new HttpGet(url);
                    } else {
                        HttpPost post = new HttpPost(request.getUrl());
                        ByteArrayEntity entity = new ByteArrayEntity(body.getBytes("UTF-8"));
                        entity.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
                        post.setEntity(entity);
                        method = post;
                    }
                    for (NameValuePair header : request.getHeaders())
                        method.addHeader(header.getName(), header.getValue());
                    HttpResponse httpResponse = client.getDefaultHttpClient().execute(method);
                    String text = httpResponse.getEntity() == null ? ""
                            : EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                    handler.deliver(new Response(text), null);
                } catch (Exception e) {
                    handler.deliver(new Response(null), new HttpException(e));
                }
            }
        }, "LiteHttp");
        thread.setDaemon(true);
        thread.start();
    }
}
