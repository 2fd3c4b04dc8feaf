package cn.nortedex.common.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.nortedex.broker.AppHarness;
import cn.nortedex.broker.BrokerApplication;
import cn.nortedex.broker.modules.login.model.LoginResult;
import cn.nortedex.broker.modules.login.model.UserInfo;
import cn.nortedex.broker.modules.main.activity.MainActivity;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The app's HttpClient, through the LiteHttp replacement, against the stand-in server reached
 * through http.proxyHost/http.proxyPort with the app's own host names.
 */
public class HttpClientTest extends AppHarness {

    private static final String API = "http://api.sample-host.example:81/broker-api/";

    @Before
    public void setUp() {
        BrokerApplication.isInvalid = false;
    }

    @Test
    public void loginSavesTheSessionIdAndLaterCallsSendIt() throws Exception {
        Probe login = login("abc123");
        assertEquals(Collections.singletonList("success"), login.calls);
        LoginResult result = JSON.parseObject(login.body, LoginResult.class);
        assertEquals("B0001", result.data.sid);
        assertEquals(3, result.data.step);
        String sessionId = new Session(app).getSessionId();
        assertFalse(sessionId.isEmpty());

        Probe locate = new Probe("broker/locate", true);
        locate.addParameter("latitude", "31.23").addParameter("longitude", "121.47");
        assertEquals(Collections.singletonList("success"), locate.postAndWait());
        assertEquals(sessionId, new Session(app).getSessionId());
        assertFalse(login.offMainThread || locate.offMainThread);
    }

    @Test
    public void invalidSessionLogsTheUserOutThroughTheApplication() throws Exception {
        Probe login = login("abc123");
        new UserInfo(app, JSON.parseObject(login.body, LoginResult.class), "abc123");
        assertEquals(Collections.singletonList("success"), new Probe("broker/logout", true).postAndWait());

        Probe locate = new Probe("broker/locate", true);
        assertEquals(Collections.singletonList("invalid"), locate.postAndWait());
        assertFalse(new UserInfo(app).isLogin());
        assertTrue(BrokerApplication.isInvalid);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertNotEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void failureCodesReachOnFailedAndOnFrozenWithTheMessage() throws Exception {
        Probe wrong = login("wrong");
        assertEquals(Collections.singletonList("failed"), wrong.calls);
        assertEquals("手机号或密码错误", wrong.result.message);

        call("admin/freeze", "cellphone", "13800000000", "message", "frozen for a test");
        Probe frozen = login("abc123");
        assertEquals(Collections.singletonList("frozen"), frozen.calls);
        assertEquals("frozen for a test", frozen.result.message);
        assertFalse(wrong.offMainThread || frozen.offMainThread);
    }

    @Test
    public void bodyThatIsNotJsonGivesOneNullResult() throws Exception {
        assertEquals(Collections.singletonList("nullResult"), new Probe("no/such/path", true).postAndWait());
    }

    @Test
    public void offlineOnlyReportsTheNetworkDown() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(Arrays.asList("networkDown"), login("abc123").calls);
        assertTrue(new Session(app).getSessionId().isEmpty());
    }

    private Probe login(String password) throws Exception {
        Probe login = new Probe("broker/login", false);
        login.addParameter("cellphone", "13800000000").addParameter("password", password)
                .addParameter("longitude", "121.47").addParameter("latitude", "31.23");
        login.postAndWait();
        return login;
    }

    /**
     * Records the callbacks that ran and whether any ran off the main thread. onInvalid goes on to
     * the application's.
     */
    private class Probe extends HttpClient {
        final List<String> calls = new ArrayList<>();
        boolean offMainThread;
        String body;
        BaseResult result;

        Probe(String path, boolean useCookie) {
            super(RuntimeEnvironment.getApplication(), API + path, useCookie);
        }

        private void record(String call) {
            calls.add(call);
            if (Looper.myLooper() != Looper.getMainLooper()) offMainThread = true;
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
        protected void onInvalid() {
            record("invalid");
            super.onInvalid();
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
            record("error " + e);
        }
    }
}
