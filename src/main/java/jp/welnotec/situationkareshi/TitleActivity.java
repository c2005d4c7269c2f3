/*
 * Runs the title screen: it shows title_layout, whose TitleScene view draws the menu, and turns
 * that view's requests into screen changes. The local broadcast receiver listens for the
 * "game_activity" action, reads the "command" extra, and starts the home, shop, album or main
 * screen, finishing this activity each time. Background music and a VoiceFiles helper follow the
 * lifecycle: music restarts in onResume, and onPause calls cancel_download and stops music.
 * TitleScene also calls check_file and download_alert before it opens the shop or album.
 */
package jp.welnotec.situationkareshi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class TitleActivity extends Activity {

    /**
     * Created in onCreate and used by onPause, check_file and download_alert, so those calls
     * assume onCreate has already run.
     */
    VoiceFiles voice_files;

    //-------------------------
    // onCreate
    //-------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.title_layout);
        voice_files = new VoiceFiles(this);

        TitleScene mainCanvas = findViewById(R.id.title_scene);
        // The scene keeps this activity so its touch handling can call check_file and
        // download_alert below.
        mainCanvas.init(this);

        // Registered here and unregistered in onDestroy; the two calls must stay paired so the
        // receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mCommandRecivier, new IntentFilter("game_activity"));
        BGM_Controller.start_bgm(this,"bgm",true);

    }

    //-------------------------
    // ボタン処理
    //-------------------------
    private BroadcastReceiver mCommandRecivier = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("command");
            // Only these four command strings do anything; any other value matches no case and is
            // ignored.
            switch(data) {
                case "go_back":
                    go_back();
                    break;
                case "go_shop":
                    go_shop();
                    break;
                case "go_album":
                    go_album();
                    break;
                case "go_main":
                    // Passes "main" as the "scene" extra for MainActivity; unlike the other
                    // routes, no fade transition is applied.
                    startActivity(new Intent(TitleActivity.this, MainActivity.class).putExtra("scene", "main"));
                    finish();
                    break;
            }
        }
    };

    //-------------------------
    // ホームに戻る
    //-------------------------
    private void go_back() {
        // Only this route stops music itself before leaving; the shop and album routes leave that
        // to onPause, which also stops it.
        BGM_Controller.stop_bgm(this);

        Intent intent = new Intent(this, HomeController.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
        finish();
    }

    //-------------------------
    // アルバム表示
    //-------------------------
    private void go_album() {
        Intent intent = new Intent(this, CollectionView.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
        finish();
    }

    //-------------------------
    // ショップへ
    //-------------------------
    private void go_shop() {
        Intent intent = new Intent(this, PurchaseView.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
        finish();
    }

    //-------------------------
    // onDestroy
    //-------------------------
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCommandRecivier);
        super.onDestroy();
    }

    //-------------------------
    // onResume & onPause
    //-------------------------
    @Override
    public void onResume() {
        super.onResume();
        // Restarts music on every return to the foreground, pairing with the stop in onPause.
        BGM_Controller.start_bgm(this);
    }
    /**
     * Runs whenever the screen leaves the foreground, including after each route calls finish, so
     * cancel_download is reached on every exit.
     */
    @Override
    public void onPause() {
        // ダウンロード中断処理
        voice_files.cancel_download();
        //BGM停止
        BGM_Controller.stop_bgm(this);
        super.onPause();
    }

    //-------------------------
    // ファイルチェック
    //--------------------------
    public boolean check_file () {
        // TitleScene shows the download prompt instead of opening the shop or album when this
        // returns true.
        return voice_files.check_file();
    }

    //--------------------------------
    // 確認ダイアログ
    //--------------------------------
    public void download_alert(String title) {
        voice_files.download_alert(title);
    }

}
