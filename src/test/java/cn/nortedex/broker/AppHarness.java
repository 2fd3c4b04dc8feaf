package cn.nortedex.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.litesuits.http.response.Response;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.nortedex.broker.modules.login.model.LoginResult;
import cn.nortedex.broker.modules.login.model.UserInfo;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.stub.server.StubServer;

/**
 * Base of the job tests: the app in Robolectric against the stand-in server, reached through
 * http.proxyHost/http.proxyPort with the app's own host names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    /** The account of the seed data. */
    protected static final String PHONE = "13800000000";
    protected static final String PASSWORD = "abc123";

    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
        System.setProperty("javax.net.ssl.trustStore", "stubs/server/tls.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");
        app = RuntimeEnvironment.getApplication();
        playAnySound();
    }

    /** Robolectric's media player knows no file by itself: every sound the app plays lasts 300 ms. */
    public static void playAnySound() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(300, 0);
            }
        });
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        assertEquals("app calls sent in clear text", new ArrayList<String>(), server.cleartext);
    }

    /** Points the app's HTTP at a port that takes connections and answers none; closing it fails them. */
    protected ServerSocket silentServer() throws Exception {
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
        return silent;
    }

    /** Points the app's HTTP at a port where nothing listens: each call ends in a network error. */
    protected void closedProxy() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
    }

    /** Points the app's HTTP back at the stand-in server. */
    protected void reconnect() {
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    /**
     * Runs the main looper (answers come from a background thread), its clock 50 ms on each turn so
     * the app's delayed posts happen too, until the condition holds.
     */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Lets the app's pending calls and delayed posts run for the given time. */
    protected void settle(long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Logs the seed account in as LoginActivity does: the session cookie and the saved account. */
    protected void signIn() throws Exception {
        final boolean[] done = new boolean[1];
        new HttpClient(app, "https://api.example:81/broker-api/broker/login", false) {
            @Override
            protected void onSuccess(Response res) {
                new UserInfo(app, JSON.parseObject(res.getString(), LoginResult.class), PASSWORD);
                done[0] = true;
            }
        }.addParameter("cellphone", PHONE).addParameter("password", PASSWORD).post();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
    }

    /** Calls the server directly, as the other side (a buyer, an operator) does: the reply envelope. */
    protected JSONObject call(String path, String... nameValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < nameValues.length; i += 2)
            form.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
                    .append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path)
                .openConnection(java.net.Proxy.NO_PROXY);
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        JSONObject reply = JSON.parseObject(new String(body.toByteArray(), "UTF-8"));
        assertTrue(path + ": " + reply, reply.containsKey("code"));
        return reply;
    }

    /**
     * A buyer's request of one ticket at this price (fen) whose buyer chooses the seed broker (B0001)
     * straight away (PAYING), then pays it if told (PAID): its sid.
     */
    protected String buyerOrder(String tradeType, int price, boolean pay) throws Exception {
        String sid = call("admin/request", "tradeType", tradeType, "ticketPrice", String.valueOf(price),
                "ticketQuantity", "1").getJSONObject("data").getString("sid");
        call("admin/order/choose", "orderSid", sid, "brokerSid", "B0001");
        if (pay) call("admin/order/pay", "orderSid", sid);
        return sid;
    }

    /** Opens a screen as the app would start it (created, started, resumed, visible). */
    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get();
    }

    /** The first view in the tree (depth first) showing exactly this text, or null. */
    protected static TextView withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The next screen the app asked to start, or null. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }
}
