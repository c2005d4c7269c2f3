/*
 * A JUnit resource that makes sure the stub server answers before tests run, starting it as a
 * separate java process when nothing answers on 127.0.0.1. The static process is shared by every
 * caller in the JVM, and ensureStarted is synchronized so concurrent callers start at most one.
 * publishCampaign then changes what the running server serves by posting to its control endpoint.
 */
package jp.welnotec.situationkareshi.testutil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.rules.ExternalResource;

/**
 * Starts stubs/server/StubServer.java in its own process once per JVM (or reuses one already
 * listening on 127.0.0.1:80 and 443) and stops what it started at JVM exit.
 * Use {@code @ClassRule public static StubServerRule server = new StubServerRule();} or call
 * {@link #ensureStarted()} from {@code @BeforeClass}.
 */
public class StubServerRule extends ExternalResource {

    /**
     * Null until this JVM starts a server; a server already answering is reused without being
     * stored.
     */
    private static Process process;

    @Override
    protected void before() {
        ensureStarted();
    }

    public static synchronized void ensureStarted() {
        if (answers()) {
            return;
        }
        // Started earlier in this JVM but not answering yet: wait instead of starting a second
        // one.
        if (process != null && process.isAlive()) {
            waitUntilAnswers();
            return;
        }
        // The script path and the log are relative to the working directory, so tests must run
        // from the project root.
        File dir = new File(System.getProperty("user.dir"));
        File log = new File(dir, "target/stub-server.log");
        log.getParentFile().mkdirs();
        // Runs the source file with this JVM's java launcher, with output and errors both going to
        // the log.
        ProcessBuilder pb = new ProcessBuilder(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "stubs/server/StubServer.java")
                .directory(dir)
                .redirectErrorStream(true)
                .redirectOutput(log);
        try {
            process = pb.start();
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stub server", e);
        }
        final Process started = process;
        // Destroys only the process this call started, at JVM exit.
        Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
        waitUntilAnswers();
    }

    private static void waitUntilAnswers() {
        // Polls every 200 ms for up to 60 s, about 300 tries; a process that has died fails at
        // once.
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            if (answers()) {
                return;
            }
            if (process != null && !process.isAlive()) {
                throw new IllegalStateException("stub server exited, see target/stub-server.log");
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and falls through to the failure.
                Thread.currentThread().interrupt();
                break;
            }
        }
        throw new IllegalStateException("stub server does not answer, see target/stub-server.log");
    }

    /**
     * Publishes campain/modes/MODE.json as the live campaign through the server's control endpoint,
     * as an operator would; null: back to campain.json.
     */
    public static void publishCampaign(String mode) throws IOException {
        String dir = "jp.welnotec.situationkareshi/campain/";
        // A null mode sends an empty file part.
        MultipartBody form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("path", dir + "campain.json")
                .addFormDataPart("file", mode == null ? "" : dir + "modes/" + mode + ".json").build();
        try (Response r = new OkHttpClient().newCall(new Request.Builder()
                .url("https://support.example/stub/serve").post(form).build()).execute()) {
            if (r.code() != 200) {
                throw new IOException("publish " + mode + ": " + r.code());
            }
        }
    }

    // True when port 443 accepts and port 80 gives an HTTP answer.
    private static boolean answers() {
        try (Socket s = new Socket()) {
            // Port 443 only has to accept a connection within 1 s.
            s.connect(new InetSocketAddress("127.0.0.1", 443), 1000);
        } catch (IOException e) {
            return false;
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/").openConnection(Proxy.NO_PROXY);
            c.setConnectTimeout(1000);
            c.setReadTimeout(2000);
            // Any HTTP status counts; only an I/O error or timeout gives false.
            c.getResponseCode();
            c.disconnect();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
