/*
 * Launches the activity once on a phone with a flash, drawing with native graphics. It prints
 * whether the LED is lit and the resource name of every shown view that has an id, and saves the
 * drawn window as target/flashlight.png.
 */
package com.rennolor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app on a stand-in phone with a back camera and a flash, as a launcher would, and
 * shows what it did: mvn -q test -Dtest=LaunchFlashlight
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchFlashlight extends FlashlightTestBase {

    @Test
    public void launchAndShow() throws Exception {
        giveFlash();
        launch();

        System.out.println("LED on: " + led());
        View root = activity.getWindow().getDecorView();
        printShown(activity, (ViewGroup) activity.findViewById(android.R.id.content));

        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/flashlight.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/flashlight.png");
    }

    private static void printShown(FlashlightActivity activity, ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // isShown is false when the view or any of its ancestors is not visible, so a hidden
            // subtree is skipped.
            if (!child.isShown()) continue;
            // Views without an id are not printed, but their children are still walked.
            if (child.getId() != View.NO_ID) {
                System.out.println("shows: " + activity.getResources().getResourceEntryName(child.getId()));
            }
            if (child instanceof ViewGroup) printShown(activity, (ViewGroup) child);
        }
    }
}
