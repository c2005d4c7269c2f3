/*
 * Runs the backup and restore screens end to end against the stub server. It restores a backup of
 * two characters' preferences and a global coin count onto a wiped app, shows that a refused
 * upload ends in its alert, and checks that a backup in the iOS layout has its add-on ids mapped.
 * alerted searches the latest showing dialog for a message. follow launches the activity a screen
 * requested, because Robolectric records such starts without running them. restore types the id
 * and password and presses the button labelled with the restore text.
 */
package jp.welnotec.situationkareshi;

import static jp.welnotec.situationkareshi.testutil.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import LanvaVan.KZBackup;
import jp.welnotec.situationkareshi.testutil.StubServerRule;
import jp.welnotec.situationkareshi.testutil.TestMedia;
import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestMedia.install();
        StubServerRule.ensureStarted();
        A_DB.setDatabase(ctx);
    }

    private boolean alerted(int message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        // A missing or dismissed dialog counts as no alert.
        if (dialog != null && dialog.isShowing()) {
            dialog.getWindow().getDecorView().findViewsWithText(found, ctx.getString(message), View.FIND_VIEWS_WITH_TEXT);
        }
        return !found.isEmpty();
    }

    // Starts the activity that `from` asked for, as the system would.
    private static void follow(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }

    private void restore(Activity screen, String id, String password) throws ClassNotFoundException {
        ((EditText) screen.findViewById(R.id.input_id)).setText(id);
        ((EditText) screen.findViewById(R.id.input_password)).setText(password);
        ArrayList<View> button = new ArrayList<>();
        screen.findViewById(android.R.id.content).findViewsWithText(button, ctx.getString(R.string.transfer_restore), View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
        // With an empty id the screen only shows the input alert and starts nothing, so there is
        // no activity to follow.
        if (!id.isEmpty()) {
            follow(screen);
        }
    }

    private Map<String, ?> prefs(String code) {
        return ctx.getSharedPreferences(code, Context.MODE_PRIVATE).getAll();
    }

    /**
     * Gives a character bought add-on 1 and sets the given voice key to true. It also defines list
     * 1 as enabled with that voice checked, and stores an explicit false check in list 0, so both
     * true and false values go through the backup.
     */
    private void fill(String code, String heard, String unchecked) {
        A_Data.init_data(ctx, code);
        A_Data.saveBooleanData(ctx, "addon_purchase_" + code + "1", true);
        A_Data.saveBooleanData(ctx, heard, true);
        A_Data.saveIntData(ctx, "mylist_count", 2);
        A_Data.saveStringData(ctx, "mylist_folder1", "list " + code);
        A_Data.saveBooleanData(ctx, "mylist_enabled1", true);
        A_Data.saveBooleanData(ctx, "check_list_1_" + heard, true);
        A_Data.saveBooleanData(ctx, "check_list_0_" + unchecked, false);
    }

    @Test
    public void backupThenRestoreOnAClearedAppBringsBackTheSameData() throws Exception {
        fill("a", "a_0_03", "a_1_02");
        fill("b", "b_1_01", "b_0_02");
        A_Data.saveIntDataGB(ctx, "coins", 150);
        // These snapshots are taken before the backup and compared in full after the restore.
        Map<String, ?> a = prefs("a"), b = prefs("b");

        KZBackupActivity screen = Robolectric.buildActivity(KZBackupActivity.class).setup().get();
        waitFor(() -> screen.findViewById(R.id.backup_button).isEnabled());
        String id = ((TextView) screen.findViewById(R.id.my_id)).getText().toString();
        String password = ((TextView) screen.findViewById(R.id.my_password)).getText().toString();
        // A second screen shows the same id, so the id is kept between openings rather than made
        // anew.
        KZBackupActivity again = Robolectric.buildActivity(KZBackupActivity.class).setup().get();
        assertEquals(id, ((TextView) again.findViewById(R.id.my_id)).getText().toString());
        screen.findViewById(R.id.backup_button).performClick();
        follow(screen);
        waitFor(() -> alerted(R.string.data_backup_success));

        // Clearing these preference files and every file in the files dir, then reopening the
        // database, stands in for a freshly cleared app.
        for (String name : new String[] {"a", "b", "y", "local"}) {
            ctx.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
        }
        for (File file : ctx.getFilesDir().listFiles()) {
            file.delete();
        }
        A_DB.setDatabase(ctx);

        KZBackupActivity device = Robolectric.buildActivity(KZBackupActivity.class).setup().get();
        restore(device, "", password);
        assertTrue(alerted(R.string.transfer_input_empty));
        assertNull(shadowOf(device).getNextStartedActivity());
        // A wrong password ends in the not-downloaded alert and restores nothing: preferences "a"
        // stay empty and coins stay 0.
        restore(device, id, "WRONGPW2");
        waitFor(() -> alerted(R.string.data_transfer_not_download));
        assertTrue(prefs("a").isEmpty());
        assertEquals(0, A_Data.loadIntDataGB(ctx, "coins", 0));

        restore(device, id, password);
        waitFor(() -> alerted(R.string.data_restore_success));
        assertEquals(a, prefs("a"));
        assertEquals(b, prefs("b"));
        assertEquals(150, A_Data.loadIntDataGB(ctx, "coins", 0));
        // The test does not end until a success answer has been logged under the tag "Comment".
        waitFor(() -> ShadowLog.getLogsForTag("Comment").stream().anyMatch(l -> l.msg.equals("Success:{\"status\":\"success\"}")));
    }

    @Test
    public void uploadRefusedByTheServerEndsInTheNotUploadedAlert() throws Exception {
        // An empty myid makes the stub server refuse the upload, and the controller shows the
        // not-uploaded alert.
        Robolectric.buildActivity(KZBackupController.class,
                new Intent(ctx, KZBackupController.class).putExtra("myid", "").putExtra("myhash", "PASSWORD")).setup();
        waitFor(() -> alerted(R.string.data_transfer_not_upload));
    }

    @Test
    public void iosBackupMapsItsAddonIdsToTheAndroidOnes() throws Exception {
        ArrayList<String> files = new ArrayList<>();
        // The add-on file holds tab-separated lines. ios_a1 maps to character a and ios_b1 to b,
        // while the unknown id must leave no trace.
        String[][] texts = {{"setting_file.txt", "ios"}, {"addon_enabled.txt", "ios_a1\ta\nios_b1\tb\nunknown\ta\n"}};
        for (String[] text : texts) {
            File file = new File(ctx.getCacheDir(), text[0]);
            Files.writeString(file.toPath(), text[1]);
            files.add(file.getPath());
        }
        File zip = new File(ctx.getCacheDir(), "ios.zip");
        KZBackup.zip(files, zip.getPath(), "iospass1", "UTF8");
        // The first entry's header reports AES, so zip encrypts with AES.
        assertEquals(Zip4jConstants.ENC_METHOD_AES, ((FileHeader) new ZipFile(zip).getFileHeaders().get(0)).getEncryptionMethod());
        assertEquals("success", new KZBackupController().uploadZIP(zip.getPath(), "situkare", "IOSUSER", "IOSPASS1").getString("status"));

        Robolectric.buildActivity(KZRestoreController.class,
                new Intent(ctx, KZRestoreController.class).putExtra("myid", "IOSUSER").putExtra("myhash", "IOSPASS1")).setup();
        waitFor(() -> alerted(R.string.data_restore_success));
        // Map.of equality means the restore wrote exactly one key to each character and nothing
        // for the unknown line.
        assertEquals(Map.of("addon_purchase_a1", true), prefs("a"));
        assertEquals(Map.of("addon_purchase_b1", true), prefs("b"));
    }
}
