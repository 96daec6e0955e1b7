/*
 * Gives every test a Robolectric application and its camera service, helpers that launch
 * FlashlightActivity and tap its views, and probes of the torch, views, preferences and logged
 * hits. newPhone resets the activity's statics before each test. stopThreads asks the strobe loop
 * and the timer to end afterwards, so they do not run on into the next test. Each launch replaces
 * controller and activity. tap and launch run the main looper so that work posted by a click is
 * done before the next check, while awaitLed and awaitStrobe wait in real time for the strobe
 * thread.
 */
package com.rennolor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;

/** A stand-in phone for FlashlightActivity, and the taps a user makes on it. */
@RunWith(RobolectricTestRunner.class)
public abstract class FlashlightTestBase {

    Application app;
    /**
     * Set in newPhone; giveFlash and led both use this CameraManager.
     */
    CameraManager cameras;
    /**
     * Replaced by every launch, so these refer to the latest activity; earlier activities are left
     * as they were.
     */
    ActivityController<FlashlightActivity> controller;
    FlashlightActivity activity;

    @Before
    public void newPhone() {
        // These statics of FlashlightActivity outlive a test, so a countdown or camera left by one
        // test is cleared before the next.
        FlashlightActivity.secondsTimer = 0;
        FlashlightActivity.camera = null;
        app = RuntimeEnvironment.getApplication();
        cameras = app.getSystemService(CameraManager.class);
    }

    @After
    public void stopThreads() throws InterruptedException {
        // Both fields may still be null when a test never launched or the activity never created
        // them. Setting stopped asks the strobe loop to end, and the wait gives it up to five
        // seconds.
        if (activity != null && activity.mController != null) activity.mController.stopped = true;
        if (activity != null && activity.mTimer != null) activity.mTimer.cancel();
        awaitStrobe(false);
    }

    /** A back camera with a flash. */
    void giveFlash() {
        // The package manager has to report a camera flash, and camera 0 has to be a back lens
        // with a flash; led reads that same id.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(cameras).addCamera("0", back);
    }

    FlashlightActivity launch() {
        // setup runs create, start, post-create and resume, then makes the window visible; idle
        // runs whatever those steps posted.
        controller = Robolectric.buildActivity(FlashlightActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    static void idle() {
        // Runs only the tasks that are already due and leaves the looper clock where it is;
        // idleFor is what moves the clock.
        ShadowLooper.idleMainLooper();
    }

    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    boolean led() {
        // The torch mode that the activity last set on camera 0.
        return shadowOf(cameras).getTorchMode("0");
    }

    /** The torch callbacks registered with the stand-in camera service. */
    static Set<?> torchCallbacks() throws Exception {
        // ShadowCameraManager keeps its callbacks in a private static field, hence get(null). If
        // Robolectric renames that field, getDeclaredField throws NoSuchFieldException.
        Field field = ShadowCameraManager.class.getDeclaredField("torchCallbacks");
        field.setAccessible(true);
        return (Set<?>) field.get(null);
    }

    void tap(int id) {
        // Idling after the click lets handlers that post to the main looper finish before the test
        // looks.
        activity.findViewById(id).performClick();
        idle();
    }

    boolean shows(int id) {
        // Checks only the view's own visibility flag, not its parents', unlike isShown.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    int image(int id) {
        // Robolectric remembers which resource a drawable was loaded from, so icons can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE. The tests check this file for the counter, menu, colour and ad
        // keys.
        return app.getSharedPreferences("FLASHLIGHT_ADS", 0);
    }

    /** Whether the analytics stand-in logged a hit that holds the text. */
    static boolean sent(String field) {
        // A substring test over every message logged under the Analytics tag, so a field such as
        // &ea=Menu show matches anywhere in any hit.
        for (ShadowLog.LogItem hit : ShadowLog.getLogsForTag("Analytics")) if (hit.msg.contains(field)) return true;
        return false;
    }

    /** Waits up to three seconds for the LED to reach the state; true when it did. */
    boolean awaitLed(boolean on) throws InterruptedException {
        // At most 150 sleeps of 20 ms. The looper is not idled, so only a change made off the main
        // thread, such as by the strobe thread, can end the wait.
        for (int i = 0; i < 150 && led() != on; i++) Thread.sleep(20);
        return led() == on;
    }

    /** Waits up to five seconds until a strobe thread runs FlashController.run, or none does; true when it did. */
    static boolean awaitStrobe(boolean running) throws InterruptedException {
        // At most 250 sleeps of 20 ms.
        for (int i = 0; i < 250 && strobeRunning() != running; i++) Thread.sleep(20);
        return strobeRunning() == running;
    }

    static boolean strobeRunning() {
        // True when any live thread has FlashController.run anywhere on its stack, whether at the
        // top or beneath calls it made.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(FlashController.class.getName()) && frame.getMethodName().equals("run")) return true;
            }
        }
        return false;
    }
}
