/*
 * Gathers the user's enabled voices, purchased add-ons, per-category my-list and check-list
 * settings and coin count into text files, zips them into one archive, and uploads it on a
 * background task. onCreate reads the "myid" and "myhash" extras and calls do_send_data.
 * do_send_data builds the archive synchronously with make_data, then starts MyTask. MyTask calls
 * uploadZIP off the main thread, reduces the JSON reply to its "status" string and hands it to a
 * callback on the UI thread, where "success" shows the success dialog and any other value shows
 * the failure dialog. Both dialogs finish the activity, and the back key is swallowed, so a button
 * press is the only way out.
 */
package jp.welnotec.situationkareshi;

import LanvaVan.KZBackup;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.lingala.zip4j.exception.ZipException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class KZBackupController extends Activity {

	/**
	 * Used both as the archive's base file name (app_title + ".dat") and as the upload's "folder"
	 * form field; the restore screen hard-codes the same string to find its archive.
	 */
	public String app_title = "situkare";
    /**
     * Set in onCreate to the private files directory plus a trailing slash; every text file and
     * the archive path is this prefix plus a bare file name.
     */
    public String g_file_path;
    /**
     * Keeps the most recent dialog so its button listener can dismiss it.
     */
    private A_DialogAlert g_dialog;

	private final String KZUploader = "https://app-server.example/situkareapp/api-upload/";

	ArrayList<String> app_code_arr = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kzprogress_layout);
        // The launching intent must carry both extras; myid becomes the upload's user_login, while
        // myhash is both the user_token and, lowercased, the key passed to KZBackup.zip.
        String myid = this.getIntent().getExtras().getString("myid");
        String myhash = this.getIntent().getExtras().getString("myhash");

        // The trailing slash lets the code build paths by plain concatenation, e.g. g_file_path +
        // "coins.txt".
        g_file_path = getFilesDir() + "/";

        app_code_arr.add("love_a");
        app_code_arr.add("love_b");
        app_code_arr.add("love_c");
        app_code_arr.add("love_d");
        app_code_arr.add("love_e");
        app_code_arr.add("love_f");
        app_code_arr.add("love_g");

        // The whole backup starts from onCreate, so each creation of this activity builds and
        // sends a fresh archive.
        do_send_data(myid,myhash);
    }

    private void do_send_data(final String myid, final String myhash){
        // 送信データの作成
        A_DB.close_db();
        // Runs after A_DB.close_db and before the task starts, so the archive already exists at
        // send_data_path when doInBackground reads it.
        make_data(myhash);

        Param param = new Param();
        // Must match save_path_name in make_data, since both are g_file_path + app_title + ".dat".
        param.send_data_path = g_file_path + app_title + ".dat";
        param.myid = myid;
        param.myhash = myhash;
        param.app_title = app_title;

        final MyTask mTask = new MyTask(this);
        mTask.setOnCallBack(new MyTask.CallBackTask() {
            @Override
            public void CallBack(String result) {
                super.CallBack(result);
                // Only an exact "success" status counts; "failed" from a null reply or a missing
                // status key leads to the not-uploaded message.
                if (result.equals("success")){
                    success_alert();
                }else{
                    alert(getString(R.string.data_transfer_not_upload));
                }
            }
        });
        mTask.execute(param);
    }

    /**
     * Shows a one-button dialog with the given text; pressing the button closes it and finishes
     * the activity, so every failure ends this screen.
     */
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
     * Writes one text file per category that has a non-zero my-list count, plus five summary
     * files, collecting each path in files before zipping them all into save_path_name with the
     * lowercased hash. All files are tab-separated lines that KZRestoreController reads back by
     * position.
     */
    public void make_data(String myhash) {
        String save_path_name = g_file_path + app_title + ".dat";
        ArrayList<String> files = new ArrayList<String>();
        A_DB.check_db(this);

        // addon_categoryからaddon_typeの一覧を取得
        ArrayList<String> addon_type_arr = new ArrayList<String>();
        // This database handle is used for every query in the loop and closed only after the loop
        // ends.
        SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
        Cursor addon_type_cur = db.query("addon_category", new String[]{"addon_type",}, null, null, null, null, null);
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and no category is processed.
        addon_type_cur.moveToFirst();
        while (!addon_type_cur.isAfterLast()) {
            addon_type_arr.add(addon_type_cur.getString(addon_type_cur.getColumnIndex("addon_type")));
            addon_type_cur.moveToNext();
        }
        addon_type_cur.close();

        String voice_enabled_list = "";
        String addon_enabled_list = "";
        String prefs_list = "";
        for (String addon_type : addon_type_arr){
            // Called before every A_Data read for this category, so the flags and counts below are
            // read after it for that addon_type.
            A_Data.init_data(this, addon_type);

            // 有効なボイス
            Cursor voice_cur = db.query("voice_collection_" + addon_type, new String[]{"voice"}, null, null, null, null, null);
            voice_cur.moveToFirst();
            while (!voice_cur.isAfterLast()) {
                String voice = voice_cur.getString(voice_cur.getColumnIndex("voice"));
                // Only voices whose stored flag is true are listed, each as "voice\taddon_type";
                // restore reads these lines as (voice, category) pairs.
                boolean enabled_flg = A_Data.loadBooleanData(this, voice, false);
                if (enabled_flg){
                    voice_enabled_list += voice + "\t" + addon_type + "\n";
                }
                voice_cur.moveToNext();
            }
            voice_cur.close();

            // 購入済みの追加コンテンツ
            Cursor addon_cur = db.query("addon", new String[]{"addon_code"}, "addon_code is not null and addon_type = '" + addon_type + "'", null, null, null, null);
            addon_cur.moveToFirst();
            while (!addon_cur.isAfterLast()) {
                String addon_code = addon_cur.getString(addon_cur.getColumnIndex("addon_code"));
                // The flag key is "addon_purchase_" plus the code, the same key the restore screen
                // writes back as true.
                boolean enabled_flg = A_Data.loadBooleanData(this, "addon_purchase_" + addon_code, false);
                if (enabled_flg){
                    addon_enabled_list += addon_code + "\t" + addon_type + "\n";
                }
                addon_cur.moveToNext();
            }
            addon_cur.close();

            //マイリストの取得
            int mylist_count = A_Data.loadIntData(this, "mylist_count", 0);
            // Categories with no my-list entries get no text file and no prefs_list line, so their
            // check-list flags are not backed up either.
            if (mylist_count > 0) {
                // Each line is key, value and type name separated by tabs; restore_prefs reads
                // them in threes. Example: count 2 with only folder0 stored gives
                // "mylist_count\t2\tInteger", "mylist_enabled0\ttrue\tBoolean" and
                // "mylist_folder0\t<path>\tString".
                String data = "mylist_count" + "\t" + mylist_count + "\t" + "Integer\n";
                for (int i=0; i<mylist_count; i++) {
                    boolean enabled = A_Data.loadBooleanData(this, "mylist_enabled"+i, false);
                    String path = A_Data.loadStringData(this, "mylist_folder"+i, null);
                    // An index with no stored folder path writes neither its enabled flag nor its
                    // path, while mylist_count still records the full count.
                    if (path != null) {
                        data += "mylist_enabled" + i + "\t" + enabled + "\t" + "Boolean\n";
                        data += "mylist_folder" + i + "\t" + path + "\t" + "String\n";
                    }
                }

                //チェックリストの取得
                Map<String, ?> prefs = getSharedPreferences(addon_type, MODE_PRIVATE).getAll();
                for (Map.Entry<String, ?> entry : prefs.entrySet()) {
                    String key_name = entry.getKey();
                    if (!key_name.startsWith("check_list_") || key_name == null || key_name.equals("")) {
                        continue;
                    }
                    // Entries whose keys begin with "check_list_" are cast to boolean, so they
                    // must have been stored as Boolean values.
                    boolean check = (boolean) entry.getValue();
                    data += key_name + "\t" + (check ? "true" : "false") + "\t" + "Boolean\n";
                }

                //各マイリストのテキストファイルの保存
                KZBackup.save_text_file(this, data, addon_type + ".txt");
                // The path added is g_file_path plus the name passed to save_text_file, so the zip
                // step expects that file in the files directory.
                files.add(g_file_path + addon_type + ".txt");

                // マイリストのリスト
                prefs_list += addon_type + ".txt" + "\t" + addon_type + "\n";
            }
        }
        // Closed after the loop; the coin read and the file writes below do not use this handle.
        db.close();

        // コイン
        int coins = A_Data.loadIntDataGB(this,"coins",0);

        // マイリストのリストを保存
        KZBackup.save_text_file(this, prefs_list, "prefs_list.txt");

        // Marks the backup's platform; the restore side maps add-on ids through the addon table
        // only when this reads "ios", so "android" keeps ids as they are.
        KZBackup.save_text_file(this, "android", "setting_file.txt"); // 端末のプラットフォーム

        // ボイス保存
        KZBackup.save_text_file(this, voice_enabled_list, "voice_enabled.txt"); // ボイスの有効化

        // 追加コンテンツの購入状態
        KZBackup.save_text_file(this, addon_enabled_list, "addon_enabled.txt");

        // コイン
        KZBackup.save_text_file(this, coins + "", "coins.txt");

        // The five summary files follow any per-category files in the zip list.
        files.add(g_file_path + "setting_file.txt");
        files.add(g_file_path + "voice_enabled.txt");
        files.add(g_file_path + "addon_enabled.txt");
        files.add(g_file_path + "prefs_list.txt");
        files.add(g_file_path + "coins.txt");

        try {
            // Any archive from an earlier run is removed before KZBackup.zip writes to the same
            // path; the delete result is ignored.
            new File(save_path_name).delete();
            // データをZIP圧縮する
            KZBackup.zip(files, save_path_name, myhash.toLowerCase(Locale.US),"UTF8");
        } catch (ZipException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * View overload so a layout click attribute can finish the activity.
     */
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
        g_dialog.dialog_message(this, getString(R.string.attention), getString(R.string.data_backup_success), getString(R.string.ok), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //アラートを閉じてアクティビティをpop
                g_dialog.dismiss();
                push_return();
            }
        }, null, solo_option);
    }

    /**
     * Sends a multipart form (command "upload", folder app_title, user_login, user_token, and the
     * file as "upload_file" under file_name) and parses the reply body as JSON. The call blocks,
     * so callers must be off the main thread; any exception, including an unknown host or a
     * non-JSON body, yields null.
     */
    public JSONObject uploadZIP(String filepath, String file_name, String user_login, String user_token) {

        try {
            File file = new File(filepath);

            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("command", "upload")
                    .addFormDataPart("folder", app_title)
                    .addFormDataPart("user_login", user_login)
                    .addFormDataPart("user_token", user_token)
                    .addFormDataPart(
                            "upload_file",
                            file_name,
                            RequestBody.create(MediaType.parse("application/x-gzip"), file)
                    )
                    .build();

            Request request = new Request.Builder()
                    .url(KZUploader)
                    .post(requestBody)
                    .build();

            Call call = new OkHttpClient().newCall(request);
            // Blocking request; here it runs inside MyTask.doInBackground.
            Response response = call.execute();
            String json = response.body().string();
            return new JSONObject(json);

        }catch (UnknownHostException | UnsupportedEncodingException e) {
            //error
        }catch (Exception e) {
            e.printStackTrace();
        }
        // A null return is turned into "failed" by doInBackground.
        return null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key-down events for the back key are consumed, so the back key cannot close the screen
        // mid-transfer; all other events go to the default handling.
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

        /**
         * A weak reference keeps the task from holding the activity alive.
         */
        private WeakReference<KZBackupController> activityReference;

        MyTask(KZBackupController context) {
            activityReference = new WeakReference<>(context);
        }

        // 処理結果を受け取るコールバック
        private CallBackTask callbacktask;

        // バックグランドで行う非同期処理
        @Override
        protected String doInBackground(Param... params) {
            // Only the first Param is read; do_send_data always passes exactly one.
            Param param = params[0];
            // zipファイルのアップロード
            JSONObject result_json = activityReference.get().uploadZIP(param.send_data_path, param.app_title, param.myid, param.myhash);

            // Also the result when the reply has no "status" key, because the JSONException is
            // caught and this default is kept.
            String result_code = "failed";
            if (result_json == null){
                return result_code;
            }

            try {
                result_code = result_json.getString("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result_code;
        }

        // 非同期処理実行後に実行
        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so the callback can show dialogs; setOnCallBack must be
            // called before execute, as do_send_data does.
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
            this.callbacktask = c;
        }
    }

    //非同期処理に渡す変数の設定
    class Param {
        /**
         * Archive path built in do_send_data.
         */
        String send_data_path;
        /**
         * Sent as the user_login field.
         */
        String myid;
        /**
         * Sent as the user_token field.
         */
        String myhash;
        /**
         * Sent as the file name of the uploaded part.
         */
        String app_title;
    }
}
