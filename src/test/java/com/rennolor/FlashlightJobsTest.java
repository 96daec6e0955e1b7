package com.rennolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

/** One test a job, started the way a user starts it. */
public class FlashlightJobsTest extends FlashlightTestBase {

    @Test
    public void launchOnAPhoneWithAFlashLightsTheLed() {
        giveFlash();
        launch();

        assertTrue(led());
        assertTrue(shows(R.id.on));
        assertFalse(shows(R.id.off));
        assertEquals(1, prefs().getInt("KEY_VIEW_COUNTER", 0));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()),
                prefs().getString("KEY_START_DATE", null));
    }
}
