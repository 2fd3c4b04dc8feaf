/*
 * Each test builds a Probe, an HttpClient whose callbacks only record their names. The Probe posts
 * to a path under API and then waits on the main looper until one callback has run. The recorded
 * names are checked first, then the parsed body or failure result and the session id that Session
 * reads back from the application. The offline test changes Robolectric's connectivity state to
 * check that no request is made and no session is saved.
 */
package cn.nortedex.common.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.nortedex.broker.AppHarness;
import cn.nortedex.broker.modules.login.model.LoginResult;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The app's HttpClient, through the LiteHttp replacement, against the stand-in server reached
 * through http.proxyHost/http.proxyPort with the app's own host names.
 */
public class HttpClientTest extends AppHarness {

    /**
     * Every Probe path is appended to this base, so "broker/login" is requested as API +
     * "broker/login".
     */
    private static final String API = "https://api.sample-host.example:81/broker-api/";

    @Test
    public void loginSavesTheSessionIdAndLaterCallsSendIt() throws Exception {
        Probe login = login("abc123");
        assertEquals(Collections.singletonList("success"), login.calls);
        LoginResult result = JSON.parseObject(login.body, LoginResult.class);
        assertEquals("B0001", result.data.sid);
        assertEquals(3, result.data.step);
        // app comes from AppHarness, and a fresh Session reads the id the login response left
        // behind.
        String sessionId = new Session(app).getSessionId();
        assertFalse(sessionId.isEmpty());

        // useCookie is true here, and the id must stay the same after the call, unlike the login
        // probes, which pass false.
        Probe locate = new Probe("broker/locate", true);
        locate.addParameter("latitude", "31.23").addParameter("longitude", "121.47");
        assertEquals(Collections.singletonList("success"), locate.postAndWait());
        assertEquals(sessionId, new Session(app).getSessionId());
    }

    @Test
    public void failureCodeReachesOnFailedWithTheMessage() throws Exception {
        Probe wrong = login("wrong");
        assertEquals(Collections.singletonList("failed"), wrong.calls);
        assertEquals("手机号或密码错误", wrong.result.message);
    }

    @Test
    public void bodyThatIsNotJsonGivesOneNullResult() throws Exception {
        // The unknown path yields a body that the client cannot read as a result, and exactly one
        // onNullResult must follow.
        assertEquals(Collections.singletonList("nullResult"), new Probe("no/such/path", true).postAndWait());
    }

    @Test
    public void offlineOnlyReportsTheNetworkDown() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric is told that the active network is a Wi-Fi connection in the DISCONNECTED
        // state, so the client sees no connection.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(Arrays.asList("networkDown"), login("abc123").calls);
        // No login reached the server, so no session id was stored.
        assertTrue(new Session(app).getSessionId().isEmpty());
    }

    private Probe login(String password) throws Exception {
        Probe login = new Probe("broker/login", false);
        login.addParameter("cellphone", "13800000000").addParameter("password", password)
                .addParameter("longitude", "121.47").addParameter("latitude", "31.23");
        // The list returned is ignored, because callers read calls, body and result from the probe
        // itself.
        login.postAndWait();
        return login;
    }

    /** Records the callbacks that ran. */
    private class Probe extends HttpClient {
        /**
         * This holds the names of the callbacks that ran, in order; postAndWait returns this same
         * list, not a copy.
         */
        final List<String> calls = new ArrayList<>();
        String body;
        BaseResult result;

        Probe(String path, boolean useCookie) {
            super(RuntimeEnvironment.getApplication(), API + path, useCookie);
        }

        private void record(String call) {
            calls.add(call);
        }

        /** Posts, then runs the main looper until a callback has run. */
        List<String> postAndWait() throws Exception {
            post();
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !calls.isEmpty();
                }
            });
            return calls;
        }

        @Override
        protected void onSuccess(Response res) {
            // The raw body is kept so that the test can parse it as a LoginResult itself.
            body = res.getString();
            record("success");
        }

        @Override
        protected void onFailed(BaseResult result) {
            this.result = result;
            record("failed");
        }

        @Override
        protected void onFrozen(BaseResult result) {
            this.result = result;
            record("frozen");
        }

        @Override
        protected void onNullResult() {
            record("nullResult");
        }

        @Override
        protected void onNetworkDown() {
            record("networkDown");
        }

        @Override
        protected void onError(HttpException e) {
            // The exception's text is recorded with the name, so an assertion that fails on the
            // list shows what went wrong.
            record("error " + e);
        }
    }
}
