/*
 * Tests the banner helpers on a plain activity. set_ad adds exactly one banner view to the content
 * frame even when called twice, the banner comes to show a bitmap, and remove_ad takes it out
 * again. banners counts only the direct children of the given group that are NendAdView instances.
 */
package jp.welnotec.situationkareshi;

import static jp.welnotec.situationkareshi.testutil.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import jp.welnotec.situationkareshi.testutil.StubServerRule;
import jp.welnotec.situationkareshi.testutil.TestMedia;
import net.nend.android.NendAdView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Before
    public void setUp() {
        TestMedia.install();
        StubServerRule.ensureStarted();
    }

    private static int banners(ViewGroup group) {
        int n = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof NendAdView) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void setAdShowsOneBannerWithItsAdAndRemoveAdTakesItAway() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        A_Util.set_ad(activity);
        // The second call must not add another banner, as the count of one shows.
        A_Util.set_ad(activity);
        assertEquals(1, banners(content));

        // The banner is the content frame's last child, so set_ad appends it after any existing
        // content.
        NendAdView banner = (NendAdView) content.getChildAt(content.getChildCount() - 1);
        // The image arrives later, so the test waits until the banner's first child is an
        // ImageView holding a BitmapDrawable.
        waitFor(() -> banner.getChildAt(0) instanceof ImageView image && image.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) ((ImageView) banner.getChildAt(0)).getDrawable()).getBitmap());

        A_Util.remove_ad(activity);
        assertEquals(0, banners(content));
    }
}
