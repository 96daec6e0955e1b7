/*
 * Lights the device's camera LED, the screen, or both, and adds strobe, countdown, color, menu,
 * rating and ad features around that light. The camera work takes one of three paths by API level:
 * the torch API on Marshmallow and later, a camera2 capture session on Lollipop, and the legacy
 * Camera with a preview surface before that. Click listeners call turnOnLight, turnOffLight and
 * turnOffAll, while strobing is handed to a FlashController run on its own thread after it
 * receives the current camera objects. The fields paused, torchOn, lightSource, strobeMode and
 * secondsTimer are shared by the listeners, the lifecycle callbacks, the countdown timer and the
 * strobe start code. onCreate opens the camera and lights it, onResume re-registers the torch
 * callback, onStop either holds a wake lock while lit or turns off and releases the camera when
 * paused, and onBackPressed and onDestroy turn the light off and release it.
 */
package com.rennolor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennolor.analytics.Analytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FlashlightActivity extends Activity implements SurfaceHolder.Callback {

	/**
	 * Legacy camera handle; static, so it is shared by every instance of the activity and outlives
	 * any one of them. It is set to null after each release so that the next turn-on reopens it
	 * through initLegacyCamera.
	 */
	public static Camera camera = null;

	/**
	 * Read once from the legacy camera in initLegacyCamera, then changed with setFlashMode and
	 * pushed back with camera.setParameters on each on or off.
	 */
	Parameters cameraParameters;
	boolean screenOn;
	/**
	 * Launch count kept under KEY_VIEW_COUNTER; showRateDialog sets it to 1000, and both
	 * turnOffAll and initAds compare against that value.
	 */
	int viewCount;

	// Set while the light is off
	boolean paused;
	// Set between onStop() and onResume()
	private boolean activityStopped;

	// The Google Mobile Ads attributes.
	AdView mAdView;
	/**
	 * Set by initAds whether or not a banner was created, and cleared in onStop when the banner is
	 * destroyed, which makes onResume call initAds again.
	 */
	boolean adsLoaded = false;
	/**
	 * Null until loadAds reads the stored flag, which is why onResume checks for null before
	 * unboxing it.
	 */
	Boolean adsEnabled;
	private boolean adsRequested = false;

	public FlashController mController;
	public LightEffect flashMode;
	/**
	 * Strobe step from 0 (steady light) to 3, advanced by cycleStrobeMode and shown in
	 * strobeValueText.
	 */
	public int strobeMode;

	PowerManager pm;
	/**
	 * Created lazily, in initLegacyCamera before Lollipop or in onStop otherwise; held with a
	 * timeout while the activity is stopped with the light on, and released in onResume.
	 */
	PowerManager.WakeLock wakeLock;

	// Android 5+
	private CameraManager mCameraManager;
	/**
	 * Id of the back-facing camera with a flash found by initCamera2; it stays null when no such
	 * camera exists, so torch calls with it throw and are caught.
	 */
	private String mCameraId;
	private CameraDevice mCameraDevice;
	/**
	 * Capture session and its request builder exist only on the Lollipop path after
	 * CaptureSessionCallback.onConfigured; until then the LED code skips sending requests.
	 */
	private CameraCaptureSession mSession;
	private CaptureRequest.Builder mBuilder;
	private SurfaceTexture mOutputSurfaceTexture;
	/**
	 * Flash modes reported by the legacy camera parameters; null when none were read, and then the
	 * "torch" mode is set anyway.
	 */
	private List<String> mSupportedTorchModes;

    /**
     * Created once in onResume and registered on each resume; it keeps torchOn in step with the
     * system torch state for mCameraId.
     */
    public CameraManager.TorchCallback mCallback;

	String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	boolean newUser;

	/**
	 * Starts true and is overwritten by the system feature check, by openFlashCamera on Lollipop
	 * and later, and by supportsTorchMode before Lollipop.
	 */
	boolean hasFlash = true;
	
    private SurfaceHolder holder;
    /**
     * Set true in CameraDeviceCallback.onOpened and false on disconnect or error; a null device
     * while this is still true is logged as a camera-state event.
     */
    volatile boolean cameraDeviceOpen = false;
    volatile boolean reportCameraErrors = false;

	ImageView offButton;
	ImageView onButton;
	
	private RelativeLayout menuLayout, optionsLayout;
	
	private RelativeLayout stopWatchButtonLayout, colorSwitcherLayout;
	
	private ImageView menuIcon;

	// Light source toggle buttons: green if active, red if not active
	private ImageView  screenGreenIcon, screenRedIcon, ledRedIcon, ledGreenIcon, duoRedIcon, duoGreenIcon;

	/**
	 * Keeps surfaceCreated from setting the preview display a second time on the same camera.
	 */
	private boolean previewDisplaySet = false;

	ImageView displayLightView;
	private ImageView blackScreenView;

	/**
	 * Chosen in onCreate from hasFlash and changed by the light-source buttons; turnOnLight and
	 * turnOffLight branch on it.
	 */
	public ScreenMode lightSource = ScreenMode.LED;
	/**
	 * Strobe timing chosen by cycleStrobeMode and copied into the controller by startStrobe.
	 */
	public int strobeOnMs = 300;
	public int strobeOffMs = 300;

	/**
	 * Selected color from 0 to 9, stored under COLOR_NUMBER_KEY and used to pick the on-button and
	 * menu icons.
	 */
	int colorIndex = 0;

    private TextView stopwatchText, strobeValueText;

    private LinearLayout strobeTimerHolder;
    
    Timer mTimer;
    CountdownTask mTimerTask;
    boolean isCountdownActive;
    /**
     * Posts the turn-off for the countdown; removing its callbacks cancels a pending turn-off.
     */
    Handler mHandler;
    /**
     * Countdown length in seconds; 0 means no countdown. The tick task lowers it once a second on
     * the UI thread.
     */
    public static int secondsTimer;
    
    private RelativeLayout adsLayout;
    
    /**
     * Tracks the torch state on Marshmallow and later so setTorchMode is only called when the
     * state changes.
     */
    private boolean torchOn;

    private CameraCharacteristics mCharacteristics;

    /**
     * Persisted under KEY_MENU_STATE so the menu opens as the user left it.
     */
    private boolean menuVisible;

	// Strobe and countdown indicators
	private ImageView strobeActiveView, strobeDisabledView, stopwatchActiveView, stopwatchInactiveView;

    /**
     * When the model already starts with the manufacturer only the model is used, else both are
     * joined. For example manufacturer "acme" and model "X1" give "Acme X1", while manufacturer
     * "acme" with model "acme X1" gives "Acme X1" from the model alone; the check is
     * case-sensitive.
     */
    @SuppressWarnings("deprecation")
	public static String getDeviceName() {
		  String manufacturer = Build.MANUFACTURER;
		  String model = Build.MODEL;
		  if (model.startsWith(manufacturer)) {
		    return capitalizeWords(model);
		  } else {
		    return capitalizeWords(manufacturer) + " " + model;
		  }
		}

    
    // Helper method for getDeviceName()
    private static String capitalizeWords(String s) {
        // Null or empty input comes back unchanged.
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        // Capitalizes the first letter after each whitespace run; non-letters keep the flag set,
        // so "x 4g" becomes "X 4G" because the digit does not consume it.
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }

	// Action for ON button
	private void turnOnLight() {
		
		// Cleared first, so that a camera2 session configured later and the strobe code both treat
		// the light as on.
		paused = false;

		// Any mode other than LED or SCREEN, that is SCREEN_AND_LED, lights both sources.
		if (lightSource == ScreenMode.LED) {
			turnOnLed();
		} else if (lightSource == ScreenMode.SCREEN) {
			showScreenLight();
		} else {
			turnOnLed();
			showScreenLight();
		}

	}

	// Action for OFF button
	private void turnOffLight() {

		// Does not touch paused; turnOffAll sets it before calling here.
		if (lightSource == ScreenMode.LED) {
			turnOffLed();
		} else if (lightSource == ScreenMode.SCREEN) {
			hideScreenLight();
		} else {
			hideScreenLight();
			turnOffLed();
		}

	}

	/**
	 * initCamera2 also restores mCameraManager, which onStop and onBackPressed set to null;
	 * without it setTorchMode below would throw after a resume that did not re-create it. Failures
	 * are only printed.
	 */
	@TargetApi(Build.VERSION_CODES.M) 
	private void turnOffTorch(){

		if (mCameraDevice == null || mCameraId == null) {
			initCamera2();
		}
		try {
			if (torchOn) {
				mCameraManager.setTorchMode(mCameraId, false);
				torchOn = false;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	/**
	 * Turns the LED off by the path matching the API level, then releases the camera if the
	 * activity is already stopped. Any failure falls into the outer catch, which reports it and
	 * releases the camera so the next turn-on starts from a fresh open.
	 */
	private void turnOffLed() {
		try {
			if(isMarshmallowOrLater()){
				turnOffTorch();
			} else if (isLollipopOrLater()) {
				// The camera2 path turns the flash off with a single capture request carrying
				// FLASH_MODE_OFF; without a builder and session it only reports the state.
				if (mBuilder != null && mSession != null) {
					mBuilder.set(CaptureRequest.FLASH_MODE,
							CaptureRequest.FLASH_MODE_OFF);
					mSession.capture(mBuilder.build(),
							null, null);

				} else {
					Log.d("MainActivityDebug",
							"mBuilder/mSession == null at ON button");
					trackEvent(
							"mBuilder/mSession == null at ON button",
							"Warning", "Warning");
				}

			} else {

				if (mSupportedTorchModes != null
						&& mSupportedTorchModes.contains("off"))
                    cameraParameters
							.setFlashMode(Parameters.FLASH_MODE_OFF);
				else {

                    cameraParameters
							.setFlashMode(Parameters.FLASH_MODE_OFF);
					logState("Off clicked/no OFF mode");

				}

				camera.setParameters(cameraParameters);

				try {
					// Reads the mode back from the camera to confirm the change; a mismatch is
					// only reported, not retried.
					String flashModeTest = camera.getParameters()
							.getFlashMode();
					if (!flashModeTest.equals("off")) {
						trackEvent(
								"Not off! Flashlight must be off, but on",
								"IMPORTANT!!!", "IMPORTANT ERROR");
					}
				} catch (Exception e) {

					trackEvent("Error while check NOT OFF",
							"IMPORTANT!!!", "IMPORTANT ERROR");

				}

			}

			// onStop keeps the camera open while the light is on, so an off arriving while
			// stopped, such as from the countdown, has to release it here.
			if (activityStopped) {

				if (!isLollipopOrLater()) {
					// Release the camera.
					try {

						if (cameraParameters != null)
							if (mSupportedTorchModes != null
									&& mSupportedTorchModes.contains("off"))
								cameraParameters
										.setFlashMode(Parameters.FLASH_MODE_OFF);
							else
								cameraParameters
										.setFlashMode(Parameters.FLASH_MODE_OFF);

					} catch (Exception e) {
						trackEvent("SET OFF MODE FAIL" + mSupportedTorchModes,
								"Important!!!", "Error");
					}

					// Release order is stop preview, release, then null, and the null makes the
					// next turn-on reopen the camera.
					if (camera != null) {
						camera.stopPreview();
						camera.release();
						camera = null;
					}
				} else {

                    try {
                        closeCamera2();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
			

			}

		} catch (Exception e) {

            Log.d("MainActivityDebug", "Exception while off");
            trackException(e, true);

			// releaseCamera2 dereferences session, texture and device without checks, so a partly
			// open camera can throw; that is caught here.
			if (isLollipopOrLater()) {
				logCameraState("While off A6",
						mCameraDevice == null, mBuilder == null,
						mSession == null);
				try {
					releaseCamera2();
				} catch (Throwable ex2) {
					ex2.printStackTrace();
				}
			} else {
				logErrorDetails(e, "Exception while off", isLollipopOrLater(),
						camera == null, cameraParameters == null);

				try {

					if (cameraParameters != null)
						if (mSupportedTorchModes != null
								&& mSupportedTorchModes.contains("off"))
							cameraParameters
									.setFlashMode(Parameters.FLASH_MODE_OFF);
						else
							cameraParameters
									.setFlashMode(Parameters.FLASH_MODE_OFF);

				} catch (Exception ex2) {
					trackEvent("SET OFF MODE FAIL" + mSupportedTorchModes,
							"Important!!!", "Error");
				}

				Log.d("MainActivityDebug", "cam == null ? " + (camera == null));
				if (camera != null) {
					Log.d("MainActivityDebug",
							"cam != null ::: stopping camera");
					camera.stopPreview();
					camera.release();
					camera = null;
				}

			}

		}

	}

	/**
	 * Turns the LED on by the path for the API level, opening the camera first when it is missing;
	 * failures are printed or reported, not thrown.
	 */
	private void turnOnLed() {
		
		if(isMarshmallowOrLater()){
			
			if (mCameraDevice == null || mCameraId == null) {
				initCamera2();
			}
			try {
				if (!torchOn) {
					mCameraManager.setTorchMode(mCameraId, true);
					torchOn = true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else if (isLollipopOrLater()) {
			// On Lollipop, initLegacyCamera opens the camera through camera2, and the open
			// completes later in callbacks, so the builder and session are usually still null
			// right after it; CaptureSessionCallback.onConfigured then lights the flash itself
			// when paused is false.
			if (mCameraDevice == null) {
				Log.d("MainActivityDebug",
						"mCameraDevice == null at OFF button");

				if (cameraDeviceOpen)
					logCameraState("While ON mCD Android 6",
							mCameraDevice == null, mBuilder == null,
							mSession == null);
				initLegacyCamera();
			}

			if (mBuilder != null && mSession != null) {

				mBuilder.set(CaptureRequest.FLASH_MODE,
						CaptureRequest.FLASH_MODE_TORCH);
				
				try {
					mSession.capture(mBuilder.build(),
							null, null);
				} catch (Throwable ex2) {
					ex2.printStackTrace();
				}
			} else {
				if (reportCameraErrors)
					logCameraState("While ON mB&mS Android 6",
							mCameraDevice == null, mBuilder == null,
							mSession == null);
			}
		} else {
			if (camera == null) {

				Log.d("MainActivityDebug", "WARNING! cam == null while ON");
				logState("cam == null while on");

				initLegacyCamera();
			}

			// Prefers "torch", then "on"; with neither listed it still asks for torch and logs the
			// device's modes.
			if (mSupportedTorchModes != null
					&& mSupportedTorchModes.contains("torch"))
                cameraParameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
            else if (mSupportedTorchModes != null
                    && mSupportedTorchModes.contains("on")) {
                cameraParameters
                        .setFlashMode(Parameters.FLASH_MODE_ON);

            } else {
                logState("No TORCH mode while On");
                cameraParameters.setFlashMode(Parameters.FLASH_MODE_TORCH);

            }


            camera.setParameters(cameraParameters);



		}

	}
	
	/**
	 * Shows or hides the strobe, timer, color and light-source controls together and persists the
	 * choice; the light-source options stay hidden on devices without a flash.
	 */
	private void toggleMenu() {
		
		trackEvent("Menu clicked", "Menu feature", "Menu visibility");
		
		if(menuVisible){
			// Make menu disappear
			
			strobeTimerHolder.setVisibility(View.INVISIBLE);
			colorSwitcherLayout.setVisibility(View.INVISIBLE);
			optionsLayout.setVisibility(View.INVISIBLE);
			menuVisible = false;
			PrefsHelper.putBoolean(this, "FLASHLIGHT_ADS", "KEY_MENU_STATE", false);
			
			trackEvent("Menu hide", "Menu feature", "Menu visibility");
		} else {
			
			strobeTimerHolder.setVisibility(View.VISIBLE);
			colorSwitcherLayout.setVisibility(View.VISIBLE);
			if(hasFlash){
				optionsLayout.setVisibility(View.VISIBLE);
			} else {
				optionsLayout.setVisibility(View.INVISIBLE);
			}
			menuVisible = true;
			PrefsHelper.putBoolean(this, "FLASHLIGHT_ADS", "KEY_MENU_STATE", true);
			
			trackEvent("Menu show", "Menu feature", "Menu visibility");
		}
	}

	/**
	 * Opens a chooser for an email feedback message; if no app can handle it the exception is
	 * swallowed and the dialog still closes.
	 */
	class DislikeFeedbackListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			trackEvent("DislikeIt", "CustomRate", "CustomRate");
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
					Uri.parse("mailto:feedback@mail.example"));

			emailIntent.putExtra(Intent.EXTRA_SUBJECT,
					"Feedback on Flashlight com.rennolor");
			emailIntent.putExtra(Intent.EXTRA_TEXT, "");

			try {
				startActivity(Intent.createChooser(
						emailIntent,
						getApplicationContext().getResources().getString(
								R.string.rate_dislike_thanks)));
			} catch (ActivityNotFoundException ex) {
			}
			dialog.cancel();
		}
	}

	/**
	 * Opens this app's store page, built from the package name, for rating.
	 */
	class RateFiveStarsListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			String str = getApplicationContext().getPackageName();
			trackEvent("RateIt5Stars", "CustomRate", "CustomRate");

			Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
					"https://play.google.com/store/apps/details?id=" + str));
			startActivity(rateIntent);

			dialog.cancel();
		}
	}

	/**
	 * Writing 1000 both in memory and in preferences stops turnOffAll from showing this again,
	 * since it requires a count below 1000. Two launches later the count reaches 1002, which meets
	 * one of initAds's conditions for showing a banner. The positive button holds the dislike
	 * action and the negative button the five-star action.
	 */
	private void showRateDialog() {
		// Set viewCount to some high value to not repeat this dialog in this
		// version
		viewCount = 1000;
		PrefsHelper.putInt(getApplicationContext(),
                "FLASHLIGHT_ADS", "KEY_VIEW_COUNTER", 1000);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.rate_content));
		builder.setTitle(getResources().getString(R.string.rate_title));
		builder.setCancelable(true);
		builder.setIcon(R.drawable.stars);
		builder.setNeutralButton(getResources().getString(R.string.rate_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// User cancelled the dialog

						PrefsHelper.putString(
								FlashlightActivity.this,
								"FLASHLIGHT_ADS",
								"APP_RATE_SELECTED_BUTTON",
								"NEUTRAL");
						dialog.dismiss();
						
						trackEvent("No,Thanks", "CustomRate", "CustomRate");

					}
				});
		builder.setPositiveButton(
				getResources().getString(R.string.rate_dislike),
				new DislikeFeedbackListener());
		builder.setNegativeButton(getResources()
				.getString(R.string.rate_5stars), new RateFiveStarsListener());

		// Create the AlertDialog object and show it
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Defaults to false when the flag was never stored.
	 */
	private boolean isAdsEnabled() {
		return PrefsHelper.getBoolean(
				getApplicationContext(),
				"FLASHLIGHT_ADS",
				"IS_ADS_ENABLED",
                false);
	}

	/**
	 * Sets IS_ADS_REQUEST_DONE before calling loadAds, so that call takes the other branch and
	 * goes on to initAds instead of coming back here.
	 */
	private void enableAds() {

		// For a new user
		PrefsHelper.putBoolean(
				getApplicationContext(),
				"FLASHLIGHT_ADS",
				"KEY_NEW_USER", true);
		PrefsHelper.putBoolean(
				getApplicationContext(),
				"FLASHLIGHT_ADS",
				"IS_ADS_ENABLED", true);
		PrefsHelper.putBoolean(
				getApplicationContext(),
				"FLASHLIGHT_ADS",
				"IS_ADS_REQUEST_DONE", true);

		loadAds();

	}

	/**
	 * Completes the camera2 setup that CameraDeviceCallback.onOpened starts.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	class CaptureSessionCallback extends CameraCaptureSession.StateCallback {

		@Override
		public void onConfigureFailed(CameraCaptureSession session) {
			Log.d("MainActivityDebug", "onConfigureFailed");
			logState("A6 onConfiguredFailed");
		}

		@Override
		public void onConfigured(CameraCaptureSession session) {
			// The controller was built before the session existed, so it gets the builder and
			// session here.
			mSession = session;

			if (mController != null) {
				mController.setCaptureRequestBuilder(mBuilder);
				mController.setCaptureSession(mSession);
			}

			// Lights the flash right away unless the user turned the light off while the session
			// was being set up.
			if (!paused) {
				mBuilder.set(CaptureRequest.FLASH_MODE,
						CaptureRequest.FLASH_MODE_TORCH);
				try {
					mSession.capture(mBuilder.build(), null, null);
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
			}

		}

	}

	/**
	 * Marks a request as in progress so onPostResume does not start another; initAds clears the
	 * mark.
	 */
	private void loadAds() {

		adsRequested = true;

		if (!isAdsRequestDone()) {

			enableAds();

		} else {

			adsEnabled = isAdsEnabled();

			if (adsEnabled) {
				Log.d("MainActivityDebug", "initAd @ processAd()");
				initAds();
			} else {
				trackScreen("NO_ADS_OLD_USER");
			}

		}

	}	

	
	public boolean isAdsRequestDone() {
		return PrefsHelper.getBoolean(
				getApplicationContext(), "FLASHLIGHT_ADS",
				"IS_ADS_REQUEST_DONE", false);
	}

	/**
	 * Views are looked up before anything uses them, and the view count and flash support are
	 * settled before the camera is opened and the light is lit. On devices with a flash the light
	 * comes on at launch; without one, the screen light is used once the no-LED warning has been
	 * seen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		strobeTimerHolder = (LinearLayout) findViewById(R.id.strobe_timer_holder);
		
		strobeActiveView = (ImageView) findViewById(R.id.iv_strobe_active);
		strobeDisabledView = (ImageView) findViewById(R.id.iv_strobe_disabled);
		strobeValueText = (TextView) findViewById(R.id.strobe_value);
		
		blackScreenView = (ImageView) findViewById(R.id.displayLightBlack);
		
		colorSwitcherLayout = (RelativeLayout) findViewById(R.id.rl_colorswitcher);
		
		stopwatchActiveView = (ImageView) findViewById(R.id.iv_stopwatch_active);
		stopwatchInactiveView = (ImageView) findViewById(R.id.iv_stopwatch_not_active);
		stopwatchText = (TextView) findViewById(R.id.tv_stopwatch);
		stopWatchButtonLayout = (RelativeLayout) findViewById(R.id.stopWatchLayout);
		
		menuLayout = (RelativeLayout) findViewById(R.id.rl_menuLayout);
		menuIcon = (ImageView) findViewById(R.id.iv_menu);
		optionsLayout = (RelativeLayout) findViewById(R.id.rl_options);
		
		ledGreenIcon = (ImageView) findViewById(R.id.led_light_green);
		ledRedIcon = (ImageView) findViewById(R.id.led_light_red);
		
		screenGreenIcon = (ImageView) findViewById(R.id.screen_light_green);
		screenRedIcon = (ImageView) findViewById(R.id.screen_light_red);
		
		duoRedIcon = (ImageView) findViewById(R.id.duo_light_red);
		duoGreenIcon = (ImageView) findViewById(R.id.duo_light_green);
		
		menuLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleMenu();
			}
		});
		
		setupTimerClick();

		// Runs before shouldShowNewUserAds, which reads viewCount to decide if this is a first
		// launch.
		incrementViewCount();
		newUser = shouldShowNewUserAds();

		try {
			// A failing check leaves hasFlash at its previous value, and initLegacyCamera below
			// may still overwrite it.
			hasFlash = getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA_FLASH);
		} catch (Exception e) {

		}
		
		
		offButton = (ImageView) findViewById(R.id.off);
		onButton = (ImageView) findViewById(R.id.on);
		displayLightView = (ImageView) findViewById(R.id.displayLight);
		
		// Needs onButton and menuIcon, both found above.
		initColorSwitcher();

		// On Marshmallow and later only the camera id is looked up, as the torch API needs no open
		// device; earlier versions open the camera here.
		if (isMarshmallowOrLater()) {

			if(hasFlash)
				initCamera2();
			
		} else {
			initLegacyCamera();
		}

		// Chosen after the camera setup, because that setup may have changed hasFlash.
		if(hasFlash){
			lightSource = ScreenMode.LED;
		} else{
			lightSource = ScreenMode.SCREEN;
		}
		
		// Read the menu visibility prefs
				menuVisible = PrefsHelper.getBoolean(this,
						"FLASHLIGHT_ADS", "KEY_MENU_STATE", false);
				
		if(menuVisible){
			
			strobeTimerHolder.setVisibility(View.VISIBLE);
			colorSwitcherLayout.setVisibility(View.VISIBLE);
			if(hasFlash){
				optionsLayout.setVisibility(View.VISIBLE);
			} else {
				optionsLayout.setVisibility(View.INVISIBLE);
			}
			
			trackEvent("Launch with menu", "Menu feature", "Menu visibility");
		} else {
			strobeTimerHolder.setVisibility(View.INVISIBLE);
			colorSwitcherLayout.setVisibility(View.INVISIBLE);
			optionsLayout.setVisibility(View.INVISIBLE);
			
			trackEvent("Launch without menu", "Menu feature", "Menu visibility");
		}
		updateLightSourceIcons(lightSource);
		setupLightSourceButtons();
		

		mController = FlashController.getInstance(camera,
				isLollipopOrLater(), lightSource, displayLightView, blackScreenView, this);

		// On Lollipop the session usually does not exist yet, so these are often null until
		// onConfigured sets them again.
		if (isLollipopOrLater()) {
			mController.setCaptureRequestBuilder(mBuilder);
			mController.setCaptureSession(mSession);
		}

		if(hasFlash){
			offButton.setVisibility(View.INVISIBLE);
			onButton.setVisibility(View.VISIBLE);
			if (isMarshmallowOrLater()) { // Marshmallow
				
				try {
					// If no flash camera id was found, setTorchMode throws and only the stack
					// trace is printed.
					if(!torchOn){
						mCameraManager.setTorchMode(mCameraId, true);
						torchOn = true;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} else {

				// First launch: turn the flash on
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {

						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);

						try {

							paused = false;

							if (isLollipopOrLater()) {
								if (mCameraDevice == null) {
									if (cameraDeviceOpen){
										Log.d("MainActivityDebug",
												"WARNING! mCameraDevice == null at first launch");

										logCameraState("First launch mCD Android 6",
												mCameraDevice == null, mBuilder == null,
												mSession == null);
									}
									
									initLegacyCamera();
								}

								if (mBuilder != null && mSession != null) {

									mBuilder.set(CaptureRequest.FLASH_MODE,
                                            CaptureRequest.FLASH_MODE_TORCH);
									mSession.capture(mBuilder.build(),
											null, null);

								} else {
									if (reportCameraErrors)
										logCameraState("First launch mB&mS Android 6",
												mCameraDevice == null, mBuilder == null,
												mSession == null);
								}

							} else {
								if (camera == null) {
									Log.d("MainActivityDebug",
											"WARNING! cam == null at first launch");

									logState("cam == null first launch");

									initLegacyCamera();
								}

								if (mSupportedTorchModes != null
										&& mSupportedTorchModes
                                        .contains("torch"))

                                    cameraParameters
											.setFlashMode(Parameters.FLASH_MODE_TORCH);
								else if (mSupportedTorchModes != null
										&& mSupportedTorchModes.contains("on")) {
                                    cameraParameters
											.setFlashMode(Parameters.FLASH_MODE_ON);

								} else {
									logState("No TORCH mode while First launch");
                                    cameraParameters
											.setFlashMode(Parameters.FLASH_MODE_TORCH);

								}

								camera.setParameters(cameraParameters);

							}

						} catch (Exception e) {

							e.printStackTrace();

							trackException(e, true);
							logErrorDetails(e,
                                    "Exception first launch",
									isLollipopOrLater(), camera == null,
									cameraParameters == null);
						}

					}

				}.execute();
			}
		} else {
			// NO LED
			boolean warningShown = showNoLedWarning();				
			if (warningShown) {
				showScreenLight();
				if(mAdView!=null)mAdView.setVisibility(View.INVISIBLE);
			}
		}
		
		setButtonClickListeners();

		try {
			// A failure reading the extra is reported as an event and otherwise ignored.
			if (getIntent().getBooleanExtra("launchedWidget", false)) {
				trackEvent("Widget click", "Widget", "Widget");
			}
		} catch (Exception e) {
			trackEvent("Error while read the intent", "Widget", "Widget");

		}

	}

	/**
	 * The red icons are the clickable, inactive choices; each one switches lightSource, tells the
	 * controller, and shows its own green icon.
	 */
	private void setupLightSourceButtons() {
        ledRedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("Led light button", "Features", "Light Source");

                // When lit, the screen light is hidden and the LED turned on at once.
                if(!paused){
                    hideScreenLight();
                    turnOnLed();
                }

                lightSource = ScreenMode.LED;

                // Undoes the dimming that showScreenLight applies to the on button.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    onButton.setImageAlpha(255);
                } else {
                    onButton.setAlpha(255);

                }

                if (mController != null)
                    mController.setMode(lightSource);

                updateLightSourceIcons(ScreenMode.LED);

            }
        });

        screenRedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("Screen light button", "Features", "Light Source");
                if(!paused){
                    // During strobe the controller is switched to SCREEN before the LED is turned
                    // off.
                    if (flashMode == LightEffect.STROBE && mController != null) {
                        mController.setMode(ScreenMode.SCREEN);
                    }
                    turnOffLed();
                    showScreenLight();
                }

                lightSource = ScreenMode.SCREEN;
                updateLightSourceIcons(ScreenMode.SCREEN);
            }
        });

        duoRedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("Duo Light Button", "Features", "Light Source");
                // Only from LED with the light on does the screen need lighting here; from SCREEN
                // the screen is already showing.
                if(lightSource == ScreenMode.LED && !paused)
                    showScreenLight();

                lightSource = ScreenMode.SCREEN_AND_LED;
                if (mController != null)
                    mController.setMode(ScreenMode.SCREEN_AND_LED);

                updateLightSourceIcons(ScreenMode.SCREEN_AND_LED);
            }
        });
	}

    /**
     * The default label falls through into case 0, so any index outside 0 to 9, such as 12, gets
     * the poweron_new icon.
     */
    private Drawable getOnIcon(int colorIndex) {
        
    	Drawable icon;
        switch (colorIndex) {
        	default:

        	case 0:
                
                icon = ContextCompat.getDrawable(this, R.drawable.poweron_new);
                break;
            case 1:
                
                icon = ContextCompat.getDrawable(this, R.drawable.on1);
                break;
            case 2:
                
                icon = ContextCompat.getDrawable(this, R.drawable.on2);
                break;
            case 3:
                
                icon = ContextCompat.getDrawable(this, R.drawable.on3);
                break;
            case 4:
                
                icon = ContextCompat.getDrawable(this, R.drawable.on4);
                break;
            case 5:
                
                icon = ContextCompat.getDrawable(this, R.drawable.on5);
                break;
            case 6:
                
                icon = ContextCompat.getDrawable(this, R.drawable.on6);
                break;
            case 7:
                
                icon = ContextCompat.getDrawable(this, R.drawable.on7);
                break;
            case 8:
                
                icon = ContextCompat.getDrawable(this, R.drawable.on8);
                break;
            case 9:
                
                icon = ContextCompat.getDrawable(this, R.drawable.on9);
                break;
        }

        return icon;
    }

	private boolean isLollipopOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
	
	private boolean isMarshmallowOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

    /**
     * Every field used here must be non-null or it throws, which callers catch; the session is
     * closed before the texture and device.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void releaseCamera2() {
        mSession.close();
        mOutputSurfaceTexture.release();
        mCameraDevice.close();
        mCameraDevice = null;
        mSession = null;

        Log.d("MainActivityDebug", "Flash turned off finished A6");
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    class CameraDeviceCallback extends CameraDevice.StateCallback {

        @Override
        public void onDisconnected(CameraDevice camera) {
            // Closing and clearing the device makes the next turn-on open the camera again.
            Log.d("MainActivityDebug", "onDisconnected");
            cameraDeviceOpen = false;
            camera.close();
            mCameraDevice = null;

        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Log.d("MainActivityDebug", "onError");

            cameraDeviceOpen = false;
            camera.close();
            mCameraDevice = null;

            trackEvent("A6 Camera Device Error code=" + error, "Error", "Error");

        }

        @Override
        public void onOpened(CameraDevice camera) {

            // Builds a still-capture request with auto-exposure on, targets a texture surface
            // sized to the camera's largest output, and asks for a session; CaptureSessionCallback
            // receives it. Any failure is printed and leaves the builder or session unset.
            mCameraDevice = camera;
            cameraDeviceOpen = true;
            try {

                mBuilder = mCameraDevice
                        .createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                mBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                        CameraMetadata.CONTROL_AE_MODE_ON);

                mOutputSurfaceTexture = new SurfaceTexture(1);

                Size largest = getLargestPreviewSize(mCameraDevice.getId());

                mOutputSurfaceTexture.setDefaultBufferSize(largest.getWidth(),
                        largest.getHeight());
                final Surface surface = new Surface(mOutputSurfaceTexture);
                ArrayList<Surface> surfaces = new ArrayList<Surface>();
                surfaces.add(surface);

                mBuilder.addTarget(surface);

                mCameraDevice.createCaptureSession(surfaces,
                        new CaptureSessionCallback(), null);

            } catch (Throwable ex) {
                ex.printStackTrace();
            }

        }

    };
    
    /**
     * Shows exactly one of the two stopwatch icons.
     */
    private void setStopwatchActive(boolean active) {
    	
    	if(active){
    		stopwatchActiveView.setVisibility(View.VISIBLE);
    		stopwatchInactiveView.setVisibility(View.INVISIBLE);
    	} else {
    		stopwatchActiveView.setVisibility(View.INVISIBLE);
    		stopwatchInactiveView.setVisibility(View.VISIBLE);
    	}
	}	

    // Decides once per version whether this user counts as new for ads
    private boolean shouldShowNewUserAds() {

        boolean newUser = true;
        int newUserAdsShow;

        newUserAdsShow = PrefsHelper.getInt(this,
                "FLASHLIGHT_ADS",
                "NEW_USER_ADS_SHOW", -1);

        if (newUserAdsShow == -1) {
            // This is new user for the version
            Log.d("MainActivityDebug",
                    "This is new user for this version");
            if (viewCount <= 1) {
                Log.d("MainActivityDebug", "First launch anyway");
                PrefsHelper.putInt(this,
                        "FLASHLIGHT_ADS",
                        "NEW_USER_ADS_SHOW", 1);
            } else {
                Log.d("MainActivityDebug", "Minimum seconds launch");
                PrefsHelper.putInt(this,
                        "FLASHLIGHT_ADS",
                        "NEW_USER_ADS_SHOW", 0);
                newUser = false;

            }
        } else if (newUserAdsShow != 1) {
            newUser = false;
        }

        return newUser;

    }

    // Finds the first non-front camera with a flash unit
    @TargetApi(Build.VERSION_CODES.M)
    private void initCamera2() {
        mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String cameraId : mCameraManager.getCameraIdList()) {
                mCharacteristics = mCameraManager.getCameraCharacteristics(cameraId);
                if (mCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) != null
                        && mCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)
                        && mCharacteristics.get(CameraCharacteristics.LENS_FACING) != null
                        && mCharacteristics.get(CameraCharacteristics.LENS_FACING) != CameraCharacteristics.LENS_FACING_FRONT) {
                    mCameraId = cameraId;
                    break;
                }
            }
            if (mCameraId != null && !mCameraId.equals("")) {
                return;
            }
            trackEvent("No LED " + getDeviceName(), "Camera2", "Camera2");
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            trackEvent("Fatal Exception " + getDeviceName(), "Camera2", "Camera2");
        }
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private String findFlashCameraId() {

        CameraCharacteristics characteristics;
        try {
            for (String cameraId : mCameraManager.getCameraIdList()) {

                characteristics = mCameraManager.getCameraCharacteristics(cameraId);

                if (characteristics.get(CameraCharacteristics.LENS_FACING) != CameraCharacteristics.LENS_FACING_FRONT
                        && characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
                    return cameraId;
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * A true result only means openCamera accepted the request; the device arrives later through
     * CameraDeviceCallback on the calling thread's looper, as no handler is given.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean openFlashCamera() {
        boolean ret = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            mCameraManager = (CameraManager) this
                    .getSystemService(Context.CAMERA_SERVICE);

            String cameraId = findFlashCameraId();

            if (cameraId != null && !cameraId.isEmpty()) {
                Log.d("MainActivityDebug", "Found one camera with flash! Id = " + cameraId);

                try {
                    mCameraManager.openCamera(cameraId, new CameraDeviceCallback(),
                            null);
                    ret = true;

                } catch (Throwable ex) {
                    ret = false;
                    Log.d("MainActivityDebug",
                            "CameraAccessException: Failed to open the camera");
                }

            } else {
                Log.d("MainActivityDebug",
                        "No camera found!");
            }

        }

        return ret;

    }


    
    /**
     * Sends the exception to the app tracker with a description built from the current thread
     * name.
     */
    private void trackException(Exception e, boolean fatal) {
        
        Tracker t = ((Analytics) getApplication()).getTracker(Analytics.TrackerType.APP_TRACKER);
        t.send(new HitBuilders.ExceptionBuilder()        
        		.setDescription(new StandardExceptionParser(this, null)
                .getDescription(Thread.currentThread().getName(),   
                        e))
                .setFatal(fatal)
                .build());
	}

	/**
	 * Builds a space-separated report; for example legacy modes [off, torch] with a
	 * RuntimeException give " off torch java.lang.RuntimeException false true false". Any failure
	 * while reporting is swallowed.
	 */
	private void logErrorDetails(Exception e, String msg, boolean isAndroid6,
                                 boolean isCameraNull, boolean isParametersNull) {
		try {

			String deviceModel = Build.MODEL;
			String deviceBrand = Build.MANUFACTURER;

			String modesList = "null";

			if (isLollipopOrLater())
				modesList = "Android6";
			else if (mSupportedTorchModes != null) {
				modesList = "";

				for (String item : mSupportedTorchModes) {
					modesList += " " + item;
				}
			}

			String errorDetails = modesList + " " + e.toString() + " "
					+ isAndroid6 + " " + isCameraNull + " " + isParametersNull;

			trackEvent(errorDetails, msg, deviceBrand + " " + deviceModel);
		} catch (Exception ex) {

		}

	}

	/**
	 * Same mode list as logErrorDetails without exception details, sent under the given message
	 * with brand and model as the label.
	 */
	private void logState(String msg) {
		try {

			String deviceModel = Build.MODEL;
			String deviceBrand = Build.MANUFACTURER;

			String modesList = "null";
			if (isLollipopOrLater())
				modesList = "Android6";
			else if (mSupportedTorchModes != null) {
				modesList = "";
				for (String item : mSupportedTorchModes) {
					modesList += " " + item;
				}
			}

			trackEvent(modesList + " ", msg, deviceBrand + " " + deviceModel);
		} catch (Exception ex) {

		}

	}

    /**
     * Reports which camera2 objects are null, with brand and model as the label; failures are
     * swallowed.
     */
    private void logCameraState(String msg, boolean deviceNull, boolean builderNull,
                                boolean sessionNull) {
        try {

            String deviceModel = Build.MODEL;
            String deviceBrand = Build.MANUFACTURER;

            String errorDetails = "Android_6" + "  " + deviceNull + " "
                    + builderNull + " " + sessionNull;

            trackEvent(errorDetails, msg, deviceBrand + " " + deviceModel);
        } catch (Exception ex) {

        }
    }

	/**
	 * On Lollipop and later this opens the flash camera through camera2 and sets hasFlash to
	 * whether the open request was accepted; earlier versions open the legacy camera, attach the
	 * preview surface, start the preview and read its parameters and flash modes.
	 */
	private void initLegacyCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			hasFlash = openFlashCamera();

			} else {


				pm = (PowerManager) this
						.getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "g15ab");

                try {
                    try {
                        // If the holder is not ready yet, surfaceCreated attaches it later through
                        // the callback added here.
                        holder = ((SurfaceView) findViewById(R.id.surfaceView))
                                .getHolder();
                        holder.addCallback(this);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        trackException(ex, false);
                    }

                    // Each following step has its own try, so a failure in one does not skip the
                    // rest.
                    camera = Camera.open();

                    if (camera != null) {

                        try {

                            if (holder != null)
                                camera.setPreviewDisplay(holder);
                        } catch (Exception ex) {
                            ex.printStackTrace();

                            trackException(ex, false);
                        }

                        try {
                            camera.startPreview();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            trackException(ex, false);
                        }

                        try {
                            if (camera != null) {
                                cameraParameters = camera.getParameters();
                                screenOn = pm.isScreenOn();
                            }
                        } catch (Exception ex) {

                            ex.printStackTrace();
                            trackException(ex, true);
                        }

                        try {
                            // hasFlash becomes true only when "on" or "torch" is listed.
                            mSupportedTorchModes = cameraParameters
                                    .getSupportedFlashModes();
                            hasFlash = supportsTorchMode();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                } catch (Exception ex) {

                    trackException(ex, true);
                    ex.printStackTrace();

                }

			}
		
	}

	private boolean supportsTorchMode() {
        return (mSupportedTorchModes != null && (mSupportedTorchModes.contains("on")||mSupportedTorchModes.contains("torch")));
    }


    
    /**
     * On Marshmallow and later, fades the menu from 0.9 to full opacity over 30 seconds and keeps
     * the result. Then records a start date once, requests ads if none were requested or loaded,
     * and sets the strobe icon listeners again.
     */
    @Override
	protected void onPostResume() {

    	super.onPostResume();
    	Log.d("MainActivityDebug", "onPostResume()");
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			Animation alphaAnim = new AlphaAnimation(0.9f, 1f);
			alphaAnim.setInterpolator(new DecelerateInterpolator());
			alphaAnim.setDuration(30000);
			alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public void onAnimationStart(Animation animation) {
                    menuLayout.setAlpha(1f);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}
			});
			alphaAnim.setFillAfter(true);
			menuLayout.startAnimation(alphaAnim);

		}

		// "null" is the stored placeholder for no start date; users with more than two launches
		// get a fixed earlier date, and others get today's date in yyyy-MM-dd form.
		String startDate = PrefsHelper.getString(this, "FLASHLIGHT_ADS", "KEY_START_DATE", "null");
		if(startDate.equals("null")){
			
			
			int oldViewCounterValue = PrefsHelper.getInt(this, "FLASHLIGHT_ADS",
					"KEY_VIEW_COUNTER", 0);
			
			if(oldViewCounterValue>2){
				
				PrefsHelper.putString(this, "FLASHLIGHT_ADS", "KEY_START_DATE", "2017-01-01");
				startDate = "2017-01-01";
			} else {
				Calendar c = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				String formattedDate = df.format(c.getTime());
				
				PrefsHelper.putString(this, "FLASHLIGHT_ADS", "KEY_START_DATE", formattedDate);
				
				startDate = formattedDate;
				
			}
		}
		
		trackStartDate(startDate);
		
		try {
			if (!adsRequested && !adsLoaded) {
				loadAds();
			}

		} catch (Exception ex) {
			trackException(ex, false);
		}
		
		strobeDisabledView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				trackEvent("Strobe Mode", "Change Mode", "Mode");
				cycleStrobeMode();
			}
		});
		
		strobeActiveView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// At step 3 the next click returns to the steady light, which is tracked as a
				// screen.
				if(strobeMode==3)trackScreen("Flashlight Mode");
				
				cycleStrobeMode();
			}
		});

	}

	/**
	 * Sends an event whose custom dimension 1 carries the start date.
	 */
	private void trackStartDate(String startDate) {
		
		Tracker t = ((Analytics) getApplication()).getTracker(Analytics.TrackerType.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder(

        ).setCustomDimension(1, startDate)
        .build());
					
	}

	/**
	 * Turns on advertising id collection before sending each screen view.
	 */
	private void trackScreen(String viewName) {
		Tracker t = ((Analytics) getApplication()).getTracker(Analytics.TrackerType.APP_TRACKER);
		t.enableAdvertisingIdCollection(true);
		t.setScreenName(viewName);
		t.send(new HitBuilders.ScreenViewBuilder().build());
					
	}

	/**
	 * Restores what onStop or a recreated view set may have dropped: the ad banner, the wake lock,
	 * button listeners and, on Marshmallow and later, the camera manager and torch callback.
	 */
	@Override
    protected void onResume() {
		
        super.onResume();

        Log.d("MainActivityDebug", "onResume()");

        activityStopped = false;
                
        // A banner destroyed in onStop leaves adsLoaded false, so it is built again here.
        if(adsEnabled!=null&&!adsLoaded&&adsEnabled) {
			Log.d("MainActivityDebug", "init ad @ onResume()");
			initAds();
		}
        
       
        if(wakeLock!=null&&wakeLock.isHeld())wakeLock.release();

        // Only a false value is re-checked, so a true value set by the camera code is kept.
        if(hasFlash==false) hasFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);    
        
        try{
        if((offButton == null || onButton == null || displayLightView == null)){
            
        	offButton = (ImageView) findViewById(R.id.off);
			onButton = (ImageView) findViewById(R.id.on);

			displayLightView = (ImageView) findViewById(R.id.displayLight);
        }
        
        // hasOnClickListeners needs API 15; below that the listeners are always set again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
        	
            if(!onButton.hasOnClickListeners()||!offButton.hasOnClickListeners()){
             	setButtonClickListeners();
             	}
            } else {
        		                
                setButtonClickListeners();
        	}
        
        
       } catch (Exception ex){
    	    	   trackEvent("IMPORTANT EXCEPTION AT RESUME", "ERROR!!!!", "ERROR!!!!!");
       }
 

        // onStop and onBackPressed null mCameraManager after unregistering, so it is re-created
        // before the callback is registered again.
        if (isMarshmallowOrLater()) {
            if (mCameraManager == null)
                initCamera2();

            if (mCallback == null) mCallback = new CameraManager.TorchCallback() {
                @Override
                public void onTorchModeChanged(String cameraId, boolean enabled) {
                    super.onTorchModeChanged(cameraId, enabled);
                    if (cameraId.equals(mCameraId)) torchOn = enabled;
                    Log.d("MainActivityDebug", "TORCH MODE SWITCH : " + enabled);
                }
            };

            mCameraManager.registerTorchCallback(mCallback, null);
        }

    }

	/**
	 * Shows exactly one of the two strobe icons.
	 */
	private void setStrobeIndicator(boolean strobeActive){
		
		if (strobeActive) {
			strobeDisabledView.setVisibility(View.INVISIBLE);
			strobeActiveView.setVisibility(View.VISIBLE);
		} else {
			strobeDisabledView.setVisibility(View.VISIBLE);
			strobeActiveView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * With the light on, a partial wake lock is held with a timeout: the countdown plus 20
	 * seconds, so 60 seconds gives 80000 ms, or 10 minutes otherwise. With the light off, the wake
	 * lock is released and the camera is turned off and released by the path for the API level.
	 * The ad banner is destroyed only when the light is off or a countdown runs.
	 */
	@Override
	protected void onStop() {

		super.onStop();
		Log.d("MainActivityDebug", "onStop()");

        activityStopped = true;

        try {


            if (paused || isCountdownActive) {

				if (mAdView != null) {
					adsLoaded = false;

					mAdView.destroy();
					adsLayout.removeView(mAdView);
				}
			}

        } catch (Exception ex) {

        }

        if (!paused) {

            if (wakeLock == null) {

                pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "MyBestFlashlight");

            }

            if (isCountdownActive) {
                wakeLock.acquire(secondsTimer * 1000 + 20000);
            } else {

                wakeLock.acquire(10 * 60 * 1000L /* 10 mins */);

            }
        } else {
            try {
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }

            } catch (Exception ex) {

            }
        }

		if (paused) {

			if (isMarshmallowOrLater()) {

				try {
					if(torchOn){
						mCameraManager.setTorchMode(mCameraId, false);
						torchOn = false;
					}

                    // Clearing the manager makes onResume run initCamera2 and register the
                    // callback again.
                    mCameraManager.unregisterTorchCallback(mCallback);

                    // Cleared so that onResume calls initCamera2 and registers the callback again.
                    mCameraManager = null;

				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} else if (!isLollipopOrLater()) {
				// Release the camera.

				try {

					if (cameraParameters != null)
						if (mSupportedTorchModes != null
								&& mSupportedTorchModes.contains("off"))
							cameraParameters
									.setFlashMode(Parameters.FLASH_MODE_OFF);
						else
							cameraParameters
									.setFlashMode(Parameters.FLASH_MODE_OFF);

				} catch (Exception e) {
					trackEvent("SET OFF MODE FAIL" + mSupportedTorchModes,
							"Important!!!", "Error");
				}

				if (camera != null) {
					camera.stopPreview();
					camera.release();
					camera = null;
				}

			} else {
				try {
					closeCamera2();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

    }

    /**
     * Returns a size from the camera's SurfaceTexture outputs and throws when none are listed. For
     * [1920x1080, 640x480, 4000x3000] the 640x480 entry keeps 1920x1080, then 4000x3000 replaces
     * it; for [1920x1080, 1440x1440] the narrower second entry keeps 1920x1080.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Size getLargestPreviewSize(String cameraId) throws CameraAccessException {
        CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(cameraId);

        StreamConfigurationMap map = characteristics
                .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] outputSizes = map.getOutputSizes(SurfaceTexture.class);
        if (outputSizes == null || outputSizes.length == 0) {
            throw new IllegalStateException(
                    "Camera " + cameraId + "doesn't support any outputSize.");
        }
        Size max = outputSizes[0];
        // Keeps the current size when a later one is smaller in either dimension
        for (Size size : outputSizes) {
            if (max.getWidth() > size.getWidth()
                    || max.getHeight() > size.getHeight()) {
                size = max;
            }
            max = size;
        }

        return max;
    }

	/**
	 * Attaches the preview only if a camera is open and it was not attached already.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		this.holder = holder;
		try {
			if (camera != null && !previewDisplaySet) {
				camera.setPreviewDisplay(holder);
				previewDisplaySet = true;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * While the light is on, the preview and holder are kept; only a paused light stops the
	 * preview and forgets the holder.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		if (paused) {
			if (camera != null) {
				try {
					camera.stopPreview();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			this.holder = null;
		}
	}

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Above 9999 the count is no longer written, so the stored value stays 9999 and each later
     * launch computes 10000.
     */
    private void incrementViewCount() {
        viewCount = PrefsHelper.getInt(
                getApplicationContext(),
                "FLASHLIGHT_ADS",
                "KEY_VIEW_COUNTER", 0);
        viewCount++;
        if (viewCount < 10000) {
            PrefsHelper.putInt(getApplicationContext(),
                    "FLASHLIGHT_ADS",
                    "KEY_VIEW_COUNTER", viewCount);
        }
    }

	/**
	 * Stops the strobe controller first, then turns off and releases the camera on Marshmallow and
	 * later or before Lollipop; the Lollipop-only camera2 path is left to onDestroy.
	 */
	@Override
	public void onBackPressed() {
		
		if(mController!=null){
			mController.updateFlash(false, torchOn);
		}
		
		try {
			if (isMarshmallowOrLater()) {
				try{
					if (mCameraManager != null && mCameraId != null) {
						
						if (torchOn) {
							mCameraManager.setTorchMode(mCameraId, false);
							torchOn = false;
						}
						mCameraManager.unregisterTorchCallback(mCallback);
						mCameraManager = null;
					}
	
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			else if(!isLollipopOrLater()) {
				// Release the camera.
				try {

					if (cameraParameters != null)
						if (mSupportedTorchModes != null
								&& mSupportedTorchModes.contains("off"))
							cameraParameters
									.setFlashMode(Parameters.FLASH_MODE_OFF);
						else
							cameraParameters
									.setFlashMode(Parameters.FLASH_MODE_OFF);

				} catch (Exception e) {
					trackEvent("NO OFF_MODE in LIST" + mSupportedTorchModes,
							"Important!!!", "Error");
				}

				if (camera != null) {
					camera.stopPreview();
					camera.release();
					camera = null;
					cameraParameters = null;
					Log.d("MainActivityDebug", " CAM = NULL");

				}
			}
			
			
	
		} catch (Exception e) {

            trackEvent("A<6 " + e, "Error on BackPressed", "Error while off");


		}
		super.onBackPressed();

	}

	@Override
	protected void onDestroy() {
        super.onDestroy();
        Log.d("MainActivityDebug", "onDestroy()");
        // A running countdown ends with the activity, so its turn-off cannot reach a finished one.
        if (mTimer != null) mTimer.cancel();
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        try {

            if (mAdView != null)
                mAdView.destroy();
        } catch (Exception ex) {
		}

			
		if (isMarshmallowOrLater()) {
			try{
				if (torchOn && mCameraManager != null
						&& mCameraId != null) {
					mCameraManager.setTorchMode(mCameraId, false);
					torchOn = false;

                    mCameraManager.unregisterTorchCallback(mCallback);
                    mCameraManager = null;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		} else if (!isLollipopOrLater()) {
			try {

				if (cameraParameters != null)
					if (mSupportedTorchModes != null
							&& mSupportedTorchModes.contains("off"))
						cameraParameters
								.setFlashMode(Parameters.FLASH_MODE_OFF);
					else
						cameraParameters
								.setFlashMode(Parameters.FLASH_MODE_OFF);

			} catch (Exception e) {
				trackEvent("SET OFF MODE FAIL" + mSupportedTorchModes,
						"Important!!!", "Error");
			}

			Log.d("MainActivityDebug", "cam == null ? " + (camera == null));

			if (camera != null) {
				Log.d("MainActivityDebug", "cam != null ::: stopping camera");
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		} else {
            // Android 6
            try {
                Log.d("MainActivityDebug", "onDestroy() Close camera Android 6");
                closeCamera2();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Requires both device and session; sends a FLASH_MODE_OFF request, then releases the camera2
     * objects on an AsyncTask background thread, or directly on this thread if starting the task
     * throws.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void closeCamera2() {
        if (mCameraDevice != null && mSession != null) {
            try {

                mBuilder.set(CaptureRequest.FLASH_MODE,
                        CaptureRequest.FLASH_MODE_OFF);
                mSession.capture(mBuilder.build(), null, null);

                Log.d("MainActivityDebug", "close(): turning flash off");
            } catch (Throwable ex) {

                Log.d("MainActivityDebug",
                        "close(): Failed to turn flash off");
            }

            try {
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {

                            releaseCamera2();
                        } catch (Throwable ex) {
                            Log.d("MainActivityDebug", "Catch 111");
                            ex.printStackTrace();
                        }

                        return null;
                    }

                }.execute();

            } catch (Exception ex) {

                Log.d("MainActivityDebug", "Catch at closeCameraAndroid6()");
                try {
                    releaseCamera2();
                } catch (Throwable ex2) {
                    Log.d("MainActivityDebug", "Catcked Throwable stopCamera()");
                    ex2.printStackTrace();
                }
            }
        }
    }
	
	/**
	 * A value of 1.0 forces full brightness, and -1 returns the window to the system brightness
	 * setting.
	 */
	private void setWindowBrightness(float brightness){
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = brightness;
		getWindow().setAttributes(lp);
	}

    /**
     * Returns whether the warning was already seen; the dialog does not block, and its OK button
     * lights the screen and records that it was shown.
     */
    private boolean showNoLedWarning() {

        boolean alreadyShown = PrefsHelper.getBoolean(
                getApplicationContext(),
                "FLASHLIGHT_ADS",
                "NO_LED_WARNING_SHOWN", false);

        if (!alreadyShown) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    FlashlightActivity.this)
                    .setTitle("Warning")
                    .setMessage(
                            getResources().getString(R.string.no_led_msg))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                            showScreenLight();
                            PrefsHelper.putBoolean(
                                    getApplicationContext(),
                                    "FLASHLIGHT_ADS",
                                    "NO_LED_WARNING_SHOWN",
                                    true);

                        }
                    });
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.show();
        }

        return alreadyShown;
    }

	/**
	 * Shows the on button, fades the light view in over 400 ms (making it visible when the fade
	 * starts), dims the on button to 20 of 255, sets full brightness and hides the ad.
	 */
	private void showScreenLight() {
		
		offButton.setVisibility(View.INVISIBLE);
		onButton.setVisibility(View.VISIBLE);
		
		Animation myFadeInAnimation = new AlphaAnimation(0.0f, 1f);
		myFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

				displayLightView.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

		});
		myFadeInAnimation.setInterpolator(new DecelerateInterpolator());

		myFadeInAnimation.setDuration(400);
		displayLightView.startAnimation(myFadeInAnimation);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            onButton.setImageAlpha(20);
        } else {
            onButton.setAlpha(20);

        }
		
		setWindowBrightness(1.0f);

        if (mAdView != null)
            mAdView.setVisibility(View.INVISIBLE);
		
	}

	/**
	 * The light view becomes GONE only when the 200 ms fade ends; brightness returns to the system
	 * setting and the ad is shown again.
	 */
	private void hideScreenLight() {
		
		Animation myFadeOutAnimation = new AlphaAnimation(1f, 0f);
		myFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				displayLightView.setVisibility(View.GONE);
			}

		});
		myFadeOutAnimation.setInterpolator(new AccelerateInterpolator());
		myFadeOutAnimation.setDuration(200);
		displayLightView.startAnimation(myFadeOutAnimation);

		setWindowBrightness(-1f);

        if (mAdView != null)
            mAdView.setVisibility(View.VISIBLE);
		
	}

	/**
	 * The off button is shown while the light is off, so clicking it turns the light on; the on
	 * button is shown while lit and turns everything off.
	 */
	private void setButtonClickListeners(){
		
		
        offButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onButton.setKeepScreenOn(true);
                offButton.setKeepScreenOn(true);

                menuIcon.setImageDrawable(getMenuIcon(colorIndex));
				offButton.setVisibility(View.INVISIBLE);
				onButton.setVisibility(View.VISIBLE);

            	// A failure while lighting is printed, and the countdown and strobe still start.
            	try{
                    turnOnLight();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

				// Resumes a countdown left above 0 and restarts the strobe if strobe mode is
				// selected.
				if(flashMode==LightEffect.STROBE||secondsTimer>0){
					if(secondsTimer>0)startCountdown();
					if(flashMode==LightEffect.STROBE)startStrobe();
				}

			}
		});

        onButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnOffAll();

            }
        });

	}

	/**
	 * Setting paused first lets the countdown tick task cancel itself and makes later camera
	 * callbacks leave the light off. The pending turn-off is removed and the strobe stopped before
	 * the light goes off. A view count from 3 to 999 shows the rating dialog, which raises the
	 * count to 1000 so it does not show again.
	 */
	private void turnOffAll() {
		
		paused = true;
		
		if(mHandler!=null){
            mHandler.removeCallbacksAndMessages(null);
		}
		
		if(flashMode==LightEffect.STROBE){
			
			stopStrobe(false);
		}
		turnOffLight();
		// Call rate if needed
		if(viewCount>2&&viewCount<1000){
			showRateDialog();
		}

        menuIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.menu_3));

        onButton.setVisibility(View.INVISIBLE);
		offButton.setVisibility(View.VISIBLE);
		
		setStopwatchActive(false);
		
		// Only a running countdown is reset; a timer chosen while the light is off is kept.
		if(isCountdownActive){
    		setCountdownText(0);
    		secondsTimer = 0;
    	}
	}

	/**
	 * The controller is told the light's final state; false leaves it off and true leaves it on.
	 */
	private void stopStrobe(boolean lightOn){
		
		trackEvent("Stop Strobe", "Strobe", "Strobe");

		setStrobeIndicator(false);
		if (mController != null) {
			mController.updateFlash(lightOn, torchOn);
		}
	}

	/**
	 * Loads the stored color, sets both icons, and wires the switcher to step through 0 to 9, so 9
	 * wraps to 0.
	 */
	private void initColorSwitcher() {

		colorIndex = PrefsHelper.getInt(this, "FLASHLIGHT_ADS", "COLOR_NUMBER_KEY", 0);
		
		onButton.setImageDrawable(getOnIcon(colorIndex));

		menuIcon.setImageDrawable(getMenuIcon(colorIndex));
		
		trackEvent("Launch color #"+colorIndex, "Feature", "Color");
		
		colorSwitcherLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                trackEvent("Switch color", "Feature", "Color");
                colorIndex++;
                if (colorIndex > 9)
                    colorIndex = 0;

                PrefsHelper.putInt(FlashlightActivity.this,
                        "FLASHLIGHT_ADS", "COLOR_NUMBER_KEY",
                        colorIndex);

                onButton.setImageDrawable(getOnIcon(colorIndex));

                menuIcon.setImageDrawable(getMenuIcon(colorIndex));
            }
		});
		
	}

    /**
     * A banner is shown for a new user, for view counts 6 to 999 or from 1002 up, or when
     * KEY_NEW_USER was never stored as true. For example a user who is not new, with that key
     * true, gets no banner at count 4 and one at count 6. adsLoaded is set either way, so this
     * runs once until onStop clears it.
     */
    private void initAds() {
		

		boolean adsNewUserOldSort = PrefsHelper.getBoolean(
				getApplicationContext(), "FLASHLIGHT_ADS",
				"KEY_NEW_USER", false);
		
		
		if(newUser||(viewCount>5&&viewCount<1000)||viewCount>=1002||!adsNewUserOldSort){
				
				trackScreen("FLASHLIGHT_ADS");
				// Create an ad.
				adsLayout=(RelativeLayout) findViewById(R.id.relativeLayoutAds);
				
				mAdView = new AdView(this);
				mAdView.setAdSize(AdSize.SMART_BANNER);
				mAdView.setAdUnitId(adUnitId);


				// Add the AdView to the view hierarchy.
				adsLayout.addView(mAdView);

                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("9608703627C3E797CB5552922418A707")
                		.addTestDevice("73A49FF9775C3F95CB727E5FE0A760D5")
                        .addTestDevice("DB0C4E95051B581274ECEBCC2EA52A9F")
                        .addTestDevice("C13CD5C76AA13CB20BDD7994B39688A7")
                        .addTestDevice("88DB61268750BFAC74A3EC1C5DAA7D02")
                        .build();

				// Load the ad.
				mAdView.loadAd(adRequest);

			} else {

				trackScreen("FLASHLIGHT_ADS_PENDING");
			}
		
		adsLoaded = true;
		adsRequested = false;
	}
	
	/**
	 * While the light is on, a click raises the remaining time to the next step and restarts the
	 * countdown: 25 seconds becomes 40, 9 becomes 20, and 200 becomes 260. While the light is off,
	 * a click cycles 0, 10, 20, 40, 60, 120, 180 and back to 0; any other value stays unchanged.
	 */
	private void setupTimerClick() {
		stopWatchButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!paused) {
                    // Set timer value already working
                    if (secondsTimer == 0)
                        secondsTimer = 10;
                    else if (secondsTimer < 9)
                        secondsTimer = 10;
                    else if (secondsTimer < 19)
                        secondsTimer = 20;
                    else if (secondsTimer < 39)
                        secondsTimer = 40;
                    else if (secondsTimer < 59)
                        secondsTimer = 60;
                    else if (secondsTimer < 119)
                        secondsTimer = 120;
                    else if (secondsTimer < 179)
                        secondsTimer = 180;
                    else if (secondsTimer >= 179)
                        secondsTimer += 60;

                    startCountdown();
                    trackEvent("Add countdown time when counting", "Countdown",
                            "Countdown time update");
                } else {
                    Log.d("MainActivityDebug",
                            "Clicked timer value == " + secondsTimer);
                    // Increase time based on already set value
                    if (secondsTimer == 0)
                        secondsTimer = 10;
                    else if (secondsTimer == 10)
                        secondsTimer = 20;
                    else if (secondsTimer == 20)
                        secondsTimer = 40;
                    else if (secondsTimer == 40)
                        secondsTimer = 60;

                    else if (secondsTimer == 60)
                        secondsTimer = 120;
                    else if (secondsTimer == 120)
                        secondsTimer = 180;
                    else if (secondsTimer == 180)
                        secondsTimer = 0;

                }
                setCountdownText(secondsTimer);
            }

        });
	}
	
	// Shows the remaining countdown time
			private void setCountdownText(int seconds) {
				if(seconds==0){
					stopwatchText.setText("00s");	
				} else if(seconds<60){
					stopwatchText.setText(""+seconds+"s");
				} else {
					stopwatchText.setText(""+seconds/60+"m");
				}
			}

    /**
     * Reports only the first start. Each call restarts the one-second display ticks and replaces
     * any pending turn-off with one secondsTimer seconds from now; the new Handler is bound to the
     * calling, main thread.
     */
    private void startCountdown() {

        if (!isCountdownActive) {
            trackEvent("Countdown started", "Countdown", "Countdown action");
        }
        setStopwatchActive(true);

        // Start timer

        startCountdownTimer();

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        Runnable r = new Runnable() {

            @Override
            public void run() {

                trackEvent("Turn off by countdown", "Countdown",
                        "Countdown action");

                stopStrobe(false);
                turnOffAll();

            }
        };
        mHandler = new Handler();

        mHandler.postDelayed(r, secondsTimer * 1000);

    }

    /**
     * Cancels any earlier timer, then ticks once a second starting one second from now.
     */
    public void startCountdownTimer() {

        if (mTimer != null)
            mTimer.cancel();

        mTimer = new Timer();
        mTimerTask = new CountdownTask();
        mTimer.schedule(mTimerTask, 1000, 1000);
        isCountdownActive = true;

    }

    /**
     * Runs on the Timer's thread and posts its work to the UI thread, where secondsTimer and the
     * text are changed. It stops at 0 or once the light is off; the turn-off itself comes from the
     * Handler posted in startCountdown.
     */
    private class CountdownTask extends TimerTask {
        @Override
        public void run() {
            System.out.println("Timer: " + secondsTimer);

            FlashlightActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (secondsTimer == 0 || paused) {
                        mTimer.cancel();
                        isCountdownActive = false;

                    } else {

                        --secondsTimer;
                        setCountdownText(secondsTimer);

                    }
                }
            });
        }
    }

	/**
	 * Any index outside 0 to 9 gets the poweron_new icon.
	 */
	@SuppressWarnings("deprecation")
	private Drawable getMenuIcon(int colorIndex) {
		Drawable menuIcon;
		switch (colorIndex) {
		case 0:
			menuIcon = ContextCompat.getDrawable(this, R.drawable.menu_green);
			break;
		case 1:
			menuIcon = ContextCompat.getDrawable(this, R.drawable.menu1);
			break;
		case 2:
			menuIcon = ContextCompat.getDrawable(this, R.drawable.menu2);
			break;
		case 3:
			menuIcon = ContextCompat.getDrawable(this, R.drawable.menu3);
			break;
		case 4:

			menuIcon = ContextCompat.getDrawable(this, R.drawable.menu4);
			break;
		case 5:
			menuIcon = ContextCompat.getDrawable(this, R.drawable.menu5);
			break;
		case 6:
			menuIcon = ContextCompat.getDrawable(this, R.drawable.menu6);
			break;
		case 7:
			menuIcon = ContextCompat.getDrawable(this, R.drawable.menu7);
			break;
		case 8:
			menuIcon = ContextCompat.getDrawable(this, R.drawable.menu8);
			break;
		case 9:
			menuIcon = ContextCompat.getDrawable(this, R.drawable.menu9);
			break;
		default:
			menuIcon = ContextCompat.getDrawable(this, R.drawable.poweron_new);
			break;
		}
		return menuIcon;
	};
	
	// Cycles 0 (steady light) through strobe modes 1, 2 and 3
    private void cycleStrobeMode() {

        if (strobeMode == 3) {
            trackScreen("Flashlight After Strobe");

            flashMode = LightEffect.FLASHLIGHT;
            strobeMode = 0;

            stopStrobe(!paused);

        } else if (strobeMode == 2) {

            trackScreen("Strobe mode 3");

            strobeMode = 3;

            if (mController != null) {
                mController.offDurationMs = 160;
                mController.onDurationMs = 160;
            }
            strobeOnMs = 160;
            strobeOffMs = 160;
        } else if (strobeMode == 1) {

            trackScreen("Strobe mode 2");

            strobeMode = 2;

            if (mController != null) {
                mController.offDurationMs = 350;
                mController.onDurationMs = 200;
            }
            strobeOnMs = 350;
            strobeOffMs = 200;
        } else if (strobeMode == 0) {

            trackScreen("Strobe mode 1");

            flashMode = LightEffect.STROBE;
            strobeMode = 1;

            if (mController != null) {
                mController.offDurationMs = 600;
                mController.onDurationMs = 200;
                mController.setTorchOn(torchOn);
            }
            strobeOnMs = 600;
            strobeOffMs = 200;

            if (!paused) {
                strobeDisabledView.setVisibility(View.INVISIBLE);
                strobeActiveView.setVisibility(View.VISIBLE);

                startStrobe();
            }

        }

        strobeValueText.setText("" + strobeMode);

    }

    /**
     * The camera objects may have been replaced since the controller was built, so they are passed
     * in again before each start. Each call starts a new thread running the controller, with
     * stopped cleared first.
     */
    private void startStrobe() {
        trackEvent("Start Strobe", "Strobe", "Strobe");

        if (mController == null) {
            mController = FlashController.getInstance(camera,
                    isLollipopOrLater(), lightSource, displayLightView, blackScreenView, this);

            mController.setCaptureRequestBuilder(mBuilder);
            mController.setCaptureSession(mSession);

        } else {
            mController.setMode(lightSource);
            mController.setCamera(camera);
            mController.setCaptureSession(mSession);
            mController.setCaptureRequestBuilder(mBuilder);

        }

        mController.stopped = false;
        mController.offDurationMs = strobeOnMs;
        mController.onDurationMs = strobeOffMs;

        new Thread(mController).start();
        setStrobeIndicator(true);

    }

    /**
     * Each mode shows exactly one green icon, on its own button, and the red icons on the other
     * two.
     */
    private void updateLightSourceIcons(ScreenMode mode) {

        switch (mode) {
            case LED:
                ledGreenIcon.setVisibility(View.VISIBLE);
                ledRedIcon.setVisibility(View.INVISIBLE);

                screenGreenIcon.setVisibility(View.INVISIBLE);
                screenRedIcon.setVisibility(View.VISIBLE);

                duoRedIcon.setVisibility(View.VISIBLE);
                duoGreenIcon.setVisibility(View.INVISIBLE);

                break;
            case SCREEN:
                ledGreenIcon.setVisibility(View.INVISIBLE);
                ledRedIcon.setVisibility(View.VISIBLE);

                screenGreenIcon.setVisibility(View.VISIBLE);
                screenRedIcon.setVisibility(View.INVISIBLE);

                duoRedIcon.setVisibility(View.VISIBLE);
                duoGreenIcon.setVisibility(View.INVISIBLE);

                break;
            case SCREEN_AND_LED:

                ledGreenIcon.setVisibility(View.INVISIBLE);
                ledRedIcon.setVisibility(View.VISIBLE);

                screenGreenIcon.setVisibility(View.INVISIBLE);
                screenRedIcon.setVisibility(View.VISIBLE);

                duoRedIcon.setVisibility(View.INVISIBLE);
                duoGreenIcon.setVisibility(View.VISIBLE);
                break;

        }

    }


    /**
     * The first argument is the action and the second the category, in that order.
     */
    private void trackEvent(String actionMsg, String categoryMsg, String labelMsg) {

		Tracker t = ((Analytics) getApplication()).getTracker(Analytics.TrackerType.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder()

        .setCategory(categoryMsg).setAction(actionMsg).setLabel(labelMsg)
        .build());
		
		
	}
}
