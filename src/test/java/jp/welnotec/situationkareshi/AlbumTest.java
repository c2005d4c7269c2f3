/*
 * Drives the album screen through Robolectric with a NotificationService bound to it. It covers
 * listing voices under section headers, playing a single voice or a checked set with repeat, pause
 * and resume, managing the numbered "my lists", and how the player behaves once its listener is
 * removed. launch seeds a character, creates the service, registers the service's binder so the
 * activity's bind reaches it, and builds the activity. It then hands the service the start intent
 * the activity sent. Later steps send further actions to that same service through action, and
 * timed waits are driven through idle with millisecond counts.
 */
package jp.welnotec.situationkareshi;

import static jp.welnotec.situationkareshi.testutil.Ui.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import jp.welnotec.situationkareshi.testutil.TestMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The fixed 360x640dp xxhdpi screen keeps row heights the same on every run, and the scroll that
 * moves the pinned header depends on those heights.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AlbumTest {

    private final Application ctx = RuntimeEnvironment.getApplication();
    /**
     * Set by launch and reused to send play and stop actions; it stays null until launch has run.
     */
    private NotificationService service;

    @Before
    public void setUp() {
        TestMedia.install();
        A_DB.setDatabase(ctx);
    }

    @Test
    public void listsTheVoicesUnderTheirHeadersAndPlaysOnlyOpenOnes() {
        A_Data.init_data(ctx, "a");
        // Marking add-on a1 as bought opens the second section: in the expected listing its two
        // rows carry titles, while the later sections stay masked.
        A_Data.saveBooleanData(ctx, "addon_purchase_a1", true);
        CollectionView album = launch("a");
        ListView list = album.findViewById(R.id.collection_view);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            View row = row(album, i);
            TextView title = row.findViewById(R.id.title);
            // Header rows have no title view, so they are recorded in brackets. The 15 rows put
            // headers at positions 3, 6, 9 and 12, and the first section's name appears only in
            // the pinned header view checked next.
            rows.append(title != null ? title.getText() : "[" + text(row, R.id.collection_header) + "]").append(',');
        }
        assertEquals("おはよう。今日も一緒に行こう,遅いよ、待ってたんだから,？？？？？？,[甘えモード],"
                + "もうちょっとだけ、そばにいて,頭、なでてくれる？,[照れモード],？？？？？？,？？？？？？,[本気モード],"
                + "？？？？？？,？？？？？？,[秘密モード],？？？？？？,？？？？？？,", rows.toString());
        assertEquals("通常モード", text(album.getWindow().getDecorView(), R.id.collection_header));
        // Row 2 is a masked, locked voice, so it shows no check box.
        assertEquals(View.GONE, row(album, 2).findViewById(R.id.check).getVisibility());
        // Scrolling by four times the first row's height moves past the first section, and the
        // pinned header switches to the next section's name.
        list.scrollListBy(list.getChildAt(0).getHeight() * 4);
        assertEquals("甘えモード", text(album.getWindow().getDecorView(), R.id.collection_header));

        // Clicking locked row 2 shows no caption. Clicking open row 4 shows its caption and
        // selects its play icon, and clicking it again hides the caption.
        list.performItemClick(null, 2, 2);
        assertEquals(View.INVISIBLE, album.findViewById(R.id.scroll).getVisibility());
        list.performItemClick(null, 4, 4);
        assertEquals("もうちょっとだけ、そばにいて", caption(album));
        assertTrue(row(album, 4).findViewById(R.id.list_play).isSelected());
        list.performItemClick(null, 4, 4);
        assertEquals(View.INVISIBLE, album.findViewById(R.id.scroll).getVisibility());

        // Select-all checks only open voices (rows 0 and 5 are checked, locked rows 2 and 7 are
        // not), and a second click clears them again.
        album.findViewById(R.id.album_allcheck).performClick();
        idle();
        assertTrue(checked(album, 0) && checked(album, 5));
        assertFalse(checked(album, 2) || checked(album, 7));
        album.findViewById(R.id.album_allcheck).performClick();
        idle();
        assertFalse(checked(album, 0) || checked(album, 5));

        album.findViewById(R.id.album_back).performClick();
        assertTrue(album.isFinishing());
    }

    @Test
    public void playsTheCheckedVoicesInOrderForTheRepeatPassesAndResumesWhereItPaused() {
        CollectionView album = launch("a");
        // A single tap on repeat stores repeat_count 1, and the sequence below then plays the two
        // checked voices twice.
        album.findViewById(R.id.repeat).performClick();
        assertEquals(1, A_Data.loadIntData(ctx, "repeat_count", 0));
        row(album, 0).findViewById(R.id.check).performClick();
        row(album, 1).findViewById(R.id.check).performClick();
        ImageButton play = album.findViewById(R.id.album_play);
        play.performClick();
        idle();
        String first = "おはよう。今日も一緒に行こう", second = "遅いよ、待ってたんだから";
        assertEquals(first, caption(album));
        assertEquals(R.drawable.album_pause_style, shadowOf(play.getDrawable()).getCreatedFromResId());
        idle(500);
        // Pausing keeps the first caption up through 5000 ms. The service's play action resumes,
        // and captions then run first, second, first, second, 1500 ms apart. After that the
        // caption hides and the button goes back to the play drawable.
        play.performClick();
        idle(5000);
        assertEquals(first, caption(album));
        service.onStartCommand(action(".action.play"), 0, 2);
        idle(1100);
        assertEquals(second, caption(album));
        idle(1500);
        assertEquals(first, caption(album));
        idle(1500);
        assertEquals(second, caption(album));
        idle(1500);
        assertEquals(View.INVISIBLE, album.findViewById(R.id.scroll).getVisibility());
        assertEquals(R.drawable.album_play_style, shadowOf(play.getDrawable()).getCreatedFromResId());

        // Tapping repeat during playback hides the caption and leaves repeat_count at 1. Playing
        // again shows the caption, and the service's stop action hides it.
        play.performClick();
        idle();
        album.findViewById(R.id.repeat).performClick();
        idle();
        assertEquals(View.INVISIBLE, album.findViewById(R.id.scroll).getVisibility());
        assertEquals(1, A_Data.loadIntData(ctx, "repeat_count", 0));
        play.performClick();
        idle();
        assertEquals(View.VISIBLE, album.findViewById(R.id.scroll).getVisibility());
        service.onStartCommand(action(".action.stop"), 0, 3);
        idle();
        assertEquals(View.INVISIBLE, album.findViewById(R.id.scroll).getVisibility());
        // The stopforeground action ends the album activity as well as playback.
        service.onStartCommand(action(".action.stopforeground"), 0, 4);
        idle();
        assertTrue(album.isFinishing());
    }

    @Test
    public void myListsCopySwitchRenameAndDeleteButKeepListZero() {
        CollectionView album = launch("a");
        // Row 0 is checked in list 0 before a list is added; the new list 1 starts with row 0
        // already checked, as the assertion below shows.
        row(album, 0).findViewById(R.id.check).performClick();
        // A blank name is refused with a message, and mylist_count stays 1, so only list 0 exists.
        addList(album, "  ");
        assertEquals("リストの名前を入力してください", shownMessage());
        assertEquals(1, A_Data.loadIntData(ctx, "mylist_count", 1));
        addList(album, "朝");
        assertEquals("朝", A_Data.loadStringData(ctx, "mylist_folder1"));
        assertEquals(1, A_Data.loadIntData(ctx, "g_now_mylist_index", 0));
        assertTrue(checked(album, 0));
        row(album, 0).findViewById(R.id.check).performClick();
        row(album, 1).findViewById(R.id.check).performClick();

        // Choosing place 0 and confirming switches back to list 0. There row 0 is still checked
        // and row 1 is not, so the changes made in list 1 stayed with list 1.
        AlertDialog lists = openLists(album);
        shadowOf(lists).clickOnItem(0);
        click(lists, DialogInterface.BUTTON_POSITIVE);
        assertTrue(checked(album, 0));
        assertFalse(checked(album, 1));

        // Three more names make five lists including list 0, and the next add is refused with the
        // four-list message.
        for (String name : new String[]{"昼", "夕", "夜"}) {
            addList(album, name);
        }
        album.findViewById(R.id.album_mylist_add).performClick();
        assertEquals("リストは4つまで作成できます", shownMessage());
        assertEquals(5, A_Data.loadIntData(ctx, "mylist_count", 1));

        AlertDialog rename = rename(album, 1);
        ((EditText) rename.findViewById(R.id.dialog_edittext)).setText("朝の声");
        click(rename, DialogInterface.BUTTON_POSITIVE);
        assertEquals("朝の声", A_Data.loadStringData(ctx, "mylist_folder1"));
        // The rename dialog's negative button asks to delete the list. Confirming disables
        // mylist_enabled1 and moves the current index back to 0, while list 0's dialog has no
        // visible delete button.
        click(rename(album, 1), DialogInterface.BUTTON_NEGATIVE);
        click((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(A_Data.loadBooleanData(ctx, "mylist_enabled1", true));
        assertEquals(0, A_Data.loadIntData(ctx, "g_now_mylist_index", -1));
        assertNotEquals(View.VISIBLE, rename(album, 0).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        album.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(album.isFinishing());
    }

    @Test
    public void playerStopsReportingPlayingWhenTheAudioEndsAfterItsListenerWasRemoved() throws Exception {
        A_CustomPlayer player = new A_CustomPlayer();
        player.setDataSource(ctx, Uri.parse("android.resource://" + ctx.getPackageName() + "/1"));
        player.prepare();
        // The listener is set only for start and removed right away. The check after 1500 ms shows
        // that the end of the audio still clears the playing state with no listener attached.
        player.setListener(tag -> { });
        player.start();
        player.removeListener();
        idle(1500);
        assertFalse(player.isPlaying());
    }

    private CollectionView launch(String code) {
        A_Data.init_data(ctx, code);
        service = Robolectric.buildService(NotificationService.class).create().get();
        // Robolectric only delivers a bind if a binder is registered for the component, so the
        // service's own binder is mapped to NotificationService here.
        shadowOf(ctx).setComponentNameAndServiceForBindService(
                new ComponentName(ctx, NotificationService.class), service.onBind(null));
        CollectionView album = Robolectric.buildActivity(CollectionView.class).setup().get();
        // The activity's start request is recorded rather than run, so it is passed to
        // onStartCommand by hand with start id 1; later actions use ids 2, 3 and 4.
        service.onStartCommand(shadowOf(ctx).getNextStartedService(), 0, 1);
        idle();
        return album;
    }

    private Intent action(String suffix) {
        return new Intent(ctx, NotificationService.class).setAction(ctx.getPackageName() + suffix);
    }

    private void addList(CollectionView album, String name) {
        album.findViewById(R.id.album_mylist_add).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edittext)).setText(name);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private AlertDialog openLists(CollectionView album) {
        album.findViewById(R.id.album_mylist).performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Opens the rename dialog of the list shown at the given place in the list chooser. */
    private AlertDialog rename(CollectionView album, int place) {
        AlertDialog lists = openLists(album);
        shadowOf(lists).clickOnItem(place);
        click(lists, DialogInterface.BUTTON_NEUTRAL);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String shownMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    private static View row(CollectionView album, int pos) {
        ListView list = album.findViewById(R.id.collection_view);
        // Builds a fresh row from the adapter instead of reading an on-screen child, so check and
        // title state come from the adapter even for rows scrolled out of view.
        return list.getAdapter().getView(pos, null, list);
    }

    private static boolean checked(CollectionView album, int pos) {
        CheckBox check = row(album, pos).findViewById(R.id.check);
        return check.isChecked();
    }

    private static String caption(CollectionView album) {
        // Fails outright when the caption panel is hidden, instead of returning text left over
        // from an earlier caption.
        assertEquals(View.VISIBLE, album.findViewById(R.id.scroll).getVisibility());
        return text(album.findViewById(R.id.scroll), R.id.scroll_text);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
