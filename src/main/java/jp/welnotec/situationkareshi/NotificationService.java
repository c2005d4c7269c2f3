/*
 * Foreground service that keeps a notification with play, stop, previous, next and close buttons.
 * Each button sends a PendingIntent back to this service. onStartCommand routes the action,
 * updates the PLAY/PAUSE/STOP state in g_is_play and rebuilds the notification. The service
 * reports to the app through local broadcasts on the action "NotificationService". Bound clients
 * in the same process get the instance through MyServiceLocalBinder and can call the action
 * methods directly.
 */
package jp.welnotec.situationkareshi;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class NotificationService extends Service {

    /**
     * One of PLAY, PAUSE or STOP; play_action toggles on it, and every other path sets STOP.
     */
    private String g_is_play = "STOP";

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Action strings are the package name plus the NotificationConstants.ACTION suffixes,
        // matching those set in showNotification; the start-foreground action shows the
        // notification in its stopped state.
        if(intent == null) {
            // A null intent means the system restarted the sticky service; nothing is done until
            // an action arrives.
            return START_STICKY;
        }else if (intent.getAction().equals(getPackageName() + ".action.startforeground")) {
            // フォアグランドサービスの開始
            stop_action();
        } else if (intent.getAction().equals(getPackageName() + ".action.play")) {
            // プレイボタン押下
            play_action();
        } else if (intent.getAction().equals(getPackageName() + ".action.stop")) {
            // 停止ボタン押下
            stop_action();

        } else if (intent.getAction().equals(getPackageName() + ".action.prev")) {
            // 前へボタン押下
            prev_action();
        } else if (intent.getAction().equals(getPackageName() + ".action.next")) {
            // 次へボタン押下
            next_action();
        } else if (intent.getAction().equals(
                getPackageName() + ".action.stopforeground")) {
            // stopForeground
            Log.i(LOG_TAG, "Received Stop Foreground Intent");

            stop_action();

            // KILL follows STOP, so a receiver sees playback stop before being told the service is
            // ending.
            sendMessage("KILL");

            // true also removes the notification; stopSelf ends the service, since START_STICKY
            // only governs restarts after the system kills it.
            stopForeground(true);
            stopSelf();
        }
        return START_STICKY;
    }

    private static final String LOG_TAG = "NotificationService";

    public void play_action() {

        // For example, STOP goes to PLAY and broadcasts PLAY, then true from showNotification; a
        // second tap gives PAUSE, then false.
        if(g_is_play.equals("PAUSE") || g_is_play.equals("STOP")){

            sendMessage("PLAY");
            g_is_play = "PLAY";
            Log.i(LOG_TAG, "Clicked Play");

            // true shows the pause icon, since the same button now pauses.
            showNotification(true);

        }else if(g_is_play.equals("PLAY")){ // play -> pause
            sendMessage("PAUSE");
            Log.i(LOG_TAG, "Clicked Pause");

            g_is_play = "PAUSE";

            showNotification(false);

        }

    }

    /**
     * Broadcasts STOP before showNotification's false and keeps the service in the foreground with
     * the play icon.
     */
    public void stop_action() {

        sendMessage("STOP");
        g_is_play = "STOP";

        showNotification(false);

    }

    /**
     * Same state and notification as stop_action, without the STOP broadcast; receivers still get
     * false from showNotification.
     */
    public void stop_action_notify() {

        g_is_play = "STOP";
        showNotification(false);

    }



    public void prev_action() {
        sendMessage("PREV");
        Log.i(LOG_TAG, "Clicked Previous");
    }

    public void next_action() {
        sendMessage("NEXT");
        Log.i(LOG_TAG, "Clicked Next");
    }

    /**
     * Sends no broadcast: it clears the notification and stops the service.
     */
    public void remove_notify(){

        g_is_play = "STOP";
        stopForeground(true);
        stopSelf();
    }

    /**
     * Last notification built; replaced on every showNotification call.
     */
    Notification status;

    private void showNotification(boolean play_or_pause) {

        // Using RemoteViews to bind custom layouts into Notification
        RemoteViews views = new RemoteViews(getPackageName(),
                R.layout.status_bar);

        views.setImageViewResource(R.id.status_bar_album_art, NotificationConstants.voice_icon);

        // CLEAR_TOP with SINGLE_TOP brings an existing CollectionView to the top through
        // onNewIntent instead of creating another one.
        Intent notificationIntent = new Intent(this, CollectionView.class);
        notificationIntent.setAction(getPackageName() + ".action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        // All service PendingIntents share request code 0 but differ in action, so each stays
        // distinct; giving two buttons the same action would make them share one intent.
        PendingIntent ppreviousIntent = PendingIntent.getService(this, 0,
                new Intent(this, NotificationService.class).setAction(getPackageName() + ".action.prev"), 0);

        PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                new Intent(this, NotificationService.class).setAction(getPackageName() + ".action.play"), 0);

        PendingIntent pstopIntent = PendingIntent.getService(this, 0,
                new Intent(this, NotificationService.class).setAction(getPackageName() + ".action.stop"), 0);

        PendingIntent pnextIntent = PendingIntent.getService(this, 0,
                new Intent(this, NotificationService.class).setAction(getPackageName() + ".action.next"), 0);

        PendingIntent pcloseIntent = PendingIntent.getService(this, 0,
                new Intent(this, NotificationService.class).setAction(
                        getPackageName() + ".action.stopforeground"), 0);

        views.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);

        views.setOnClickPendingIntent(R.id.status_bar_stop, pstopIntent);

        views.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);

        views.setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);

        views.setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);

        // The play button doubles as pause: when play_or_pause is true it shows the pause icon.
        if(play_or_pause){
            views.setImageViewResource(R.id.status_bar_play,
                    R.drawable.apollo_holo_dark_pause);
        }else{
            views.setImageViewResource(R.id.status_bar_play,
                    R.drawable.apollo_holo_dark_play);
        }

        String songName = NotificationConstants.voice_title;
        String albumName = NotificationConstants.voice_name;
        String artistName = NotificationConstants.voice_category;
        views.setTextViewText(R.id.status_bar_track_name, songName);
        views.setTextViewText(R.id.status_bar_artist_name, albumName);

        // From Android O a notification must name a channel, so one is created first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            status = new Notification.Builder(this, createNotificationChannel()).build();
        } else {
            status = new Notification.Builder(this).build();
        }
        status.contentView = views;
        // The ongoing flag stops the user from swiping the notification away.
        status.flags = Notification.FLAG_ONGOING_EVENT;

        status.icon = R.drawable.ic_launcher;
        status.contentIntent = pendingIntent;
        // Called on every update; each call starts foreground mode and replaces the notification
        // with the same id.
        startForeground(NotificationConstants.NOTIFICATION_ID.FOREGROUND_SERVICE, status);

        // Mirrors the icon state as text: true while the pause icon shows, false otherwise.
        if(play_or_pause)
            sendMessage("true");
        else
            sendMessage("false");

    }

    private void sendMessage(String message) {
        Log.d("sender", "Broadcasting message");
        // Receivers register for the action NotificationService and read the message extra;
        // delivery stays inside the app process.
        Intent intent = new Intent("NotificationService");
        // You can also include some extra data.
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Hands out the running instance directly, which works only for clients in the same process.
     */
    public class MyServiceLocalBinder extends Binder {
        // サービスの取得.
        // 本Activityは、本メソッドにてサービスのインスタンス
        // を取得することになる.
        NotificationService getService() {
            return NotificationService.this;
        }
    }

    private final IBinder mBinder = new MyServiceLocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("" , "onBind: " + intent);
        return mBinder;
    }
    @Override
    public void onRebind(Intent intent) {
        Log.i("" , "onRebind: " + intent);
    }
    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("" , "nUnbind: " + intent);
        // Returning true makes the system call onRebind when clients bind again after all have
        // unbound.
        return true;
    }

    /**
     * Only reached under the SDK_INT check in showNotification, hence the suppression.
     */
    @SuppressLint("NewApi")
    private String createNotificationChannel () {
        // NotificationChannel の設定を作成
        NotificationChannel notificationChannel = new NotificationChannel("situkare_service", "Situkare", NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        // NotificationManager で作成
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Creating a channel whose id already exists does not add a second one, so repeating
            // this on each update is harmless.
            notificationManager.createNotificationChannel(notificationChannel);
        }
        return "situkare_service";
    }
}
