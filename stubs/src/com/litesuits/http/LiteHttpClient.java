// Replacement for the LiteHttp library: an Apache DefaultHttpClient bound to the application context.
package com.litesuits.http;

import android.content.Context;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * One client per caller, with its own cookie store. When the JVM properties http.proxyHost and
 * http.proxyPort are set, every request is routed through that proxy (an HTTPS one by CONNECT).
 */
public class LiteHttpClient {

    private Context appContext;
    private DefaultHttpClient defaultHttpClient;

    private LiteHttpClient(Context context) {
        appContext = context.getApplicationContext();
        defaultHttpClient = new DefaultHttpClient();
        // Android's SSL factory as a layered one: beside Android's classes the default registry takes it for plain.
        defaultHttpClient.getConnectionManager().getSchemeRegistry()
                .register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        String proxyHost = System.getProperty("http.proxyHost");
        if (proxyHost != null && !proxyHost.isEmpty()) {
            int proxyPort = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
            defaultHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                    new HttpHost(proxyHost, proxyPort));
        }
    }

    public static LiteHttpClient newApacheHttpClient(Context context) {
        return new LiteHttpClient(context);
    }

    public Context getAppContext() {
        return appContext;
    }

    public DefaultHttpClient getDefaultHttpClient() {
        return defaultHttpClient;
    }
}
