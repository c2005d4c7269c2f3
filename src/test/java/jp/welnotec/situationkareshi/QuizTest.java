/*
 * Runs QuizActivity on the quiz campaign that the stub server publishes. setUp publishes it,
 * builds TitleCallView so that the menu stores the campaign, waits until the stored "result" holds
 * quiz_data, switches to character b and builds the quiz. Tests answer by clicking answer buttons,
 * then check the stored addon and mission keys, the fail panel and the voice download. unpublish
 * withdraws the campaign after each test so later tests see no campaign.
 */
package jp.welnotec.situationkareshi;

import static jp.welnotec.situationkareshi.testutil.StubServerRule.publishCampaign;
import static jp.welnotec.situationkareshi.testutil.Ui.idle;
import static jp.welnotec.situationkareshi.testutil.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import LanvaVan.AlertView;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The quiz campaign (campain/modes/quiz.json) is stored by the menu, then QuizActivity runs it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class QuizTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private QuizActivity quiz;

    @ClassRule public static final StubServerRule server = new StubServerRule();

    @Before
    public void setUp() throws Exception {
        TestMedia.install();
        A_DB.setDatabase(ctx);
        // setListener is a static call, so it is reset before each test.
        AlertView.setListener(null);
        publishCampaign("quiz");
        Robolectric.buildActivity(TitleCallView.class).setup();
        // Polls, because the menu fetches the campaign off the main thread.
        waitFor(() -> A_Data.loadStringGData(ctx, "result", "").contains("quiz_data"));
        A_Data.init_data(ctx, "b");
        quiz = Robolectric.buildActivity(QuizActivity.class).setup().get();
    }

    @After
    public void unpublish() throws IOException {
        publishCampaign(null);
    }

    @Test
    public void allAnswersRightUnlocksPresentAddonAndClearsMission_okGoesHome() {
        assertEquals("幼なじみ彼氏の名前は？", text(R.id.quiz_label));
        // answer_1 is right for the first question, and answer_0 is right for the second.
        answer(R.id.answer_1);
        assertEquals("このボイスのセリフは？", text(R.id.quiz_label));
        answer(R.id.answer_0);

        // The reward is stored in character a's preferences even though the current code stays b.
        assertTrue(ctx.getSharedPreferences("a", Context.MODE_PRIVATE).getBoolean("addon_purchase_a2", false));
        assertEquals("b", A_Data.get_code(ctx));
        for (String key : new String[] {"result", "mission_mode", "mission_present_addon", "mission_message"}) {
            assertEquals(key, "", A_Data.loadStringGData(ctx, key, null));
        }
        // The result alert is the content frame's second child; inside it, child 0 is the message
        // WebView and child 1 the OK button.
        ViewGroup alert = (ViewGroup) ((ViewGroup) ((ViewGroup) quiz.findViewById(android.R.id.content)).getChildAt(1)).getChildAt(0);
        assertTrue(shadowOf((WebView) alert.getChildAt(0)).getLastLoadDataWithBaseURL().data.contains("全問正解"));

        alert.getChildAt(1).performClick();
        assertEquals(HomeController.class.getName(), shadowOf(quiz).getNextStartedActivity().getComponent().getClassName());
        // The next try is stored as a numeric string more than 3,500,000 ms ahead, which is just
        // under one hour (3,600,000 ms).
        assertTrue(Double.parseDouble(A_Data.loadStringGData(ctx, "quiz_next_time", "0")) > System.currentTimeMillis() + 3_500_000);
    }

    @Test
    public void wrongAnswerShowsFailPanelWithCorrectAnswer_backDoesNothing() {
        // answer_0 is wrong for the first question, so the fail panel shows the right answer.
        answer(R.id.answer_0);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.incorrect_view).getVisibility());
        assertEquals("青木 悠", text(R.id.incorrect_label));
        assertEquals("残念…1時間後にまた挑戦してね", text(R.id.mission_failed_message));
        assertFalse(ctx.getSharedPreferences("a", Context.MODE_PRIVATE).getBoolean("addon_purchase_a2", false));

        // A full back press, down then up, must leave the activity running.
        quiz.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        quiz.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(100);
        assertFalse(quiz.isFinishing());
    }

    @Test
    public void voiceQuestionOffersDownloadOfItsVoice_thenPlaysIt() throws Exception {
        // The right first answer leads to the voice question, whose voice a_1_01 is not yet
        // downloaded.
        answer(R.id.answer_1);
        View play = quiz.findViewById(R.id.play_button);
        play.performClick();
        idle(100);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ctx.getString(R.string.download_description), shadowOf(offer).getMessage());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "1/1".equals(text(R.id.progress_text)));
        assertTrue(new File(ctx.getFilesDir(), "situation_a/voice_a_1/a_1_01.mp3").isFile());

        // After the download, play starts the voice and marks the button as selected.
        play.performClick();
        idle(100);
        assertTrue(play.isSelected());
    }

    private void answer(int id) {
        quiz.findViewById(id).performClick();
        // 1100 ms covers the step to the next question or result.
        idle(1100);
    }

    private String text(int id) {
        return ((TextView) quiz.findViewById(id)).getText().toString();
    }
}
