/*
 * Checks KZBackup's UUID text encodings and random password under Robolectric, with
 * TestMedia.install run before each test. Each UUID is sent through base32, base58 and base64 and
 * must come back unchanged.
 */
package LanvaVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import jp.welnotec.situationkareshi.testutil.TestMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KZBackupEncodingTest {

    @Before
    public void setUp() {
        TestMedia.install();
    }

    @Test
    public void uuidEncodingsRoundTrip() {
        // The second has leading zero bytes and the first a high first bit.
        for (String uuid : new String[] {"f81d4fae-7dec-11d0-a765-00a0c91e6bf6", "0000ff00-0000-4000-8000-000000000001"}) {
            String b32 = KZBackup.uuidToBase32(uuid);
            // 26 base32 characters carry 26×5 = 130 bits, just enough for the 128 bits of a UUID.
            assertTrue(b32, b32.matches("[A-Z2-7]{26}"));
            assertEquals(uuid, KZBackup.uuidFromBase32(b32));
            // Decoding must accept lower-case input too.
            assertEquals(uuid, KZBackup.uuidFromBase32(b32.toLowerCase()));
            // Only the round trip is checked for base58, with no length rule.
            assertEquals(uuid, KZBackup.uuidFromBase58(KZBackup.uuidToBase58(uuid)));
            String b64 = KZBackup.uuidToBase64(uuid);
            // 22 URL-safe base64 characters carry 22×6 = 132 bits, with no padding.
            assertTrue(b64, b64.matches("[A-Za-z0-9_-]{22}"));
            assertEquals(uuid, KZBackup.uuidFromBase64(b64));
        }
    }

    @Test
    public void randomPasswordIsEightBase32Characters() {
        String password = KZBackup.random_password();
        assertTrue(password, password.matches("[A-Z2-7]{8}"));
        // Two draws are compared, so a generator returning a fixed value fails here.
        assertNotEquals(password, KZBackup.random_password());
    }
}
