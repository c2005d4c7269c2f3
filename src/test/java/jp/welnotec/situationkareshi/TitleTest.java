/*
 * Robolectric tests of character a's title screen. Each test opens TitleActivity, taps
 * TitleScene's sprites at their on-screen centres, and checks sprite visibility, the voice player,
 * saved flags and the next started activity.
 */
package jp.welnotec.situationkareshi;

import static jp.welnotec.situationkareshi.testutil.Ui.idle;
import static jp.welnotec.situationkareshi.testutil.Ui.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;

import java.util.EnumSet;

import jp.welnotec.situationkareshi.testutil.TestMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import tools.CanvasSprite;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TitleTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private TitleActivity activity;
    private TitleScene scene;

    @Before
    public void setUp() {
        TestMedia.install();
        A_DB.setDatabase(ctx);
        A_Data.init_data(ctx, "a");
        A_Data.init_title(ctx, "幼なじみ彼氏");
        activity = Robolectric.buildActivity(TitleActivity.class).setup().get();
        // The scene view whose sprites every tap targets.
        scene = activity.findViewById(R.id.title_scene);
        // Frames only when the test moves the clock: the sprites' TimeAnimators never end.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void startShowsSoundCheck_okPlaysSampleVoiceOnlyOnceShown_skipOpensMainScene() {
        // The application's voice player, checked through its Robolectric shadow.
        A_CustomPlayer voice = ((MyApplication) activity.getApplication()).g_voice_player;
        // Before start is tapped, these taps play nothing and open nothing.
        tap(scene.sound_check);
        tap(scene.sound_skip);
        assertFalse(voice.isPlaying());
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(scene.start_button);
        assertTrue(scene.sound.visible && scene.sound_check.visible && !scene.start_button.visible);
        tap(scene.sound_check);
        assertEquals(DataSource.toDataSource(ctx, Uri.parse("android.resource://" + ctx.getPackageName() + "/"
                + R.raw.a_voice_check1)), shadowOf(voice).getDataSource());
        // Each tap idles 1000 ms and a clip lasts 1000 ms, so the sample may already have
        // completed.
        assertTrue(EnumSet.of(State.STARTED, State.PLAYBACK_COMPLETED).contains(shadowOf(voice).getState()));

        tap(scene.sound_skip);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Building MainActivity from the sent intent checks which scene it opens.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.getEngine().getScene() instanceof BinetsuMainScene);
    }

    @Test
    public void bgmButtonFlipsFlag_profileOpensAndCloses() {
        tap(scene.bgm_button);
        // The flag reads as true when never saved, so one tap gives false and a second gives true.
        assertFalse(A_Data.loadBooleanData(ctx, "bgm_on_off", true));
        tap(scene.bgm_button);
        assertTrue(A_Data.loadBooleanData(ctx, "bgm_on_off", true));

        tap(scene.profile_button);
        assertTrue(scene.myprofile.visible && !scene.start_button.visible);
        tap(scene.profile_back);
        // Closing the profile must also make the start button interactive again.
        assertTrue(scene.start_button.visible && scene.start_button.intractive);
    }

    @Test
    public void backReturnsToHome() {
        tap(scene.back_button);
        assertEquals(HomeController.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Taps the sprite's centre on screen and lets fades run out, one frame per clock step. */
    private void tap(CanvasSprite sprite) {
        Rect r = sprite.GetRect();
        // Sprite rectangles are in a 640-wide space; per scales them to the scene's pixels.
        float per = scene.getWidth() / 640f;
        touch(scene, r.centerX() * per, r.centerY() * per);
        // 50 steps of 20 ms advance the clock by 1000 ms in all.
        for (int i = 0; i < 50; i++) {
            idle(20);
        }
    }
}
