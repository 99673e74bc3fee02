/*
 * Exercises LinjModule's window, system bar, orientation, key and activity controls against a
 * Robolectric activity held by the inherited host. Synchronous getters are asserted directly.
 * Async setters are awaited through the promise helper and checked on the activity's Window. Calls
 * that finish, restart or exit go through onUiThread. A module built without an activity is
 * checked for its fallback values and its single rejection message.
 */
package linj.lib.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;

import linj.lib.reactnative.stubs.ProcessExit;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class WindowTest extends LinjHost {
    private Activity activity() {
        return host.controller.get();
    }

    /**
     * Runs the call and then idles the main looper, so work the call posted also runs. All of it
     * happens inside ProcessExit.run, which gives back the status passed to System.exit, or null
     * when nothing exited.
     */
    private Integer onUiThread(Runnable call) {
        return ProcessExit.run(() -> {
            call.run();
            shadowOf(Looper.getMainLooper()).idle();
        });
    }

    @Test
    public void windowMetrics() {
        // Only positive or non-negative values are required, because real bar sizes depend on the
        // emulated device. Non-negative also rules out the -2 returned when there is no activity.
        assertTrue(linj.getStatusBarHeight() > 0);
        assertTrue(linj.getNavigationBarHeight() > 0);
        assertTrue(linj.getNavigationBarInteractionMode() >= 0);
        ReadableMap locations = linj.getDecorViewLocations();
        // The width comes from the display metrics and the height from the decor view, under the
        // display and view keys.
        assertEquals(activity().getResources().getDisplayMetrics().widthPixels, locations.getMap("display").getInt("width"));
        assertEquals(activity().getWindow().getDecorView().getHeight(), locations.getMap("view").getInt("height"));
        // The cutout getter returns null in this setup, and neither picture-in-picture nor
        // multi-window is reported until the shadow changes it.
        assertNull(linj.getDisplayCutoutInsets());
        assertFalse(linj.isInPictureInPictureMode());
        assertFalse(linj.isInMultiWindowMode());
        // Multi-window mode is read each time it is asked for: once the shadow flips it, the same
        // getter reports true.
        shadowOf(activity()).setInMultiWindowMode(true);
        assertTrue(linj.isInMultiWindowMode());
    }

    @Test
    public void windowCallsWithoutAnActivity() throws Exception {
        // Without an activity, the getters fall back to -2, null or false, and every async window
        // call rejects with the same message.
        LinjModule bare = withoutActivity();
        assertEquals(-2, bare.getStatusBarHeight());
        assertEquals(-2, bare.getNavigationBarHeight());
        assertEquals(-2, bare.getNavigationBarInteractionMode());
        assertNull(bare.getDecorViewLocations());
        assertFalse(bare.startOrientationListener());
        assertEquals("Get Current Activity Failed", promise(p -> bare.sendIntentAsync(new JavaOnlyMap(), p)).message);
        assertEquals("Get Current Activity Failed", promise(p -> bare.setStatusBarBackgroundColorAsync("#112233", p)).message);
        assertEquals("Get Current Activity Failed", promise(p -> bare.setNavigationBarBackgroundColorAsync("#445566", p)).message);
        assertEquals("Get Current Activity Failed", promise(p -> bare.setSystemUiVisibilityAsync(4, p)).message);
        assertEquals("Get Current Activity Failed", promise(p -> bare.setCutoutModeAsync(1, p)).message);
        assertEquals("Get Current Activity Failed", promise(p -> bare.setOrientationAsync(0, p)).message);
    }

    @Test
    public void systemBars() throws Exception {
        promise(p -> linj.setStatusBarBackgroundColorAsync("#112233", p));
        promise(p -> linj.setNavigationBarBackgroundColorAsync("#445566", p));
        // The visibility value is passed straight through, as the later check on
        // getSystemUiVisibility shows.
        promise(p -> linj.setSystemUiVisibilityAsync(4, p));
        promise(p -> linj.setCutoutModeAsync(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, p));
        // The "#RRGGBB" strings become opaque colours, so "#112233" is read back as 0xFF112233.
        assertEquals(0xFF112233, activity().getWindow().getStatusBarColor());
        assertEquals(0xFF445566, activity().getWindow().getNavigationBarColor());
        assertEquals(4, activity().getWindow().getDecorView().getSystemUiVisibility());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity().getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    @Test
    public void orientation() throws Exception {
        // The listener starts and reports true only when there is an activity; without one it gave
        // false.
        assertTrue(linj.startOrientationListener());
        host.rotate(1);
        // The same rotation is applied twice but only one event arrives, so only changes are
        // reported. BridgeContext's emitter records that event as "orientationChanged: 1".
        host.rotate(1);
        assertEquals(Collections.singletonList("orientationChanged: 1"), host.context.events);
        assertEquals(1, linj.getRotation());
        // Both the async and the synchronous setter write the requested orientation to the
        // activity unchanged.
        promise(p -> linj.setOrientationAsync(0, p));
        assertEquals(0, activity().getRequestedOrientation());
        linj.setOrientation(1);
        assertEquals(1, activity().getRequestedOrientation());
    }

    @Test
    public void keyEventsReachTheFocusedView() throws Exception {
        linj.sendKeyEvent(29, 0);
        // The looper is idled so the key sent by sendKeyEvent reaches the focused view before
        // host.keys is read.
        shadowOf(Looper.getMainLooper()).idle();
        host.call(() -> {
            linj.simulateKeyEvent(30, 1);
            return null;
        }, null);
        // host.keys records each key as "key N action A" in arrival order, so both paths must
        // deliver, and in this order.
        assertEquals(Arrays.asList("key 29 action 0", "key 30 action 1"), host.keys);
    }

    @Test
    public void exitAppFinishesAndExits() {
        // exitApp both finishes the activity and calls System.exit with 0, which ProcessExit
        // catches and returns.
        assertEquals(Integer.valueOf(0), onUiThread(linj::exitApp));
        assertTrue(activity().isFinishing());
    }

    @Test
    public void restartAppStartsTheLauncher() {
        // restartApp also exits with 0, after starting the launcher activity, which is found here
        // as the next started activity.
        assertEquals(Integer.valueOf(0), onUiThread(linj::restartApp));
        assertEquals("linj.lib.reactnative.MainActivity", shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restartActivityAndMoveTaskToBack() {
        // restartActivity never calls System.exit, so the status is null. It finishes the activity
        // and starts it again with the activity's own intent.
        assertNull(onUiThread(linj::restartActivity));
        assertTrue(activity().isFinishing());
        assertEquals(activity().getIntent(), shadowOf(host.app).getNextStartedActivity());
        onUiThread(linj::moveTaskToBack);
        assertTrue(shadowOf(activity()).isTaskMovedToBack());
    }

    @Test
    public void sendsAnIntent() throws Exception {
        // The empty packageName, the empty category and the extra with an empty key are all
        // expected to be dropped from the sent intent.
        ReadableMap intent = JavaOnlyMap.of("action", Intent.ACTION_VIEW, "data", "https://example.org/a", "packageName", "",
                "categories", JavaOnlyArray.of(Intent.CATEGORY_BROWSABLE, ""), "flags", Intent.FLAG_ACTIVITY_NEW_TASK,
                "extras", JavaOnlyArray.of(JavaOnlyMap.of("key", "n", "value", 2), JavaOnlyMap.of("key", "b", "value", true),
                        JavaOnlyMap.of("key", "s", "value", "text"), JavaOnlyMap.of("key", "", "value", 1)));
        assertEquals("OK", promise(p -> linj.sendIntentAsync(intent, p)).value);
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org/a", started.getDataString());
        // An empty packageName leaves the intent without a package.
        assertNull(started.getPackage());
        assertEquals(Collections.singleton(Intent.CATEGORY_BROWSABLE), started.getCategories());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        // The number extra arrives as a double: getDoubleExtra reads 2.0, whereas an int extra
        // would give the default.
        assertEquals(2.0, started.getDoubleExtra("n", 0), 0);
        assertTrue(started.getBooleanExtra("b", false));
        assertEquals("text", started.getStringExtra("s"));
        // There are three extras, not four, because the entry with an empty key is skipped.
        assertEquals(3, started.getExtras().size());
    }
}
