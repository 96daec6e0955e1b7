/*
 * Checks the rules behind the jobs by setting state directly, either the static
 * FlashlightActivity.secondsTimer or values in the FLASHLIGHT_ADS preferences. It then launches or
 * taps and reads views, preferences, logged hits and the torch through FlashlightTestBase.
 * Preferences written in one launch are read by the next within a test, so several tests model a
 * user's later launches by relaunching or by presetting KEY_VIEW_COUNTER. getDeviceName and the
 * Analytics trackers are checked without a launch, and the strobe checks wait in real time for the
 * strobe thread.
 */
package com.rennolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.rennolor.analytics.Analytics;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPowerManager;

/** The rules and branches the jobs rest on. */
public class FlashlightRulesTest extends FlashlightTestBase {

    @Test
    public void countdownStepsWhileOffAndKeepsAnOddValue() {
        giveFlash();
        launch();
        tap(R.id.rl_menuLayout);
        // The light is switched off first, since taps while dark step through a fixed list instead
        // of rounding up.
        tap(R.id.on);
        // Seven taps from 0 cycle through 10s, 20s, 40s, 1m, 2m and 3m, then 00s, which means no
        // countdown.
        String[] steps = {"10s", "20s", "40s", "1m", "2m", "3m", "00s"};
        for (String step : steps) {
            tap(R.id.stopWatchLayout);
            assertEquals(step, text(R.id.tv_stopwatch));
        }
        // 15 is not one of the steps. A tap while dark leaves it as it is and does not start the
        // countdown.
        FlashlightActivity.secondsTimer = 15;
        tap(R.id.stopWatchLayout);
        assertEquals(15, FlashlightActivity.secondsTimer);
        assertFalse(shows(R.id.iv_stopwatch_active));
    }

    @Test
    public void countdownRoundsUpWhileLitAndStarts() {
        giveFlash();
        launch();
        tap(R.id.rl_menuLayout);
        // Each pair sets secondsTimer and expects the value after one tap while lit: 0 to 10, 15
        // to 20, 100 to 120 and 185 to 245. The pairs do not depend on each other, because each
        // sets the static before its tap.
        int[][] roundUps = {{0, 10}, {15, 20}, {100, 120}, {185, 245}};
        for (int[] roundUp : roundUps) {
            FlashlightActivity.secondsTimer = roundUp[0];
            tap(R.id.stopWatchLayout);
            assertEquals(roundUp[1], FlashlightActivity.secondsTimer);
        }
        // The last value, 245 seconds, shows as 4m, so the label drops the five leftover seconds,
        // and the countdown is running.
        assertTrue(shows(R.id.iv_stopwatch_active));
        assertEquals("4m", text(R.id.tv_stopwatch));
    }

