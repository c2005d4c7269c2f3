/*
 * Runs a three-choice quiz from the stored "result" JSON. onCreate reads the quiz entries, the
 * failure message and the mission period, and set_quiz then fills the question label and answer
 * buttons for entry quiz_count. on_click_answer compares the pressed button's tag with the entry's
 * "correct" value: a right answer moves on after one second and calls success_alert after the last
 * entry, while a wrong answer calls fail_alert. Voice questions play an mp3 found through a
 * database lookup and several folders, and offer a download, reported back through downlaod_finish
 * by reflection, when no downloaded copy exists. Both ways out store the next quiz time and return
 * to HomeController.
 */
package jp.welnotec.situationkareshi;

import LanvaVan.AlertView;
import LanvaVan.AlertViewListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizActivity extends Activity implements AlertViewListener{
    /**
     * Entries from "quiz_data"; each must hold "type", "question", "answer" (three strings) and
     * "correct", and voice entries also need "code", "voice" and "voice_url".
     */
    private JSONArray quiz_arr;
    /**
     * Entry currently on screen, which the answer, voice and download methods all read.
     */
    private JSONObject quiz_dic;
    /**
     * Index into quiz_arr; it is raised only by the delayed runnable after a correct answer.
     */
    private int quiz_count = 0;
    /**
     * Voice player; speak_voice releases it and swaps in a new one for each playback.
     */
    private MediaPlayer g_voice_player = new MediaPlayer(); //ボイス再生
    /**
     * Full width of the progress bar from the layout, kept so that download progress can be scaled
     * against it while the bar itself starts at width 0.
     */
    private int progress_width = 0;
    private String failed_message = "";
    /**
     * Hours until the next quiz is allowed; it stays 1.0 if the JSON lacks the key or fails to
     * parse.
     */
    private double mission_period = 1.0;
    private int download_tag = 0; //ダウンロード後の動作
    A_DownloadAssist assist = null;

    //ダウンロード用
    private ArrayList<String> url_list = new ArrayList<String>();
    private ArrayList<String> path_list = new ArrayList<String>();
    
    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        //スクリーンロックの無効
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.quiz_view);

        ImageView iv = (ImageView) findViewById(R.id.graph);
        // Saves the layout width, then collapses the bar to 0 so it only grows during a download.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
        progress_width = layoutParams.width;
        layoutParams.width = 0;
        iv.setLayoutParams(layoutParams);

        
        //クイズデータをセット
        String result = A_Data.loadStringGData(this, "result", "");
        // A parse failure is only logged, and the activity then continues with whatever fields
        // were set before the failing key.
        try {
            JSONObject result_json = new JSONObject(result);
            quiz_arr = result_json.getJSONArray("quiz_data");
            failed_message = result_json.getString("mission_failed_message");
            mission_period = result_json.getDouble("mission_period");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        quiz_count = 0;
        set_quiz();
    }

    @Override
    public void onResume(){
        super.onResume();

    }

    //アニメーション
    private void flash_anime(final View v, float alpha_0, float alpha_1, int flash_time){
        // Makes the view visible and clickable while it flashes, which blocks taps underneath, and
        // hides it again with GONE when the animation ends.
        v.setClickable(true);
        v.setVisibility(View.VISIBLE);

        AlphaAnimation animation = new AlphaAnimation( alpha_0, alpha_1 );
        animation.setDuration( 100 );
        animation.setFillAfter( true );
        // flash_time is a repeat count, so the animation runs flash_time + 1 times; with 8 and
        // REVERSE that gives nine 100 ms runs of about 900 ms in total, ending on the forward pass
        // at alpha_1, which is just before the 1000 ms delay in on_click_answer.
        animation.setRepeatCount(flash_time);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation a) {
                }
                public void onAnimationRepeat(Animation a) {
                }
                public void onAnimationEnd(Animation a) {
                    v.setClickable(false);
                    v.setVisibility( View.GONE );
                }
            });
        v.startAnimation( animation );
    }

    //クイズセット
    private void set_quiz(){
        // Does nothing once every entry has been shown.
        if( quiz_count >= quiz_arr.length() ){
            return;
        }
        play_se(R.raw.question1, 0.5f);

        try {
            quiz_dic = quiz_arr.getJSONObject(quiz_count);
            String quiz_type = quiz_dic.getString("type");
            JSONArray answer_arr = quiz_dic.getJSONArray("answer");

            Button answer_0 = (Button) findViewById(R.id.answer_0);
            Button answer_1 = (Button) findViewById(R.id.answer_1);
            Button answer_2 = (Button) findViewById(R.id.answer_2);

            // getString throws if "answer" has fewer than three items; the catch below then leaves
            // the screen partly updated.
            answer_0.setText(answer_arr.getString(0));
            answer_1.setText(answer_arr.getString(1));
            answer_2.setText(answer_arr.getString(2));

            // Re-enables the buttons that on_click_answer disabled for the previous question.
            answer_0.setEnabled(true);
            answer_1.setEnabled(true);
            answer_2.setEnabled(true);

            String quiz_question = quiz_dic.getString("question");
            TextView quiz_label = (TextView) findViewById(R.id.quiz_label);
            quiz_label.setText(quiz_question);

            View play_view = findViewById(R.id.play_view);
            // The play control is shown only for entries whose type is "voice_match".
            play_view.setVisibility(View.GONE);
            if( quiz_type.equals("voice_match") ){
                play_view.setVisibility(View.VISIBLE);

                ImageButton play_button = (ImageButton) findViewById(R.id.play_button);
                // An unselected play button means nothing is playing, and on_click_play relies on
                // this to choose between stop and play.
                play_button.setSelected(false);
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /***********

     音声再生

     ************/
    public void play_se(int resid, final float volume) {
        // Builds a resource URI from the package name and raw id, so any raw resource id can be
        // played.
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + resid);
        try {
            // A new player per call lets effects overlap. It is released when its sound completes.
            final MediaPlayer m = new MediaPlayer();

            m.setDataSource(this, uri);
            m.setVolume(volume, volume);
            // prepare() is synchronous, so the player is prepared before the listeners below are
            // registered.
            m.prepare();
            m.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                        public void onPrepared(MediaPlayer mp) {
                        m.start();
                    }
                });
            // Each effect player frees itself once its sound finishes.
            m.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                        public void onCompletion(MediaPlayer mp) {
                        m.release();
                    }
                });
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    //タグを読み取って回答
    public void on_click_answer(View v){
        //音声ストップ
        stop_voice();


        // All three buttons are disabled at once, so only the first tap on a question is scored.
        Button answer_0 = (Button) findViewById(R.id.answer_0);
        Button answer_1 = (Button) findViewById(R.id.answer_1);
        Button answer_2 = (Button) findViewById(R.id.answer_2);
        answer_0.setEnabled(false);
        answer_1.setEnabled(false);
        answer_2.setEnabled(false);
        
        // The tag must match "correct" exactly as text; fail_alert also parses "correct" as an
        // index into "answer", so tags "0", "1" and "2" line up with answer_0 to answer_2.
        String answer_tag = v.getTag().toString();
        try {
            String correct = quiz_dic.getString("correct");
            
            final ImageView correct_view = (ImageView) findViewById(R.id.correct_view);
            if( answer_tag.equals( correct ) ){
                //正解の場合
                correct_view.setImageResource(R.drawable.correct);
                flash_anime(correct_view, 1.0f, 0.0f, 8);
                play_se( R.raw.correct1, 0.5f );
                //次の問題へ
                Handler mainHandler = new Handler( Looper.getMainLooper() );
                // After a one-second delay on the main looper, the index moves on: with three
                // entries and quiz_count at 2, it becomes 3, which equals the length, so
                // success_alert runs instead of set_quiz.
                mainHandler.postDelayed(new Runnable(){
                        @Override
                        public void run(){
                            quiz_count++;
                            if( quiz_count >= quiz_arr.length() ){
                                success_alert();
                            }else{
                                set_quiz();
                            }
                        }
                    }, 1000);
            }else{
                //不正解の場合
                correct_view.setImageResource(R.drawable.incorrect);
                flash_anime(correct_view, 1.0f, 0.0f, 8);
                play_se( R.raw.incorrect1, 0.5f );
                //失敗のお知らせ
                Handler mainHandler = new Handler( Looper.getMainLooper() );
                // A wrong answer ends the quiz; quiz_count does not advance.
                mainHandler.postDelayed(new Runnable(){
                        @Override
                        public void run(){
                            fail_alert();
                        }
                    }, 1000);
                
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }       
    }

    private void success_alert(){
        String mission_mode = A_Data.loadStringGData(this, "mission_mode", "");

        // The reward, the alert and the clean-up happen only when mission_mode is "quiz";
        // otherwise nothing is shown after the last question.
        if( mission_mode != null && mission_mode.equals("quiz") ){
            String current_code = A_Data.get_code(this);

            String code = A_Data.loadStringGData(this, "mission_present_addon", "");

            String chara_code = A_Data.loadStringGData(this, "mission_present_addon_chara", "");

            //プレゼント対象キャラのデータで購入フラグを立て、現在のキャラのデータに戻す
            A_Data.init_data(this, chara_code);
            A_Data.saveBooleanData( this, "addon_purchase_" + code, true);

            A_Data.init_data(this, current_code);

            String alert_html = A_Data.loadStringGData(this, "mission_message", "");
            String alert_height = A_Data.loadStringGData(this, "mission_alert_height", "");
            // A non-empty height is parsed as an integer and throws NumberFormatException if it is
            // not numeric; an empty height falls back to 140.0f.
            if( !alert_height.equals("") ){
                addContentView( AlertView.set_web(this, alert_html, Integer.parseInt(alert_height)),
                                new LayoutParams(LayoutParams.FILL_PARENT,
                                                 LayoutParams.FILL_PARENT)
                            );
            }else{
                addContentView( AlertView.set_web(this, alert_html, 140.0f), new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            }
            // Registers this activity so that alertview_click_ok is called when the alert is
            // confirmed.
            AlertView.setListener(this);

            //SE再生
            play_se( R.raw.shine3, 0.5f );

            //変数を削除しておく
            A_Data.saveStringGData(this, "result", "");
            A_Data.saveStringGData(this, "mission_mode", "");
            A_Data.saveStringGData(this, "mission_alert", "");
            A_Data.saveStringGData(this, "mission_present_addon", "");
            A_Data.saveStringGData(this, "mission_message", "");
            A_Data.saveStringGData(this, "mission_present_addon_chara", "");
            A_Data.saveStringGData(this, "mission_target_chara", "");
            A_Data.saveStringGData(this, "mission_alert_height", "");
            A_Data.saveStringGData(this, "quiz_next_time", "0");
        }
    }

    @Override
    public void alertview_click_ok(){
        Log.v("Comment", "alertview_click_ok");
        // Hours are converted to milliseconds: with mission_period 1.0 this adds 3,600,000 ms to
        // the current time. Because the value is a double, it is stored in Double.toString form,
        // which can be exponent notation.
        double quiz_next_time = System.currentTimeMillis() + mission_period * 60 * 60 * 1000;
        A_Data.saveStringGData(this, "quiz_next_time", "" + quiz_next_time);

        Intent intent = new Intent( this, HomeController.class );
        // finish() removes the quiz from the back stack after HomeController starts.
        startActivity(intent);
        finish();
    }

    private void fail_alert(){
        View incorrect_view = findViewById(R.id.incorrect_view);
        TextView view = (TextView) findViewById(R.id.incorrect_label);
        TextView view_msg = (TextView) findViewById(R.id.mission_failed_message);

        try {
            // "correct" must be a numeric index into "answer"; with "correct" "2", answer[2] is
            // shown as the right answer.
            int correct = Integer.parseInt(quiz_dic.getString("correct"));
            JSONArray ans_arr = quiz_dic.getJSONArray("answer");
            view.setText(ans_arr.getString(correct));
            view_msg.setText(failed_message);
            incorrect_view.setVisibility(View.VISIBLE);

            play_se(R.raw.boyoyon1, 0.5f);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void on_click_home(View v){
        // Disabling the button first stops a second tap from starting another HomeController.
        v.setEnabled(false);

        // Uses the same next-time rule as alertview_click_ok, so leaving after a failure also
        // waits mission_period hours.
        double quiz_next_time = System.currentTimeMillis() + mission_period * 60 * 60 * 1000;
        A_Data.saveStringGData(this, "quiz_next_time", "" + quiz_next_time);

        Intent intent = new Intent( this, HomeController.class );
        startActivity(intent);
        finish();
    }

    /********

     ボイス再生

     **********/

    public void on_click_play(View v){
        ImageButton play_button = (ImageButton) v;
        // The selected state is the playing flag: a tap while selected stops playback.
        if( play_button.isSelected() ){
            stop_voice();
            play_button.setSelected(false);
        }else if( !check_file() ){ //再生の前にファイルをチェック
            download_alert( getString(R.string.app_name) );
            return;
        }else{
            speak_voice();
        }
    }

    private void speak_voice(){
        String chara_code = "";
        String chara_voice = "";
        try {
            chara_code = quiz_dic.getString("code");
            chara_voice = quiz_dic.getString("voice");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        try{
            final MediaPlayer player = new MediaPlayer();
            // The previous player is released before the new one replaces it, so only one voice
            // player is held.
            g_voice_player.release();
            g_voice_player = player;
            //データベースから読み込む
            g_voice_player.reset();

            // Both values come from the table voice_collection_<code>, with the voice name quoted
            // by sqlEscapeString.
            String folder_no = A_DB.return_sql_result(this, "voice_collection_" + chara_code, "addon_index", "voice = " + DatabaseUtils.sqlEscapeString(chara_voice));
            String db_folder = A_DB.return_sql_result(this, "voice_collection_" + chara_code, "folder", "voice = " + DatabaseUtils.sqlEscapeString(chara_voice));

            //追加フォルダ、標準フォルダ、DBのフォルダ、サンプルの順でファイル参照
            String addon_folder = this.getFilesDir().getPath()+ "/situation_" + chara_code + "/voice_" + chara_code + "_" + folder_no + "/";
            String std_folder = this.getFilesDir().getPath()+ "/situation_" + chara_code + "/" + folder_no + "/";
            String db_folder_vc = this.getFilesDir().getPath()+ "/situation_" + chara_code + "/" + db_folder + "/";
            String defo_folder = this.getFilesDir().getPath()+ "/situation_" + chara_code + "/sample/";
            
            if( A_File.returnFile(addon_folder + chara_voice + ".mp3" ) ){
                FileInputStream addon_fis = new FileInputStream(addon_folder + chara_voice + ".mp3");

                g_voice_player.reset();
                g_voice_player.setDataSource( addon_fis.getFD() );
                g_voice_player.prepare();

                // The stream is closed only after prepare() has read from its descriptor.
                addon_fis.close();
            }else if( A_File.returnFile(std_folder + chara_voice + ".mp3") ){
                FileInputStream std_fis = new FileInputStream(std_folder + chara_voice + ".mp3");

                g_voice_player.reset();
                g_voice_player.setDataSource( std_fis.getFD() );
                g_voice_player.prepare();

                std_fis.close();
            }else if( A_File.returnFile( db_folder_vc + chara_voice + ".mp3") ){
                FileInputStream db_fis = new FileInputStream(db_folder_vc + chara_voice + ".mp3");

                g_voice_player.reset();
                g_voice_player.setDataSource( db_fis.getFD() );
                g_voice_player.prepare();

                db_fis.close();
            }else if( A_File.returnFile(defo_folder + chara_voice + ".mp3") ){
                FileInputStream defo_fis = new FileInputStream(defo_folder + chara_voice + ".mp3");

                g_voice_player.reset();
                g_voice_player.setDataSource( defo_fis.getFD() );
                g_voice_player.prepare();

                defo_fis.close();                
            }else{
                //rawファイルを再生
            
                int res_id = this.getResources().getIdentifier( chara_voice , "raw", this.getPackageName());
                // getIdentifier returns 0 when no raw resource has that name; setting that URI
                // then fails, and the exception is caught and logged below.
                Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + res_id);

                g_voice_player.reset();
                g_voice_player.setDataSource( this, uri );
                g_voice_player.prepare();
            }

            final ImageButton play_button = (ImageButton) findViewById(R.id.play_button);
            g_voice_player.setOnPreparedListener(new OnPreparedListener(){
                    @Override
                    public void onPrepared(MediaPlayer mp){
                        // The play button is marked as playing only when playback actually starts.
                        play_button.setSelected( true );
                        player.start();
                    }
                });

            g_voice_player.setOnCompletionListener(new OnCompletionListener(){
                    @Override
                    public void onCompletion(MediaPlayer mp){
                        // Clears the playing state and resets the player, so the next tap on play
                        // goes through check_file again.
                        play_button.setSelected( false );
                
                        stop_voice();
                    }
                });
            g_voice_player.seekTo(0);
            //トータルボリューム調整
            g_voice_player.setVolume( 1.0f, 1.0f );
            
        }catch (IOException e){
            e.printStackTrace();
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }

    }


    //音声ストップ
    public void stop_voice(){
        // stop() followed by reset() returns the player to its idle state so it can be given a new
        // data source.
        g_voice_player.stop();
        g_voice_player.reset();
    }

    //ファイルをチェック
    public boolean check_file(){
        String chara_code = "";
        String chara_voice = "";
        try {
            chara_code = quiz_dic.getString("code");
            chara_voice = quiz_dic.getString("voice");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // Uses the same lookups and paths as speak_voice but leaves out the sample folder and the
        // raw resource; this is true as soon as any one of the three files exists.
        String folder_no = A_DB.return_sql_result(this, "voice_collection_" + chara_code, "addon_index", "voice = " + DatabaseUtils.sqlEscapeString(chara_voice));
        String db_folder = A_DB.return_sql_result(this, "voice_collection_" + chara_code, "folder", "voice = " + DatabaseUtils.sqlEscapeString(chara_voice));

        String addon_folder = this.getFilesDir().getPath()+ "/situation_" + chara_code + "/voice_" + chara_code + "_" + folder_no + "/";
        String std_folder = this.getFilesDir().getPath()+ "/situation_" + chara_code + "/" + folder_no + "/";
        String db_folder_vc = this.getFilesDir().getPath()+ "/situation_" + chara_code + "/" + db_folder + "/";
        
        return A_File.returnFile(addon_folder + chara_voice + ".mp3") || A_File.returnFile(std_folder + chara_voice + ".mp3") || A_File.returnFile(db_folder_vc + chara_voice + ".mp3");
    }
    
    /********

     ダウンロード


     *********/

    public void download_alert(String title){
        // The public overload always passes tag 0.
        download_alert(title, 0);
    }

    private void download_alert(final String title, final int tag){
        // Posted to the UI thread so that the dialog can be built whatever thread calls it.
        runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    Context context = QuizActivity.this;
                    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = manager.getActiveNetworkInfo();
                    // Without an active network, only a short alert is shown and no download is
                    // offered.
                    if( info == null ){
                        A_Util.tiny_alert(QuizActivity.this, getString(R.string.dl_network_error_title), getString(R.string.dl_network_error));
                        return;
                    }                    
                    new AlertDialog.Builder(QuizActivity.this)
                        .setTitle(title)
                        .setMessage(R.string.download_description)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton){
                                    // Only the positive button starts the download; "no" just
                                    // closes the dialog.
                                    download_start(tag);
                                }
                            })
                        .setNegativeButton(R.string.no, null)
                        .show();
                }
            });
    }

    private void download_start(int tag){
        // The lists are cleared first so that a repeated download does not send earlier URLs
        // again.
        url_list.clear();
        path_list.clear();
        //URLとパスを追加していく

        try {
            String voice_url = quiz_dic.getString("voice_url");
            url_list.add(voice_url);
            // One URL with an empty path; the two lists are paired by index.
            path_list.add("");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //プログレスバー初期化
        ImageView iv = (ImageView) findViewById(R.id.graph);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
        progress_width = layoutParams.width;
        layoutParams.width = 0;
        iv.setLayoutParams(layoutParams);

        
        //フラグをセット
        download_tag = tag;
        
        TextView view = (TextView) findViewById(R.id.progress_text);
        String dir_txt = "0/" + url_list.size();
        view.setText(dir_txt);
        
        View front = findViewById(R.id.front);
        front.setVisibility(View.VISIBLE);
        // A 75% black overlay (alpha 192 of 255) fades in over 500 ms; being clickable, it takes
        // touches away from the quiz while the download runs.
        front.setBackgroundColor(Color.argb(192,0,0,0));
        front.setClickable(true);
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        front.startAnimation(animation);

        View progress = findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);

        //ダウンロードスタート

        Method method;
        try {
            // The callback is found by its exact name and a single int parameter, so renaming
            // downlaod_finish or changing its signature makes this throw; the exception is caught
            // and logged, and assist is left as it was.
            method = QuizActivity.class.getMethod("downlaod_finish", new Class[]{ int.class });
            assist = new A_DownloadAssist(this, method, url_list, path_list, getFilesDir() + "/temp.zip", true, "d2b3AY95");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * no > -1 is the index of the item in progress, -300 means a connection error and -100 means
     * completion; other values are ignored.
     */
    public void downlaod_finish(final int no){
        if( no > -1 ){
            runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        ImageView iv = (ImageView) findViewById(R.id.graph);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
                        // Integer arithmetic: with one URL and progress_width 300, no = 0 gives
                        // width 0 and the text "1/1".
                        layoutParams.width = no * ( progress_width / url_list.size() );
                        iv.setLayoutParams(layoutParams);

                        TextView view = (TextView) findViewById(R.id.progress_text);
                        String dir_txt = "" + (no + 1) + "/" + url_list.size();
                        view.setText(dir_txt);
                    }
                });   
        }
        // Both ending codes show the final state and then fade the overlay away.
        if( no == -300 ){
            //通信エラー
            A_Util.tiny_alert(this, getString(R.string.dl_connection_error_title), getString(R.string.dl_connection_error));
            start_delay_animation();
        }else if( no == -100 ){
            //DL完了
            TextView view = (TextView) findViewById(R.id.progress_text);
            // On completion the counter shows the full count, for example "1/1".
            String dir_txt = "" + url_list.size() + "/" + url_list.size();
            view.setText(dir_txt);
            start_delay_animation();
        }
    }

    //アニメーション
    private void start_delay_animation(){
        final View front = findViewById(R.id.front);

        // The overlay waits 2 s and then fades from half alpha to 0 over 1 s; with fillAfter it
        // stays transparent instead of going GONE.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 0.0f);
        // Touches pass through the overlay again as soon as the fade is scheduled.
        front.setClickable(false);
        alphaAnimation.setStartOffset(2000);
        alphaAnimation.setDuration( 1000 );
        alphaAnimation.setFillAfter( true );
        alphaAnimation.setAnimationListener(new AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation){}
                @Override
                public void onAnimationRepeat(Animation animation){}
                @Override
                public void onAnimationEnd(Animation animation){
                    View progress = findViewById(R.id.progress);
                    progress.setVisibility(View.INVISIBLE);
                    View front = findViewById(R.id.front);
                    // Once the fade ends, the progress view is hidden and the overlay is reset to
                    // white and left non-clickable.
                    front.setBackgroundColor(Color.argb(255, 255, 255, 255));
                    front.setClickable(false);
                }
            });

        front.startAnimation( alphaAnimation );  
    }

    /*************

     other

     ***********/
    
    @Override
    protected void onDestroy(){
        // The voice player is stopped before it is released, and it is not used again afterwards.
        stop_voice();
        g_voice_player.release();
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        // Only the back key's ACTION_DOWN is consumed, so the back key cannot leave the quiz; all
        // other events, including back ACTION_UP, go to the default handling.
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            switch (event.getKeyCode()){
            case KeyEvent.KEYCODE_BACK:
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
