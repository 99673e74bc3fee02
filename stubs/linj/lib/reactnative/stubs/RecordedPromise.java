/*
 * Stand-in for React Native's PromiseImpl, whose reject builds a native map that cannot load on
 * this JVM. It records the resolved value, or the rejection's code and message.
 */
package linj.lib.reactnative.stubs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

/**
 * Here every userInfo map is ignored, and a Throwable counts only through its message, or not at
 * all when a message is given. React Native's PromiseImpl passes userInfo and the throwable's
 * stack on to JavaScript.
 */
public class RecordedPromise implements Promise {
    public volatile boolean settled;
    public Object value;
    public String code;
    public String message;

    private void settle(Object value, String code, String message) {
        this.value = value;
        this.code = code;
        this.message = message;
        this.settled = true;
    }

    @Override
    public void resolve(Object value) {
        settle(value, null, null);
    }

    @Override
    public void reject(String code, String message) {
        settle(null, code, message);
    }

    @Override
    public void reject(String code, Throwable throwable) {
        settle(null, code, throwable.getMessage());
    }

    @Override
    public void reject(String code, String message, Throwable throwable) {
        settle(null, code, message);
    }

    @Override
    public void reject(Throwable throwable) {
        settle(null, null, throwable.getMessage());
    }

    @Override
    public void reject(Throwable throwable, WritableMap userInfo) {
        settle(null, null, throwable.getMessage());
    }

    @Override
    public void reject(String code, WritableMap userInfo) {
        settle(null, code, null);
    }

    @Override
    public void reject(String code, Throwable throwable, WritableMap userInfo) {
        settle(null, code, throwable.getMessage());
    }

    @Override
    public void reject(String code, String message, WritableMap userInfo) {
        settle(null, code, message);
    }

    @Override
    public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
        settle(null, code, message);
    }

    @Override
    public void reject(String message) {
        settle(null, null, message);
    }

    @Override
    public String toString() {
        if (!settled) return "not settled";
        return code == null && message == null ? "resolved: " + value : "rejected: " + code + " " + message;
    }
}
