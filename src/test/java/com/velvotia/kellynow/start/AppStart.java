/*
 * Runs the real launch path once under Robolectric with native graphics and reports the first
 * screen a user would get. The local backend is started first, then AppStartTest.startFromLauncher
 * drives the splash screen until it asks for another activity. That activity is built and shown
 * from the returned intent, its texts are printed, and its window is laid out and drawn into a
 * bitmap that is written as a PNG.
 */
package com.velvotia.kellynow.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvotia.stubserver.LocalBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start command under Robolectric (build/start.sh): starts the local backend, SipApplication and
 * SplashActivity as the launcher does, opens the screen the start leads to, prints its name and visible texts and
 * saves it as target/start-screen.png. Not a test: surefire runs it only when named (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        LocalBackend.ensureStarted();
        Intent next = AppStartTest.startFromLauncher();
        // The class name from the started intent is loaded reflectively and narrowed with
        // asSubclass, so a component that is not an Activity fails here, and the intent itself is
        // passed on so the screen gets the same extras; a null result from startFromLauncher makes
        // getComponent throw.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().visible().get();
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        printTexts(root);
        // The exact 1080 by 1920 specs make the laid-out tree the same size as the bitmap created
        // next, so the drawing covers the whole image.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File png = new File("target/start-screen.png");
        // The relative path resolves against the working directory, so the target directory must
        // exist; try-with-resources closes the stream even when compress throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone is skipped with its whole subtree, so hidden texts are
        // not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; each non-empty one is indented by two spaces under the Screen
        // line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
