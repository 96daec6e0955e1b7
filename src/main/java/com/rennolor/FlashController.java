/*
 * Drives a camera LED and two on-screen indicator images, either held steady or blinked. run()
 * alternates an on phase and an off phase, sleeping onDurationMs and offDurationMs, until stopped
 * is set, then applies the final state held in flashOn; updateFlash sets both flags, which are
 * volatile so a loop on another thread sees them. The LED is driven through one of three paths:
 * Camera.Parameters flash modes, CameraManager.setTorchMode on API 23 and up, or capture requests
 * on a session passed in through the setters. ScreenMode chooses whether the LED, the indicators
 * or both change, and indicator changes are posted to the activity's UI thread.
 */
package com.rennolor;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

@TargetApi(Build.VERSION_CODES.LOLLIPOP) public class FlashController implements Runnable {

    /**
     * Shared controller handed out by getInstance; on the old-API path it keeps whatever the first
     * call passed in.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static FlashController instance;
    public volatile boolean stopped = false, useCamera2Api;
    public Camera camera;
    /**
     * Built in the constructor from the camera's current settings and differing only in flash
     * mode; because they are static, a later construction with a camera replaces them for every
     * instance.
     */
    public static Camera.Parameters torchOnParameters, torchOffParameters;
    /**
     * The defaults of 40 ms each give an 80 ms blink cycle, about 12 per second, plus the time the
     * calls themselves take.
     */
    public volatile long onDurationMs = 40, offDurationMs = 40;
    public volatile String statusMessage = "";
    public ScreenMode mode;
    //updated on UI thread:
    public ImageView onIndicator, offIndicator;
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public volatile CaptureRequest.Builder captureRequestBuilder;
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public volatile CameraCaptureSession captureSession;
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public volatile CameraManager cameraManager;
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public volatile String cameraId;
    public FlashlightActivity activity;
    public volatile boolean flashOn;
    /**
     * Last torch state this object set with setTorchMode, used on API 23 and up to skip calls that
     * would change nothing; updateFlash and setTorchOn overwrite it.
     */
    private boolean torchOn;
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private CameraCharacteristics cameraCharacteristics;

    /**
     * Parameter sets are built only for a non-null camera on the old-API path; if reading them
     * fails they stay as they were, null at first, and hasParameters then keeps the old-API calls
     * from doing anything.
     */
    public FlashController(Camera camera, boolean useCamera2Api, ScreenMode mode, ImageView onIndicator, ImageView offIndicator, FlashlightActivity activity) {

        this.camera = camera;
        this.useCamera2Api = useCamera2Api;
        this.mode = mode;
        this.onIndicator = onIndicator;
        this.offIndicator = offIndicator;
        this.activity = activity;
        if (camera != null && !useCamera2Api) {
            try {
                torchOnParameters = camera.getParameters();
                torchOffParameters = camera.getParameters();
                torchOnParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                torchOffParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            } catch (Exception e) {

            }
        }
    }

    /**
     * The Camera2 path builds a new controller on every call and replaces the shared one; the old
     * path builds one only when none exists, and otherwise returns the existing controller
     * unchanged, ignoring all arguments.
     */
    public static FlashController getInstance(Camera camera, boolean useCamera2Api, ScreenMode mode, ImageView onIndicator, ImageView offIndicator, FlashlightActivity activity) {
        if (useCamera2Api)
            instance = new FlashController(null, true, mode, onIndicator, offIndicator, activity);
        else {
            if (instance == null)
                instance = new FlashController(camera, false, mode, onIndicator, offIndicator, activity);

        }
        return instance;
    }

