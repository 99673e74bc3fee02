/*
 * Stand-in for React Native's bridge (CatalystInstance), which loads native libraries that cannot
 * run on this JVM. getNativeModule serves a real BlobModule created on this context, and
 * getJSModule serves an RCTDeviceEventEmitter that records each event as "name: data".
 */
package linj.lib.reactnative.stubs;

import android.content.Context;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.blob.BlobModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BridgeContext extends ReactApplicationContext {
    public final List<String> events = new CopyOnWriteArrayList<>();
    private BlobModule blobModule;

    public BridgeContext(Context base) {
        super(base);
    }

    @Override
    public synchronized <T extends NativeModule> T getNativeModule(Class<T> type) {
        if (type != BlobModule.class) return null;
        if (blobModule == null) blobModule = new BlobModule(this);
        return type.cast(blobModule);
    }

    @Override
    public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = (name, data) -> events.add(name + ": " + data);
        // Other types fail this cast; React Native's context serves any registered JS module.
        return type.cast(emitter);
    }
}
