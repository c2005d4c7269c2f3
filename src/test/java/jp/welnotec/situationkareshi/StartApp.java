/*
 * Runs the app as its launcher would, following each started intent to the next activity until one
 * starts none, then draws that screen to a PNG and prints its class and file. Each activity gets
 * six seconds of main-looper time, so timed steps such as the splash's can fire.
 */
package jp.welnotec.situationkareshi;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import jp.welnotec.situationkareshi.testutil.StubServerRule;
import jp.welnotec.situationkareshi.testutil.TestMedia;

/**
 * The start command (README "Start"): runs the launcher activity through the splash to the screen
 * it opens and saves that screen as a PNG. Excluded from the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        TestMedia.install();
        // No rule is used here, so the stub server is started directly.
        StubServerRule.ensureStarted();
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launcher, 0);
        // The first activity in this package that answers MAIN with the LAUNCHER category is the
        // one started.
        launcher.setClassName(context, found.get(0).activityInfo.name);

        Activity activity = run(Class.forName(found.get(0).activityInfo.name), launcher);
        Intent next;
        // Only the oldest intent each activity starts is followed; any others it started are
        // skipped.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = run(Class.forName(next.getComponent().getClassName()), next);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode lets draw fill the bitmap with real pixels.
        root.draw(new Canvas(bitmap));
        // The folder comes from the start.out system property, target by default.
        File png = new File(System.getProperty("start.out", "target"), "start-home.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Activity: " + activity.getClass().getName());
        System.out.println("Screen: " + png);
    }

    /** Starts the activity and runs its looper for the length of the splash. */
    private static Activity run(Class<?> type, Intent intent) {
        Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
        assertNotNull(activity);
        // Moves the main-looper clock six seconds, running every message due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return activity;
    }
}
