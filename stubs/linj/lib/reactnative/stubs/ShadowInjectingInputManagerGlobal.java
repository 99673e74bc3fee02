/*
 * Stand-in for Android's input service: Instrumentation.sendKeySync injects keys through
 * InputManagerGlobal.injectInputEvent, which Robolectric leaves doing nothing. This shadow hands
 * the key to Robolectric's own dispatch (ShadowUiAutomation) on the main looper and waits for it.
 */
package linj.lib.reactnative.stubs;

import android.hardware.input.InputManagerGlobal;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowUiAutomation;

import java.util.concurrent.FutureTask;

@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false, minSdk = 34)
public class ShadowInjectingInputManagerGlobal extends ShadowInputManagerGlobal {
    /**
     * Mode is ignored here; even asynchronous injection waits for dispatch.
     */
    @Implementation
    protected boolean injectInputEvent(InputEvent event, int mode) {
        FutureTask<Boolean> task = new FutureTask<>(() -> ShadowUiAutomation.injectInputEvent(event));
        new Handler(Looper.getMainLooper()).post(task);
        try {
            return task.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
