// Stand-in for Adfurikun's AdfurikunSdk (no ad is shown): load prepares at once, play reports start, finish and close.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Callbacks are posted on the main looper and go to the listener set at the time they run.
 */
public class AdfurikunSdk {
    private static final Set<String> appIds = new HashSet<>();
    private static final Set<String> prepared = new HashSet<>();
    private static AdfurikunMovieListener listener;

    public static void addAppId(String appId, AdfurikunMovieType.AdType type) {
        appIds.add(appId);
    }

    /**
     * An added app id is prepared at once; onPrepareSuccess follows on the main looper.
     */
    public static void load(final String appId) {
        if (!appIds.contains(appId)) {
            return;
        }
        prepared.add(appId);
        post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onPrepareSuccess(appId);
                }
            }
        });
    }

    public static boolean isPrepared(String appId) {
        return prepared.contains(appId);
    }

    /**
     * Uses up the prepared ad and reports start, finish and close; load prepares the next one.
     */
    public static void play(String appId) {
        if (!prepared.remove(appId)) {
            return;
        }
        final MovieData data = new MovieData("stub", "Stand-in");
        post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onStartPlaying(data);
                }
                if (listener != null) {
                    listener.onFinishedPlaying(data);
                }
                if (listener != null) {
                    listener.onAdClose(data);
                }
            }
        });
    }

    public static void setAdfurikunMovieListener(AdfurikunMovieListener movieListener) {
        listener = movieListener;
    }

    public static void releaseAdfurikunMovieListener() {
        listener = null;
    }

    /**
     * Prepares again every added app id that is not prepared.
     */
    public static void startLoading() {
        for (String appId : new HashSet<>(appIds)) {
            if (!prepared.contains(appId)) {
                load(appId);
            }
        }
    }

    /**
     * Nothing loads in the background, so there is nothing to stop.
     */
    public static void stopLoading() {
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
