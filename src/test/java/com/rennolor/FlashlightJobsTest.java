/*
 * Drives FlashlightActivity the way a user would, one job per test, through the helpers of
 * FlashlightTestBase. giveFlash adds a back camera with a flash, launch builds and resumes the
 * activity, and tap clicks a view and then runs the main looper. Results are read back from the
 * torch mode of camera 0, view visibility, drawable resource ids, the FLASHLIGHT_ADS preferences
 * and the hits logged under the Analytics tag. giveFlash has to come before launch for the
 * activity to find a flash, and the test that leaves it out gets the no-LED path. Strobe and
 * countdown checks wait in short real-time steps, because the strobe runs on its own thread and
 * awaitLed and awaitStrobe poll the clock.
 */
package com.rennolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** One test a job, started the way a user starts it. */
public class FlashlightJobsTest extends FlashlightTestBase {

    /**
     * Formatted once when the class loads, as year, month and day joined by hyphens. It matches
     * the stored start date and the cd1 hit only when the activity formats the same day in the
     * same way.
     */
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

    @Test
    public void launchOnAPhoneWithAFlashLightsTheLed() {
        // The flash is added before launch so the first resume already finds a torch. A first
        // launch lifts KEY_VIEW_COUNTER from its default of 0 to 1.
        giveFlash();
        launch();

        assertTrue(led());
        assertTrue(shows(R.id.on));
        assertFalse(shows(R.id.off));
        assertEquals(1, prefs().getInt("KEY_VIEW_COUNTER", 0));
        assertEquals(TODAY, prefs().getString("KEY_START_DATE", null));
    }

    @Test
    public void switchOffDarkensTheLedAndGreysTheMenu() {
        giveFlash();
        launch();
        // Right after launch the light is lit, so the visible R.id.on view is the power button and
        // tapping it switches the light off. The menu icon then shows its greyed drawable, menu_3.
        tap(R.id.on);

        assertFalse(led());
        assertTrue(shows(R.id.off));
        assertFalse(shows(R.id.on));
        assertEquals(R.drawable.menu_3, image(R.id.iv_menu));
    }

    @Test
    public void switchOnLightsTheLedWithTheChosenCountdownAndStrobe() throws InterruptedException {
        giveFlash();
        launch();
        // The countdown and strobe are chosen while dark: tapping R.id.on switches the light off,
        // the countdown tap picks its first step, and the strobe tap sets mode 1. No strobe thread
        // may start until the light is lit.
        tap(R.id.rl_menuLayout);
        tap(R.id.on);
        tap(R.id.stopWatchLayout);
        tap(R.id.iv_strobe_disabled);
        assertFalse(strobeRunning());

        // While dark, R.id.off is the power button. Lighting now has to start both the countdown
        // and the strobe thread, and awaitStrobe gives the thread up to five seconds to appear.
        tap(R.id.off);

        assertTrue(shows(R.id.on));
        assertTrue(shows(R.id.iv_stopwatch_active));
        assertTrue(shows(R.id.iv_strobe_active));
        assertTrue(awaitStrobe(true));
    }

    @Test
    public void menuShowsAndHidesTheOptionsAndKeepsItsState() {
        giveFlash();
        launch();
        tap(R.id.rl_menuLayout);

        assertTrue(shows(R.id.strobe_timer_holder));
        assertTrue(shows(R.id.rl_colorswitcher));
        assertTrue(shows(R.id.rl_options));
        // This getter's default, and the one below, is the opposite of the expected value, so a
        // key that was never written fails the check.
        assertTrue(prefs().getBoolean("KEY_MENU_STATE", false));

        tap(R.id.rl_menuLayout);

        assertFalse(shows(R.id.strobe_timer_holder));
        assertFalse(shows(R.id.rl_colorswitcher));
        assertFalse(shows(R.id.rl_options));
        assertFalse(prefs().getBoolean("KEY_MENU_STATE", true));
    }

    @Test
    public void lightSourcesScreenBothAndLed() {
        giveFlash();
        launch();
        tap(R.id.rl_menuLayout);

        // Picking the screen light while lit darkens the LED, shows the white layer at full
        // brightness (1.0f) and hides the ad view. The green marker moves to the screen source.
        tap(R.id.screen_light_red);
        assertFalse(led());
        assertTrue(shows(R.id.displayLight));
        assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(View.INVISIBLE, activity.mAdView.getVisibility());
        assertTrue(shows(R.id.screen_light_green));
        assertFalse(shows(R.id.led_light_green));

        // Both is picked while lit, then the light is switched off and on again; after that the
        // LED and the screen light are lit together.
        tap(R.id.duo_light_red);
        tap(R.id.on);
        tap(R.id.off);
        assertTrue(led());
        assertTrue(shows(R.id.displayLight));
        assertTrue(shows(R.id.duo_light_green));
        assertFalse(shows(R.id.screen_light_green));

        // Switching off hides the screen light and sets brightness back to -1f, the window value
        // that leaves brightness to the system setting.
        tap(R.id.on);
        assertFalse(shows(R.id.displayLight));
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        // LED only is picked while dark. Lighting then leaves the screen dark and the power button
        // fully opaque (alpha 255).
        tap(R.id.led_light_red);
        tap(R.id.off);
        assertTrue(led());
        assertFalse(shows(R.id.displayLight));
        assertEquals(255, ((ImageView) activity.findViewById(R.id.on)).getImageAlpha());
        assertTrue(shows(R.id.led_light_green));
        assertFalse(shows(R.id.duo_light_green));

        // Picking the LED while lit ends the screen light, and Power then switches every light off.
        tap(R.id.screen_light_red);
        // Screen, then LED, while lit: the LED stays on and the white layer goes.
        tap(R.id.led_light_red);
        assertTrue(led());
        assertFalse(shows(R.id.displayLight));
        // Both, then LED, then Power: the final checks expect the LED and the screen both dark.
        tap(R.id.duo_light_red);
        tap(R.id.led_light_red);
        tap(R.id.on);
        assertFalse(led());
        assertFalse(shows(R.id.displayLight));
    }

