/*
 * Works out which voice and sample mp3 files of the current character are missing from app
 * storage, and downloads them with an on-screen progress bar. check_file fills two index-aligned
 * lists, URLs to fetch and target directories, from a per-character voice list and from the
 * database's addon and voice_collection tables. It calls get_addon_index first to learn which
 * addon folders count. download_alert asks the user, then download_start covers the screen, resets
 * the bar and hands both lists to A_DownloadAssist together with downlaod_finish, which receives
 * progress and result codes. check_file must run before download_alert, since the lists and their
 * size drive the download and the progress text.
 */
package jp.welnotec.situationkareshi;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * The current character's voice files, for the screens that need them (TitleActivity and
 * MainActivity): which are missing, and their download with the progress views (download_progress)
 * of the activity that shows it. Dialogs and views go through that activity.
 */
public class VoiceFiles extends ContextWrapper {

    /**
     * The host activity; views, dialogs and UI-thread work all go through it.
     */
    private final Activity activity;
    /**
     * Index-aligned with path_list: every add to one list is paired with an add to the other, and
     * the download and the "n/N" text rely on that.
     */
    private ArrayList<String> url_list = new ArrayList<String>();
    private ArrayList<String> path_list = new ArrayList<String>();
    /**
     * Parallel lists filled by get_addon_index: addon folder index and addon code of each row, at
     * the same position.
     */
    ArrayList<Integer> g_addon_arr = new ArrayList<Integer>();
    ArrayList<String> g_code_arr = new ArrayList<String>();

