/*
 * Opens the app's launcher activity under Robolectric with native graphics, then keeps advancing
 * the main looper and opens each activity the app starts on its own. The run ends once no new
 * activity has arrived for a while. open builds and fully sets up each activity from its intent.
 * printTexts then walks the final window's view tree, and the decor view is drawn into a bitmap
 * and written as a PNG.
 */
package cn.nortedex.broker.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.nortedex.broker.AppHarness;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start inside Robolectric, its host here: opens the manifest's launcher activity, follows
 * the screens the app opens by itself, then prints the visible texts of the screen it reaches and
 * saves a PNG of it (target/start.png). Run through {@link Start}, not by surefire.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        AppHarness.playAnySound();
        Application app = RuntimeEnvironment.getApplication();
        // Android returns null here when the manifest declares no launcher activity, and open then
        // fails on the null intent.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = open(intent);
        // The run lasts 8 s of wall time. Each newly opened activity resets the deadline to 4 s
        // from then, so a screen opened at 6 s keeps the run going until about 10 s.
        for (long until = System.currentTimeMillis() + 8000; System.currentTimeMillis() < until; ) {
            // Advancing the looper 500 ms per round lets delayed messages, such as a timed
            // hand-off from one screen to the next, come due.
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
            // The real sleep gives threads other than the main one time to post their results
            // before the next round.
            Thread.sleep(100);
            // Each call removes one recorded start, so at most one new activity is opened per
            // round.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                activity = open(next);
                until = System.currentTimeMillis() + 4000;
            }
        }
        System.out.println("Screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        FileOutputStream out = new FileOutputStream("target/start.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: target/start.png");
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // Only explicit intents work here: an intent without a component fails, and a class that
        // is not an Activity makes asSubclass throw ClassCastException.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not VISIBLE, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
