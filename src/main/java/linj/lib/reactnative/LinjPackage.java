/*
 * Registers LinjModule with React Native as its only native module and supplies no view managers.
 */
package linj.lib.reactnative;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LinjPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext context) {
        // A fresh LinjModule is built for each context React Native passes in.
        return Arrays.<NativeModule>asList(new LinjModule(context));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext context) {
        // No custom views, so an empty immutable list is returned.
        return Collections.emptyList();
    }
}