    @Test
    public void rateDialogOnlyFromTheThirdLaunchAndOnlyOnce() {
        giveFlash();
        // Launches one and two (counter 1 and 2) bring no dialog on switching off; the third
        // launch does.
        for (int launchNumber = 1; launchNumber <= 2; launchNumber++) {
            launch();
            tap(R.id.on);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        launch();
        tap(R.id.on);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // reset clears Robolectric's record of the dismissed dialog, so the null check below sees
        // only dialogs made later.
        ShadowAlertDialog.reset();

        launch();
        tap(R.id.on);
        // The dialog set the counter to 1000, and this fourth launch adds one, to 1001, again with
        // no dialog.
        assertEquals(1001, prefs().getInt("KEY_VIEW_COUNTER", 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Launches a user whose ads were set up on an earlier launch, and counts the banners. */
    int bannersForReturningUser(int launchNumber, boolean newUserKey) {
        // clear() comes first so that nothing from an earlier call in the same test carries over.
        prefs().edit().clear()
                .putBoolean("IS_ADS_REQUEST_DONE", true).putBoolean("IS_ADS_ENABLED", true)
                .putBoolean("KEY_NEW_USER", newUserKey).putInt("NEW_USER_ADS_SHOW", 0)
                .putInt("KEY_VIEW_COUNTER", launchNumber - 1).commit();
        launch();
        return ((ViewGroup) activity.findViewById(R.id.relativeLayoutAds)).getChildCount();
    }

    @Test
    public void adBannerRuleByLaunchCount() {
        giveFlash();
        // With KEY_NEW_USER true, launch 5 gets no banner and logs the pending screen, launch 6
        // gets one, 1000 gets none and 1002 gets one. With the key false, launch 5 gets one.
        assertEquals(0, bannersForReturningUser(5, true));
        assertTrue(sent("screen=FLASHLIGHT_ADS_PENDING"));
        assertEquals(1, bannersForReturningUser(6, true));
        assertEquals(0, bannersForReturningUser(1000, true));
        assertEquals(1, bannersForReturningUser(1002, true));
        assertEquals(1, bannersForReturningUser(5, false));
    }

    @Test
    public void newUserDecisionIsStoredOnce() {
        giveFlash();
        launch();
        // The first launch records the new-user decision as 1. The default of -1 tells a missing
        // key apart from 0.
        assertEquals(1, prefs().getInt("NEW_USER_ADS_SHOW", -1));
        launch();
        // The next launch still places a banner from that stored decision.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.relativeLayoutAds)).getChildCount());

        // An earlier install updated to this version: counted before, so not new.
        prefs().edit().clear().putInt("KEY_VIEW_COUNTER", 3).commit();
        launch();
        assertEquals(0, prefs().getInt("NEW_USER_ADS_SHOW", -1));
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.relativeLayoutAds)).getChildCount());
    }

    @Test
    public void menuAndColourCarryToTheNextLaunchAndColourWrapsAfterNine() {
        giveFlash();
        launch();
        tap(R.id.rl_menuLayout);
        // Ten taps from colour 0 go through 1 to 9 and wrap back to 0, which uses poweron_new and
        // menu_green.
        for (int i = 0; i < 10; i++) tap(R.id.rl_colorswitcher);
        assertEquals(0, prefs().getInt("COLOR_NUMBER_KEY", -1));
        assertEquals(R.drawable.poweron_new, image(R.id.on));
        assertEquals(R.drawable.menu_green, image(R.id.iv_menu));
        // One more tap leaves colour 1 for the next launch.
        tap(R.id.rl_colorswitcher);

        // The new launch opens with the menu open, as it was left, and with colour 1's icons.
        launch();
        assertTrue(shows(R.id.rl_colorswitcher));
        assertTrue(shows(R.id.rl_options));
        assertEquals(R.drawable.on1, image(R.id.on));
        assertEquals(R.drawable.menu1, image(R.id.iv_menu));
    }

    @Test
    public void deviceNameWithAndWithoutTheMakerInTheModel() {
        // getDeviceName is static and reads Build, so no launch is needed.
        ShadowBuild.setManufacturer("acme");
        // A model that begins with the maker is expected back as the model alone, acme 5g x1
        // giving Acme 5G X1. A model that does not is prefixed with the capitalised maker, x1 pro
        // giving Acme x1 pro.
        ShadowBuild.setModel("acme 5g x1");
        assertEquals("Acme 5G X1", FlashlightActivity.getDeviceName());
        ShadowBuild.setModel("x1 pro");
        assertEquals("Acme x1 pro", FlashlightActivity.getDeviceName());
    }

    @Test
    public void analyticsKeepsOneTrackerPerType() {
        // The cast means the test application object has to be an Analytics. Repeated requests for
        // one type have to return the same tracker, and different types different trackers.
        Analytics analytics = (Analytics) app;
        assertSame(analytics.getTracker(Analytics.TrackerType.APP_TRACKER),
                analytics.getTracker(Analytics.TrackerType.APP_TRACKER));
        assertSame(analytics.getTracker(Analytics.TrackerType.GLOBAL_TRACKER),
                analytics.getTracker(Analytics.TrackerType.GLOBAL_TRACKER));
        assertNotSame(analytics.getTracker(Analytics.TrackerType.GLOBAL_TRACKER),
                analytics.getTracker(Analytics.TrackerType.ECOMMERCE_TRACKER));
    }

    @Test
    public void leavingWhileOffDropsTheTorchCallbackAndResumeTakesItAgain() throws Exception {
        giveFlash();
        launch();
        tap(R.id.on);
        // Even when switched off, the activity still holds its torch callback.
        assertTrue(torchCallbacks().contains(activity.mCallback));

        // Stopping while dark drops the callback and holds no wake lock. The null check covers a
        // run in which no wake lock was ever made.
        controller.pause().stop();
        assertFalse(torchCallbacks().contains(activity.mCallback));
        assertFalse(ShadowPowerManager.getLatestWakeLock() != null
                && ShadowPowerManager.getLatestWakeLock().isHeld());

        controller.restart().resume();
        // Resume registers the callback again, and the power button lights the LED.
        assertTrue(torchCallbacks().contains(activity.mCallback));
        tap(R.id.off);
        assertTrue(led());
    }

    @Test
    public void switchingOffWhileStrobingLeavesTheLedOff() throws Exception {
        giveFlash();
        launch();
        tap(R.id.rl_menuLayout);
        tap(R.id.iv_strobe_disabled);
        // The test waits until the LED is lit, so the switch-off below happens during an on phase.
        assertTrue(awaitLed(true));

        // Switching off has to end the strobe thread, leave the LED dark and reset the strobe icon
        // to disabled.
        tap(R.id.on);
        awaitStrobe(false);
        assertFalse(led());
        assertTrue(shows(R.id.iv_strobe_disabled));
    }

    @Test
    public void screenStrobeBlinksTheScreenIndicators() throws Exception {
        giveFlash();
        launch();
        tap(R.id.rl_menuLayout);
        tap(R.id.screen_light_red);
        tap(R.id.iv_strobe_disabled);
        boolean white = false, black = false;
        // Polls up to 150 times at 20 ms for a phase that shows only the white layer and one that
        // shows only the black layer.
        for (int i = 0; i < 150 && !(white && black); i++) {
            Thread.sleep(20);
            idle();
            white |= shows(R.id.displayLight) && !shows(R.id.displayLightBlack);
            black |= shows(R.id.displayLightBlack) && !shows(R.id.displayLight);
        }
        assertTrue(white && black);
        // The LED stays dark while only the screen strobes.
        assertFalse(led());

        // Back to steady light: the screen light shows again, and in Both mode the LED too.
        backToSteadyLight();
        assertTrue(shows(R.id.displayLight));

        // The LED picked in a dark phase leaves the black layer up; the screen light, picked again, is drawn over it.
        tap(R.id.iv_strobe_disabled);
        // Waits up to three seconds for a black phase before the LED is picked.
        for (int i = 0; i < 150 && !shows(R.id.displayLightBlack); i++) {
            Thread.sleep(20);
            idle();
        }
        tap(R.id.led_light_red);
        backToSteadyLight();
        tap(R.id.screen_light_red);
        View light = activity.findViewById(R.id.displayLight), blackLayer = activity.findViewById(R.id.displayLightBlack);
        ViewGroup screen = (ViewGroup) light.getParent();
        assertTrue(shows(R.id.displayLight));
        // A later child of a ViewGroup is drawn over earlier ones, so the white layer counts as
        // seen when the black layer is hidden or sits before it.
        assertTrue(!shows(R.id.displayLightBlack) || screen.indexOfChild(light) > screen.indexOfChild(blackLayer));
        // In Both mode, leaving the strobe for steady light has to leave the LED and the screen
        // lit.
        tap(R.id.duo_light_red);
        tap(R.id.iv_strobe_disabled);
        backToSteadyLight();
        assertTrue(led());
        assertTrue(shows(R.id.displayLight));
    }

    /** Steps the strobe from mode 1 back to 0 (with the LED dark, when it blinks) and waits for its thread to end. */
    void backToSteadyLight() throws InterruptedException {
        // Two taps go from mode 1 to 3, and the wait for a dark LED makes the last tap land in a
        // dark phase when the LED blinks. With only the screen strobing, the LED is already dark,
        // so that wait returns at once. The thread's end is waited on but not asserted.
        tap(R.id.iv_strobe_active);
        tap(R.id.iv_strobe_active);
        assertTrue(awaitLed(false));
        tap(R.id.iv_strobe_active);
        assertEquals("0", text(R.id.strobe_value));
        awaitStrobe(false);
        idle();
    }
}
