/*
 * Starts the app the way the launcher would and reports what its first screen shows. The Runner's
 * static block turns on Robolectric's native graphics when the runner class loads, ahead of any
 * test it runs, and only on x86-64 machines. The test starts BikeServer, places the device, and
 * builds the activity named by the manifest's launch intent. It then keeps the main looper running
 * for five seconds before printing the visible texts. A PNG screenshot is written only when native
 * graphics are on.
 */
package com.fenrimex.team.funnybike;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * The README's start command: the backend stand-in, then the manifest's launcher activity under Robolectric; prints what
 * the screen shows and saves a screenshot to target/start-screen.png.
 */
@RunWith(StartApp.Runner.class)
public class StartApp {

    /** Robolectric's native graphics draw the screenshot; Robolectric ships them for x86-64 machines alone. */
    static final boolean NATIVE_GRAPHICS = System.getProperty("os.arch").matches("amd64|x86_64");

    /** Robolectric's runner, with native graphics where there are. */
    public static class Runner extends RobolectricTestRunner {
        static {
            if (NATIVE_GRAPHICS) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    @Test
    public void start() throws Exception {
        TestSupport.server();
        TestSupport.placeDevice(30.2702, 120.1505);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the launch intent's component; asSubclass throws if that class is
        // not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        long end = System.currentTimeMillis() + 5000;
        // A pure time condition: await idles the main looper every 20 ms until five seconds pass,
        // well within its 15-second limit.
        TestSupport.await("the screen to settle", () -> System.currentTimeMillis() > end);
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + launcher.getSimpleName() + " shows:");
        System.out.print(TestSupport.visibleTexts(root));
        if (!NATIVE_GRAPHICS) {
            System.out.println("== no screenshot: Robolectric has no native graphics for this machine");
            return;
        }
        // The decor view's laid-out size sets the bitmap size; drawing it needs the native
        // graphics mode set by Runner.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, so the target directory must already
        // exist there.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/start-screen.png");
    }
}
