/*
 * Tests MyApplication.getPageList against a local HttpServer that serves three fixed bodies,
 * checking that every request ends in exactly one DownloadListener call made on the main thread.
 * fetch records each callback, marked "off-main " when it arrives off the main looper, waits for
 * the first call, pauses so that any second call can arrive, then drains the main looper. The
 * tests compare the recorded list with the expected success data or failure reply.
 */
package jp.welnotec.situationkareshi;

import static jp.welnotec.situationkareshi.testutil.Ui.idle;
import static jp.welnotec.situationkareshi.testutil.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jp.welnotec.situationkareshi.testutil.TestMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageListTest {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        TestMedia.install();
        // Port 0 lets the system pick a free port, which local reads back from the server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /ok has status success, /ng has another status, and /text is not JSON at all.
        for (String[] page : new String[][] {{"/ok", "{\"status\":\"success\",\"data\":{\"page\":1}}"},
                {"/ng", "{\"status\":\"error\",\"data\":{}}"}, {"/text", "<html>busy</html>"}}) {
            // Every page answers 200 with its exact byte length, so success or failure depends
            // only on the body.
            server.createContext(page[0], ex -> {
                byte[] body = page[1].getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            });
        }
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Each call ends in exactly one listener call, on the main thread. */
    private List<String> fetch(String url) throws InterruptedException {
        List<String> calls = new ArrayList<>();
        DownloadListener listener = new DownloadListener() {
            @Override public void download_success(String data) { calls.add(thread() + "success " + data); }
            @Override public void network_failed(String reply) { calls.add(thread() + "failed " + reply); }
            private String thread() { return Looper.myLooper() == Looper.getMainLooper() ? "" : "off-main "; }
        };
        ((MyApplication) RuntimeEnvironment.getApplication()).getPageList(url, listener);
        waitFor(() -> !calls.isEmpty());
        // The extra 200 ms gives a duplicate callback time to arrive, so the size checks catch it.
        Thread.sleep(200);
        idle();
        return calls;
    }

    private String local(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void successHandsOverTheDataObject() throws Exception {
        // On success the listener gets only the "data" object, not the whole reply.
        assertEquals(List.of("success {\"page\":1}"), fetch(local("/ok")));
    }

    @Test
    public void otherStatusAndNonJsonReachNetworkFailed() throws Exception {
        // Any other status passes the whole reply text to network_failed.
        assertEquals(List.of("failed {\"status\":\"error\",\"data\":{}}"), fetch(local("/ng")));
        List<String> calls = fetch(local("/text"));
        assertEquals(1, calls.size());
        assertTrue(calls.get(0), calls.get(0).startsWith("failed "));
    }

    @Test
    public void failedRequestReachesNetworkFailedOnce() throws Exception {
        int port;
        // The socket is closed as soon as it has a port, so nothing listens there and the request
        // fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        List<String> calls = fetch("http://127.0.0.1:" + port + "/ok");
        assertEquals(1, calls.size());
        assertTrue(calls.get(0), calls.get(0).startsWith("failed "));
    }
}
