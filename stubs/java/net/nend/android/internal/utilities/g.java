// Stand-in for nend's internal request runner: fetches a request's URL on a worker thread, result on the main looper.
package net.nend.android.internal.utilities;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

public class g {
    /** A request: its URL, and how the body (null unless HTTP 200) becomes the result. */
    public interface b {
        String getRequestUrl();

        Object makeResponse(byte[] data);
    }

    /** Called on the main looper, unless the request was cancelled. */
    public interface a<T> {
        void a(T result, Exception exception);
    }

    public static class f<T> implements Callable<T> {
        private final b request;

        public f(b request) {
            this.request = request;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T call() throws Exception {
            HttpURLConnection connection =
                    (HttpURLConnection) new URL(request.getRequestUrl()).openConnection();
            try {
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return (T) request.makeResponse(null);
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = connection.getInputStream();
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        body.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                return (T) request.makeResponse(body.toByteArray());
            } finally {
                connection.disconnect();
            }
        }
    }

    private static g instance;

    public static synchronized g a() {
        if (instance == null) {
            instance = new g();
        }
        return instance;
    }

    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "nend-request");
            thread.setDaemon(true);
            return thread;
        }
    });

    public <T> Future<T> a(f<T> task, final a<T> callback) {
        FutureTask<T> future = new FutureTask<T>(task) {
            @Override
            protected void done() {
                if (isCancelled()) {
                    return;
                }
                T result = null;
                Exception exception = null;
                try {
                    result = get();
                } catch (ExecutionException e) {
                    exception = e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                } catch (InterruptedException e) {
                    exception = e;
                }
                final T r = result;
                final Exception x = exception;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        callback.a(r, x);
                    }
                });
            }
        };
        executor.execute(future);
        return future;
    }
}
