/*
 * Downloads the archive that the backup screen uploaded, unpacks it into the private files
 * directory and writes its settings back into the app's stored data, then reports completion to
 * the server. onCreate reads the "myid" and "myhash" extras and calls do_get_data, which builds
 * the download URL, deletes any old archive and starts MyTask. On a worker thread MyTask downloads
 * the archive with start_download, unzips it with the lowercased hash, runs restore_data and
 * returns "success", or "failed" otherwise. The UI-thread callback then either posts the
 * completion call and shows the success dialog or shows an error dialog. restore_data and
 * restore_prefs parse the tab-separated text files by position, so their layout must match what
 * KZBackupController writes.
 */
package jp.welnotec.situationkareshi;

import LanvaVan.KZBackup;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.lingala.zip4j.exception.ZipException;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class KZRestoreController extends Activity {

    /**
     * Keeps the most recent dialog so its button listener can dismiss it.
     */
    private A_DialogAlert g_dialog;

	/**
	 * Filled from the intent extras in onCreate; used for the download URL and the unzip key.
	 */
	public String myid,myhash;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kzprogress_layout);

        // Both extras must be present; myhash is used as given in the URL and lowercased for
        // unzipping.
        myid = this.getIntent().getExtras().getString("myid");
        myhash = this.getIntent().getExtras().getString("myhash");

        do_get_data();
    }

    private void do_get_data(){
        String file_path = getFilesDir() + "/";
        // The URL is a fixed prefix plus myid, "_" and myhash; for id "42" and hash "AbC" it ends
        // with "42_AbC".
        String download_url = "https://app-server.example/wp-content/uploads/user_data/situkare/" + myid + "_" + myhash;
        // Any archive left from an earlier run is removed before the new download is written to
        // the same path.
        new File(file_path + "situkare" + ".dat").delete();
        // Closed before the background work; restore_data later calls A_DB.check_db and opens its
        // own handle.
        A_DB.close_db();
        Param param = new Param();
        param.download_url = download_url;
        param.file_path = file_path;
        param.app_title = "situkare";
        // Lowercased in the same way the backup side lowercases the hash it passes to
        // KZBackup.zip.
        param.myhash = myhash.toLowerCase(Locale.US);

        final MyTask mTask = new MyTask(this);
        mTask.setOnCallBack(new MyTask.CallBackTask() {
            @Override
            public void CallBack(String result) {
                super.CallBack(result);
                // The completion call and the success dialog happen only after download, unzip and
                // restore_data all succeeded.
                if (result.equals("success")){
                    restore_complete();
                    success_alert();
                }else if(result.equals("file_not_found")){
                    alert(getString(R.string.data_transfer_not_find_pass));
                }else{
                    alert(getString(R.string.data_transfer_not_download));
                }
            }
        });
        mTask.execute(param);
    }

    /**
     * Performs a blocking GET and streams the body into file_path only for a 2xx response. Returns
     * false for any other status or on IOException, so the caller skips unzipping.
     */
    public boolean start_download(String file_path,String download_url) {
        File file = new File(file_path);

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(download_url)
                .addHeader("Content-Type", "application/x-gzip")
                .build();

        // try-with-resources closes the response, and with it the body, on every path.
        try (Response response = client.newCall(request).execute()) {
            Log.v("Comment", "message:" + response.message());
            if (response.isSuccessful()) {
                // The sink is closed when the block ends, flushing the buffered bytes to the file
                // before true is returned.
                try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                    sink.writeAll(response.body().source());
                }
                return true;
            }else{
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Posts an empty form to the restore-complete endpoint on a background task; the reply, or
     * null after an IOException, is only logged.
     */
    private void restore_complete(){
        new MyAsyncTask() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    //bodyの作成
                    RequestBody body = new FormBody.Builder()
                            .build();
                    return run("https://app-server.example/situkareapp/api_restorecomplete/", body);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    Log.v("Comment", "Success:" + result);
                } catch (NullPointerException e) {
                    Log.v("Comment", "error3");
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Performs a blocking POST through a client whose cookie jar ignores cookies from responses.
     * On each request it attaches the one stored under "userinfo_cookie", if any. It returns the
     * reply body as a string.
     */
    public String run(String url, RequestBody body) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        //クッキーの取り出し
                        String cookie = A_Data.loadStringGData(KZRestoreController.this,"userinfo_cookie","");
                        // The empty-string default means no cookie is stored, and the request is
                        // sent without one.
                        if(!cookie.isEmpty()) {
                            return Arrays.asList(Cookie.parse(url,cookie));
                        }
                        return Collections.emptyList();
                    }
                })
                .build();

        Response response = client.newCall(request).execute();
        String result = response.body().string();
        return result;
    }

    public void push_return(View view) {
        push_return();
    }

    public void push_return() {
        finish();
    }

    private void success_alert(){
        Map<String, String> solo_option = new HashMap<String, String>();
        solo_option.put("type", "0.5");
        solo_option.put("message_text_align", "center_vertical");

        g_dialog = new A_DialogAlert(this);
        g_dialog.dialog_message(this, getString(R.string.attention), getString(R.string.data_restore_success), getString(R.string.ok), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //アラートを閉じてアクティビティをpop
                g_dialog.dismiss();
                push_return();
            }
        }, null, solo_option);
    }

    private void alert(String message){

        Map<String, String> solo_option = new HashMap<String, String>();
        solo_option.put("type", "0.5");
        solo_option.put("message_text_align", "center_vertical");

        g_dialog = new A_DialogAlert(this);
        g_dialog.dialog_message(this, getString(R.string.attention), message, getString(R.string.yes), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                g_dialog.dismiss();
                push_return();
            }
        }, null, solo_option);
    }

    /**
     * Reads each summary file unpacked from the archive and writes its values back through A_Data.
     * Each list is read as consecutive pairs, matching the "name\tcategory" lines the backup
     * writes; a missing file makes load_text_arr's result null, and that section is skipped.
     */
    private void restore_data(){

        // 設定データ
        String[] setting_file_load = KZBackup.load_text_arr(this,"setting_file.txt");
        HashMap<String, String> addon_id_list = null;
        // A backup marked "ios" needs its add-on ids translated, so an ios-to-android map is built
        // from the addon table; for any other marker the ids are used unchanged.
        if (setting_file_load != null && setting_file_load[0].equals("ios")){
            addon_id_list = new HashMap<String, String>();
            // addonテーブルからIDを取得
            A_DB.check_db(this);
            SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
            // Only rows with both ids filled are mapped; an ios id without a row maps to null and
            // is skipped below.
            Cursor addonCur = db.query("addon", new String[]{"ios","android",}, "ios is not null and android is not null", null, null, null, null);
            addonCur.moveToFirst();
            while (!addonCur.isAfterLast()) {
                addon_id_list.put(addonCur.getString(addonCur.getColumnIndex("ios")), addonCur.getString(addonCur.getColumnIndex("android")));
                addonCur.moveToNext();
            }
            addonCur.close();
            db.close();
        }

        // ボイスの有効化
        String[] voice_enabled_load = KZBackup.load_text_arr(this,"voice_enabled.txt");
        if (voice_enabled_load != null){
            // Integer division drops an unpaired trailing field; e.g. a length of 5 gives 2 pairs,
            // indices 0-1 and 2-3.
            for (int i =0; i < (voice_enabled_load.length/2); i++) {
                String voice = voice_enabled_load[i * 2];
                String addon_type = voice_enabled_load[(i * 2) + 1];
                if (addon_type != null) {
                    // Called before saving so the voice flag is written after init_data for that
                    // category.
                    A_Data.init_data(this, addon_type);
                    // 有効なボイス
                    if (voice != null) {
                        A_Data.saveBooleanData(this, voice, true);
                    }
                }
            }
        }

        // 追加コンテンツの購入状態
        String[] addon_enabled_load = KZBackup.load_text_arr(this,"addon_enabled.txt");
        if (addon_enabled_load != null){
            for (int i =0; i < (addon_enabled_load.length/2); i++) {
                String addon_id = addon_enabled_load[i * 2];
                String addon_type = addon_enabled_load[(i * 2) + 1];
                if (addon_type != null) {
                    A_Data.init_data(this, addon_type);
                    if (addon_id_list != null){
                        // Replaces the stored id with its android counterpart; an unmapped id
                        // becomes null.
                        addon_id = addon_id_list.get(addon_id);
                    }
                    if (addon_id != null){
                        A_Data.saveBooleanData(this, "addon_purchase_"+addon_id, true);
                    }
                }
            }
        }

        // マイリストのリスト
        String[] prefs_list = KZBackup.load_text_arr(this,"prefs_list.txt");
        if (prefs_list != null){
            for (int i =0; i < (prefs_list.length/2); i++) {
                String file_name = prefs_list[i * 2];
                String addon_type = prefs_list[(i * 2) + 1];
                if (addon_type != null && file_name != null) {
                    // Entries with an empty file name are skipped, so restore_prefs always gets a
                    // name.
                    if (!file_name.equals("")) {
                        restore_prefs(addon_type, file_name);
                    }
                }
            }
        }

        // コイン
        String[] coins_file = KZBackup.load_text_arr(this,"coins.txt");
        if (coins_file != null && coins_file.length >0){
            // The first field must parse as an int; it is saved with saveIntDataGB under "coins",
            // the same key the backup reads.
            A_Data.saveIntDataGB(this, "coins", Integer.parseInt(coins_file[0]));
        }
    }

    /**
     * Restores one category's my-list and check-list values from its text file, if present.
     * KZBackup.getdata's result is read as (key, value, type) triples, e.g. "mylist_enabled0",
     * "true", "Boolean" saves a true boolean under that key.
     */
    private void restore_prefs(String addon_type,String file_name) {

        final File file = new File(getFilesDir().getPath() + "/" + file_name);

        // A category listed in prefs_list.txt whose file was not unpacked is skipped silently.
        if (!file.exists()) {
            return;
        }

        String[] mylist = KZBackup.getdata(file);
        if (mylist == null){
            return;
        }

        A_Data.init_data(this, addon_type);
        // Integer division drops an incomplete final triple.
        for (int i = 0; i < (mylist.length/3); i++) {
            String key = mylist[i * 3];
            String value = mylist[(i * 3) + 1];
            String data_type = mylist[(i * 3) + 2];

            // Entries with no value, or an empty key or type, are skipped instead of saved.
            if (value == null || key == null || key.equals("") || data_type.equals("")){
                continue;
            }

            // The type names match the ones the backup writes (String, Boolean, Integer); Float is
            // also accepted, and any other type name is ignored.
            if (data_type.equals("String")){
                A_Data.saveStringData(this, key , value);
            }else if(data_type.equals("Boolean")){
                // Any value other than exactly "true" is saved as false.
                A_Data.saveBooleanData(this, key , value.equals("true"));
            }else if(data_type.equals("Integer")){
                A_Data.saveIntData(this, key , Integer.parseInt(value));
            }else if(data_type.equals("Float")){
                A_Data.saveFloatData(this, key , Float.parseFloat(value));
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    //何もしない
                    return true;
                default:
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    // 非同期処理の設定
    private static class MyTask extends AsyncTask<Param, Void, String> {

        private WeakReference<KZRestoreController> activityReference;

        MyTask(KZRestoreController context) {
            activityReference = new WeakReference<KZRestoreController>(context);
        }

        // 処理結果を受け取るコールバック
        private CallBackTask callbacktask;

        // バックグランドで行う非同期処理
        @Override
        protected String doInBackground(Param... params) {
            // restore_data is called through this reference, so it runs on this worker thread
            // rather than the UI thread.
            KZRestoreController activity = activityReference.get();
            Param param = params[0];
            // zipファイルのダウンロード
            boolean result_flag = activity.start_download(param.file_path + param.app_title + ".dat", param.download_url);

            // Unzipping is attempted only after start_download has written the file.
            if (result_flag) {
                // データを解凍する
                String zipFilePath = param.file_path + param.app_title + ".dat";
                String outputFolder = param.file_path;
                try {
                    // Extracts into the files directory, where restore_data and restore_prefs look
                    // for the text files by bare name.
                    KZBackup.unzip(zipFilePath, outputFolder, param.myhash);
                    activity.restore_data();
                    return "success";
                } catch (ZipException e) {
                    e.printStackTrace();
                }
            }
            // Returned after a failed download or a ZipException.
            return "failed";
        }

        // 非同期処理実行後に実行
        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so the callback can show dialogs; setOnCallBack must be
            // called before execute, as do_get_data does.
            callbacktask.CallBack(result);
        }

        // リスナー
        public static class CallBackTask{
            /**
             * A plain class with an empty default; the caller overrides this method in an
             * anonymous subclass.
             */
            public void CallBack(String result){
            }
        }

        // リスナーのセット
        public void setOnCallBack(CallBackTask c){
            // Must be set before execute, since onPostExecute calls the stored callback.
            this.callbacktask = c;
        }
    }

    //非同期処理に渡す変数の設定
    class Param{
        /**
         * Full URL the archive is fetched from.
         */
        String download_url;
        /**
         * Files directory with a trailing slash; the archive path and the unzip target are both
         * built from it.
         */
        String file_path;
        /**
         * Base name of the archive file, to which ".dat" is appended.
         */
        String app_title;
        /**
         * Lowercased hash used as the unzip key.
         */
        String myhash;
    }
}
