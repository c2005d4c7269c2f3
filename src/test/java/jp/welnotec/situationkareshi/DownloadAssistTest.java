/*
 * Tests DownloadAssist, which downloads one URL from the server rule to a file path while a
 * progress dialog shows, then invokes one of two Method objects on the caller activity. Success
 * must keep the file and call done. A missing file must delete any partial output, show the
 * network-error toast and call failed.
 */
package jp.welnotec.situationkareshi;

import static jp.welnotec.situationkareshi.testutil.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import java.io.File;
import java.io.FileOutputStream;

import jp.welnotec.situationkareshi.testutil.StubServerRule;
import jp.welnotec.situationkareshi.testutil.TestMedia;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadAssistTest {

    /**
     * Public and static with public methods, so Robolectric can build it and getMethod can find
     * the callbacks; result stays null until one has run.
     */
    public static class Caller extends Activity {
        String result;
        public void done() { result = "done"; }
        public void failed() { result = "failed"; }
    }

    private Caller caller;
    private File dst;

    /**
     * A class rule, so one server serves every test in the class.
     */
    @ClassRule public static final StubServerRule server = new StubServerRule();

    @Before
    public void setUp() {
        TestMedia.install();
        caller = Robolectric.buildActivity(Caller.class).setup().get();
        // The dl folder is not created here, so the success test also shows the download creates
        // it.
        dst = new File(caller.getFilesDir(), "dl/voice.zip");
    }

    private void download(String path) throws Exception {
        // The constructor starts the work, so the newest dialog right after it is the progress
        // dialog, which must be gone once a callback has run.
        new DownloadAssist(caller, Caller.class.getMethod("done"), Caller.class.getMethod("failed"),
                caller.getResources(), "http://dl1.example/situkare/data/situation_a/" + path, dst.getPath());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> caller.result != null);
        assertFalse(progress.isShowing());
    }

    @Test
    public void successCallsTheMethodAndKeepsTheFile() throws Exception {
        download("voice_a_1.zip");
        assertEquals("done", caller.result);
        // Compares sizes with the server rule's data file, read from disk relative to the working
        // directory.
        assertEquals(new File("stubs/server/data/dl1.example/situkare/data/situation_a/voice_a_1.zip").length(), dst.length());
    }

    @Test
    public void missingFileDeletesThePartialFileAndCallsTheErrorMethod() throws Exception {
        dst.getParentFile().mkdirs();
        // A one-byte leftover, so the test can show that failure removes what is at the target
        // path.
        try (FileOutputStream partial = new FileOutputStream(dst)) {
            partial.write(1);
        }
        // The server has no file under this name.
        download("voice_a_9.zip");
        assertEquals("failed", caller.result);
        assertFalse(dst.exists());
        assertEquals(caller.getString(R.string.dl_networkerror), ShadowToast.getTextOfLatestToast());
    }
}
