/*
 * Base for the module tests: before each test it starts a fresh LinjExample host and takes its
 * Linj module. It also offers helpers for async calls, file paths, open-file checks and
 * byte-to-hex conversion. Subclasses call linj directly for sync methods and use promise() for
 * methods that settle a Promise.
 */
package linj.lib.reactnative;

import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;

import linj.lib.reactnative.example.LinjExample;
import linj.lib.reactnative.stubs.BridgeContext;
import linj.lib.reactnative.stubs.RecordedPromise;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Consumer;

/** The module as an app on a phone has it: started by the example's host, on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public abstract class LinjHost {
    /**
     * JUnit creates a new instance for each test, so each test gets its own host.
     */
    protected final LinjExample host = new LinjExample();
    protected LinjModule linj;

    @Before
    public void startHost() {
        host.start();
        // The cast requires the module registered as "Linj" to be a LinjModule.
        linj = (LinjModule) host.modules.get("Linj");
    }

    /**
     * Builds a second module on a context that was never given a resumed activity, to test calls
     * with no activity; it takes the first module the package creates.
     */
    protected LinjModule withoutActivity() {
        return (LinjModule) new LinjPackage().createNativeModules(new BridgeContext(host.app)).get(0);
    }

    /** Runs an async method on the JavaScript thread and gives its settled promise. */
    protected RecordedPromise promise(Consumer<Promise> call) throws Exception {
        RecordedPromise promise = new RecordedPromise();
        host.call(() -> {
            call.accept(promise);
            return null;
        }, promise);
        // A promise that has not settled when call() returns, after up to 5 s, fails the test
        // here.
        assertTrue(promise.settled);
        return promise;
    }

    /**
     * All test files live under the app's files folder.
     */
    protected String path(String name) {
        return new File(host.app.getFilesDir(), name).getPath();
    }

    protected String write(String name, String text) throws Exception {
        Files.write(Paths.get(path(name)), text.getBytes(StandardCharsets.UTF_8));
        return path(name);
    }

    /** Whether this process still holds the file open, as Linux's /proc/self/fd tells. */
    protected static boolean isOpen(String path) throws IOException {
        // The canonical path matches the resolved links in /proc/self/fd; the startsWith check
        // also counts any open path that begins with this one.
        String target = new File(path).getCanonicalPath();
        // The listing only exists on Linux.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).toString().startsWith(target)) return true;
            } catch (IOException closedMeanwhile) {
                // The descriptor was closed while the folder was read.
            }
        }
        return false;
    }

    protected static ReadableArray array(byte[] bytes) {
        JavaOnlyArray array = new JavaOnlyArray();
        // Masking with 0xff turns signed bytes into 0 to 255, so -1 is stored as 255.
        for (byte b : bytes) array.pushInt(b & 0xff);
        return array;
    }

    protected static String hex(ReadableArray array) {
        StringBuilder hex = new StringBuilder();
        // Two lowercase hex digits per entry, so 255 becomes "ff".
        for (int i = 0; i < array.size(); i++) hex.append(String.format("%02x", array.getInt(i)));
        return hex.toString();
    }
}
