/*
 * Tests the HomeController screen under fixed screen qualifiers. This covers the splash handing
 * over to it, the character pages built from the database, the menu and character taps, the
 * first-start tutorial overlay, and reward-video coins with their cooldown timer. Canvas views are
 * tapped on their 640-wide design grid, which tap scales to pixels, and overlays are found among
 * the content frame's children. Results are read back through A_Data, whose stored "minute" value
 * the tests lower to move the countdown on.
 */
package jp.welnotec.situationkareshi;

import static jp.welnotec.situationkareshi.testutil.Ui.idle;
import static jp.welnotec.situationkareshi.testutil.Ui.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Set;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import jp.welnotec.situationkareshi.testutil.TestMedia;
import tools.CanvasSprite;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HomeTest {

    private Application app;

    @Before
    public void setUp() {
        TestMedia.install();
        app = RuntimeEnvironment.getApplication();
    }

    private ActivityController<HomeController> home(Intent intent) {
        // Installs the database before the activity starts; most tests pass a null intent.
        A_DB.setDatabase(app);
        ActivityController<HomeController> controller = Robolectric.buildActivity(HomeController.class, intent).setup();
        // Gives delayed start-up work 500 ms of looper time before any check.
        idle(500);
        return controller;
    }

    private static ListView page(HomeController home, int position) {
        ViewPager pager = home.findViewById(R.id.pager);
        // Each page's fragment view must be a ListView, or this cast throws.
        return (ListView) ((HomeFragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static void tap(View view, CanvasSprite sprite) {
        tap(view, sprite.GetRect().exactCenterX(), sprite.GetRect().exactCenterY());
    }

    /** Taps a point given on the 640-wide grid of a canvas view. */
    private static void tap(View view, float gridX, float gridY) {
        // For example, a 1080 px wide view gives 1.6875 px per grid unit, so grid x 320 lands at
        // pixel 540.
        float per = view.getWidth() / 640f;
        float x = gridX * per, y = gridY * per;
        touch(view, x, y);
        idle(100);
    }

    /**
     * Returns the first direct child of the content frame with the given type, or null, so tests
     * can see an overlay added and removed.
     */
    private static <T extends View> T overlay(HomeController home, Class<T> type) {
        ViewGroup content = home.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) {
                return type.cast(content.getChildAt(i));
            }
        }
        return null;
    }

    /**
     * The button's tag must be the character code and its text the title, and the adapter item
     * carries the icon resource. The row must already be laid out for getChildAt to find it.
     */
    private static void row(ListView list, int index, String code, String title, String actor, int icon) {
        View row = list.getChildAt(index);
        Button button = row.findViewById(R.id.title);
        assertEquals(code, button.getTag());
        assertEquals(title, button.getText().toString());
        assertEquals(actor, ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(icon, ((HomeItemAdapter) list.getAdapter()).getItem(index).icon);
    }

    @Test
    public void splashEndsInHomeListingTheCharactersByPage() {
        // Set beforehand so the tutorial overlay does not cover the screen.
        A_Data.saveBooleanDataGB(app, "tutorial_shown", true);
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // Five seconds of looper time let the splash's delay pass.
        idle(5000);
        Intent next = shadowOf(logo).getNextStartedActivity();
        assertEquals(HomeController.class.getName(), next.getComponent().getClassName());
        assertEquals("logoactivity", next.getStringExtra("activity"));
        assertTrue(logo.isFinishing());

        HomeController home = home(next).get();
        // Four pages; the first lists a and b, and the second lists y.
        assertEquals(4, ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount());
        ListView first = page(home, 0);
        assertEquals(2, first.getCount());
        row(first, 0, "a", "幼なじみ彼氏", "青木 悠", R.drawable.a_chara);
        row(first, 1, "b", "先輩彼氏", "石川 蓮", R.drawable.b_chara);
        assertEquals(View.INVISIBLE, first.getChildAt(0).findViewById(R.id.line_view).getVisibility());
        ListView second = page(home, 1);
        assertEquals(1, second.getCount());
        row(second, 0, "y", "ドラマCD彼氏", "上田 湊", R.drawable.y_chara);
    }

    @Test
    public void menuOpensTitleCallAndACharacterOpensTitle() {
        A_Data.saveBooleanDataGB(app, "tutorial_shown", true);
        HomeController home = home(null).get();
        MovieView movie = home.findViewById(R.id.movie_view);
        tap(movie, movie.menu_sprite);
        assertEquals(TitleCallView.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Tapping the second row's button saves b's code and title, starts TitleActivity and
        // finishes home.
        page(home, 0).getChildAt(1).findViewById(R.id.title).performClick();

        assertEquals("b", A_Data.get_code(app));
        assertEquals("先輩彼氏", A_Data.get_title(app));
        assertEquals(TitleActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void tutorialShowsOnFirstStartOnlyAndPagesToClose() {
        HomeController home = home(null).get();
        // Without the flag the overlay appears on start; each button tap advances count, and the
        // third tap removes the overlay.
        MovieTutorialView tutorial = overlay(home, MovieTutorialView.class);
        tap(tutorial, tutorial.button_sprite);
        assertEquals(1, tutorial.count);
        tap(tutorial, tutorial.button_sprite);
        assertEquals(2, tutorial.count);
        tap(tutorial, tutorial.button_sprite);
        assertNull(tutorial.getParent());

        // A second home in the same test shows no tutorial, so the first run recorded that it was
        // shown.
        assertNull(overlay(home(null).get(), MovieTutorialView.class));
    }

    @Test
    public void rewardVideoPaysCoinsThenCoolsDownAndCaps() {
        A_Data.saveBooleanDataGB(app, "tutorial_shown", true);
        ActivityController<HomeController> controller = home(null);
        HomeController home = controller.get();
        MovieView movie = home.findViewById(R.id.movie_view);
        assertTrue(movie.is_movie_play);

        tap(movie, movie.home_movie_sprite);
        // Nothing is paid on the tap itself; coins arrive when the activity pauses and resumes
        // around the video.
        assertEquals(0, A_Data.loadIntDataGB(app, "coins", 0));
        controller.pause().resume();
        idle(100);
        int coins = A_Data.loadIntDataGB(app, "coins", 0);
        assertTrue(coins >= 2 && coins <= 10);
        // The counter pads to four digits, so 7 coins shows as 0007.
        assertEquals(String.format("%04d", coins), movie.coin_text.GetText());
        MovieGetView got = overlay(home, MovieGetView.class);
        assertEquals(String.valueOf(coins), got.coin_text.GetText().trim());
        assertFalse(movie.is_movie_play);
        assertTrue(movie.time_text.visible);
        // A 15-minute cooldown starts, shown as 14:5x.
        assertTrue(movie.time_text.GetText().matches("14:5\\d"));
        // Lowering "minute" to 10 makes the next tick show 09:5x, so each tick works from the
        // stored value.
        A_Data.saveIntDataGB(app, "minute", 10);
        idle(1000);
        assertTrue(movie.time_text.GetText().matches("09:5\\d"));

        // Grid point 320, 835 on the reward overlay closes it; the grid is 640 wide, so 835 lies
        // far down a tall view.
        tap(got, 320, 835);
        assertNull(got.getParent());

        String started = A_Data.loadStringGData(app, "video_time", "");
        // During the cooldown a second video pays nothing and leaves video_time unchanged.
        tap(movie, movie.home_movie_sprite);
        controller.pause().resume();
        idle(100);
        assertEquals(coins, A_Data.loadIntDataGB(app, "coins", 0));
        assertEquals(started, A_Data.loadStringGData(app, "video_time", ""));

        // With "minute" at 0, the next tick ends the cooldown and the video is offered again.
        A_Data.saveIntDataGB(app, "minute", 0);
        idle(1000);
        assertTrue(movie.is_movie_play);
        // 9998 plus at least 2 coins would pass 9999, but the total must stop there.
        A_Data.saveIntDataGB(app, "coins", 9998);
        tap(movie, movie.home_movie_sprite);
        controller.pause().resume();
        idle(100);
        assertEquals(9999, A_Data.loadIntDataGB(app, "coins", 0));
    }

    @Test
    public void videoTimersLeaveNoStaleCallbackAfterTheCountdownOrARetry() {
        A_Data.saveBooleanDataGB(app, "tutorial_shown", true);
        MovieView movie = home(null).get().findViewById(R.id.movie_view);
        // Empties the SDK's static prepared set so no video counts as ready.
        ReflectionHelpers.<Set<String>>getStaticField(AdfurikunSdk.class, "prepared").clear();
        // A start time 1 ms in the past; video_reward_setup is private, so it is called by
        // reflection.
        A_Data.saveStringGData(app, "video_time", "" + (System.currentTimeMillis() - 1));
        ReflectionHelpers.callInstanceMethod(movie, "video_reward_setup");
        Runnable countdown = movie.runnable;
        A_Data.saveIntDataGB(app, "minute", 0);
        idle(1000);
        // Once the countdown ends, its runnable must be off the handler, replaced by a retry
        // runnable.
        assertFalse(movie.handler.hasCallbacks(countdown));
        Runnable retry = movie.runnable;
        idle(3000);
        // Three seconds later the retry is gone too and a newer runnable is queued, so each pass
        // removes the one before it.
        assertFalse(movie.handler.hasCallbacks(retry));
        assertTrue(movie.handler.hasCallbacks(movie.runnable));
    }
}