    @Test
    public void colourSwitcherStepsTheButtonColours() {
        giveFlash();
        launch();
        tap(R.id.rl_menuLayout);
        // The first colour tap moves COLOR_NUMBER_KEY from 0 to 1, and the power and menu icons
        // switch to their drawables for colour 1.
        tap(R.id.rl_colorswitcher);

        assertEquals(1, prefs().getInt("COLOR_NUMBER_KEY", 0));
        assertEquals(R.drawable.on1, image(R.id.on));
        assertEquals(R.drawable.menu1, image(R.id.iv_menu));

        // Three more taps, for i = 1, 2 and 3, reach colour 4, with icons on4 and menu4.
        for (int i = 1; i < 4; i++) tap(R.id.rl_colorswitcher);
        assertEquals(R.drawable.on4, image(R.id.on));
        assertEquals(R.drawable.menu4, image(R.id.iv_menu));
    }

    @Test
    public void countdownCountsDownAndSwitchesTheLightOff() throws Exception {
        giveFlash();
        launch();
        tap(R.id.rl_menuLayout);
        tap(R.id.on);
        // While dark, one countdown tap sets the first step, 10s.
        tap(R.id.stopWatchLayout);
        assertEquals("10s", text(R.id.tv_stopwatch));

        tap(R.id.off);
        assertTrue(shows(R.id.iv_stopwatch_active));
        // Real time passes in 20 ms sleeps, with the main looper run after each sleep. This goes
        // on until the label leaves 10s or 150 rounds, about three seconds, have gone. Sleeping
        // alone would not run work posted to the looper, and idling alone would let no real time
        // pass.
        for (int i = 0; i < 150 && text(R.id.tv_stopwatch).equals("10s"); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("9s", text(R.id.tv_stopwatch));

        // Advancing the looper clock ten seconds covers the remaining nine. After that the light
        // has to be off, the countdown marked inactive and its label 00s.
        idleFor(10);
        assertFalse(led());
        assertTrue(shows(R.id.off));
        assertTrue(shows(R.id.iv_stopwatch_not_active));
        assertEquals("00s", text(R.id.tv_stopwatch));
    }

    @Test
    public void strobeBlinksTheLedInThreeModesThenGoesBackToSteadyLight() throws Exception {
        giveFlash();
        launch();
        tap(R.id.rl_menuLayout);

        // The first tap on the disabled strobe icon sets mode 1. The LED then has to go dark and
        // light again, within three seconds each, which shows that it blinks.
        tap(R.id.iv_strobe_disabled);
        assertEquals("1", text(R.id.strobe_value));
        assertTrue(shows(R.id.iv_strobe_active));
        assertTrue(awaitLed(false));
        assertTrue(awaitLed(true));

        tap(R.id.iv_strobe_active);
        assertEquals("2", text(R.id.strobe_value));
        // Mode 2 is checked by its off phase of 350 ms, and mode 3 below by its on phase of 160
        // ms, both read straight from the activity's controller.
        assertEquals(350, activity.mController.offDurationMs);
        tap(R.id.iv_strobe_active);
        assertEquals("3", text(R.id.strobe_value));
        assertEquals(160, activity.mController.onDurationMs);

        // Back to steady light from a dark phase: the LED must come on again.
        assertTrue(awaitLed(false));
        // A fourth tap wraps from mode 3 to 0. The wait for the strobe thread to end is not
        // asserted, but the LED has to be lit afterwards.
        tap(R.id.iv_strobe_active);
        assertEquals("0", text(R.id.strobe_value));
        assertTrue(shows(R.id.iv_strobe_disabled));
        awaitStrobe(false);
        assertTrue(led());
    }

    /** Launches a third time, switches off and returns the rate dialog. */
    AlertDialog rateDialogOnThirdLaunch() {
        prefs().edit().putInt("KEY_VIEW_COUNTER", 2).commit();
        launch();
        tap(R.id.on);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void rateDialogButtons() {
        giveFlash();
        AlertDialog dialog = rateDialogOnThirdLaunch();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.rate_title), shadowOf(dialog).getTitle().toString());
        // Showing the dialog sets the counter to 1000, up from the 3 this launch reached.
        assertEquals(1000, prefs().getInt("KEY_VIEW_COUNTER", 0));
        // A dialog button's listener runs from a message posted to the main looper, so idle()
        // comes before the stored choice is read.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("NEUTRAL", prefs().getString("APP_RATE_SELECTED_BUTTON", null));

        // Positive opens a chooser whose wrapped intent is a SENDTO with a mailto address.
        rateDialogOnThirdLaunch().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // getNextStartedActivity takes the oldest recorded start off Robolectric's list, so each
        // button's intent is read right after its click.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());

        // Negative opens a VIEW intent whose address ends in details?id=com.rennolor.
        rateDialogOnThirdLaunch().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=com.rennolor"));
    }

