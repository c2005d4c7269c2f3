/*
 * Drives the title menu against campaigns served by the stub server and checks each kind: a plain
 * alert that also stores ad ratios, a quiz invitation, an add-on present with a link, a mission
 * removal, and the debug switch that changes which campaign file is read. Alerts are found as
 * TouchyWebView instances anywhere under the content view, and their HTML comes from the last
 * loadDataWithBaseURL call. Before reopening the menu, the tests blank tmp_version and wait for it
 * to hold the campaign version again, which shows a fresh fetch. After each test, null is
 * published so no campaign carries into the next test.
 */
package jp.welnotec.situationkareshi;

import static jp.welnotec.situationkareshi.testutil.StubServerRule.publishCampaign;
import static jp.welnotec.situationkareshi.testutil.Ui.idle;
import static jp.welnotec.situationkareshi.testutil.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import LanvaVan.AlertView;
import LanvaVan.TouchyWebView;
import jp.welnotec.situationkareshi.testutil.StubServerRule;
import jp.welnotec.situationkareshi.testutil.TestMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The live campaign is campain.json (an alert) or, in debug mode, campain_testmode.json; a test
 * publishes one of campain/modes/*.json in its place through the stub server's control endpoint.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CampaignTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * A single stub server serves the whole class, and publishCampaign swaps its campaign through
     * that server.
     */
    @ClassRule public static final StubServerRule server = new StubServerRule();

    @Before
    public void setUp() {
        TestMedia.install();
        A_DB.setDatabase(ctx);
        // Drops any AlertView listener a previous test may have left behind.
        AlertView.setListener(null);
    }

    @After
    public void unpublish() throws IOException {
        publishCampaign(null);
    }

    @Test
    public void alertIsShownAndAdRatiosStored_seenVersionIsNotShownAgain() throws Exception {
        Activity menu = Robolectric.buildActivity(TitleCallView.class).setup().get();
        // The alert and the ad ratios can arrive separately, so the test waits for both; -1 is the
        // default for a ratio not yet stored.
        waitFor(() -> alerts(menu).size() == 1 && A_Data.loadIntDataGB(ctx, "situkare_mouse_android_nend", -1) >= 0);
        assertTrue(html(alerts(menu).get(0)).contains("新しいボイスを追加しました"));
        assertEquals(100, A_Data.loadIntDataGB(ctx, "situkare_android_nend", -1));
        assertEquals(0, A_Data.loadIntDataGB(ctx, "situkare_android_zucks", -1));
        assertEquals(0, A_Data.loadIntDataGB(ctx, "situkare_android_imobile", -1));
        assertEquals(100, A_Data.loadIntDataGB(ctx, "situkare_mouse_android_nend", -1));

        // Marking alert-1 as seen and blanking tmp_version makes the reopened menu fetch again.
        // Once it has, no alert appears because that version was already seen.
        A_Data.saveStringGData(ctx, "alert_version", "alert-1");
        A_Data.saveStringGData(ctx, "tmp_version", "");
        Activity again = Robolectric.buildActivity(TitleCallView.class).setup().get();
        fetched("alert-1");
        assertTrue(alerts(again).isEmpty());
    }

    @Test
    public void quizStoresQuizAndInvitation_okOpensQuizOnlyAfterNextQuizTime() throws Exception {
        publishCampaign("quiz");
        Activity menu = Robolectric.buildActivity(TitleCallView.class).setup().get();
        waitFor(() -> alerts(menu).size() == 1);
        assertTrue(A_Data.loadStringGData(ctx, "result", "").contains("quiz_data"));
        assertEquals("彼氏クイズに挑戦しますか？", A_Data.loadStringGData(ctx, "mission_invite_message", ""));
        assertEquals("quiz", A_Data.loadStringGData(ctx, "mission_mode", ""));

        // OK on the alert opens the invitation dialog. Its positive button starts QuizActivity,
        // and only then is quiz-1 recorded as seen.
        ok(alerts(menu).get(0));
        Dialog invite = ShadowDialog.getLatestDialog();
        invite.findViewById(R.id.positive_button).performClick();
        assertEquals(QuizActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertEquals("quiz-1", A_Data.loadStringGData(ctx, "alert_version", ""));

        // The next quiz time is a double in milliseconds a minute ahead, stored as text in Java's
        // double form (for example 1.0E12 for 10^12 ms).
        A_Data.saveStringGData(ctx, "quiz_next_time", "" + (System.currentTimeMillis() + 60_000.0));
        A_Data.saveStringGData(ctx, "tmp_version", "");
        Activity later = Robolectric.buildActivity(TitleCallView.class).setup().get();
        fetched("quiz-1");
        assertTrue(alerts(later).isEmpty());
        // The latest dialog is still the earlier invitation, so reopening opened no new one before
        // the quiz time.
        assertSame(invite, ShadowDialog.getLatestDialog());
    }

    @Test
    public void advOkUnlocksPresentAddonForItsCharacterAndOpensLink_returnShowsPresentOnce() throws Exception {
        publishCampaign("adv");
        ActivityController<TitleCallView> controller = Robolectric.buildActivity(TitleCallView.class).setup();
        Activity menu = controller.get();
        waitFor(() -> alerts(menu).size() == 1);
        ok(alerts(menu).get(0));

        // OK on the adv alert grants add-on b2 to character b and opens the campaign page through
        // an ACTION_VIEW intent.
        Intent link = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://support.example/campain.html", link.getDataString());
        assertTrue(ctx.getSharedPreferences("b", Context.MODE_PRIVATE).getBoolean("addon_purchase_b2", false));

        A_Data.saveStringGData(ctx, "tmp_version", "");
        // Cycling the same activity back to resumed, after blanking tmp_version, triggers a fetch
        // on return. One alert then carries the present message, and both mission keys end as
        // empty strings rather than being removed.
        controller.pause().stop().restart().start().resume();
        fetched("adv-1");
        assertEquals(1, alerts(menu).size());
        assertTrue(html(alerts(menu).get(0)).contains("「部活モード」をプレゼントしました。"));
        assertEquals("", A_Data.loadStringGData(ctx, "mission_mode", null));
        assertEquals("", A_Data.loadStringGData(ctx, "mission_complete_type", null));
    }

    @Test
    public void removeMissionClearsTheMission() throws Exception {
        // A mission is seeded first. Once remove-1 is recorded, each seeded key must read as ""
        // rather than the null default.
        A_Data.saveStringGData(ctx, "mission_mode", "find_me");
        A_Data.saveStringGData(ctx, "mission_target_chara", "b");
        A_Data.saveStringGData(ctx, "mission_present_addon", "b3");
        publishCampaign("remove_mission");
        Robolectric.buildActivity(TitleCallView.class).setup();
        waitFor(() -> "remove-1".equals(A_Data.loadStringGData(ctx, "alert_version", "")));
        for (String key : new String[] {"mission_mode", "mission_target_chara", "mission_present_addon"}) {
            assertEquals(key, "", A_Data.loadStringGData(ctx, key, null));
        }
    }

    @Test
    public void debugSwitchFlipsOn30thTap_reopenedMenuReadsTheTestmodeFile() throws Exception {
        Activity menu = Robolectric.buildActivity(TitleCallView.class).setup().get();
        waitFor(() -> alerts(menu).size() == 1);
        ArrayList<View> title = new ArrayList<>();
        menu.getWindow().getDecorView().findViewsWithText(title, ctx.getString(R.string.menu_title), View.FIND_VIEWS_WITH_TEXT);
        // Twenty-nine taps on the title leave debug_mode off, and the thirtieth turns it on and
        // shows its message.
        for (int i = 0; i < 29; i++) {
            title.get(0).performClick();
        }
        assertFalse(A_Data.loadBooleanDataGB(ctx, "debug_mode", false));
        title.get(0).performClick();
        assertTrue(A_Data.loadBooleanDataGB(ctx, "debug_mode", false));
        assertEquals("デバッグモードになりました。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // A menu opened after the switch shows the test-mode alert, so debug mode changes the
        // campaign that is read.
        Activity reopened = Robolectric.buildActivity(TitleCallView.class).setup().get();
        waitFor(() -> alerts(reopened).size() == 1);
        assertTrue(html(alerts(reopened).get(0)).contains("【テストモード】"));
    }

    /** Waits until the menu has read the campaign of this version (and handled it). */
    private void fetched(String version) throws InterruptedException {
        waitFor(() -> version.equals(A_Data.loadStringGData(ctx, "tmp_version", "")));
        // Reaching the version only shows the fetch happened, so the extra idle gives the handling
        // time to finish.
        idle(500);
    }

    private static List<TouchyWebView> alerts(Activity activity) {
        ArrayList<TouchyWebView> found = new ArrayList<>();
        collect(activity.findViewById(android.R.id.content), found);
        return found;
    }

    /**
     * Depth-first walk over the view tree; a TouchyWebView's own children are not searched.
     */
    private static void collect(View view, List<TouchyWebView> found) {
        if (view instanceof TouchyWebView) {
            found.add((TouchyWebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private static String html(TouchyWebView web) {
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static void ok(TouchyWebView web) {
        ((ViewGroup) web.getParent()).getChildAt(1).performClick();
        idle(100);
    }
}
