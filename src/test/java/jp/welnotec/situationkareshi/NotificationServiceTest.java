/*
 * Checks NotificationService's foreground notification: each button in its RemoteViews layout
 * makes the service broadcast a "message" on the local "NotificationService" action, and the play
 * button switches its icon between play and pause. setUp registers a receiver that records each
 * message, then creates the service. sent runs one action between two main-looper idles and joins
 * only the messages that action produced. tap builds the last foreground notification's content
 * view, clicks a button and passes the service intent that the click started back to
 * onStartCommand.
 */
package jp.welnotec.situationkareshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private final Application ctx = RuntimeEnvironment.getApplication();
    private final List<String> messages = new ArrayList<>();
    private NotificationService service;

    @Before
    public void setUp() {
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                messages.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter("NotificationService"));
        service = Robolectric.buildService(NotificationService.class).create().get();
    }

    @Test
    public void eachNotificationButtonSendsItsMessageAndPlayTogglesTheIcon() {
        // The start action is the package name followed by ".action.startforeground".
        Intent start = new Intent(ctx, NotificationService.class).setAction(ctx.getPackageName() + ".action.startforeground");
        assertEquals("STOP,false", sent(() -> service.onStartCommand(start, 0, 1)));
        // The "situkare_service" channel must exist and not be muted to IMPORTANCE_NONE.
        assertNotEquals(NotificationManager.IMPORTANCE_NONE, ctx.getSystemService(NotificationManager.class)
                .getNotificationChannel("situkare_service").getImportance());
        assertEquals(R.drawable.apollo_holo_dark_play, playIcon());
        // The play button alternates: PLAY,true with the pause icon, then PAUSE,false with the
        // play icon again.
        assertEquals("PLAY,true", tap(R.id.status_bar_play));
        assertEquals(R.drawable.apollo_holo_dark_pause, playIcon());
        assertEquals("PAUSE,false", tap(R.id.status_bar_play));
        assertEquals(R.drawable.apollo_holo_dark_play, playIcon());
        assertEquals("PREV", tap(R.id.status_bar_prev));
        assertEquals("NEXT", tap(R.id.status_bar_next));
        assertEquals("STOP,false", tap(R.id.status_bar_stop));
        // Collapse sends KILL after STOP,false and stops the service.
        assertEquals("STOP,false,KILL", tap(R.id.status_bar_collapse));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // A null intent is still accepted and returns START_STICKY.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 9));
    }

    @Test
    public void playAfterTheNotificationWasRemovedStartsPlayingAgain() {
        service.play_action();
        service.remove_notify();
        // After the notification is removed, play starts over with PLAY,true instead of toggling
        // to pause.
        assertEquals("PLAY,true", sent(service::play_action));
    }

    private String sent(Runnable action) {
        // Idling first delivers earlier broadcasts, so clear drops them before the action runs.
        shadowOf(Looper.getMainLooper()).idle();
        messages.clear();
        action.run();
        shadowOf(Looper.getMainLooper()).idle();
        return String.join(",", messages);
    }

    /** Taps a button of the shown notification and hands the service the intent it starts. */
    private String tap(int id) {
        views().findViewById(id).performClick();
        // Robolectric records the started service intent instead of delivering it, so the test
        // hands it to onStartCommand.
        Intent intent = shadowOf(ctx).getNextStartedService();
        return sent(() -> service.onStartCommand(intent, 0, 2));
    }

    private int playIcon() {
        ImageView play = views().findViewById(R.id.status_bar_play);
        // getCreatedFromResId gives the drawable's resource id, which is compared with the play
        // and pause icons.
        return shadowOf(play.getDrawable()).getCreatedFromResId();
    }

    private View views() {
        // apply builds new views on each call, so they always show the latest notification.
        return shadowOf(service).getLastForegroundNotification().contentView.apply(ctx, new FrameLayout(ctx));
    }
}
