/*
 * Test helpers. reset() clears process-wide singletons by reflection and sets the notification
 * service flag to false, so tests stay independent. await() polls a condition every 10 ms,
 * draining the main looper each round, and fails after about 10 seconds.
 */
package com.renrelin.flashesalerts.callsms;

import android.os.Looper;

import com.renrelin.flashesalerts.callsms.alert.FlashManager;
import com.renrelin.flashesalerts.callsms.extrautils.SharePreferenceUtils;
import com.renrelin.flashesalerts.callsms.util.InAppPurchaseManager;

import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Clears the app's process-wide singletons, which outlive one test's application, and waits for
 * work on other threads.
 */
final class TestSupport {
    static void reset() {
        // The static fields are reached by their exact names, so renaming them breaks this line at
        // run time.
        ReflectionHelpers.setStaticField(SharePreferenceUtils.class, "sharePreferenceUtils", null);
        ReflectionHelpers.setStaticField(FlashManager.class, "instance", null);
        ReflectionHelpers.setStaticField(InAppPurchaseManager.class, "instance", null);
        NotificationService.isActive = false;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the loop, so a timeout ends in an assertion failure rather than a
        // silent return.
        assertTrue(condition.getAsBoolean());
    }
}
