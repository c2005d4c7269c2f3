/*
 * Drives MainActivity under Robolectric through its AndEngine title and main scenes, checking what
 * taps do to stored preferences, the voice player, captions, dialogs and started activities. Each
 * test seeds state through A_Data and A_DB, then calls start, with or without the "scene" extra.
 * It taps sprites by tag through tap, which maps an entity's centre from camera to view pixels and
 * then advances the clock. Sprites that a scene holds in its own private fields are reached by
 * kept through reflection. setUp pauses the Choreographer before any start, so frames and delayed
 * steps run only inside idle.
 */
package jp.welnotec.situationkareshi;

import static jp.welnotec.situationkareshi.testutil.Ui.idle;
import static jp.welnotec.situationkareshi.testutil.Ui.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import jp.welnotec.situationkareshi.testutil.TestMedia;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

/**
 * The fixed screen qualifier keeps the view size stable from run to run, and tap's camera-to-view
 * scaling depends on that size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MainGameTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Set by start, so every helper below reads the activity from the most recent start call.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        TestMedia.install();
        // The caption's TimeAnimator runs until removed: frames (and what waits on them) run only
        // as the tests move the clock, so the tests use idleFor.
        ShadowChoreographer.setPaused(true);
        A_DB.setDatabase(ctx);
        // Every test begins with character "a"; tests that need another character call chara again
        // before starting.
        chara("a");
    }

    @Test
    public void talkPlaysModeVoice_recordsIt_swapsFaces_captions_reenablesAtEnd() {
        // With mode 1 stored, the talk must pick a voice named a_1_… and never a_0_…, as the
        // assertions below check.
        A_Data.saveIntData(ctx, "selected_mode", 1);
        startMain();
        final ArrayList<String> captions = new ArrayList<>();
        // Collects only the caption broadcasts, which carry command "transration", in the order
        // they arrive.
        BroadcastReceiver captionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("transration".equals(intent.getStringExtra("command"))) {
                    captions.add(intent.getStringExtra("text"));
                }
            }
        };
        // Registered after start, so captions[0] is the first caption that the tap below produces.
        LocalBroadcastManager.getInstance(ctx).registerReceiver(captionReceiver, new IntentFilter("main_activity"));
        IEntity base = kept("base");
        // The face child (tag 999) is kept so the test can check that the talk replaced it with a
        // new entity.
        IEntity oldFace = base.getChildByTag(999);

        tap(button(2002), 100);

        // Either a_1_01 or a_1_02 may be chosen, so the test reads which one was recorded as heard
        // and checks the rest against it.
        String voice = A_Data.loadBooleanData(ctx, "a_1_01") ? "a_1_01" : "a_1_02";
        assertTrue(A_Data.loadBooleanData(ctx, voice));
        assertFalse(A_Data.loadBooleanData(ctx, "a_0_01") || A_Data.loadBooleanData(ctx, "a_0_02"));
        assertTrue(activity.voice_player.isPlaying());
        assertEquals(DataSource.toDataSource(ctx, raw(voice)), shadowOf(activity.voice_player).getDataSource());
        // The voice decides the face: a_1_01 gives a_situation_5_5.jpg and a_1_02 gives
        // a_situation_5_6.jpg.
        int face = voice.equals("a_1_01") ? 5 : 6;
        assertTrue(activity.getResourceUtil().regions.containsKey("a_situation_5_" + face + ".jpg"));
        assertNotSame(oldFace, base.getChildByTag(999));
        assertEquals(voice.equals("a_1_01") ? "もうちょっとだけ、そばにいて" : "頭、なでてくれる？", captions.get(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_caption).getVisibility());
        // The talk button stays dimmed to half alpha while the voice plays.
        assertEquals(0.5f, button(2002).getAlpha(), 0);

        // After 1800 ms the talk has ended: the button is back at full alpha, the face has faded
        // to 0 and the caption is gone.
        idle(1800);
        assertEquals(1f, button(2002).getAlpha(), 0);
        assertEquals(0f, base.getChildByTag(999).getAlpha(), 0);
        assertEquals(View.GONE, activity.findViewById(R.id.main_caption).getVisibility());
        // A second tap plays again, which shows that the end of the first talk re-enabled the
        // button.
        tap(button(2002), 100);
        assertTrue(activity.voice_player.isPlaying());
        // Unregistered here, because the receiver would otherwise stay on the shared
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(ctx).unregisterReceiver(captionReceiver);
    }

    @Test
    public void talkWithOneVoiceRowPlaysIt_withNoRowsLeavesButtonsEnabled() {
        A_Data.saveIntData(ctx, "selected_mode", 1);
        startMain();
        SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
        // With a_1_02 removed, one mode-1 row is left, so the tap has to choose a_1_01.
        db.delete("voice_collection_a", "voice = 'a_1_02'", null);
        tap(button(2002), 100);
        assertTrue(A_Data.loadBooleanData(ctx, "a_1_01"));
        idle(1800);

        // Removing the total_index 1 rows leaves the talk nothing to play, and buttons 2000 and
        // 2002 are expected to stay at full alpha rather than dimmed.
        db.delete("voice_collection_a", "total_index = 1", null);
        db.close();
        tap(button(2002), 100);
        assertEquals(1f, button(2000).getAlpha(), 0);
        assertEquals(1f, button(2002).getAlpha(), 0);
    }

    @Test
    public void pickerListsOwnedModes_storesChoice_changesStripAndFace() {
        // Owning addon a2 makes the picker list two modes, so item 1 is the second entry.
        A_Data.saveBooleanData(ctx, "addon_purchase_a2", true);
        startMain();
        tap(button(2000), 100);

        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals(2, list.getCount());
        // Clicking position 1 stores selected_mode 2 and switches the face to a_situation_5_2.jpg.
        shadowOf(list).performItemClick(1);
        idle(100);

        assertEquals(2, A_Data.loadIntData(ctx, "selected_mode", 0));
        assertTrue(activity.getResourceUtil().regions.containsKey("a_situation_5_2.jpg"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void mainSceneBackReturnsToTitleScene() {
        startMain();
        // 1200 ms covers the transition back to the title scene.
        tap(button(2001), 1200);
        assertTrue(scene() instanceof BinetsuTitleScene);
    }

    @Test
    public void titleScene_soundCheckPlaysSampleOnce_skipGoesToMainScene() throws IOException {
        // With these files present, check_file reports false and start opens the sound-check panel
        // instead of the download dialog checked in the next test.
        haveVoiceFiles();
        startTitle();
        assertFalse(activity.check_file());
        tap(menu(2000), 1100);
        // Child 6000 of the sound-check panel plays the sample, and child 6001 goes on to the main
        // scene.
        ButtonSprite yes = (ButtonSprite) soundCheck().getChildByTag(6000);
        assertEquals(1f, yes.getAlpha(), 0);

        // With the downloaded sample deleted, the player is expected to take a_voice_check1 from
        // the app's raw resources, as the data-source check shows.
        assertTrue(sample("a_voice_check1").delete());
        tap(yes, 0);
        assertTrue(activity.voice_player.isPlaying());
        assertEquals(DataSource.toDataSource(ctx, raw("a_voice_check1")), shadowOf(activity.voice_player).getDataSource());
        idle(1100);
        // A tap after the sample has finished does not start it again: the sample plays only once.
        tap(yes, 0);
        assertFalse(activity.voice_player.isPlaying());

        tap(soundCheck().getChildByTag(6001), 1200);
        assertTrue(scene() instanceof BinetsuMainScene);
    }

    @Test
    public void titleScene_startWithMissingFilesAsksToDownload() {
        startTitle();
        tap(menu(2000), 100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(ctx.getString(R.string.download_description), shadowOf(dialog).getMessage());
        // The sound-check panel stays fully transparent while the download dialog is shown.
        assertEquals(0f, soundCheck().getAlpha(), 0);
    }

    @Test
    public void titleScene_profile_bgmToggle_backHome() {
        startTitle();
        tap(menu(1000), 1100);
        IEntity profile = kept("profile");
        assertEquals(1f, profile.getAlpha(), 0);
        // Child 5000 closes the profile panel, which fades back to alpha 0.
        tap(profile.getChildByTag(5000), 1100);
        assertEquals(0f, profile.getAlpha(), 0);

        AnimatedSprite bgm = (AnimatedSprite) scene().getChildByTag(4000);
        tap(bgm, 100);
        // bgm_on_off defaults to true, so each tap flips the stored value and the first tap turns
        // it off.
        assertFalse(A_Data.loadBooleanData(ctx, "bgm_on_off", true));
        tap(bgm, 100);
        assertTrue(A_Data.loadBooleanData(ctx, "bgm_on_off", true));

        // Tag 3000 leaves for HomeController and finishes this activity.
        tap(scene().getChildByTag(3000), 1200);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeController.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void findMeCampaignForThisCharacterPresentsItsAddonAndShowsItsMessage() {
        String[] mission = {"mission_mode", "find_me", "mission_target_chara", "a", "mission_present_addon", "b1",
                "mission_present_addon_chara", "b", "mission_message", "<p>みつけた</p>"};
        // The array holds key and value pairs, so the loop steps by 2 and stores each value under
        // the key before it.
        for (int i = 0; i < mission.length; i += 2) {
            A_Data.saveStringGData(ctx, mission[i], mission[i + 1]);
        }
        startTitle();
        // This extra second, on top of start's 1100 ms, lets the campaign check finish and show
        // its message.
        idle(1000);

        assertEquals("a", A_Data.get_code(ctx));
        assertNotNull(find(activity.getWindow().getDecorView(), WebView.class));
        // mission_mode is cleared to "", not removed, because the default here is null.
        assertEquals("", A_Data.loadStringGData(ctx, "mission_mode", null));
        // The addon is stored under character b's data, so the test switches to b before reading
        // it.
        chara("b");
        assertTrue(A_Data.loadBooleanData(ctx, "addon_purchase_b1"));
    }

    @Test
    public void adCharacter_onlyAlbum_noSoundCheck_pickerOnEntry_linkButton_modeResetPastStrip() {
        chara("y");
        A_Data.saveIntData(ctx, "selected_mode", 4);
        startTitle();
        // Menu 1002 is expected at the same x as menu 1000.
        assertEquals(menu(1000).getX(), menu(1002).getX(), 0);

        tap(menu(2000), 1200);
        assertTrue(scene() instanceof BinetsuMainScene);
        // The default of 9 makes a missing key fail, so the stored mode 4 must have been reset to
        // exactly 0.
        assertEquals(0, A_Data.loadIntData(ctx, "selected_mode", 9));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Tag 2003 opens ad_url_y_0 with ACTION_VIEW.
        tap(button(2003), 100);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(ctx.getString(R.string.ad_url_y_0), link.getDataString());
    }

    // ----------------------------------------------------------------

    private void chara(String code) {
        // Sets the current character code and gives it the title "<code>-title".
        A_Data.init_data(ctx, code);
        A_Data.init_title(ctx, code + "-title");
    }

    private void startTitle() {
        start(new Intent(ctx, MainActivity.class));
    }

    private void startMain() {
        // The "scene" extra set to "main" skips the title scene.
        start(new Intent(ctx, MainActivity.class).putExtra("scene", "main"));
    }

    private void start(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Every start runs 1100 ms of the paused clock so that the first scene is built before the
        // test reads it.
        idle(1100);
    }

    private Scene scene() {
        // Read again on each call, because taps can replace the engine's scene.
        return activity.getEngine().getScene();
    }

    private ButtonSprite button(int tag) {
        return (ButtonSprite) scene().getChildByTag(tag);
    }

    /** The title scene's menu layer (profile, shop, album, start). */
    private ButtonSprite menu(int tag) {
        return (ButtonSprite) kept("menu").getChildByTag(tag);
    }

    private IEntity soundCheck() {
        return kept("sound_check");
    }

    /** A sprite the scene keeps in a field of its own, as the scene itself reaches it. */
    private IEntity kept(String field) {
        try {
            // getDeclaredField finds only fields declared on the scene's own class, not on its
            // superclasses.
            Field f = scene().getClass().getDeclaredField(field);
            f.setAccessible(true);
            return (IEntity) f.get(scene());
        } catch (ReflectiveOperationException e) {
            // A missing field surfaces as a test failure rather than a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Touches the entity's centre on the game view, then runs the engine for ms. */
    private void tap(IEntity entity, long ms) {
        // The game view is the first child of the content frame.
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        Camera camera = activity.getEngine().getCamera();
        float[] p = entity.convertLocalToSceneCoordinates(entity.getWidth() / 2, entity.getHeight() / 2);
        // Scales scene coordinates to view pixels: with a camera 720 wide and a view 1080 px wide,
        // a centre at x 360 is touched at x 540.
        touch(view, p[0] * view.getWidth() / camera.getWidth(), p[1] * view.getHeight() / camera.getHeight());
        idle(ms);
    }

    /**
     * Depth-first search returning the first matching view in pre-order, or null when none
     * matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Uri raw(String name) {
        // Builds an android.resource URI from the numeric resource id, the same form as the
        // player's expected data source; getIdentifier gives 0 for an unknown name.
        return Uri.parse("android.resource://" + ctx.getPackageName() + "/"
                + ctx.getResources().getIdentifier(name, "raw", ctx.getPackageName()));
    }

    private File sample(String name) {
        return new File(ctx.getFilesDir(), "situation_a/sample/" + name + ".mp3");
    }

    /** What check_file looks for with character a: its voice checks, the free mode and the shop sample. */
    private void haveVoiceFiles() throws IOException {
        // Each file must not exist yet, since createNewFile returns false for an existing file and
        // the assertion would then fail.
        for (String f : new String[] {"sample/a_voice_check1", "sample/a_voice_check2", "sample/a_1_01",
                "voice_a_0/a_0_01", "voice_a_0/a_0_02", "voice_a_0/a_0_03"}) {
            File file = new File(ctx.getFilesDir(), "situation_a/" + f + ".mp3");
            // Creates the sample and voice_a_0 folders under situation_a as needed.
            file.getParentFile().mkdirs();
            assertTrue(file.createNewFile());
        }
    }
}
