/*
 * Robolectric tests that build an a_2 for several ad spots served by the stub server and record
 * what its b listener receives. ad sets a display of density 3 and the given pixel width. await
 * waits for the first callback before the assertions read calls and a_2's getters.
 */
package net.nend.android.internal.b.a;

import static jp.welnotec.situationkareshi.testutil.Ui.idle;
import static jp.welnotec.situationkareshi.testutil.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

import jp.welnotec.situationkareshi.testutil.StubServerRule;
import jp.welnotec.situationkareshi.testutil.TestMedia;
import net.nend.android.NendAdView.NendError;
import net.nend.android.internal.b.a.a.b;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Spots served by stubs/server/data/ad.example/nend: 0 image ad 320x50, 1 web ad, 2 unknown type, 9 none (BannerTest shows spot 0). */
@RunWith(RobolectricTestRunner.class)
public class A2Test {

    private static final String IMG = "http://ad.example/img.png";
    /**
     * Holds "receive" or the NendError for each callback, in order.
     */
    private final List<Object> calls = new ArrayList<>();
    private final b listener = new b() {
        public void onReceiveAd() {
            calls.add("receive");
        }

        public void onFailedToReceiveAd(NendError error) {
            calls.add(error);
        }
    };

    @Before
    public void setUp() {
        TestMedia.install();
        StubServerRule.ensureStarted();
    }

    private a_2 ad(int spot, int widthPx) {
        DisplayMetrics m = new DisplayMetrics();
        m.density = 3f;
        m.widthPixels = widthPx;
        m.heightPixels = 1920;
        a_2 ad = new a_2(RuntimeEnvironment.getApplication(), spot, "key", m);
        ad.a(listener);
        return ad;
    }

    /**
     * Fails after about 10 s without a callback; the sleep and idle let work posted to the main
     * looper after the callback run.
     */
    private void await() throws InterruptedException {
        waitFor(() -> !calls.isEmpty());
        Thread.sleep(100);
        idle();
    }

    @Test
    public void webAdClearsImageFields_oneRequestAtATime() throws Exception {
        a_2 ad = ad(1, 1080);
        // A second n() before the first has answered must return false.
        assertTrue(ad.n());
        assertFalse(ad.n());
        await();
        assertEquals(List.of("receive"), calls);
        assertEquals(net.nend.android.internal.a_2.a.WEBVIEW, ad.a());
        assertEquals("http://ad.example/web.html", ad.d());
        assertNull(ad.b());
        assertEquals(300, ad.f());
    }

    @Test
    public void errorsAreReported() throws Exception {
        // 900 px at density 3 is 300 dp, narrower than spot 0's 320-wide image ad, and the test
        // expects AD_SIZE_TOO_LARGE.
        a_2 tooLarge = ad(0, 900);
        tooLarge.n();
        await();
        assertEquals(List.of(NendError.AD_SIZE_TOO_LARGE), calls);
        assertEquals(IMG, tooLarge.b());

        calls.clear();
        // At 1080 px the width is 360 dp; spot 2 is the one with an unknown type.
        a_2 unknown = ad(2, 1080);
        unknown.n();
        await();
        assertEquals(List.of(NendError.INVALID_RESPONSE_TYPE), calls);
        assertEquals(net.nend.android.internal.a_2.a.NONE, unknown.a());
        assertNull(unknown.b());
        assertEquals(320, unknown.f());

        calls.clear();
        // Spot 9 has no ad, which is reported as FAILED_AD_REQUEST.
        ad(9, 1080).n();
        await();
        assertEquals(List.of(NendError.FAILED_AD_REQUEST), calls);
    }
}
