/*
 * Tests the static backup helpers on a Robolectric application in three areas. The first is the
 * transfer round trip against the stub server. The second is exporting typed preferences to a text
 * file and restoring them. The third is refusing a zip that has an entry escaping the target
 * folder. Every test installs the test media first, and the transfer test also starts the stub
 * server before its first request.
 */
package LanvaVan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.welnotec.situationkareshi.testutil.StubServerRule;
import jp.welnotec.situationkareshi.testutil.TestMedia;
import net.lingala.zip4j.exception.ZipException;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KZBackupTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestMedia.install();
    }

    @Test
    public void transferEndpoints_uploadCheckDownloadComplete() throws Exception {
        StubServerRule.ensureStarted();
        // get_uuid must answer "success", and passing the returned id through UUID.fromString
        // fails the test unless it is a well-formed UUID.
        JSONObject answer = KZBackup.get_uuid();
        assertEquals("success", answer.getString("status"));
        String uuid = UUID.fromString(answer.getString("uuid")).toString();
        byte[] data = {1, 2, 3, 4};
        File up = new File(ctx.getCacheDir(), "up.zip");
        File down = new File(ctx.getCacheDir(), "down.zip");
        Files.write(up.toPath(), data);

        // The password check is case-sensitive here: after uploading with "PASS", a check with
        // "pass" answers "password_error", while "PASS" succeeds and names the file to fetch.
        assertEquals("success", KZBackup.uploadZIP(up.getPath(), "up.zip", uuid, "PASS").getString("status"));
        assertEquals("password_error", KZBackup.check_download("up.zip", uuid, "pass").getString("status"));
        JSONObject check = KZBackup.check_download("up.zip", uuid, "PASS");
        assertEquals("success", check.getString("status"));
        assertTrue(KZBackup.start_download(down.getPath(), check.getString("download_file")));
        assertArrayEquals(data, Files.readAllBytes(down.toPath()));

        // Once complete_download succeeds, the same check answers "file_not_found" and a second
        // start_download returns false. The repeated byte comparison shows that the failed
        // download left the earlier local copy as it was.
        assertEquals("success", KZBackup.complete_download("up.zip", uuid, "PASS").getString("status"));
        assertEquals("file_not_found", KZBackup.check_download("up.zip", uuid, "PASS").getString("status"));
        assertFalse(KZBackup.start_download(down.getPath(), check.getString("download_file")));
        assertArrayEquals(data, Files.readAllBytes(down.toPath()));
    }

    @Test
    public void preferencesExportAndRestoreKeepEachType() {
        SharedPreferences source = ctx.getSharedPreferences("source", Context.MODE_PRIVATE);
        // There is one key per stored type. The long is 1L << 40 (1099511627776), which does not
        // fit in an int, so a restore that narrowed it would fail the equality check below.
        source.edit().putString("s", "text").putInt("i", 7).putLong("l", 1L << 40).putFloat("f", 1.5f).putBoolean("b", true).commit();
        KZBackup.read_and_save_all_preferences(ctx, source, "prefs.txt");

        // The values come back into the preferences named by the empty string, which the load
        // helpers read with the same empty name. A source file that does not exist makes the
        // restore return false.
        assertTrue(KZBackup.restore_preference_from_csv(ctx, "", "prefs.txt"));
        assertEquals("text", KZBackup.loadStringData(ctx, "", "s"));
        assertEquals(7, KZBackup.loadIntData(ctx, "", "i", 0));
        assertEquals(1L << 40, KZBackup.loadLongData(ctx, "", "l", 0));
        assertEquals(1.5f, KZBackup.loadFloatData(ctx, "", "f", 0), 0);
        assertTrue(KZBackup.loadBooleanData(ctx, "", "b", false));
        assertFalse(KZBackup.restore_preference_from_csv(ctx, "", "missing.txt"));
    }

    @Test
    public void unzipRefusesAnEntryOutsideTheTargetAndExtractsNothing() throws Exception {
        File zip = new File(ctx.getCacheDir(), "evil.zip");
        File target = new File(ctx.getCacheDir(), "out");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("good.txt"));
            out.write(1);
            // The "../" prefix climbs out of "out" into a sibling "out2". Because good.txt comes
            // first, the check that it was not extracted shows that nothing is written before the
            // bad entry is refused.
            out.putNextEntry(new ZipEntry("../out2/evil.txt"));
            out.write(2);
        }
        assertThrows(ZipException.class, () -> KZBackup.unzip(zip.getPath(), target.getPath(), "pw"));
        assertFalse(new File(target, "good.txt").exists());
        assertFalse(new File(ctx.getCacheDir(), "out2/evil.txt").exists());
    }
}
