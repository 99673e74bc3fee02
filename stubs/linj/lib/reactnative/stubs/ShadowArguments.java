/*
 * Stand-in for React Native's native maps and arrays: Arguments.createMap() and createArray()
 * make WritableNativeMap and WritableNativeArray, whose native library cannot load on this JVM.
 * This Robolectric shadow gives React Native's own JavaOnlyMap and JavaOnlyArray instead.
 */
package linj.lib.reactnative.stubs;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Arguments.class, isInAndroidSdk = false)
public class ShadowArguments {
    @Implementation
    protected static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    @Implementation
    protected static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