    /**
     * Wrapping the activity makes getFilesDir, getString, getSystemService and the dialog builders
     * below resolve against it.
     */
    public VoiceFiles(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Forwards to the activity, so the ids must belong to its current layout; otherwise the result
     * is null.
     */
    private <T extends View> T findViewById(int id) {
        return activity.findViewById(id);
    }

    private void runOnUiThread(Runnable action) {
        activity.runOnUiThread(action);
    }

    public void cancel_download() {
        // Nulling assist makes a second call a no-op.
        if(assist != null) {
            assist.cancel_dl();
            assist = null;
        }
    }

    //-------------------------
    // ファイルチェック
    //--------------------------
    public boolean check_file () {
        // Clearing first makes each call a fresh scan, so the lists never carry entries from an
        // earlier check.
        url_list.clear();
        path_list.clear();

        A_DB.check_db(this);

        // A code matched by none of the branches below (for example "v") leaves check_list empty,
        // but still goes on to the addon and sample checks.
        String shortcode = A_Data.get_code(this);

        ArrayList<String> check_list = new ArrayList<String>();
        // ボイスチェック
        if(shortcode.equals("a")){
            check_list = A_CHECKVOICE.get_checkvoice(this,shortcode,1,2);
        } else if(shortcode.equals("b")){
            check_list = A_CHECKVOICE.get_checkvoice(this,shortcode,1,4);
        } else if(shortcode.equals("c")){
            check_list = A_CHECKVOICE.get_checkvoice(this,shortcode,1,2);
        } else if(shortcode.equals("d")){
            check_list = A_CHECKVOICE.get_checkvoice(this,shortcode,1,3);
        } else if(shortcode.equals("e")){
            check_list = A_CHECKVOICE.get_checkvoice(this,shortcode,1,3);
        } else if(shortcode.equals("f")){
            check_list = A_CHECKVOICE.get_checkvoice(this,shortcode,1,4);
        } else if(shortcode.equals("g")){
            check_list = A_CHECKVOICE.get_checkvoice(this,shortcode,1,3);
        } else if(shortcode.equals("h")){
            check_list = A_CHECKVOICE.get_checkvoice(this,shortcode,1,5);
        } else if(shortcode.equals("i")){
            check_list = A_CHECKVOICE.get_checkvoice(this,shortcode,1,7);
        } else if(shortcode.equals("j")){
            check_list = A_CHECKVOICE.get_checkvoice(this,shortcode,1,7);
        } else if(shortcode.equals("k")){
            check_list = A_CHECKVOICE.get_checkvoice(this,shortcode,1,10);
        } else if(shortcode.equals("l")){
            check_list = A_CHECKVOICE.get_checkvoice(this,shortcode,1,11);
        } else if(shortcode.equals("m")){
            check_list = A_CHECKVOICE.get_checkvoice(this,shortcode,1,9);
        } else if(shortcode.equals("n")){
            check_list = A_CHECKVOICE.get_checkvoice(this,shortcode,0,7);
        } else if(shortcode.equals("o")){
            check_list = A_CHECKVOICE.get_checkvoice(this,shortcode,0,8);
        } else if(shortcode.equals("p")){
            check_list = A_CHECKVOICE.get_checkvoice(this,shortcode,0,5);
        } else if(shortcode.equals("q")){
            check_list = A_CHECKVOICE.get_checkvoice(this,shortcode,0,5);
        } else if(shortcode.equals("r")){
            check_list = A_CHECKVOICE.get_checkvoice(this,shortcode,0,5);
        } else if(shortcode.equals("s")){
            check_list = A_CHECKVOICE.get_checkvoice(this,shortcode,0,8);
        } else if(shortcode.equals("t")){
            check_list = A_CHECKVOICE.get_checkvoice(this,shortcode,1,8);
        } else if(shortcode.equals("u")){
            check_list = A_CHECKVOICE.get_checkvoice(this,shortcode,1,4);
        } else if(shortcode.equals("w")){
            check_list = A_CHECKVOICE.get_checkvoice(this,shortcode,1,5);
        } else if(shortcode.equals("x")) {
            check_list = A_CHECKVOICE.get_checkvoice(this,shortcode,1,5);
        } else if(shortcode.equals("y")){
            // For these codes the method returns before any scan, with both lists left empty, so
            // nothing is offered for download.
            return false;
        } else if(shortcode.equals("z")){
            return false;
        } else if(shortcode.equals("aa")){
            return false;
        } else if(shortcode.equals("ab")){
            return false;
        } else if(shortcode.equals("ac")){
            return false;
        } else if(shortcode.equals("ad")){
            check_list = A_CHECKVOICE.get_checkvoice(this,shortcode,1,6);
        } else if(shortcode.equals("ae")){
            check_list = A_CHECKVOICE.get_checkvoice(this,shortcode,1,3);
        } else if(shortcode.equals("af")){
            check_list = A_CHECKVOICE.get_checkvoice(this,shortcode,1,4);
        } else if(shortcode.equals("ag")){
            check_list = A_CHECKVOICE.get_checkvoice(this,shortcode,1,4);
        } else if(shortcode.equals("ah")){
            check_list = A_CHECKVOICE.get_checkvoice(this,shortcode,1,3);
        } else if(shortcode.equals("ai")){
            check_list = A_CHECKVOICE.get_checkvoice(this,shortcode,1,3);
        } else if(shortcode.equals("aj")){
            check_list = A_CHECKVOICE.get_checkvoice(this,shortcode,1,4);
        } else if(shortcode.equals("ak")){
            check_list = A_CHECKVOICE.get_checkvoice(this,shortcode,1,4);
        } else if(shortcode.equals("al")){
            check_list = A_CHECKVOICE.get_checkvoice(this,shortcode,1,4);
        } else if(shortcode.equals("am")){
            check_list = A_CHECKVOICE.get_checkvoice(this,shortcode,1,3);
        }


        for(String voice : check_list){
            // ボイスファイルチェック
            String dl_dir = getFilesDir().getPath() + "/situation_" + shortcode + "/sample/";
            // A voice of the check list counts as missing only when its mp3 is absent from the
            // sample folder; the zip is then fetched into that same folder.
            if(!A_File.returnFile(dl_dir + voice + ".mp3")) {
                url_list.add("data/situation_"+shortcode+"/voicecheck/"+voice+".zip");
                path_list.add(dl_dir);
            }
        }

        // This must run before the loop below, because it fills g_addon_arr and g_code_arr and
        // moves old purchase flags onto code-based keys, which the loop then reads.
        get_addon_index(shortcode);

        SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();

        for (int i = 0; i < g_addon_arr.size(); i++) {
            int addon_index = g_addon_arr.get(i);
            String addon_code = g_code_arr.get(i);
            boolean purchased = A_Data.loadBooleanData(this, "addon_purchase_" + addon_code, false);
            // The first row is always scanned; a later one is skipped only when it has a non-empty
            // code whose purchase flag is false. A row with a null or empty code is therefore
            // always scanned.
            if(i!=0 && !purchased && addon_code!=null && !addon_code.equals("")) {
                continue;
            }

            // The table name itself depends on the character code, so each character needs its own
            // voice_collection_ table.
            Cursor c_file = db.query("voice_collection_" + shortcode, new String[]{"voice", "data_url", "folder"}, "addon_index = " + addon_index + " and addon_type ='" + shortcode + "'", null, null, null, "addon_type");
            c_file.moveToFirst();

            while (!c_file.isAfterLast()) {
                String dl_dir = getFilesDir().getPath() + "/situation_" + shortcode + "/voice_" + shortcode + "_"+addon_index+"/";
                String unzip_dir = getFilesDir().getPath() + "/situation_" + shortcode + "/" + addon_index + "/";

                String folder = c_file.getString(2);
                String folder_path = getFilesDir().getPath() + "/situation_" + shortcode +  "/" + folder + "/";

                // A file is missing only when its mp3 is in none of the three places: the download
                // folder, the numbered unzip folder and the folder named in the row.
                if (!A_File.returnFile(dl_dir + c_file.getString(0) + ".mp3") &&
                        !A_File.returnFile(unzip_dir + c_file.getString(0) + ".mp3") &&
                        !A_File.returnFile(folder_path + c_file.getString(0) + ".mp3")) {
                    url_list.add(c_file.getString(1));
                    // The entry stays aligned with url_list even though no directory is given for
                    // these files.
                    path_list.add("");
                    Log.v("Comment", "url_list" + c_file.getString(1));
                }
                c_file.moveToNext();
            }
            c_file.close();
        }

        // Sample voices come from addon rows that have a data_url. Each one that has no mp3 in the
        // sample folder is queued with that folder as its target.
        Cursor c_sample = db.query("addon", new String[]{"voice_name", "data_url"}, "data_url is not null and addon_type ='" + shortcode + "'", null, null, null, "addon_type");
        c_sample.moveToFirst();

        while (!c_sample.isAfterLast()) {
            String sample_dir = getFilesDir().getPath() + "/situation_" + shortcode + "/sample/";
            if (!A_File.returnFile(sample_dir + c_sample.getString(0) + ".mp3")) {
                url_list.add(c_sample.getString(1));
                path_list.add(sample_dir);
                Log.v("Comment", "sample" + c_sample.getString(1));
            }
            c_sample.moveToNext();
        }
        c_sample.close();

        db.close();

        // True means at least one file is queued, whether from the check list, the addons or the
        // samples.
        if(url_list.size() > 0)
            return true;
        else
            return false;
    }

    //--------------------------------
    // アドオンフォルダ番号
    //--------------------------------
    private void get_addon_index(String shortcode) {
        g_addon_arr.clear();
        g_code_arr.clear();

        A_DB.check_db(this);

        SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();

        // The group by gives one row per addon_index. The order by is on addon_type, which the
        // filter makes the same for every row, so it does not fix which index comes first, and the
        // first row is the one check_file treats as always owned.
        Cursor c_addon = db.query("addon", new String[]{"addon_index", "addon_code", "purchase_type"}, "addon_type = '" + shortcode + "' group by addon_index ", null, null, null, "addon_type");
        c_addon.moveToFirst();

        while (!c_addon.isAfterLast()) {

            String addon_code = c_addon.getString(1);
            String purchase_type = c_addon.getString(2);

            g_addon_arr.add(c_addon.getInt(0));
            g_code_arr.add(addon_code);

            // Flag migration: a purchase saved under the numeric index is copied to the key built
            // from the addon code, and the numeric key is cleared, so it converts only once.
            if (A_Data.loadBooleanData(this, "addon_purchase_" + c_addon.getInt(0), false)){
                A_Data.saveBooleanData(this, "addon_purchase_" + addon_code, true);
                A_Data.saveBooleanData(this, "addon_purchase_" + c_addon.getInt(0), false);
                Log.v("Comment","convert addon_purchase_" + c_addon.getInt(0) + "  " + "to addon_purchase_" + c_addon.getString(1));
            }

            // Rows with these purchase_type values are marked as purchased every time this runs,
            // whatever was stored before.
            if(purchase_type.equals("-1") || purchase_type.equals("998"))
                A_Data.saveBooleanData(this,"addon_purchase_" + addon_code, true);

            c_addon.moveToNext();
        }
        c_addon.close();
        db.close();
    }

    //--------------------------------
    // ダウンロード
    //--------------------------------
    private int download_tag = 0;
    A_DownloadAssist assist = null;
    private void download_start(int tag) {
        // The guard stops a second confirm from starting a parallel download while is_download is
        // set.
        if(is_download) return;
        is_download = true;
        // プログレスバー
        ImageView graph = (ImageView) findViewById(R.id.graph);

        LinearLayout.LayoutParams linear = (LinearLayout.LayoutParams) graph.getLayoutParams();
        // The full bar width must be saved before it is set to 0; downlaod_finish scales every
        // progress step from this saved value.
        progress_width = linear.width;
        linear.width = 0;
        graph.setLayoutParams(linear);

        download_tag = tag;

        TextView progress_text = (TextView) findViewById(R.id.progress_text);
        progress_text.setText("0/" + url_list.size());

        TextView front = (TextView) findViewById(R.id.front);
        // A 75% opaque black overlay that is clickable, so it swallows touches to the views
        // beneath while the download runs. fillAfter keeps it shown once the fade-in ends.
        front.setBackgroundColor(Color.argb(192, 0, 0, 0));
        front.setClickable(true);
        front.bringToFront();

        AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
        a.setDuration(500);
        a.setFillAfter(true);
        a.setAnimationListener(null);
        front.startAnimation(a);

        View progress = findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);
        progress.bringToFront();


        try {
            // The callback is looked up by its exact name and must stay public with one int
            // parameter. If it is not found, the exception is only printed and no A_DownloadAssist
            // is created.
            Method method = VoiceFiles.class.getMethod("downlaod_finish", int.class);

            assist = new A_DownloadAssist(VoiceFiles.this, method, url_list, path_list, getFilesDir() + "/temp.zip", true,"d2b3AY95");
        } catch(NoSuchMethodException e) {
            e.printStackTrace();
        }
    }
    private int progress_width = 0;
    private boolean is_download = false;
    /**
     * Result codes: a value of 0 or more is the index of the file being handled, -100 means all
     * done, and -300 a connection error. Any other negative value only clears is_download.
     */
    public void downlaod_finish(int code) {
        is_download = false;

        if (code > -1) {
            // Progress changes to views are posted to the UI thread, since this callback may
            // arrive from another thread.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageView graph = (ImageView) findViewById(R.id.graph);
                    LinearLayout.LayoutParams linear = (LinearLayout.LayoutParams) graph.getLayoutParams();
                    // The width per file is divided first, with integer division. With width 600
                    // and 4 files, code 2 gives 2*150=300. With 7 files, 600/7=85, so code 6 gives only
                    // 510.
                    linear.width = code * (progress_width / url_list.size());
                    graph.setLayoutParams(linear);

                    TextView progress_text = (TextView) findViewById(R.id.progress_text);
                    // Shown one-based: code 2 of 4 reads "3/4".
                    progress_text.setText((code + 1) + "/" + url_list.size());
                }
            });
        }

        if (code == -100) {
            TextView progress_text = (TextView) findViewById(R.id.progress_text);
            // On completion the text is forced to "N/N", because the per-index updates stop at one
            // less than the full width and count.
            progress_text.setText(url_list.size() + "/" + url_list.size());

            start_delay_animation();
        } else if(code == -300) {
            A_Util.tiny_alert(this, getString(R.string.dl_connection_error_title), getString(R.string.dl_connection_error));
            start_delay_animation();
        }
    }

    private void start_delay_animation(){
        TextView front = (TextView) findViewById(R.id.front);
        // The overlay waits 2 s, then fades from half opacity to invisible over 1 s. It stops
        // taking touches at once, before the fade starts.
        AlphaAnimation a = new AlphaAnimation(0.5f, 0.0f);
        a.setStartOffset(2000);
        a.setDuration(1000);
        a.setFillAfter(true);
        front.setClickable(false);

        front.startAnimation(a);
    }

    //--------------------------------
    // 確認ダイアログ
    //--------------------------------
    public void download_alert(String title) {
        // Public entry point: the tag is always 0 from here, and download_start stores it.
        download_alert(title,0);
    }
    private void download_alert(final String title, final int tag) {
        // Runs on the UI thread because it builds dialogs, so callers on any thread may use it.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                // With no active network only an error alert is shown, and nothing starts.
                if (info == null) {
                    A_Util.tiny_alert(VoiceFiles.this, getString(R.string.dl_network_error_title), getString(R.string.dl_network_error));
                } else {
                    new android.app.AlertDialog.Builder(VoiceFiles.this)
                            .setTitle(title)
                            .setMessage(R.string.download_description)
                            .setCancelable(false)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    download_start(tag);
                                }
                            })
                            .setNegativeButton(R.string.no, null)
                            .show();
                }
            }
        });
    }
}
