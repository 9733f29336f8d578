/*
 * Supplies the JUnit 3 base class the platform ships as android.test.InstrumentationTestCase. Its
 * subclasses run through RobolectricJUnit3Runner in Robolectric's INSTRUMENTATION_TEST looper
 * mode.
 */
package android.test;

import android.app.Instrumentation;

import androidx.test.platform.app.InstrumentationRegistry;

import junit.framework.TestCase;

import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

/**
 * The platform's JUnit 3 base for tests that need the app's Context, which android-all lacks:
 * its tests run inside Robolectric, the host here, off the main thread as on a device.
 */
@RunWith(RobolectricJUnit3Runner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public abstract class InstrumentationTestCase extends TestCase {

    /**
     * Returns the instrumentation held by the androidx test registry; it is looked up again on
     * each call rather than cached.
     */
    public Instrumentation getInstrumentation() {
        return InstrumentationRegistry.getInstrumentation();
    }
}
