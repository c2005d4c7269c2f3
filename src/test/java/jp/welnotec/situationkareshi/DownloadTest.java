/*
 * Tests the voice download flow of TitleActivity against the server rule, and A_DownloadAssist
 * used directly. check_file fills url_list and path_list of activity.voice_files with the files
 * still missing and where to unpack them. A shop tap then reports a network error when offline, or
 * asks under the character title and, on yes, downloads and unzips everything; once nothing is
 * missing, the shop opens PurchaseView. Direct runs cover a file no server has, a failing unzip,
 * and cancelling on pause.
 */
package jp.welnotec.situationkareshi;

import static jp.welnotec.situationkareshi.testutil.Ui.idle;
import static jp.welnotec.situationkareshi.testutil.Ui.touch;
import static jp.welnotec.situationkareshi.testutil.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.welnotec.situationkareshi.testutil.StubServerRule;
import jp.welnotec.situationkareshi.testutil.TestMedia;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private static final String VC = "data/situation_a/voicecheck/";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private ActivityController<TitleActivity> controller;
    private TitleActivity activity;
    private String sample;

    @ClassRule public static final StubServerRule server = new StubServerRule();

    @Before
    public void setUp() {
        TestMedia.install();
        // Each test starts from a fresh database copy with character a chosen, its title set and
        // add-on a1 marked bought.
        A_DB.setDatabase(ctx);
        A_Data.init_data(ctx, "a");
        A_Data.init_title(ctx, "幼なじみ彼氏");
        A_Data.saveBooleanData(ctx, "addon_purchase_a1", true);
        controller = Robolectric.buildActivity(TitleActivity.class).setup();
        activity = controller.get();
        // Ends with a slash so it equals the path_list entries exactly.
        sample = ctx.getFilesDir() + "/situation_a/sample/";
    }

    @Test
    public void shopTapListsMissingVoices_yesDownloadsAndUnzipsThemAll() throws Exception {
        // True while listed voice files are missing.
        assertTrue(activity.check_file());
        String v0 = "data/situation_a/voice_a_0.zip", v1 = "data/situation_a/voice_a_1.zip";
        // There is one URL per missing file, so archives repeat: voice_a_0.zip three times and
        // voice_a_1.zip twice. That makes eight entries, which is the 8/8 the progress text later
        // reaches.
        assertEquals(Arrays.asList(VC + "a_voice_check1.zip", VC + "a_voice_check2.zip", v0, v0, v0, v1, v1,
                "data/situation_a/sample/a_1_01.zip"), ReflectionHelpers.getField(activity.voice_files, "url_list"));
        // Entries with an empty path are not unpacked into the sample folder; the loop below finds
        // them under voice_a_0 and voice_a_1 instead.
        assertEquals(Arrays.asList(sample, sample, "", "", "", "", "", sample), ReflectionHelpers.getField(activity.voice_files, "path_list"));

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the shop tap report the network error instead of asking.
        shadowOf(cm).setActiveNetworkInfo(null);
        tapShop();
        assertEquals(ctx.getString(R.string.dl_network_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        shadowOf(cm).setActiveNetworkInfo(online);
        tapShop();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("幼なじみ彼氏", shadowOf(ask).getTitle());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls until all eight entries are done.
        waitFor(() -> "8/8".equals(progress()));

        for (String f : new String[] {"sample/a_voice_check1", "sample/a_voice_check2", "sample/a_1_01",
                "voice_a_0/a_0_01", "voice_a_0/a_0_03", "voice_a_1/a_1_02"}) {
            assertTrue(f, new File(ctx.getFilesDir(), "situation_a/" + f + ".mp3").isFile());
        }
        // No entry names voice_a_2, so nothing for it is fetched.
        assertFalse(new File(ctx.getFilesDir(), "situation_a/voice_a_2").exists());
        assertFalse(new File(ctx.getFilesDir(), "temp.zip").exists());
        assertFalse(activity.check_file());
        // With nothing missing, the tap starts PurchaseView instead of asking again.
        tapShop();
        assertEquals(PurchaseView.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterServerServesWhatTheFirstLacks_missingEverywhereEndsInConnectionError() throws Exception {
        activity.check_file();
        // The callback is VoiceFiles.downlaod_finish(int), and the list puts a file no server has
        // between two that exist.
        new A_DownloadAssist(activity.voice_files, VoiceFiles.class.getMethod("downlaod_finish", int.class),
                new ArrayList<>(Arrays.asList(VC + "a_voice_check2.zip", VC + "a_voice_check9.zip", VC + "a_voice_check1.zip")),
                new ArrayList<>(Arrays.asList(sample, sample, sample)), ctx.getFilesDir() + "/temp.zip", true, "d2b3AY95");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The run ends with a connection error at the missing file: the first file is unpacked,
        // and the third is never reached.
        assertEquals(ctx.getString(R.string.dl_connection_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(new File(sample, "a_voice_check2.mp3").isFile());
        assertFalse(new File(sample, "a_voice_check1.mp3").exists());
    }

    /**
     * Any Context with a public progress(int) can take the callback; this one records each code in
     * order.
     */
    public static class Recorder extends ContextWrapper {
        final List<Integer> codes = new ArrayList<>();
        public Recorder(Context base) { super(base); }
        public void progress(int no) { codes.add(no); }
    }

    @Test
    public void unzipFailureIsNotReportedAsAFinishedFile() throws Exception {
        Recorder recorder = new Recorder(ctx);
        // Same file as the other runs but with "wrongpw" as the last argument, so the unzip fails.
        new A_DownloadAssist(recorder, Recorder.class.getMethod("progress", int.class), new ArrayList<>(Arrays.asList(VC + "a_voice_check1.zip")),
                new ArrayList<>(Arrays.asList(sample)), ctx.getFilesDir() + "/temp.zip", true, "wrongpw");
        waitFor(() -> recorder.codes.contains(-100));
        // Exactly -200 then -100 arrive, and no other code follows for the file.
        assertEquals(Arrays.asList(-200, -100), recorder.codes);
    }

    @Test
    public void pauseCancelsTheDownload() throws Exception {
        tapShop();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pausing mid-download must stop the worker; the wait ends once no thread has an
        // A_DownloadAssist frame on its stack.
        controller.pause();
        waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(f -> f.getClassName().equals(A_DownloadAssist.class.getName())));
        assertFalse(new File(sample, "a_1_01.mp3").exists());
        // The cancelled run unpacked nothing, so files are still reported missing.
        assertTrue(activity.check_file());
    }

    private void tapShop() {
        TitleScene scene = activity.findViewById(R.id.title_scene);
        // The button rect is on a 640-wide grid, and scaling by the view width gives pixels: a
        // centre x of 320 in a 1080 px view becomes 540.
        Rect r = scene.shop_button.GetRect();
        float per = scene.getWidth() / 640f;
        touch(scene, r.centerX() * per, r.centerY() * per);
        idle();
    }

    private String progress() {
        return ((TextView) activity.findViewById(R.id.progress_text)).getText().toString();
    }
}
