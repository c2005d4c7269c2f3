package jp.welnotec.situationkareshi;

import static jp.welnotec.situationkareshi.testutil.Ui.touch;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.RelativeLayout;

import jp.welnotec.situationkareshi.testutil.TestMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CanvasTouchTest {

    private NoCoinView view;
    private float per;

    @Before
    public void setUp() {
        TestMedia.install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Added as PurchaseView adds it when the coins do not suffice.
        view = new NoCoinView(activity);
        view.init(activity, 30);
        activity.addContentView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        shadowOf(Looper.getMainLooper()).idle();
        per = A_Util.getDisplaySize(activity).x / 640f;
    }

    /** Taps at base coordinate y on the horizontal centre, which is base x 320. */
    private void tap(float baseY) {
        touch(view, view.getWidth() / 2f, baseY * per);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void touchOnCloseSpriteRemovesOverlay_touchElsewhereDoesNot() {
        tap(100);
        assertNotNull(view.getParent());
        tap(677);
        assertNull(view.getParent());
    }
}
