/*
 * Robolectric tests in native graphics mode, so text widths and bitmap pixels come from real
 * rendering. They cover a self-shrinking text view, two indicator view classes and the A_File
 * listing and deleting helpers. Every view is sized by the layout helper at an exact pixel size
 * before it is checked. Indicators are then judged by four pixels read from their bitmap drawable,
 * and both indicator classes run the same checkIndicator script.
 */
package jp.welnotec.situationkareshi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;

import LanvaVan.KZIndicatorView;
import kozo.util.IndicatorView;

import jp.welnotec.situationkareshi.testutil.TestMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomViewsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestMedia.install();
    }

    /**
     * EXACTLY specs force the view to w by h whatever its content asks for. The layout call is
     * what then sets getWidth and getHeight, so measuring alone would leave both at zero.
     */
    private static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    /**
     * A fresh Paint with only the size set, so the checks that use it hold only while the view
     * measures text the way a default Paint does.
     */
    private static float width(String text, float size) {
        Paint paint = new Paint();
        paint.setTextSize(size);
        return paint.measureText(text);
    }

    @Test
    public void fontFitTextView_shrinksToTheFirstSizeThatFits_andStopsAtItsFloor() {
        FontFitTextView view = new FontFitTextView(ctx);
        // Pixel units, so 40 is the starting size with no density scaling.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        String text = "あいうえおかきくけこ";
        view.setText(text);
        layout(view, 200, 60);
        float size = view.getTextSize();
        // Together these pin the result to the largest whole-pixel size whose width still fits
        // 200: at size the text fits, at size + 1 it overflows.
        assertTrue(size < 40);
        assertTrue(width(text, size) <= 200);
        assertTrue(width(text, size + 1) > 200);

        // Fifty characters in a 201 px wide view, which is a new width for the view rather than a
        // repeat of the first layout; the size must stop at the 10 px floor instead of shrinking
        // further.
        view.setText(text + text + text + text + text);
        layout(view, 201, 60);
        assertEquals(10f, view.getTextSize(), 0f);
    }

    /**
     * One shape for both classes' init calls: num entries with index selected lit.
     */
    private interface Indicator {
        void init(int num, int selected);
    }

    /** Pixels across the dot row (x 6, 28, 50, 94 at y 8) of a 100x24 indicator with radius 10. */
    private static int[] row(ImageView v) {
        // Assumes the view shows a BitmapDrawable; any other drawable makes this cast throw
        // ClassCastException.
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        return new int[] {b.getPixel(6, 8), b.getPixel(28, 8), b.getPixel(50, 8), b.getPixel(94, 8)};
    }

    /**
     * Expected rows read left to right at x 6, 28, 50 and 94. Three dots leave a transparent gap
     * at x 28, while the twenty-entry view is black there too, which is how the bar is told apart
     * from dots.
     */
    private static void checkIndicator(ImageView dots, Indicator initDots, Runnable selectLast, ImageView bar, Indicator initBar) {
        // init comes before layout, so the first drawing must happen once the view has a size.
        initDots.init(3, 1);
        layout(dots, 100, 24);
        // The three dots sit at the left end, middle and right end, and the middle one, index 1,
        // is white.
        assertArrayEquals(new int[] {Color.BLACK, Color.TRANSPARENT, Color.WHITE, Color.BLACK}, row(dots));
        // Reselects after layout, so the view must redraw at its current size.
        selectLast.run();
        assertArrayEquals(new int[] {Color.BLACK, Color.TRANSPARENT, Color.BLACK, Color.WHITE}, row(dots));
        initBar.init(20, 19);
        layout(bar, 100, 24);
        // With 19 of 20 selected, only the right end is white and the rest of the bar stays black.
        assertArrayEquals(new int[] {Color.BLACK, Color.BLACK, Color.BLACK, Color.WHITE}, row(bar));
    }

    @Test
    public void indicators_drawNumDotsWithTheSelectedLit_andABarFrom20() {
        KZIndicatorView kz = new KZIndicatorView(ctx), kzBar = new KZIndicatorView(ctx);
        // Radius 10, black for unlit entries and white for the lit one, matching the expected
        // rows.
        checkIndicator(kz, (n, s) -> kz.init_inidicatior(n, 10, Color.BLACK, Color.WHITE, s), () -> kz.draw_indicator(2),
                kzBar, (n, s) -> kzBar.init_inidicatior(n, 10, Color.BLACK, Color.WHITE, s));
        IndicatorView iv = new IndicatorView(ctx), ivBar = new IndicatorView(ctx);
        checkIndicator(iv, (n, s) -> iv.init_inidicatior(n, 10, Color.BLACK, Color.WHITE, s), () -> iv.draw_indicator(2),
                ivBar, (n, s) -> ivBar.init_inidicatior(n, 10, Color.BLACK, Color.WHITE, s));
    }

    @Test
    public void kzIndicator_drawsAPageChosenBeforeLayout_andKeepsThePageAfterAResize() {
        KZIndicatorView kz = new KZIndicatorView(ctx);
        // Page 2 is chosen before the view has a size, so it must be kept and used at first layout
        // instead of the initial 0.
        kz.init_inidicatior(3, 10, Color.BLACK, Color.WHITE, 0);
        kz.draw_indicator(2);
        layout(kz, 100, 24);
        assertArrayEquals(new int[] {Color.BLACK, Color.TRANSPARENT, Color.BLACK, Color.WHITE}, row(kz));
        // After a later page change, the resize to 100 by 20 must redraw page 1. It must not fall
        // back to the page given at init, and y 8 still lies inside the shorter view.
        kz.draw_indicator(1);
        layout(kz, 100, 20);
        assertArrayEquals(new int[] {Color.BLACK, Color.TRANSPARENT, Color.WHITE, Color.BLACK}, row(kz));
    }

    /**
     * Sorted so the checks do not depend on the order the helpers return files in.
     */
    private static String[] names(File[] files) {
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }
        Arrays.sort(names);
        return names;
    }

    @Test
    public void aFile_filtersByStartAndEnd_andDeletesFoldersRecursively() throws Exception {
        File dir = ctx.getFilesDir();
        for (String name : new String[] {"a_1.mp3", "a_2.zip", "b_1.mp3", "c_1.mp3", "sub/a_3.mp3", "sub/deep/x.txt"}) {
            File f = new File(dir, name);
            f.getParentFile().mkdirs();
            // createNewFile returns false for an existing file, so this also proves none of these
            // files existed before the test.
            assertTrue(f.createNewFile());
        }
        // Only top-level names match: sub/a_3.mp3 starts with a_ but is not listed, and the
        // extension plays no part here.
        assertArrayEquals(new String[] {"a_1.mp3", "a_2.zip"}, names(A_File.returnFileName(ctx, "a_")));
        assertArrayEquals(new String[] {"a_1.mp3", "b_1.mp3", "c_1.mp3"}, names(A_File.returnFileFinishName(ctx, ".mp3")));
        assertArrayEquals(new String[] {"a_1.mp3"}, names(A_File.returnFileStartFinishName(ctx, "a_", ".mp3")));
        // An empty folder argument searches the files directory itself, and a name matches if it
        // starts with any listed prefix; c_1.mp3 starts with neither.
        assertArrayEquals(new String[] {"a_1.mp3", "b_1.mp3"}, names(A_File.returnFileStartMultiFinishName(ctx, "", new String[] {"a_", "b_"}, ".mp3")));
        assertArrayEquals(new String[] {"a_3.mp3"}, names(A_File.returnFileStartMultiFinishName(ctx, "sub", new String[] {"a_"}, ".mp3")));
        // Folders named in the array are left out; sub is the only top-level folder.
        assertArrayEquals(new String[] {"sub"}, names(A_File.returnFolderName(ctx, new String[] {"other"})));
        // With every folder excluded the result is null, not an empty array.
        assertNull(A_File.returnFolderName(ctx, new String[] {"sub"}));

        // The prefix removal takes a_1.mp3 and a_2.zip, and the suffix removal takes b_1.mp3 and
        // c_1.mp3, leaving no top-level mp3.
        A_File.returnRemove(ctx, "a_");
        A_File.returnRemoveBack(ctx, "_1.mp3");
        assertArrayEquals(new String[] {}, names(A_File.returnFileFinishName(ctx, ".mp3")));
        // Both removals stay at the top level, so the file inside sub survives.
        assertTrue(new File(dir, "sub/a_3.mp3").exists());
        // deleteFile returns true for a folder that still holds a file and a nested folder, and
        // removes all of it.
        assertTrue(A_File.deleteFile(new File(dir, "sub")));
        assertFalse(new File(dir, "sub").exists());
    }
}
