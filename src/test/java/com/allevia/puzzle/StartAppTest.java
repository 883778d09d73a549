/*
 * Starts the app from its launcher entry, as Android would, and follows each started activity
 * until MainActivity appears. It resolves the MAIN/LAUNCHER intent for this package, requires
 * exactly one match, and builds that activity. Each round idles the main looper and saves a PNG of
 * the screen. On WelcomeActivity it taps Skip, then waits up to ten simulated seconds for the next
 * started intent and builds the activity it names. save draws the window's decor view into an ARGB
 * bitmap, which needs native graphics mode.
 */
package com.allevia.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The README's start command: launches the activity that the manifest marks MAIN/LAUNCHER, as
 * Android would, taps Skip on the first-launch slides, lets the main looper run through the splash,
 * and writes a PNG of each screen it reaches into target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void launcherReachesTheMainMenu() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        // A single match makes the chosen class unambiguous; none or several fail here rather than
        // picking one.
        assertEquals(1, found.size());
        launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);

        // The screens.dir system property overrides the output folder; mkdirs leaves an existing
        // folder as it is.
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Gives up after nine screens, so a screen that starts itself cannot loop forever. The
        // final assertion then fails if MainActivity was never reached.
        for (int screen = 1; screen < 10 && !(activity instanceof MainActivity); screen++) {
            shadowOf(Looper.getMainLooper()).idle();
            // File names start with the screen number, so the PNGs sort in the order the screens
            // were reached.
            save(activity, new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"));
            if (activity instanceof WelcomeActivity) activity.findViewById(R.id.btn_skip).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Polls one simulated second at a time so delayed starts, such as a splash timer, get
            // to fire. Ten rounds cap the wait.
            for (int second = 0; next == null && second < 10; second++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                next = shadowOf(activity).getNextStartedActivity();
            }
            assertNotNull("no screen follows " + activity.getClass().getSimpleName(), next);
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        shadowOf(Looper.getMainLooper()).idle();
        save(activity, new File(dir, "main-" + activity.getClass().getSimpleName() + ".png"));
        assertEquals(MainActivity.class, activity.getClass());
    }

    static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A decor view that was never laid out reports 0. Bitmap.createBitmap rejects a zero size,
        // so 480×800 is used instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
