/*
 * Subclasses inherit the JUnit hooks. startWebStandIn calls WebStandIn.startShared, empties the
 * shared geocoder list and enables both location providers. resetParse waits for Parse's start-up
 * thread and then tears Parse down by reflection. The static idle and waitFor drive the main
 * looper from the test thread, and waitFor also gives background threads real time to finish.
 */
package zalnedex.solunar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import webstandin.WebStandIn;

/**
 * Base of the Robolectric tests: the web stand-in is reached through the JVM's proxy, and Parse's
 * static state is reset after each test, as a fresh process would have it.
 */
public abstract class AppTestSupport {

    @Before
    public void startWebStandIn() throws Exception {
        WebStandIn.startShared();
        // The shadow's address list is static, so it is emptied before each test.
        PlatformGeocoderShadow.reset();
        // A device with its location services on, as a user starts the app.
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both providers report enabled, so Location.getData sets no GPS error and the Utils
        // checks return true.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** Runs the main looper's pending work, such as a dialog button's click. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void resetParse() throws Exception {
        // Parse.initialize's own start-up thread ends first, as it would in a live process.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Parse.initialize")) {
                // Waits at most 10 s per such thread, then carries on.
                thread.join(10000);
            }
        }
        // Loaded by name and used through reflection because the members used are not public.
        Class<?> parse = Class.forName("com.parse.Parse");
        // Robolectric grants no permission, so Parse's command cache never got its connectivity
        // notifier and its onDestroy fails on it: such a cache is dropped here unstarted.
        Field queueField = parse.getDeclaredField("eventuallyQueue");
        queueField.setAccessible(true);
        queueField.set(null, null);
        Method destroy = parse.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        // A static method, hence the null receiver.
        destroy.invoke(null);
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    public static void waitFor(BooleanSupplier condition) {
        // Twenty-second deadline; the condition is checked after every idle.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            try {
                // The pause lets background threads make progress between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
