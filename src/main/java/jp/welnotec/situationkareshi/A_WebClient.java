/*
 * Downloads a URL synchronously with one OkHttpClient shared by all instances. It streams the body
 * into a file, creating the file's folders first.
 */
package jp.welnotec.situationkareshi;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * HTTP GET into a file.
 */
public class A_WebClient {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * True only when the server answered with success and the whole body was written to path.
     */
    public boolean get(String url, String path) {
        Request request = new Request.Builder().url(url).build();
        // execute blocks until the response arrives, so callers must run this off the main thread.
        // The try closes the response on every path.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return false;
            }
            File file = new File(path);
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                sink.writeAll(response.body().source());
            }
            return true;
        } catch (IOException | IllegalArgumentException e) {
            // A malformed url makes Request.Builder throw IllegalArgumentException, which ends
            // here as false, like network and write errors.
            e.printStackTrace();
            return false;
        }
    }
}