    @Test
    public void noLedWarnsOnceThenLightsTheScreenAtOnce() {
        // There is no giveFlash here, so the activity finds no flash and shows a warning dialog at
        // launch. Until the warning is confirmed, the screen light stays off and the menu tap
        // leaves the options hidden.
        launch();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_led_msg), shadowOf(warning).getMessage().toString());
        assertFalse(shows(R.id.displayLight));
        tap(R.id.rl_menuLayout);
        assertFalse(shows(R.id.rl_options));

        // Confirming the warning lights the screen and records NO_LED_WARNING_SHOWN.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shows(R.id.displayLight));
        assertTrue(shows(R.id.on));
        assertTrue(prefs().getBoolean("NO_LED_WARNING_SHOWN", false));

        launch();
        // assertSame proves that the relaunch created no new dialog, and the screen light is lit
        // at once.
        assertSame(warning, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(shows(R.id.displayLight));
    }

    @Test
    public void backSwitchesTheLedOffAndCloses() throws Exception {
        giveFlash();
        launch();
        tap(R.id.rl_menuLayout);
        // The countdown is started while lit, so Back is checked with a countdown pending.
        tap(R.id.stopWatchLayout);
        // Back has to darken the LED, finish the activity and unregister its torch callback.
        activity.onBackPressed();

        assertFalse(led());
        assertTrue(activity.isFinishing());
        assertFalse(torchCallbacks().contains(activity.mCallback));
        // The countdown ends with the activity.
        controller.pause().stop().destroy();
        // Eleven looper seconds pass the ten-second countdown, and no countdown hit may be logged.
        idleFor(11);
        assertFalse(sent("Turn off by countdown"));
    }

    @Test
    public void leavingWhileLitKeepsTheLightOnWithAWakeLock() throws Exception {
        giveFlash();
        launch();
        // Stopping while lit keeps the LED on under a held wake lock.
        controller.pause().stop();

        assertTrue(led());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Coming back releases the lock. A single registered callback shows that resume did not
        // add a second one.
        controller.restart().resume();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(1, torchCallbacks().size());
        tap(R.id.on);
        assertFalse(led());
    }

    @Test
    public void adBannerIsPlacedForANewUser() {
        giveFlash();
        launch();

        // One child with the text Ad, which the AdView given here sets in loadAd, means exactly
        // one banner was placed.
        ViewGroup ads = activity.findViewById(R.id.relativeLayoutAds);
        assertEquals(1, ads.getChildCount());
        assertEquals("Ad", ((TextView) ads.getChildAt(0)).getText().toString());
        // The trailing space keeps this from also matching a FLASHLIGHT_ADS_PENDING screen hit.
        assertTrue(sent("screen=FLASHLIGHT_ADS "));

        // Left and resumed while off: the banner is replaced, not added again.
        tap(R.id.on);
        // The app is left while dark and then resumed; the container still holds one child.
        controller.pause().stop().restart().resume();
        assertEquals(1, ads.getChildCount());
    }

    @Test
    public void analyticsTracksEventsScreensAndTheStartDate() {
        giveFlash();
        launch();
        tap(R.id.rl_menuLayout);

        // sent matches substrings of the logged hits. &ea is an event's action, &cd1 the first
        // custom dimension and &t the hit type, the keys that HitBuilders writes. The first event
        // is expected from launching with the menu closed, the second from the menu tap.
        assertTrue(sent("&ea=Launch without menu"));
        assertTrue(sent("&ea=Menu show"));
        assertTrue(sent("&cd1=" + TODAY));
        assertTrue(sent("&t=screenview"));
    }

    @Test
    public void widgetButtonOpensTheAppWhichReportsIt() {
        giveFlash();
        // Robolectric's widget manager inflates R.layout.widget for FlashlightWidget and returns
        // the widget's id, whose view can be clicked like a home-screen widget.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(FlashlightWidget.class, R.layout.widget);
        widgets.getViewFor(id).findViewById(R.id.widget_launch_button).performClick();

        // The click has to start FlashlightActivity through the application, yet no Widget click
        // hit is logged until that activity is built.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(FlashlightActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(sent("Widget click"));
        // The activity is built from the started intent, so it receives whatever the widget put
        // there, and only then is Widget click reported.
        activity = Robolectric.buildActivity(FlashlightActivity.class, started).setup().get();
        assertTrue(sent("&ea=Widget click"));
    }
}
