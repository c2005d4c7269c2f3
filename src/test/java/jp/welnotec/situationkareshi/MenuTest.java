/*
 * Exercises the TitleCallView menu against the stub server held by the class rule: downloading a
 * character's voice-check files, removing a character's folder, and reporting an earlier crash.
 * Tests click views found by tag or by string-resource text, advance the main looper with idle,
 * and poll with waitFor while downloads run. setUp gives A_DB the application context before each
 * menu is built.
 */
package jp.welnotec.situationkareshi;

import static jp.welnotec.situationkareshi.testutil.Ui.idle;
import static jp.welnotec.situationkareshi.testutil.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import jp.welnotec.situationkareshi.testutil.StubServerRule;
import jp.welnotec.situationkareshi.testutil.TestMedia;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MenuTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * As a ClassRule, the server is started once for the whole class rather than for each test.
     */
    @ClassRule public static final StubServerRule server = new StubServerRule();

    @Before
    public void setUp() {
        TestMedia.install();
        A_DB.setDatabase(ctx);
    }

    @Test
    public void characterWithMissingVoiceCheckFilesDownloadsThem_thenOpensMainActivityAsCurrent() throws Exception {
        TitleCallView menu = Robolectric.buildActivity(TitleCallView.class).setup().get();
        // The view tagged "1" is expected to pick character b, whose four voice-check files then
        // download.
        menu.getWindow().getDecorView().findViewWithTag("1").performClick();
        TextView progress = menu.findViewById(R.id.progress_text);
        // Polls, because the download runs off the main thread and updates the progress text when
        // it finishes.
        waitFor(() -> "4/4".equals(progress.getText().toString()));
        for (int i = 1; i <= 4; i++) {
            assertTrue(new File(ctx.getFilesDir(), "situation_b/sample/b_voice_check" + i + ".mp3").isFile());
        }
        idle(4000);
        // Finishing the download alone opens nothing, even after 4000 ms.
        assertNull(shadowOf(menu).getNextStartedActivity());

        // The second click finds the files in place, opens MainActivity and stores b with its
        // title as the current character.
        menu.getWindow().getDecorView().findViewWithTag("1").performClick();
        idle(2500);
        assertEquals(MainActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
        assertEquals("b", A_Data.get_code(ctx));
        assertEquals("先輩彼氏", A_Data.get_title(ctx));
    }

    @Test
    public void removalPickerDeletesChosenCharactersFolderAndResetsItsMode() throws Exception {
        for (String code : new String[] {"a", "b"}) {
            new File(ctx.getFilesDir(), "situation_" + code + "/sample").mkdirs();
            new File(ctx.getFilesDir(), "situation_" + code + "/sample/" + code + "_voice_check1.mp3").createNewFile();
            // Both characters get a folder with one file and mode 2, so the test can check that
            // the other character is left untouched.
            A_Data.saveCodeIntData(ctx, code, "selected_mode", 2);
        }
        TitleCallView menu = Robolectric.buildActivity(TitleCallView.class).setup().get();
        tapText(menu.getWindow().getDecorView(), R.string.menu_remove);
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.string.remove_select);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((ListView) picker.findViewById(R.id.remove_list)).performItemClick(null, 1, 1);
        picker.findViewById(R.id.remove_button).performClick();
        idle(100);

        assertFalse(new File(ctx.getFilesDir(), "situation_b").exists());
        // The default of -1 tells a missing key apart from a mode reset to 0.
        assertEquals(0, ctx.getSharedPreferences("b", Context.MODE_PRIVATE).getInt("selected_mode", -1));
        assertTrue(new File(ctx.getFilesDir(), "situation_a/sample/a_voice_check1.mp3").exists());
        assertEquals(2, ctx.getSharedPreferences("a", Context.MODE_PRIVATE).getInt("selected_mode", -1));
        assertEquals(ctx.getString(R.string.remove_complete), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void uncaughtExceptionLeavesReportThatNextMenuStartShowsOnce() throws Exception {
        // Thrown on its own thread, the exception reaches the uncaught-exception handler and the
        // test thread keeps running; join makes sure it has finished before the menu starts.
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crash.start();
        crash.join();

        Robolectric.buildActivity(TitleCallView.class).setup();
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ctx.getString(R.string.bug_report_title), shadowOf(report).getTitle());
        assertTrue(shadowOf(report).getMessage().toString().contains("IllegalStateException: boom"));

        Robolectric.buildActivity(TitleCallView.class).setup();
        // The second menu start shows no new dialog, so the report appears only once.
        assertSame(report, ShadowAlertDialog.getLatestAlertDialog());
    }

    private static void tapText(View root, int text) {
        ArrayList<View> found = new ArrayList<>();
        // The list gets every view whose text matches; get(0) throws when none matches.
        root.findViewsWithText(found, root.getContext().getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle(100);
    }
}
