/*
 * Holds app-wide state: one shared A_CustomPlayer and a default uncaught-exception handler, both
 * set up in onCreate. speak_voice reloads that same player for each clip, so a new call replaces
 * whatever clip it held before. getPageList posts an empty form to a URL on a background AsyncTask
 * and hands the JSON reply to a DownloadListener on the main thread. On success the listener gets
 * the reply's data object; otherwise it gets the raw text or an error message.
 */
package jp.welnotec.situationkareshi;

import android.app.Application;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

// ========================================================
// class  MyApplication
// 　グローバル変数などはAndroidの場合,Applicationクラスで継承するらしい.
// ========================================================
public class MyApplication extends Application {

    // ---------------------------------------
    public float    height			  = 1136;

    // 音楽用プレイヤー
    A_CustomPlayer g_voice_player;

    @Override
    public void onCreate(){
        super.onCreate();
        // Created once per process; speak_voice resets and reuses this one instance for every
        // clip.
        g_voice_player = new A_CustomPlayer();
        // Applies to every thread that has no handler of its own, including threads started later.
        Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(this));

    }

    /**
     * Loads the clip named voice_name into g_voice_player. A downloaded mp3 is used when present,
     * otherwise the raw resource of the same name. Playback starts only when auto_start is true.
     * Any IO, argument or state error is printed and swallowed, so callers get no failure signal.
     */
    public void speak_voice(String voice_name, boolean completion, int delay_time, int id, boolean auto_start){

            try {

                float volume = 1;    // 0.0〜1.0

                String code = A_Data.get_code(this);
                // For example, voice_name "v01" resolves to
                // <filesDir>/situation_<code>/sample/v01.mp3, so a downloaded file takes
                // precedence over the bundled one.
                String base_dir = this.getFilesDir().getPath() + "/situation_" +code+"/sample/";

                if(A_File.returnFile(base_dir + voice_name + ".mp3")){

                    // Closed only after prepare (or its failure), so the descriptor stays valid
                    // while the source is read.
                    try (FileInputStream fis = new FileInputStream(base_dir + voice_name+ ".mp3")) {
                        // reset comes before setDataSource so the player can take a new source
                        // after an earlier clip.
                        g_voice_player.reset();
                        g_voice_player.setDataSource(fis.getFD());
                        g_voice_player.prepare();
                    }

                }else {

                    // getIdentifier returns 0 when no raw resource has this name.
                    int raw_id = this.getResources().getIdentifier(voice_name, "raw", this.getPackageName());
                    Uri raw_uri = Uri.parse("android.resource://" + this.getPackageName() + "/" + raw_id);
                    g_voice_player.reset();
                    g_voice_player.setDataSource(this, raw_uri);
                    g_voice_player.prepare();

                }


                // The clip is rewound to the start, set to full volume and set not to loop; id and
                // delay_time are handed to the player unchanged.
                g_voice_player.seekTo(0);
                g_voice_player.setVolume(volume, volume);
                g_voice_player.setLooping(false);
                g_voice_player.setTag(id);
                g_voice_player.setDelayTime(delay_time);

                if(completion) {

                    g_voice_player.setListener(new A_OnCompletionListener() {
                        @Override
                        public void onCustomCompletion(int tag) {
                        }
                    });

                }else{

                    // Because the player is shared, clearing the listener keeps one set for an
                    // earlier clip from firing for this one.
                    g_voice_player.setListener(null);

                }

                // When auto_start is false the clip stays prepared at position 0, so a later start
                // on g_voice_player plays it from the beginning.
                if(auto_start)
                    g_voice_player.start();

            } catch (IllegalArgumentException | IOException | IllegalStateException e) {
                e.printStackTrace();
            }

    }

    @Override
    public void onTerminate(){
        super.onTerminate();
    }

    // ========================================
    // getPageList
    public void getPageList(String page_name, DownloadListener listener) {
        // Each call starts a new task, and results arrive only through listener callbacks; execute
        // queues the task on AsyncTask's shared serial executor, so concurrent calls run one after
        // another.
        new DownloadTask(listener).execute(page_name);

    }
    /**
     * Static, so it keeps no reference to MyApplication; the listener is held only weakly until
     * the task starts running.
     */
    private static class DownloadTask extends AsyncTask<String, Void, String> {

        /**
         * Strong reference taken from listenerReference at the start of doInBackground and kept
         * until onPostExecute clears it, so a listener alive at that moment still receives the
         * result.
         */
        DownloadListener listener;

        private WeakReference<DownloadListener> listenerReference;

        // コンストラクタ
        DownloadTask(DownloadListener listener) {
            listenerReference = new WeakReference<DownloadListener>(listener);
        }

        // ヘビーな処理はdoInBackgroundメソッドに記述する
        @Override
        protected String doInBackground(String... args) {

            listener = listenerReference.get();
            String result = null;
            try {
                // An empty form still makes the request a POST, with no fields.
                RequestBody params = new FormBody.Builder()
                        .build();

                // Only the first argument is used, as the request URL.
                result = run(args[0], params);

            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            // The listener was collected before the task finished: nobody is left to tell.
            if (listener == null) return;
            try {
                // A null result from a failed request makes this throw NullPointerException, and a
                // non-JSON body throws JSONException; both end in network_failed in the catch
                // below.
                JSONObject json = new JSONObject(result);
                String data = "";
                if(json.has("status")){
                    String status = json.getString("status");
                    if(status.equals("success")){
                        // Only the nested data object is passed on, re-serialized:
                        // {"status":"success","data":{"a":1}} yields {"a":1}. A missing or
                        // non-object data field throws JSONException instead.
                        data = json.getJSONObject("data").toString();
                        listener.download_success(data);
                    }else{
                        // Any other status passes on the whole raw reply.
                        listener.network_failed(result);
                    }
                }else{
                    listener.network_failed(result);
                }

            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                listener.network_failed(e.getMessage());
            }

            // Dropped so the finished task no longer keeps the listener reachable.
            listener = null;

        }

        /**
         * Blocks on the background thread with a new OkHttpClient per call. It returns the body
         * text even for a non-2xx status, or an empty string when there is no body.
         */
        private static String run(String url, RequestBody requestBody) throws IOException {

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            Response response = client.newCall(request).execute();
            ResponseBody body = response.body();

            if(body != null) {
                // string() reads the whole body and closes it.
                return body.string();
            }

            return "";
        }

    }

}
