package cn.nortedex.broker.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import cn.nortedex.stub.server.StubServer;

/**
 * Starts the stand-in API server, points the app's HTTP (http.proxyHost/http.proxyPort) at it, and
 * runs the app in Robolectric through {@link LaunchApp}. Argument: the server's port (default 8089).
 */
public class Start {

    public static void main(String[] args) throws Exception {
        StubServer server = StubServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
        System.setProperty("javax.net.ssl.trustStore", "stubs/server/tls.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(LaunchApp.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