    /**
     * The pre-Marshmallow Camera2 path does nothing until both of these have been set through the
     * setters.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean hasSession() {
        return captureRequestBuilder != null && captureSession != null;
    }

    private boolean hasParameters() {
        return camera != null && torchOnParameters != null && torchOffParameters != null;
    }

    /**
     * Called from the loop thread in run(), so the view changes are posted to the UI thread, the
     * only thread allowed to touch views.
     */
    private void hideIndicators() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onIndicator.setVisibility(View.INVISIBLE);
                offIndicator.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void showOnIndicator() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onIndicator.setVisibility(View.VISIBLE);
                offIndicator.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void showOffIndicator() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onIndicator.setVisibility(View.INVISIBLE);
                offIndicator.setVisibility(View.VISIBLE);
            }
        });
    }

    private void turnOff() {
        if (useCamera2Api) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The lookup runs on first use and is retried on every call while no flash camera
                // has been found.
                if (cameraManager == null || cameraId == null)
                    findFlashCamera();
                try {
                    // Acts only when the state changes. A failure, such as no
                    // flash camera being found, is printed and leaves torchOn unchanged.
                    if (torchOn) {
                        cameraManager.setTorchMode(cameraId, false);
                        torchOn = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (hasSession()) {
                    try {
                        captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                        // One capture with no callback or handler; the flash mode stays set in the
                        // builder for later captures.
                        captureSession.capture(captureRequestBuilder.build(), null, null);
                    } catch (Exception e) {
                        Log.d(FlashController.class.getSimpleName(), "Error at while() turn OFF");
                    }
                }
            }
        } else {
            if (hasParameters()) {
                camera.setParameters(torchOffParameters);
            }
        }

    }

    private void turnOn() {
        if (useCamera2Api) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (cameraManager == null || cameraId == null)
                    findFlashCamera();
                try {
                    // Same guard as in turnOff: a stale torchOn of true skips the call, and the
                    // torch stays dark until updateFlash or setTorchOn resets it.
                    if (!torchOn) {
                        cameraManager.setTorchMode(cameraId, true);
                        torchOn = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (hasSession()) {
                    try {

                        captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                        captureSession.capture(captureRequestBuilder.build(), null, null);
                    } catch (Exception e) {
                        Log.d(FlashController.class.getSimpleName(), "Error after while at Flash is ON");
                    }
                }
            }

        } else {
            if (hasParameters())
                camera.setParameters(torchOnParameters);

        }
    }


    /**
     * Picks the first camera id that reports a flash and a known lens facing other than front;
     * with ids "0" (back, flash) and "1" (front), cameraId becomes "0". If none match, cameraId
     * keeps its previous value, null at first. The shared cameraCharacteristics field is left
     * holding the last camera examined.
     */
    @TargetApi(Build.VERSION_CODES.M) private void findFlashCamera() {
        cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : cameraManager.getCameraIdList()) {
                cameraCharacteristics = cameraManager.getCameraCharacteristics(id);
                if (cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) != null) {
                    if (cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) && cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) != null && cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) != CameraCharacteristics.LENS_FACING_FRONT) {
                        cameraId = id;
                        break;
                    }
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Only swaps the camera reference; the static parameter sets stay as the constructor built
     * them.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP) public void setCamera(Camera camera) {
        this.camera = camera;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP) public void setCaptureSession(CameraCaptureSession captureSession) {
        this.captureSession = captureSession;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP) public void setCaptureRequestBuilder(CaptureRequest.Builder captureRequestBuilder) {
        this.captureRequestBuilder = captureRequestBuilder;
    }

    public void setMode(ScreenMode mode) {
        this.mode = mode;
    }

    /**
     * Lets the caller match the tracked torch state to the real one, so the guards in turnOn and
     * turnOff don't skip a needed call.
     */
    public void setTorchOn(boolean torchOn) {
        this.torchOn = torchOn;
    }

    /**
     * Sets stopped so a running strobe loop exits, then sets the LED directly in LED mode. In the
     * other modes, on leaves what the loop's on phase sets and off hides the indicators. torchOn is
     * first overwritten with the caller's value. Exceptions are swallowed.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP) public void updateFlash(boolean on, boolean flashOnCurrentSettings) {
        // Set first so the guards in turnOn and turnOff test the caller's view: passing on=false
        // with flashOnCurrentSettings=true makes turnOff actually call setTorchMode.
        torchOn = flashOnCurrentSettings;
        // A running loop sees this at its next check and applies flashOn itself when it exits, so
        // the final state may be set both here and there.
        stopped = true;
        flashOn = on;
        if (mode == ScreenMode.LED) {
            try {
                if (flashOn) {
                    turnOn();
                } else {
                    turnOff();
                }
            } catch (Exception e) {

            }
        } else if (flashOn) {
            try {
                if (mode == ScreenMode.SCREEN_AND_LED) turnOn();
            } catch (Exception e) {

            }
            showOnIndicator();
        } else {
            hideIndicators();
        }

    }


    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void run() {
        while (!stopped) {
            try {
                if (!stopped) {
                    if (mode == ScreenMode.LED) {
                        turnOn();
                    } else if (mode == ScreenMode.SCREEN) {
                        showOnIndicator();
                    } else {
                        turnOn();
                        showOnIndicator();

                    }
                    // An interrupt only cuts a sleep short; it is swallowed, and the loop runs on
                    // until stopped is set.
                    Thread.sleep(onDurationMs);
                }
                // Checked again so that a stop arriving during the on sleep skips the off phase
                // and goes straight to the final state below.
                if (!stopped) {
                    if (mode == ScreenMode.LED) {
                        turnOff();
                    } else if (mode == ScreenMode.SCREEN) {
                        showOffIndicator();
                    } else {
                        turnOff();
                        showOffIndicator();
                    }
                    Thread.sleep(offDurationMs);
                }
            } catch (RuntimeException e) {
                // Any runtime failure ends the loop; the final-state block after it still runs.
                e.printStackTrace();
                stopped = true;
                statusMessage = "Error setting camera flash status. " +
                        "Your device may be unsupported.";
            } catch (InterruptedException ignored) {
            }
        }

        // The final state follows flashOn: lit, it is what the on phase sets for the mode; dark, the
        // LED and both modes turn the LED off, and the screen modes hide the indicators.
        try {
            if (flashOn) {
                if (mode == ScreenMode.LED) {
                    turnOn();
                } else {
                    if (mode == ScreenMode.SCREEN_AND_LED) turnOn();
                    showOnIndicator();
                }
            } else {
                if (mode == ScreenMode.LED) {
                    turnOff();
                } else {
                    if (mode == ScreenMode.SCREEN_AND_LED) turnOff();
                    hideIndicators();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
