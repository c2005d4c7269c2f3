/*
 * Tests A_DialogFragment, which is configured through its public fields and then added by a
 * fragment transaction. One test covers texts, a custom view, alignments, the height ratio and top
 * placement. The other covers a list whose choice reaches select_listener. In both, tapping a
 * button must remove the fragment, which show makes findable by the tag "dialog", and the fixed
 * screen qualifiers keep pixel sizes the same on every run.
 */
package jp.welnotec.situationkareshi;

import static jp.welnotec.situationkareshi.testutil.Ui.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

import jp.welnotec.situationkareshi.testutil.TestMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DialogFragmentTest {

    private FragmentActivity activity;

    @Before
    public void setUp() {
        TestMedia.install();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private View show(A_DialogFragment dialog) {
        // Added to the content frame with a back-stack entry. The commit is asynchronous, so the
        // looper is idled first, since getView would otherwise still return null.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, dialog, "dialog").addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getView();
    }

    private void tap(View root, int id) {
        // Touches two pixels in from the button's corner, then requires that no fragment with the
        // tag remains.
        touch(root.findViewById(id), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void withOptions_laysOutTextsViewAndFrame_okPops() {
        A_DialogFragment dialog = new A_DialogFragment();
        dialog.title = "お知らせ";
        dialog.message = "本文";
        dialog.ok_button_text = "OK";
        // After show, this view's parent must be the R.id.view container.
        dialog.view = new TextView(activity);
        Map<String, String> option = new HashMap<>();
        // Type 1.5 makes the panel one and a half times as tall as it is wide. The check allows 1
        // px for rounding, so a width of 900 must give a height of 1349 to 1351.
        option.put("type", "1.5");
        option.put("title_text_align", "left");
        option.put("message_text_align", "right");
        option.put("dialog_position", "top");
        dialog.option = option;
        View root = show(dialog);

        assertEquals("お知らせ", text(root, R.id.title));
        assertEquals("本文", text(root, R.id.message));
        assertEquals("OK", text(root, R.id.ok_button));
        // No cancel text and no items were set, so the cancel button and the list are both gone.
        assertEquals(View.GONE, root.findViewById(R.id.cancel_button).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.list_view).getVisibility());
        assertSame(root.findViewById(R.id.view), dialog.view.getParent());
        assertEquals(Gravity.LEFT, ((TextView) root.findViewById(R.id.title)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(Gravity.RIGHT, ((TextView) root.findViewById(R.id.message)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        View base = root.findViewById(R.id.base);
        assertEquals(base.getWidth() * 3 / 2, base.getHeight(), 1);
        // Top placement puts the panel at its parent's top edge.
        assertEquals(0, base.getTop());
        tap(root, R.id.ok_button);
    }

    @Test
    public void withList_showsItemsAndReportsTheChoice_cancelPops() {
        A_DialogFragment dialog = new A_DialogFragment();
        dialog.title = "選択";
        dialog.cancel_button_text = "閉じる";
        dialog.items = new String[] {"甲", "乙", "丙"};
        // A one-element array lets the lambda record the position.
        int[] chosen = {-1};
        dialog.select_listener = (parent, v, position, id) -> chosen[0] = position;
        View root = show(dialog);

        ListView list = root.findViewById(R.id.list_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        // getChildAt finds the row only because the idle in show laid the list out.
        assertEquals("乙", ((TextView) list.getChildAt(1)).getText().toString());
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(1, chosen[0]);
        // Without ok_button_text, the OK button is gone in list form.
        assertEquals(View.GONE, root.findViewById(R.id.ok_button).getVisibility());
        assertEquals("閉じる", text(root, R.id.cancel_button));
        tap(root, R.id.cancel_button);
    }
}
