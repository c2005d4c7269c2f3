/*
 * Checks that A_DB.setDatabase installs the bundled database on first use, keeps the installed
 * copy while the stored version matches, and replaces it when the version differs. The category of
 * add-on type b serves as a marker, and an edit made through execute_sql shows whether the file
 * was copied again.
 */
package jp.welnotec.situationkareshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.io.File;

import jp.welnotec.situationkareshi.testutil.TestMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestMedia.install();
    }

    private String category() {
        // Reads through A_DB with a where clause, so it sees whichever copy is installed.
        return A_DB.return_sql_result(ctx, "addon_category", "category", "addon_type = 'b'");
    }

    @Test
    public void setDatabase_copiesAsset_keepsItOnSameVersion_replacesItOnNewVersion() {
        assertFalse(new File(ctx.getFilesDir(), DB_DEFINE.DATABASE_NAME).exists());
        A_DB.setDatabase(ctx);
        assertEquals("先輩彼氏", category());
        // The first copy also records 228 under version_check.
        assertEquals("228", A_Data.loadStringGData(ctx, "version_check", ""));

        A_DB.execute_sql(ctx, "update addon_category set category = 'changed' where addon_type = 'b'");
        // With the version unchanged, the edited copy survives.
        A_DB.setDatabase(ctx);
        assertEquals("changed", category());

        // An older stored version makes the next call overwrite the edit and record 228 again.
        A_Data.saveStringGData(ctx, "version_check", "227");
        A_DB.setDatabase(ctx);
        assertEquals("先輩彼氏", category());
        assertEquals("228", A_Data.loadStringGData(ctx, "version_check", ""));
    }
}
