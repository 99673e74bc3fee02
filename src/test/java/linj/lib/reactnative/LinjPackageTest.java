/*
 * Checks that LinjPackage registers exactly one native module, named Linj, and no view managers,
 * and that the module it builds can compute a hex digest.
 */
package linj.lib.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.NativeModule;

import linj.lib.reactnative.stubs.BridgeContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LinjPackageTest {
    @Test
    public void registersOneModuleNamedLinjAndNoViewManagers() {
        // BridgeContext wraps the Robolectric application as a ReactApplicationContext, so the
        // package can build its modules on the JVM.
        BridgeContext context = new BridgeContext(RuntimeEnvironment.getApplication());
        List<NativeModule> modules = new LinjPackage().createNativeModules(context);
        assertEquals(1, modules.size());
        assertEquals("Linj", modules.get(0).getName());
        assertTrue(new LinjPackage().createViewManagers(context).isEmpty());
        // This is the standard SHA-256 digest of "abc": 32 bytes written as 64 lowercase hex
        // characters.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                ((LinjModule) modules.get(0)).hexdigest("SHA-256", "abc"));
    }
}
