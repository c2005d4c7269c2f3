/*
 * Shows a character's voice clips, read from the local SQLite database, as one list split into
 * headed groups, and plays either one tapped clip or every checked clip in turn as a repeating
 * playlist. onStart loads heading titles and clip rows into parallel lists, and readListItem turns
 * them into CollectionItem rows, each marked enabled or not. The list click handler, the
 * no-argument play and stop methods and onCustomCompletion all share the playback fields
 * g_play_position, g_check_list, g_voice_index and the pause flags. Button handlers that take a
 * View forward to the bound NotificationService, and mMessageReceiver runs the matching
 * no-argument method when a PLAY, PAUSE, STOP or KILL message arrives. Check marks and named "my
 * lists" are kept through A_Data under keys built from the current list index.
 */
package jp.welnotec.situationkareshi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CollectionView extends FragmentActivity implements A_OnCompletionListener {
    /**
     * Null until makelistView runs in onStart, so anything that touches the list needs onStart to
     * have run first.
     */
    private ListView listView = null;
    private CollectionItemAdapter adapter;
    /**
     * Short titles of the enabled add-ons in addon_index order. Entry 0 is the top title, and
     * entries from 1 on are used one per heading row, in order.
     */
    private ArrayList<String> g_header = null;
    /**
     * The g_collection_* lists and g_already_open, g_folder and g_icon are parallel: index i in
     * each one describes row i of the list. Heading rows have an empty voice string, which is how
     * later code tells them apart from clip rows.
     */
    private ArrayList<String> g_collection_voice;
    private ArrayList<String> g_collection_serifu;
    private ArrayList<Integer> g_collection_total_index;
    private ArrayList<Integer> g_collection_add_index;
    private ArrayList<String> g_collection_add_code;
    /**
     * The purchase type of the row's add-on. Heading rows get 999.
     */
    private ArrayList<Integer> g_collection_add_type;
    /**
     * For clip rows this is the already_open column. Heading rows get 0, so readListItem always
     * enables them.
     */
    private ArrayList<Integer> g_already_open;
    /**
     * Folder name used as the third directory that speak_voice searches.
     */
    private ArrayList<String> g_folder;
    /**
     * Heading rows hold the album icon name without ".png", or "0" when there is none. Clip rows
     * hold "".
     */
    private ArrayList<String> g_icon;

    /**
     * One player is reused for every clip, and speak_voice resets it before each new source.
     */
    private A_CustomPlayer g_voice_player = new A_CustomPlayer();
    /**
     * Position inside g_check_list, not a list row, of the clip that is playing in playlist mode.
     */
    private int g_voice_index = 0;
    /**
     * List rows whose check mark is set for the current my-list, in ascending order.
     * check_voice_checked rebuilds it.
     */
    private ArrayList<Integer> g_check_list = new ArrayList<Integer>();
    private boolean is_finish = false;
    /**
     * List row marked as playing, or -1 when nothing is marked. list_check_item reads it, so it
     * must be cleared after the row is unmarked.
     */
    private int g_play_position = -1;
    private Handler handler = new Handler();
    /**
     * The marquee step that was started last. It stays non-null once any marquee has run, and that
     * is what init_scroll_view checks.
     */
    private Runnable runnable = null;
    private Activity g_activity;
    /**
     * Number of full passes through g_check_list that have finished, compared with the stored
     * repeat_count.
     */
    private int g_repeat_count = 0;
    /**
     * Set 3 seconds after onPause and cleared in onResume. It decides whether BGM is stopped when
     * playback ends.
     */
    private boolean is_background = false;
    /**
     * Album icon name from the first collection row, or "0". It is assigned only while null, so it
     * keeps its first value for the life of the activity.
     */
    private String bak_icon = null;
    /**
     * True while a playlist is active. The play control then toggles pause, and the repeat button
     * acts as stop.
     */
    private boolean g_is_pause_ok = false;
    private boolean g_now_pause = false;
    /**
     * Row last tapped. A playlist starts there if that row is checked.
     */
    private int g_push_index = -1;
    /**
     * Row last played. Otherwise a playlist starts at the first checked row at or after it.
     */
    private int g_selected_index = -1;
    private boolean is_playlist_play = false;
    /**
     * True means the next press of the all-check button checks everything, and false means it
     * clears everything.
     */
    private boolean g_now_allcheck = true;
    private boolean wasFinish = false;

    /**
     * Delay after onPause before the app counts as backgrounded.
     */
    private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 3000;
    private Timer mActivityTransitionTimer;
    private TimerTask mActivityTransitionTimerTask;

    // サービス関係
    private boolean mIsBound;
    /**
     * Row picked in the my-list dialog. This is the dialog position, which change_mylist maps to a
     * list index through index_list.
     */
    private int g_change_target_list = 0;

    // サービス関係
    private NotificationService mBoundService = null;
    /**
     * Created in startService. It stays null when the service was never started, so every
     * stopService call checks it first.
     */
    Intent serviceIntent;

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            mBoundService = ((NotificationService.MyServiceLocalBinder) binder).getService();
        }

        // Losing the service ends the whole process through kill_process.
        public void onServiceDisconnected(ComponentName className) {
            mBoundService = null;
            kill_process();
        }
    };


    /**
     * PLAY and PAUSE both go to on_click_play(), which decides from the pause flags whether to
     * start, pause or resume. STOP stops BGM only when the app is in the background, so music
     * keeps going while the screen is shown. KILL stops BGM and closes the activity.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);
            if (message.equals("PLAY") || message.equals("PAUSE")) {
                on_click_play();
                BGM_Controller.start_bgm(CollectionView.this);
            } else if (message.equals("STOP")) {
                on_click_stop();
                if (is_background == true) {
                    BGM_Controller.stop_bgm(CollectionView.this);
                }
            } else if (message.equals("KILL")) {
                BGM_Controller.stop_bgm(CollectionView.this);
                finish();
            }
        }
    };

    /**
     * Sets up the header layout, the icons and the notification texts. Data loading waits until
     * onStart.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        g_activity = this;
        setContentView(R.layout.collection_layout);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // スリープモードを解除する
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ImageView header_image = (ImageView) findViewById(R.id.header_image);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) header_image.getLayoutParams();
        //ヘッダー用の画像サイズ読み込みと加工
        lp.width = A_Util.getHardwareSize(this).x;
        // Keeps a fixed aspect ratio against the screen width. For example, a width of 1080 gives
        // a height of (int) 226.125, which is 226.
        lp.height = (int) (lp.width * 0.209375f);
        header_image.setLayoutParams(lp);

        ImageView head_icon = (ImageView) findViewById(R.id.head_icon);
        String code = A_Data.get_code(this);
        // Looks up the drawable by the name code + "_chara". getIdentifier returns 0 when no
        // drawable has that name.
        head_icon.setImageResource(getResources().getIdentifier(code + "_chara", "drawable", getPackageName()));

        // Static notification values. get_collection_data may replace voice_icon with the album
        // icon later.
        NotificationConstants.voice_icon = getResources().getIdentifier(code + "_chara", "drawable", getPackageName());
        NotificationConstants.voice_title = getString(R.string.app_name);
        NotificationConstants.voice_name = A_Data.get_title(this);

        // Passing null only redraws the repeat image from the stored count, without changing the
        // count or stopping playback.
        on_click_repeat(null);

        g_repeat_count = 0;

        // サービスを開始
        // 再生コントローラ
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            init_serveice();
        }
    }

    /**
     * Each press moves the stored repeat_count through 0, 1, 2, 3 and back to 0; for example, 3
     * goes to 4 % 4 = 0. While a playlist is active, a press stops playback instead of changing
     * the count.
     */
    public void on_click_repeat(View v) {
        if ( g_is_pause_ok == true && v != null) {
            on_click_stop(null);
            return;
        }
        int repeat_count = A_Data.loadIntData(this, "repeat_count", 0);
        if (v != null) {
            repeat_count++;
            repeat_count = repeat_count % 4;
            A_Data.saveIntData(this, "repeat_count", repeat_count);
        }
        int[] img_array = new int[]{
                R.drawable.repeat_style00,
                R.drawable.repeat_style01,
                R.drawable.repeat_style02,
                R.drawable.repeat_style03
        };
        ImageButton repeat = (ImageButton) findViewById(R.id.repeat);
        // The stored count must be in 0–3 to index img_array. Here it is only ever written modulo
        // 4.
        repeat.setImageResource(img_array[repeat_count]);
    }

    /**
     * Runs each time the activity becomes visible, so rows, unlock states and the adapter are
     * rebuilt from storage each time.
     */
    public void onStart() {
        super.onStart();
        get_header_data();
        get_collection_data();
        makelistView();
    }

    /**
     * Fills g_header from the add-on rows of the current code that have enabled = 0, ordered by
     * addon_index. The column name comes from a string resource.
     */
    private void get_header_data() {
        String code = A_Data.get_code(this);
        g_header = new ArrayList<String>();
        A_DB.check_db(this);
        //データベースをオープン
        SQLiteDatabase mDb = A_DB.mDbHelper.getWritableDatabase();
        final Cursor cursor = mDb.query("addon",
                new String[]{getString(R.string.tb_short_title)},
                "addon_type = '" + code + "' and enabled = 0",
                null, null, null, "addon_index");
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop does
        // not run.
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            g_header.add(cursor.getString(0));
            cursor.moveToNext();
        }
        //カーソルを閉じる
        cursor.close();
        mDb.close();
    }

    /**
     * Joins voice_collection_<code> with addon on both addon_index and total_index, keeping
     * enabled add-ons of the current code, ordered by total_index and then category_index. A
     * heading row is inserted before each new total_index group.
     */
    private void get_collection_data() {
        String code = A_Data.get_code(this);
        g_collection_voice = new ArrayList<String>();
        g_collection_serifu = new ArrayList<String>();
        g_collection_total_index = new ArrayList<Integer>();
        g_collection_add_index = new ArrayList<Integer>();
        g_collection_add_code = new ArrayList<String>();
        g_collection_add_type = new ArrayList<Integer>();
        g_already_open = new ArrayList<Integer>();
        g_folder = new ArrayList<String>();
        g_icon = new ArrayList<String>();

        A_DB.check_db(this);
        //データベースをオープン
        SQLiteDatabase mDb = A_DB.mDbHelper.getWritableDatabase();
        // The table name depends on the current code, so each character has its own collection
        // table.
        String str_sql = "select voice,serifu,category_index,"
                + "voice_collection_" + code + ".total_index as v_total"
                + " ,folder ,already_open"

                + ",voice_collection_" + code + ".addon_index"
                + " , english"
                + " ,addon.addon_code as code"
                + ", album_icon,"
                + "purchase_type from "
                + "voice_collection_" + code + " inner join "
                + "addon"
                + " on (addon.addon_index"
                +
                " = voice_collection_" + code + ".addon_index"
                +
                " and "
                + "addon.total_index"
                + " = voice_collection_" + code + ".total_index"
                + " ) where "
                + "voice_collection_" + code + ".addon_type =" + "'" + code + "'"
                + " and addon.addon_type =" + "'" + code + "' and "
                + "addon.enabled = 0"
                + "  order by "
                + "voice_collection_" + code + ".total_index,"
                + "category_index"
                + ";";
        Log.v("Comment", "SQL  " + str_sql);

        Cursor cursor = mDb.rawQuery(str_sql, null);
        cursor.moveToFirst();
        // Starting at 0 means a group whose total_index is 0 gets no heading row of its own.
        int before_total_index = 0;
        // g_header[0] is the top title, so the first inserted heading takes g_header[1]. For
        // example, total_index values 3, 3, 5 give: heading g_header[1], clip, clip, heading
        // g_header[2], clip. g_header needs one more entry than the number of groups.
        int header_count = 1;
        // Never changes, so every heading row stores 0 as its addon index and as its already_open
        // value.
        Integer position = 0;
        while (cursor.isAfterLast() == false) {
            String tmp_bak_icon = null;
            // Only the first row read while bak_icon is null supplies the album icon, with ".png"
            // removed. "0" stands for no icon.
            if (bak_icon == null) {
                tmp_bak_icon = cursor.getString(cursor.getColumnIndex("album_icon"));
                if (tmp_bak_icon != null) {
                    bak_icon = tmp_bak_icon.replace(".png", "");
                } else {
                    bak_icon = "0";
                }
            }
            int  v_total = cursor.getInt(cursor.getColumnIndex("v_total"));
            // A change in total_index starts a new group, and the heading row is added before that
            // group's first clip.
            if (before_total_index != v_total) {
                g_collection_voice.add("");
                g_collection_serifu.add(g_header.get(header_count));
                header_count++;
                g_collection_total_index.add(v_total);
                g_collection_add_index.add(position);
                g_collection_add_code.add("");
                // 999 keeps heading rows distinct from every real purchase type.
                g_collection_add_type.add(999);

                g_already_open.add(position);
                g_folder.add("");
                String tmp_icon = cursor.getString(cursor.getColumnIndex("album_icon"));
                if (tmp_icon != null) {
                    g_icon.add(tmp_icon.replace(".png", ""));
                } else {
                    g_icon.add("0");
                }
                before_total_index = v_total;
            }
            g_collection_voice.add(cursor.getString(cursor.getColumnIndex("voice")));
            // The line text column is also named by a string resource.
            g_collection_serifu.add(cursor.getString(cursor.getColumnIndex(getString(R.string.tb_serifu))));
            g_collection_add_index.add(cursor.getInt(cursor.getColumnIndex("addon_index")));
            g_collection_total_index.add(cursor.getInt(cursor.getColumnIndex("v_total")));
            g_collection_add_code.add(cursor.getString(cursor.getColumnIndex("code")));
            g_collection_add_type.add(cursor.getInt(cursor.getColumnIndex("purchase_type")));
            g_already_open.add(cursor.getInt(cursor.getColumnIndex("already_open")));
            g_folder.add(cursor.getString(cursor.getColumnIndex("folder")));
            // Clip rows get an empty icon, so set_header_title leaves the header icon unchanged
            // when the row above the view is a clip.
            g_icon.add("");
            cursor.moveToNext();
        }
        //カーソルを閉じる
        cursor.close();
        //データベースを閉じる
        mDb.close();
        // When an album icon was found, it replaces the character icon both on screen and in the
        // notification.
        if (bak_icon.equals("0") == false) {
            ImageView head_icon = (ImageView) findViewById(R.id.head_icon);
            head_icon.setImageResource(getResources().getIdentifier(bak_icon, "drawable", getPackageName()));
            NotificationConstants.voice_icon = getResources().getIdentifier(bak_icon, "drawable", getPackageName());
        }
    }

    /**
     * Only forwards to the bound service. It does nothing when no service is connected.
     */
    public void on_click_play(View v) {
        if (mBoundService != null) {
            mBoundService.play_action();
        }
    }
    //プレイヤーの再生停止を行う
    public void on_click_play() {
        if ( g_is_pause_ok == true ) {
            if ( g_now_pause == false ) {
                g_now_pause = true;
                is_pause_image(false);
                g_voice_player.pause();
            } else {
                g_now_pause = false;
                is_pause_image(true);
                g_voice_player.start();
            }
            return;
        }
        check_voice_checked();

        if (g_check_list.size() > 0) {
            g_voice_index = -1;
            is_playlist_play = true;
            int index = 0;
            // Picks the first checked row that equals the last tapped row, or the first one at or
            // after the last played row. Example: checks at rows [2, 5, 9], g_push_index -1 and
            // g_selected_index 6 give index 2, which is row 9.
            for (Integer checked_index : g_check_list) {
                Log.v("Comment", "push_index" + checked_index + "   " + g_push_index + "   " + g_selected_index);
                if (checked_index == g_push_index) {
                    g_voice_index = index;
                    break;
                }
                if (checked_index >= g_selected_index) {
                    g_voice_index = index;
                    break;
                }
                index++;
            }
            // When no checked row qualifies, playback starts from the first checked row.
            if (g_voice_index == -1) {
                g_voice_index = 0;
            }
            g_is_pause_ok = true;
            is_pause_image(true);
            play_list();
        } else {
            is_playlist_play = false;
            g_voice_index = 0;

            A_Util.tiny_alert(this, "音声が未選択です", "台詞を1つ以上チェックしてください");

            if (mBoundService != null) {
                mBoundService.remove_notify();
            }
        }
    }
    //チェック済みリストの現在の項目を再生する
    private void play_list() {
        int selected_index = g_check_list.get(g_voice_index);
        g_selected_index = selected_index;
        g_play_position = selected_index;

        list_check_item(true);
        listView.setItemChecked(selected_index, true);
        listView.setSelection(selected_index);
        CollectionItem item = (CollectionItem) listView.getItemAtPosition(selected_index);
        // Tag 100 tells onCustomCompletion to advance the playlist. 500 goes to the player as its
        // delay time.
        speak_voice(item.voice_str, item.folder, item.total_index, true, 500, 100, true);
        auto_scroll_text(g_voice_player.getDuration(), item.title);
    }
    //一時停止の画像に切り替える
    private void is_pause_image(boolean is_pause) {
        ImageButton album_play = (ImageButton) findViewById(R.id.album_play);
        if ( is_pause == true ) {
            album_play.setImageResource(R.drawable.album_pause_style);
        } else {
            album_play.setImageResource(R.drawable.album_play_style);
        }
    }
    //再生停止を行う
    public void on_click_stop(View v) {
        if (mBoundService != null) {
            mBoundService.stop_action();
            mBoundService.remove_notify();
        }
    }
    //プレイヤーの各種要素を初期化する
    public void on_click_stop() {
        is_playlist_play = false;
        is_pause_image(false);
        g_is_pause_ok = false;
        g_now_pause = false;
        g_voice_index = 0;
        g_voice_player.stop();
        g_voice_player.setListener(null);
        // Must run while g_play_position still names the playing row, before it is set to -1
        // below.
        list_check_item(false);
        listView.setSelection(-1);
        listView.setItemChecked(-1,true);
        init_scroll_view();
        g_play_position = -1;
        g_repeat_count = 0;
    }
    //再生中の項目の選択状態を切り替える
    private void list_check_item(boolean is_check) {
        if (g_play_position > -1) {
            CollectionItem item = adapter.getItem(g_play_position);
            item.selected = is_check;
            adapter.notifyDataSetChanged();
        }
    }
    //上部のメニューの全選択ボタンを表示、処理する
    public void on_click_allcheck(View v) {
        on_click_stop(null);
        if ( g_now_allcheck == false ) {
            g_now_allcheck = true;
            enable_voice_checked(false);
            is_allcheck_image(false);
        } else {
            enable_voice_checked(true);
            g_now_allcheck = false;
            is_allcheck_image(true);
        }
    }
    //上部のメニューの全選択ボタンを表示、処理する
    private void is_allcheck_image(boolean is_clear) {
        ImageButton album_allcheck = (ImageButton) findViewById(R.id.album_allcheck);
        if ( is_clear == true ) {
            album_allcheck.setImageResource(R.drawable.album_clear_style);
        } else {
            album_allcheck.setImageResource(R.drawable.album_allcheck_style);
        }
    }
    //全選択もしくは全非選択を実行する
    private void enable_voice_checked( boolean is_checked ) {
        int count = 0;
        for (int i = 0; i < g_collection_voice.size(); i++) {
            // Relies on the adapter rows matching the parallel lists one to one.
            CollectionItem item = (CollectionItem) listView.getItemAtPosition(i);
            if (item.enabled == true && item.voice_str != null && !item.voice_str.equals("")) {
                count++;
                A_Data.saveBooleanData(CollectionView.this,
                        "check_list_" + A_Data.loadIntData(CollectionView.this, "g_now_mylist_index", 0) + "_" +
                                g_collection_voice.get(i), is_checked);
            }
        }
        if ( is_checked == true && count == 0 ) {
            is_allcheck_image(true);
        }
        listView.invalidateViews();
    }
    //チェックリストにチェックされたボイスをチェックする
    private void check_voice_checked() {
        g_check_list.clear();
        for (int i = 0; i < g_collection_voice.size(); i++) {
            boolean is_checked = A_Data.loadBooleanData(CollectionView.this,
                    "check_list_" + A_Data.loadIntData(CollectionView.this, "g_now_mylist_index", 0) + "_" +
                            g_collection_voice.get(i), false);
            if (is_checked == true) {
                g_check_list.add(i);
            }
        }
    }
    //戻るボタンのクリックに割り当て
    //プレイヤーを停止し終了する
    public void on_click_menu_return(View v) {
        is_finish = true;
        on_click_stop(null);
        stop_voice();
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
    //リストを読み込む
    private void readListItem() {
        List<CollectionItem> items = new ArrayList<CollectionItem>();
        String code = A_Data.get_code(this);
        int mode_number = 0;
        for (int i = 0; i < g_collection_serifu.size(); i++) {
            CollectionItem item = new CollectionItem();
            String sound_file_name = g_collection_voice.get(i);
            // Both branches set the same title. Only a heading row increases mode_number.
            if (sound_file_name != null && !sound_file_name.equals("")) {
                item.title = g_collection_serifu.get(i);
            } else {
                mode_number++;
                item.title = g_collection_serifu.get(i);
            }
            item.voice_str = sound_file_name;
            item.mode = mode_number;
            item.total_index = g_collection_total_index.get(i);
            item.addon_index = g_collection_add_index.get(i);
            item.position = i;
            item.folder = g_folder.get(i);
            item.addon_code = g_collection_add_code.get(i);
            item.icon = g_icon.get(i);

            // Purchase flag for the row's add-on code.
            boolean check = A_Data.loadBooleanData(this, "addon_purchase_" + item.addon_code, false);
            //音声付き解放録音＋タッチの場合
            int type = g_collection_add_type.get(i);
            boolean is_ok = false;
            // Type 1 keeps the stored flag. For any other type, the flag is cleared when
            // A_MOUSE.is_mouse returns true. Otherwise it is cleared only for type -1. The
            // per-code branch gives the same result for every code, because type -1 is cleared
            // again right after it.
            if (type != 1) {
                if (A_MOUSE.is_mouse(this) == false) {
                    if (code.equals("a") || code.equals("b") || code.equals("c") || code.equals("d") || code.equals("e") ||
                            code.equals("f") || code.equals("g") || code.equals("h") || code.equals("i") || code.equals("j")) {

                    } else {
                        //通常解放録音＋タッチの場合
                        if (type == -1) {
                            check = false;
                        }
                    }
                    //通常解放音声＋マウス
                    if (type == -1) {
                        check = false;
                    }
                } else {
                    check = false;
                }
            }

            // A separate unlock flag kept under the voice file name itself.
            is_ok = A_Data.loadBooleanData(this, sound_file_name, false);

            // A row is enabled when the purchase flag survives for a type of 0 or above, when the
            // clip itself is unlocked, or when already_open is 0. Example: type 2, purchased,
            // is_mouse false gives enabled. With is_mouse true it is enabled only through the
            // other two tests.
            if ((check == true && (type == 0 || type == 1)) ||
                    (check == true && type > 1) ||
                    is_ok == true ||
                    g_already_open.get(i) == 0) {
                item.enabled = true;
            } else {
                item.enabled = false;
            }
            items.add(item);
        }

        adapter = new CollectionItemAdapter(this, 0, items);
        listView.setAdapter(adapter);
        TextView group_title = (TextView) findViewById(R.id.collection_header);
        // The top title is g_header[0], so at least one header is needed.
        group_title.setText(g_header.get(0));
    }

    /**
     * Sets up the list for single choice, adds the tap handler, fills the adapter, and keeps the
     * header title in step with scrolling.
     */
    private void makelistView() {
        listView = (ListView) findViewById(R.id.collection_view);
        listView.setScrollingCacheEnabled(false);
        listView.setCacheColorHint(0);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setClickable(true);
        listView.setFocusable(true);
        listView.setFocusableInTouchMode(true);
        listView.setSoundEffectsEnabled(false);
        listView.setItemsCanFocus(true);
        listView.setSelected(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Tapping the row that is playing stops it. Tapping any other row stops playback,
                // removes the notification and plays that clip once.
                if (g_play_position == position) {
                    on_click_stop();
                } else {
                    on_click_stop();
                    if (mBoundService != null) {
                        mBoundService.remove_notify();
                    }
                    g_play_position = position;
                    g_push_index = position;
                    CollectionItem item = adapter.getItem(position);
                    // The tapped row is marked even when it is disabled, but only enabled rows
                    // play.
                    list_check_item(true);
                    if (item.enabled == true) {
                        g_selected_index = item.position;
                        // Tag 0 and delay 0 mean the completion callback does not advance any
                        // playlist.
                        speak_voice(item.voice_str, item.folder, item.total_index, true, 0, 0, true);
                        listView.setItemChecked(position,true);
                        auto_scroll_text(0, item.title);
                    }
                }
            }
        });

        // The adapter is set before the scroll listener, whose set_header_title reads rows through
        // listView.
        readListItem();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The title follows the row just above the first visible row.
                set_header_title(firstVisibleItem);
            }
        });
    }

    /**
     * The checkbox tag holds the row index as text. The new state is saved under the current
     * my-list, and playback stops so that the next start rebuilds g_check_list.
     */
    public void on_check_click( View v ) {
        int index = Integer.parseInt(v.getTag().toString());
        CheckBox check = (CheckBox) v;

        A_Data.saveBooleanData(CollectionView.this,
        "check_list_" + A_Data.loadIntData(CollectionView.this, "g_now_mylist_index", 0 ) + "_" +
                g_collection_voice.get(index), check.isChecked());
        on_click_stop(null);
    }

    //セットするヘッダーの項目を変更する
    private void set_header_title(int set_index) {
        if (set_index == 0) {
            return;
        }

        CollectionItem item = (CollectionItem) listView.getItemAtPosition(set_index-1);
        if ( item == null ) {
            return;
        }

        if ( item.mode > -1 ) {
            TextView group_title = (TextView) findViewById(R.id.collection_header);
            group_title.setText(g_header.get(item.mode));

            ImageView head_icon = (ImageView) findViewById(R.id.head_icon);
            // Icon "0" restores the character icon, a non-empty name shows that album icon, and ""
            // keeps the current one. In group 0, bak_icon then overrides, when there is one.
            if ( item.icon.equals("0") == true ) {
                String code = A_Data.get_code(this);
                head_icon.setImageResource(getResources().getIdentifier(code + "_chara", "drawable", getPackageName()));
            }else if (item.icon.equals("")==false) {
                head_icon.setImageResource(getResources().getIdentifier(item.icon, "drawable", getPackageName()));
            }
            if ( item.mode == 0 ) {
                if ( bak_icon.equals("0") == false ) {
                    head_icon.setImageResource(getResources().getIdentifier(bak_icon, "drawable", getPackageName()));
                }
            }
        }
    }

    /**
     * BGM keeps playing when leaving through the return button or while a playlist plays. The
     * timer marks the app as backgrounded if no onResume comes within 3 seconds.
     */
    public void onPause() {
        super.onPause();
        if ( is_finish == false && is_playlist_play == false ) {
            BGM_Controller.stop_bgm(this);
        }
        startActivityTransitionTimer();
        A_Util.remove_ad(this);
    }

    /**
     * Makes a new Timer on each pause. Its task sets is_background on the timer's thread after
     * MAX_ACTIVITY_TRANSITION_TIME_MS.
     */
    private void startActivityTransitionTimer() {
        if ( wasFinish == true ) {
            stopActivityTransitionTimer();
            return;
        }

        this.mActivityTransitionTimer = new Timer();
        this.mActivityTransitionTimerTask = new TimerTask() {
            public void run() {
                is_background = true;
                stopActivityTransitionTimer();
            }
        };

        this.mActivityTransitionTimer.schedule(mActivityTransitionTimerTask,
                MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    /**
     * Both fields are null before the first pause, so each cancel is guarded.
     */
    private void stopActivityTransitionTimer() {
        if (this.mActivityTransitionTimerTask != null) {
            this.mActivityTransitionTimerTask.cancel();
        }

        if (this.mActivityTransitionTimer != null) {
            this.mActivityTransitionTimer.cancel();
        }
    }

    /**
     * Restarts BGM and the ad, and cancels a pending background timer, so a return within 3
     * seconds never counts as backgrounded.
     */
    public void onResume() {
        super.onResume();
        BGM_Controller.start_bgm(this);
        A_Util.set_ad(this);
        stopActivityTransitionTimer();
        is_background = false;
    }

    //特定の音声ファイルを再生する
    public void speak_voice(final String file_name, String folder, int total_index, boolean is_edit,
                            int sleep_time, int tag, boolean is_start) {
        try {
            String code = A_Data.get_code(this);
            String sub_path = "situation_" + code + "/";
            String dir1 = getFilesDir().getPath() + "/" + sub_path + "voice_" + code + "_" + total_index + "/";
            String dir2 = getFilesDir().getPath() + "/" + sub_path + total_index + "/";
            String dir3 = getFilesDir().getPath() + "/" + sub_path + folder + "/";

            // The player takes the file descriptor, and the stream is closed only after prepare.
            if (A_File.returnFile(dir1 + file_name + ".mp3")) {
                FileInputStream fis = new FileInputStream(dir1 + file_name + ".mp3");
                g_voice_player.reset();
                g_voice_player.setDataSource(fis.getFD());
                g_voice_player.prepare();
                fis.close();
            } else if (A_File.returnFile(dir2 + file_name + ".mp3")) {
                FileInputStream fis = new FileInputStream(dir2 + file_name + ".mp3");
                g_voice_player.reset();
                g_voice_player.setDataSource(fis.getFD());
                g_voice_player.prepare();
                fis.close();
            } else if (A_File.returnFile(dir3 + file_name + ".mp3")) {
                FileInputStream fis = new FileInputStream(dir3 + file_name + ".mp3");
                g_voice_player.reset();
                g_voice_player.setDataSource(fis.getFD());
                g_voice_player.prepare();
                fis.close();
            } else {
                // A missing resource name gives identifier 0 in the URI.
                int resId = this.getResources().getIdentifier(file_name, "raw", this.getPackageName());

                Uri uri = Uri.parse("android.resource://" + this.getPackageName() + "/" + resId);
                g_voice_player.reset();
                g_voice_player.setDataSource(this, uri);
                g_voice_player.prepare();
            }
            // The tag is handed back in onCustomCompletion, and it is what tells playlist clips
            // from single clips.
            g_voice_player.seekTo(0);
            g_voice_player.setVolume(1.0f, 1.0f);
            g_voice_player.setLooping(false);
            g_voice_player.setTag(tag);
            g_voice_player.setDelayTime(sleep_time);

            // Only with is_edit set does this activity get the completion callback.
            if (is_edit == true) {
                g_voice_player.setListener(this);
            } else {
                g_voice_player.setListener(null);
            }
            if ( is_start == true ) {
                g_voice_player.start();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    //音声ファイルを停止する
    public void stop_voice() {
        g_voice_player.stop();
        g_voice_player.setListener(null);
    }

    public void pause_voice() {
        g_voice_player.pause();
    }

    @Override
    public void onCustomCompletion(int tag) {
        list_check_item(false);
        init_scroll_view();
        listView.setItemChecked(-1,true);

        g_play_position = -1;
        if (tag == 100) {
            g_voice_index++;
            g_voice_index = g_voice_index % g_check_list.size();
            if ( g_voice_index == 0 ) {
                g_repeat_count++;
            }
            int repeat_count = A_Data.loadIntData(CollectionView.this, "repeat_count", 0);
            Log.v("Comment", "voice_" + g_voice_index + "  " + repeat_count + "  " + g_repeat_count);
            // Playback goes on while the stored repeat_count is at least the number of passes
            // done. Example: 3 clips starting at index 0 with repeat_count 0 play once, since the
            // first wrap makes the pass count 1. With repeat_count 1, they play twice. A start at
            // index 2 wraps after its first clip.
            if ( repeat_count >= g_repeat_count) {
                play_list();
            } else {
                // Stops through the service. BGM is stopped too only when the app is in the
                // background.
                on_click_stop(null);
                g_repeat_count = 0;
                if (is_background == true) {
                    BGM_Controller.stop_bgm(this);
                }
            }
        }
    }

    /**
     * Each call adds one to a stored counter, and at 10 or more the share prompt appears.
     */
    private void check_tweet() {
        int count = A_Data.loadIntData(this, "twitter_album_counter", 0);
        count++;
        A_Data.saveIntData(this, "twitter_album_counter", count);
        if (count >= 10) {
                tweet_alert();
        }
    }

    /**
     * Resets the counter before showing, so the prompt comes at most once per ten counts. The
     * dialog cannot be cancelled, only answered.
     */
    private void tweet_alert() {
        A_Data.saveIntData(this, "twitter_album_counter", 0);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.tweet_friend)
                .setMessage(R.string.tweet_friend_message)
                .setPositiveButton(getString(R.string.send),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                goto_tweet();
                            }
                        })
                .setNegativeButton(getString(R.string.cancel), null).create();

        A_Util.set_dialog_center(this, dialog);
        dialog.show();
    }

    /**
     * Sends the message text through ACTION_SEND as plain text, for the system to pass to a
     * sharing app.
     */
    public void goto_tweet() {
        A_Data.saveIntData(this, "twitter_counter", -50);
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT, getString(R.string.tweet_friend_message));

        i.setType("text/plain");
        startActivity(i);
    }

    //スクロールバーの項目を初期化する
    private void init_scroll_view() {
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            HorizontalScrollView scroll = (HorizontalScrollView) findViewById(R.id.scroll);
            TextView text_item = (TextView) scroll.findViewById(R.id.scroll_text);
            text_item.setText("");
            scroll.scrollTo(0, 0);
            scroll.setVisibility(View.INVISIBLE);
        }
    }
    //自動スクロールを行う
    private void auto_scroll_text(final int after_time, String text) {
        final HorizontalScrollView scroll = (HorizontalScrollView) findViewById(R.id.scroll);
        scroll.setVisibility(View.VISIBLE);

        final TextView text_item = (TextView) scroll.findViewById(R.id.scroll_text);
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(300);
        text_item.startAnimation(anim);
        text_item.setText(text);
        // Only the text size is copied to the Paint, so the width is measured in its default
        // typeface.
        Paint paint = new Paint();
        paint.setTextSize(text_item.getTextSize());
        int width = (int) paint.measureText("" + text_item.getText());
        final int scroll_width = scroll.getWidth();
        final int max_count = width - scroll_width;

        // Each step posts runnable by its field, and init_scroll_view cancels through that same
        // field.
        runnable = new Runnable() {
            private int count = 0;

            @Override
            public void run() {
                if (count > max_count) {
                    handler.removeCallbacks(runnable);

                } else {
                    if (g_now_pause == false) {
                        count++;
                        scroll.scrollBy(2, 0);
                    }
                    handler.postDelayed(runnable, 20);
                }
            }
        };

        handler.postDelayed(runnable, 1000);
    }

    /**
     * Counts list 0 plus every enabled list from 1 to mylist_count-1, allowing 4 in all. Example:
     * with lists 1–3 enabled, list_count is 4 and another can be added. With 4 enabled, list_count is 5 and the add
     * is refused.
     */
    public void mylist_plus(View v) {
        // Stops playback before the dialog opens.
        on_click_stop(null);
        int mylist_count = A_Data.loadIntData(g_activity, "mylist_count", 1);
        int list_count = 1;
        for (int i = 1; i < mylist_count; i++) {
            if (A_Data.loadBooleanData(CollectionView.this, "mylist_enabled" + i, false)) {
                list_count++;
            }
        }
        if (list_count > 4) {
            A_Util.tiny_alert(this, getString(R.string.info_head), getString(R.string.add_list_limit));
            return;
        }
        // The tag "1000" is read back and passed to add_mylist.
        final View inputView = LayoutInflater.from(this).inflate(R.layout.dialog_text_edit, null);
        inputView.setTag("1000");
        final EditText edit_text = (EditText) inputView.findViewById(R.id.dialog_edittext);
        edit_text.setText(getString(R.string.new_list_name));
        TextView message = (TextView) inputView.findViewById(R.id.message);
        message.setText(getString(R.string.add_list));
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.add_list_title))
                .setView(inputView).create();

        // The name is trimmed here, so a name of only spaces reaches add_mylist empty.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int index = Integer.parseInt(inputView.getTag().toString());
                String folder_name = edit_text.getText().toString().trim();
                add_mylist(folder_name, index);
                dialog.dismiss();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Shows the soft keyboard while the field has focus and hides it when focus leaves.
        edit_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                } else {
                    inputMethodManager.hideSoftInputFromWindow(edit_text.getWindowToken(), 0);
                }
            }
        });
        dialog.show();
    }

    /**
     * Rejects names that are empty after removing spaces. Otherwise the new list takes the old
     * mylist_count as its index, and the stored count goes up by one. Example: count 3 is saved as
     * 4, and the new list is 3. The count never goes down, so removed indices are not reused.
     */
    private void add_mylist(String folder_name, int index) {
        String name_without_spaces = folder_name.replace(" ", "");
        if ( name_without_spaces.length() < 1 ) {
            A_Util.tiny_alert(this, getString(R.string.info_head), getString(R.string.add_list_alert) );
            return;
        }
        int mylist_count = A_Data.loadIntData(g_activity, "mylist_count", 1);
        mylist_count++;
        A_Data.saveIntData(g_activity, "mylist_count", mylist_count);
        mylist_count--;
        A_Data.saveBooleanData(g_activity, "mylist_enabled" + mylist_count, true );
        A_Data.saveStringData(g_activity,"mylist_folder"+mylist_count, folder_name);
        // Copies check marks from the current list. This must happen before g_now_mylist_index
        // moves to the new list below.
        my_list_copy(mylist_count);
        A_Util.tiny_alert(g_activity, getString(R.string.info_head), getString(R.string.done_add_list));
        A_Data.saveIntData(g_activity, "g_now_mylist_index", mylist_count );
        adapter.notifyDataSetChanged();
    }

    /**
     * Copies every row's check flag from the current list to the list index, including heading
     * rows with empty voice names.
     */
    private void my_list_copy(int index) {
        int pre_index = A_Data.loadIntData(this, "g_now_mylist_index" ,0);
        for (int i = 0; i < g_collection_voice.size(); i++) {
            String file_name = g_collection_voice.get(i);
            boolean is_checked = A_Data.loadBooleanData( this,
                    "check_list_"+pre_index+"_" + file_name, false );
            A_Data.saveBooleanData(this, "check_list_"+index+"_" + file_name, is_checked);

        }
    }

    /**
     * Lists list 0 and every enabled list, with index_list mapping each dialog row to its list
     * index and the current list preselected. Example: count 4, lists 1 and 3 enabled, current 3
     * give rows [0, 1, 3] with row 2 preselected. Unlike the other readers, this defaults
     * mylist_count to 0, but the loop starts at 1, so either default lists only list 0.
     */
    public void change_mylist(View v) {
        on_click_stop(null);
        int mylist_size = A_Data.loadIntData(CollectionView.this, "mylist_count", 0);
        final ArrayList<String> list = new ArrayList<String>();
        final ArrayList<Integer> index_list = new ArrayList<Integer>();
        list.add(A_Data.loadStringData( this, "mylist_folder0", getString(R.string.new_list_name)));
        index_list.add(0);
        g_change_target_list = 0;
        int before_index = A_Data.loadIntData(CollectionView.this,"g_now_mylist_index", 0);
        int count = 1;
        for (int i = 1; i < mylist_size; i++) {
            Log.v("Comment", "mylist_folder"+A_Data.loadStringData( this,"mylist_folder"+i));
            boolean is_enable = A_Data.loadBooleanData(this, "mylist_enabled" +i, false );
            if ( is_enable == true ) {
                list.add(A_Data.loadStringData( this,"mylist_folder"+i) );
                index_list.add(i);
                if ( before_index == i) {
                    g_change_target_list = count;
                }
                count++;
            }
        }
        final String[] spinner_array = new String[list.size()];
        for ( int i = 0; i < spinner_array.length; i++ ) {
            spinner_array[i] = list.get(i);
        }

        DialogInterface.OnClickListener list_listener;
        DialogInterface.OnClickListener change_listener;
        DialogInterface.OnClickListener rename_listener;

        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.mylist_title));

        list_listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Uses the row last picked in the single-choice list, or the preselected one.
                select_list(index_list.get(g_change_target_list));
            }
        };

        change_listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                g_change_target_list = which;
            }
        };

        dialog.setPositiveButton(getString(R.string.select), list_listener);

        dialog.setSingleChoiceItems(spinner_array, g_change_target_list, change_listener);

        rename_listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Opens the rename editor for the picked list, filled with its shown name.
                change_list(index_list.get(g_change_target_list), spinner_array[g_change_target_list]);
            }
        };
        dialog.setNeutralButton(getString(R.string.change_name), rename_listener);
        dialog.setNegativeButton(getString(R.string.close), null);
        //ボタンをビルド
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Makes the list current and redraws the rows.
     */
    private void select_list( int index ) {
        A_Data.saveIntData(CollectionView.this,"g_now_mylist_index", index);
        listView.invalidateViews();
    }

    /**
     * The tag holds the list index for both buttons. List 0 gets no remove button, so it can only
     * be renamed.
     */
    private void change_list(int index, String title_str) {
        final View inputView = LayoutInflater.from(this).inflate(R.layout.dialog_text_edit, null);

        inputView.setTag(""+index);
        final EditText edit_text = (EditText) inputView.findViewById(R.id.dialog_edittext);
        edit_text.setText(title_str);
        TextView message = (TextView) inputView.findViewById(R.id.message);
        message.setText(getString(R.string.add_list_alert));
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.change_name))
                .setView(inputView).setCancelable(false).create();

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                int index = Integer.parseInt(inputView.getTag().toString());
                String str = edit_text.getText().toString().trim();
                change_list_name(str, index);
            }

        });
        if ( index > 0 ) {
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(R.string.remove_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    int index = Integer.parseInt(inputView.getTag().toString());
                    String str = edit_text.getText().toString().trim();
                    remove_list(str, index);
                }
            });
        }
        // Asks for the soft keyboard to show whenever the field gains focus.
        edit_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        alertDialog.show();
    }

    /**
     * Saves the trimmed name as it is, even when empty, and makes the renamed list current.
     */
    private void change_list_name( String title, int index ) {
        A_Data.saveStringData(CollectionView.this,"mylist_folder"+index, title);
        A_Data.saveIntData(CollectionView.this,"g_now_mylist_index", index);
        listView.invalidateViews();
    }

    /**
     * Asks for confirmation. Cancel reopens the rename dialog with the edited text.
     */
    private void remove_list( final String title,final int index ) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(CollectionView.this);
        dialog.setTitle(getString(R.string.remove_list_title));
        dialog.setMessage(getString(R.string.remove_list_message));

        dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                do_remove(index);
            }
        });

        dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                change_list(index, title);
            }
        });

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Only disables the list and switches back to list 0. Its stored name and check flags stay.
     */
    private void do_remove(int index) {
        if ( index > 0 ) {
            A_Data.saveBooleanData(CollectionView.this,"mylist_enabled"+index, false);
        }
        A_Data.saveIntData(CollectionView.this,"g_now_mylist_index", 0);
        listView.invalidateViews();
    }

    /**
     * Stops BGM, the voice and the service. From API 9 on it then kills its own process, so finish
     * is only reached below that level.
     */
    private void kill_process() {
        BGM_Controller.stop_bgm(CollectionView.this);
        stop_voice();
        if ( serviceIntent != null ) {
            stopService(serviceIntent);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            int myPid = android.os.Process.myPid();
            android.os.Process.killProcess(myPid);
        }
        finish();
    }

    /**
     * mIsBound is set as soon as the bind request is made, before any connection arrives.
     */
    void doBindService() {
        bindService(new Intent(this, NotificationService.class), mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    void doUnbindService() {
        if (mIsBound) {
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    //再生コントローラ
    private void init_serveice() {
        startService();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("NotificationService"));
    }

    //バックグラウンドでの動作を行う
    public void startService() {
        if (mBoundService == null) {
            serviceIntent = new Intent(this, NotificationService.class);
            serviceIntent.setAction(getPackageName() + ".action.startforeground");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
            doBindService();
        }
    }

    /**
     * Unregisters, unbinds and stops the service, then stops playback. BGM stops unless the screen
     * was left through the return button.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        doUnbindService();
        if ( serviceIntent != null ) {
            stopService(serviceIntent);
        }
        on_click_stop(null);
        stop_voice();
        if ( is_finish == false ) {
            BGM_Controller.stop_bgm(this);
        }
        super.onDestroy();
    }

    /**
     * A back key press goes through the same path as the return button and is consumed. Other key
     * events pass through.
     */
    public boolean dispatchKeyEvent(KeyEvent event){
        if(event.getAction()== KeyEvent.ACTION_DOWN
                && event.getKeyCode()==KeyEvent.KEYCODE_BACK){
            on_click_menu_return(null);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
