/*
 * Tests A_DialogAlert.dialog_message in its text, custom-view and list forms. The options map sets
 * the panel height as a ratio of its width, the text alignments and where the panel sits, and a
 * null button text hides that button. Each show idles the main looper so the dialog is laid out
 * before sizes and rules are read. The last test reuses one instance to check that earlier content
 * is cleared.
 */
package jp.welnotec.situationkareshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.welnotec.situationkareshi.testutil.TestMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogAlertTest {

    private Activity activity;

    @Before
    public void setUp() {
        TestMedia.install();
        // A fully set-up activity gives the dialog a window to attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Options come as alternating key and value strings, so the count must be even; an odd count
     * throws ArrayIndexOutOfBoundsException at options[i + 1].
     */
    private A_DialogAlert show(String cancel, String... options) {
        Map<String, String> option = new HashMap<>();
        for (int i = 0; i < options.length; i += 2) {
            option.put(options[i], options[i + 1]);
        }
        A_DialogAlert dialog = new A_DialogAlert(activity);
        dialog.dialog_message(activity, "題", "本文", "はい", cancel, null, null, option);
        // Runs pending main-looper work so the dialog has been laid out before widths are read.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Returns one entry of the base view's RelativeLayout rules, where RelativeLayout.TRUE means
     * the rule is set and 0 means it is not. The cast needs base's parent to be a RelativeLayout.
     */
    private static int rule(A_DialogAlert dialog, int verb) {
        return ((RelativeLayout.LayoutParams) dialog.findViewById(R.id.base).getLayoutParams()).getRules()[verb];
    }

    @Test
    public void options_setHeightFromWidth_alignTexts_andNullTextHidesButton() {
        A_DialogAlert dialog = show(null, "type", "0.5", "title_text_align", "left",
                "message_text_align", "right", "dialog_position", "top");
        View base = dialog.findViewById(R.id.base);
        // Guards the ratio check, which would pass trivially at width 0.
        assertTrue(base.getWidth() > 0);
        // Type 0.5 means height is half the width, so a 900 px wide panel must be 450 tall.
        assertEquals(base.getWidth() / 2, base.getHeight());
        // Masking drops the vertical gravity bits so only horizontal alignment is compared.
        assertEquals(Gravity.LEFT, ((TextView) dialog.findViewById(R.id.title)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(Gravity.RIGHT, ((TextView) dialog.findViewById(R.id.message)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(RelativeLayout.TRUE, rule(dialog, RelativeLayout.ALIGN_PARENT_TOP));
        // The cancel text was null, so that button is gone while the positive one keeps its text.
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel_button).getVisibility());
        assertEquals("はい", ((TextView) dialog.findViewById(R.id.positive_button)).getText().toString());
    }

    @Test
    public void dialogPosition_bottomAndCentre() {
        // Each position value sets its own rule: bottom aligns to the parent's bottom, and center
        // centres in the parent.
        assertEquals(RelativeLayout.TRUE, rule(show("閉じる", "dialog_position", "bottom"), RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(RelativeLayout.TRUE, rule(show("閉じる", "dialog_position", "center"), RelativeLayout.CENTER_IN_PARENT));
    }

    @Test
    public void listForm_showsItemsWithoutButtons() {
        A_DialogAlert dialog = new A_DialogAlert(activity);
        // The list form takes an items array and no button texts, so both buttons end up gone.
        dialog.dialog_message(activity, "選択", new String[] {"甲", "乙", "丙"}, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) dialog.findViewById(R.id.list_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("乙", list.getAdapter().getItem(1));
        assertEquals(View.GONE, dialog.findViewById(R.id.positive_button).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel_button).getVisibility());
    }

    @Test
    public void reusedDialogShowsAPlainMessageWithoutTheEarlierViewOrList() {
        A_DialogAlert dialog = new A_DialogAlert(activity);
        // A custom view shown first must not stay in the view container once a plain message
        // follows on the same instance.
        dialog.dialog_message(activity, "題", new TextView(activity), "はい", null, null, null, null);
        dialog.dialog_message(activity, "題", "本文", "はい", null, null, null, null);
        assertEquals(0, ((ViewGroup) dialog.findViewById(R.id.view)).getChildCount());
        // Likewise, a list shown before a plain message must end up hidden.
        dialog.dialog_message(activity, "選択", new String[] {"甲"}, null, null);
        dialog.dialog_message(activity, "題", "本文", "はい", null, null, null, null);
        assertEquals(View.GONE, dialog.findViewById(R.id.list_view).getVisibility());
    }
}
