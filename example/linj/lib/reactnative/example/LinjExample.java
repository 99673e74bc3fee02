/*
 * Runs the Linj native module inside a Robolectric phone and replays a file of calls against it,
 * printing each call's outcome and what it changed on the device. start() sets up the app's
 * package data, storage stats, an accelerometer and a resumed, focused activity, then collects the
 * package's modules by name. session() parses each line, turns its JSON arguments into the
 * method's parameter types and runs the invocation through call(), which idles the main looper
 * while a separate thread works. A screen() snapshot is taken before each call so printChanges()
 * can report the difference afterwards, along with new bridge events, started activities and keys
 * the focused view received. start() must run first, because call, screen and rotate all use the
 * activity and modules it sets up.
 */
package linj.lib.reactnative.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;

import com.facebook.react.bridge.JSONArguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;

import linj.lib.reactnative.LinjPackage;
import linj.lib.reactnative.stubs.BridgeContext;
import linj.lib.reactnative.stubs.ProcessExit;
import linj.lib.reactnative.stubs.RecordedPromise;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Does React Native's part for the Linj module, with Robolectric as the phone: it registers
 * LinjPackage, attaches an activity and calls the module's methods on a JavaScript thread, one
 * line of a calls file each. Started by: mvn -q test -Dtest=LinjExample -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class LinjExample {
    /** The certificate that the installed app is signed with. */
    public static final byte[] CERTIFICATE = "Linj example signing certificate".getBytes(StandardCharsets.UTF_8);

    /**
     * The Robolectric application for the current run; package data, system services and the files
     * folder are all set up on it.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Context handed to the package when the modules are created; printChanges reads its events
     * list to show what a call emitted.
     */
    public final BridgeContext context = new BridgeContext(app);
    /**
     * Filled by start(), keyed by each module's getName(); session looks up "Linj" here.
     */
    public final Map<String, NativeModule> modules = new HashMap<>();
    /** The keys that the focused view received, as "key CODE action ACTION". */
    public final List<String> keys = new CopyOnWriteArrayList<>();
    /**
     * Stays null until start() runs; screen() and printChanges() read its activity.
     */
    public ActivityController<Activity> controller;
    /**
     * The only accelerometer, registered with the sensor manager in start() and named as the
     * source of every event rotate() sends.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    /** Sets up what an installed app on a phone has, resumes its activity and registers the modules. */
    public void start() {
        String name = app.getPackageName();
        PackageManager packageManager = app.getPackageManager();
        // The mutable package record lets the run give the app a signature, version and installer
        // that the module can read back.
        PackageInfo packageInfo = shadowOf(packageManager).getInternalMutablePackageInfo(name);
        // DeviceTest expects the module's "sig" to be the SHA-256 of these certificate bytes.
        packageInfo.signatures = new Signature[] {new Signature(CERTIFICATE)};
        packageInfo.versionName = "1.0";
        // With versionName "1.0" and version code 1, DeviceTest expects the readable version
        // "1.0.1".
        packageInfo.setLongVersionCode(1);
        packageManager.setInstallerPackageName(name, "com.android.vending");
        // Registers a main activity with a launcher intent filter, so a query for the app's launch
        // activity finds one.
        ComponentName mainActivity = new ComponentName(name, name + ".MainActivity");
        shadowOf(packageManager).addActivityIfNotPresent(mainActivity);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packageManager).addIntentFilterForActivity(mainActivity, launcher);
        // Files-folder statistics: 4000 blocks in total, 3000 free and 2500 available; DeviceTest
        // expects each of these times 4096 bytes.
        ShadowStatFs.registerStats(app.getFilesDir(), 4000, 3000, 2500);
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(accelerometer);

        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(Activity.class).setup();
        // A focusable content view that records every key event it gets and returns true, so the
        // event counts as handled and goes no further.
        View content = new View(controller.get()) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                keys.add("key " + event.getKeyCode() + " action " + event.getAction());
                return true;
            }
        };
        content.setFocusable(true);
        controller.get().setContentView(content);
        // View focus and window focus together make this view the target of key events sent to the
        // activity's window.
        content.requestFocus();
        controller.windowFocusChanged(true);
        // Gives the context its current activity before the modules are created from it.
        context.onHostResume(controller.get());
        // Each module is stored under its own name; a later module with the same name would
        // replace an earlier one.
        for (NativeModule module : new LinjPackage().createNativeModules(context)) {
            modules.put(module.getName(), module);
        }
    }

    /**
     * Runs a call on its own thread, as React Native's JavaScript thread does, and idles the main
     * looper until the call has returned and its promise, if any, has settled (or 5 s have passed).
     */
    public Object call(Callable<Object> call, RecordedPromise promise) throws Exception {
        FutureTask<Object> task = new FutureTask<>(call);
        // The call runs on a thread named "js", not on the main looper's thread.
        new Thread(task, "js").start();
        long deadline = System.currentTimeMillis() + 5000;
        // Loops while the call is running or, when a promise was passed, until it settles. Work
        // the call posts to the main looper runs only when idle() is called here, and the 1 ms
        // sleep keeps the loop from spinning.
        while ((!task.isDone() || promise != null && !promise.settled) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
        // One last idle runs whatever was posted just before the call finished or the deadline
        // passed.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            return task.get();
        } catch (ExecutionException e) {
            // Method.invoke wraps the module's own exception in InvocationTargetException, and
            // FutureTask wraps that again; both layers are removed so the caller sees what the
            // module threw.
            Throwable cause = e.getCause() instanceof InvocationTargetException ? e.getCause().getCause() : e.getCause();
            if (cause instanceof Exception) throw (Exception) cause;
            // A cause that is an Error rather than an Exception stays inside the
            // ExecutionException.
            throw e;
        }
    }

    /** Turns the phone to Surface rotation 0 to 3 and delivers the accelerometer reading of that turn. */
    public void rotate(int rotation) {
        Display display = app.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
        shadowOf(display).setRotation(rotation);
        // The angle is 90 degrees times the rotation, and gravity is (9.81·sin, 9.81·cos, 0):
        // rotation 0 gives (0, 9.81, 0), rotation 1 gives (9.81, about 0, 0) and rotation 2 gives
        // (0, -9.81, 0).
        double angle = Math.toRadians(90 * rotation);
        float[] gravity = {(float) (9.81 * Math.sin(angle)), (float) (9.81 * Math.cos(angle)), 0f};
        shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(gravity).setTimestamp(System.nanoTime()).build());
        // Runs any work the sensor listeners posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the phone's screen shows now, to tell what a call changed. */
    public Map<String, String> screen() {
        // A TreeMap keeps the keys sorted, so the before and after snapshots compare and print in
        // a stable order.
        Map<String, String> screen = new TreeMap<>();
        for (StatusBarNotification posted : shadowOf(app.getSystemService(NotificationManager.class)).getActiveNotifications()) {
            Bundle extras = posted.getNotification().extras;
            // One entry per active notification, keyed by its id and holding "title / text"; a
            // missing title or text prints as "null".
            screen.put("notification " + posted.getId(), extras.get(Notification.EXTRA_TITLE) + " / " + extras.get(Notification.EXTRA_TEXT));
        }
        Activity activity = controller.get();
        // Colours print as eight hex digits including alpha, for example #FF000000 for opaque
        // black.
        screen.put("status bar colour", String.format("#%08X", activity.getWindow().getStatusBarColor()));
        screen.put("navigation bar colour", String.format("#%08X", activity.getWindow().getNavigationBarColor()));
        screen.put("requested orientation", String.valueOf(activity.getRequestedOrientation()));
        // A finishing activity reports "finishing" even when it was also moved to the back.
        screen.put("activity", activity.isFinishing() ? "finishing" : shadowOf(activity).isTaskMovedToBack() ? "moved to back" : "shown");
        return screen;
    }

    /**
     * Prints what one call caused: bridge events added after index events, each screen entry that
     * vanished or changed, every activity started, and each key the content view received.
     */
    private void printChanges(Map<String, String> before, int events) {
        for (String event : context.events.subList(events, context.events.size())) System.out.println("event " + event);
        Map<String, String> after = screen();
        // Takes the union of both key sets, so an entry present only before is reported as
        // cancelled and one present only after is printed as new.
        TreeSet<String> names = new TreeSet<>(before.keySet());
        names.addAll(after.keySet());
        for (String name : names) {
            if (!after.containsKey(name)) System.out.println("device: " + name + " cancelled");
            else if (!after.get(name).equals(before.get(name))) System.out.println("device: " + name + ": " + after.get(name));
        }
        // Each getNextStartedActivity() removes the intent it returns, so this loop empties the
        // queue and the next call reports only its own starts.
        for (Intent started = shadowOf(app).getNextStartedActivity(); started != null; started = shadowOf(app).getNextStartedActivity()) {
            System.out.println("device: activity started: " + started + " " + started.getExtras());
        }
        for (String key : keys) System.out.println("device: " + key);
        // Clearing the list after printing leaves the next call to report only its own keys.
        keys.clear();
    }

    /** The arguments between a call's parentheses: JSON values, or $N for what the N-th call gave back. */
    static List<Object> arguments(String text, List<Object> results) throws JSONException {
        List<Object> arguments = new ArrayList<>();
        JSONTokener tokener = new JSONTokener(text);
        // nextClean skips whitespace and returns 0 at the end of the text, which ends the loop;
        // commas between values are skipped.
        for (char c = tokener.nextClean(); c != 0; c = tokener.nextClean()) {
            if (c == ',') continue;
            if (c == '$') {
                // $N counts from 1 and reads up to the next comma: "\"a\", $2" gives ["a",
                // results.get(1)], the result of the second call line. A number past the recorded
                // results throws IndexOutOfBoundsException.
                arguments.add(results.get(Integer.parseInt(tokener.nextTo(",")) - 1));
            } else {
                // back() returns the first character of the value to the tokener, so nextValue
                // reads the whole string, number, boolean, null, object or array.
                tokener.back();
                arguments.add(tokener.nextValue());
            }
        }
        return arguments;
    }

    /** A JSON argument as the parameter type that React Native hands a module method. */
    static Object convert(Object value, Class<?> type) throws JSONException {
        // JSON null and a missing argument both become Java null.
        if (value == null || value == JSONObject.NULL) return null;
        // A JSON number may arrive as an Integer, Long or Double, so it is read through Number;
        // 2.7 passed for an int parameter becomes 2.
        if (type == int.class) return ((Number) value).intValue();
        if (type == double.class) return ((Number) value).doubleValue();
        // Objects and arrays become the bridge's readable map and array types; strings and
        // booleans pass through unchanged.
        if (value instanceof JSONObject) return JSONArguments.fromJSONObject((JSONObject) value);
        if (value instanceof JSONArray) return JSONArguments.fromJSONArray((JSONArray) value);
        return value;
    }

    @Test
    public void session() throws Exception {
        start();
        NativeModule module = modules.get("Linj");
        List<Object> results = new ArrayList<>();
        // The calls file comes from the "calls" system property, falling back to example/calls.txt
        // relative to the working directory.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            line = line.trim();
            // Blank lines and lines starting with # add no result, so $N counts only call lines.
            if (line.isEmpty() || line.startsWith("#")) continue;
            // The name is everything before the first '(' and the arguments are everything between
            // it and the last ')'; a line with no '(' throws here and ends the session.
            String name = line.substring(0, line.indexOf('('));
            List<Object> arguments = arguments(line.substring(line.indexOf('(') + 1, line.lastIndexOf(')')), results);
            // The snapshot and event count are taken before the call, so printChanges shows only
            // what this line caused.
            Map<String, String> before = screen();
            int events = context.events.size();
            // device.rotate is handled by the host, not the module; its null result keeps later $N
            // numbers aligned with line order.
            if (name.equals("device.rotate")) {
                rotate(((Number) arguments.get(0)).intValue());
                results.add(null);
                System.out.println(line);
                printChanges(before, events);
                continue;
            }
            Method method = null;
            // Methods are matched by name only; when several share a name, the last one
            // getMethods() returns is used.
            for (Method candidate : module.getClass().getMethods()) if (candidate.getName().equals(name)) method = candidate;
            if (method == null) {
                // An unknown name still adds a null result, keeping $N in step with line order.
                results.add(null);
                System.out.println(line + " -> threw: " + new NoSuchMethodException(name));
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            RecordedPromise promise = null;
            // A Promise parameter gets a fresh RecordedPromise. Every other parameter takes the
            // argument at the same index, or null if the line gave too few, so an argument written
            // at the promise's position is never used.
            for (int i = 0; i < types.length; i++) {
                if (types[i] == Promise.class) values[i] = promise = new RecordedPromise();
                else values[i] = convert(i < arguments.size() ? arguments.get(i) : null, types[i]);
            }
            final Method target = method;
            final RecordedPromise settled = promise;
            // Slot 0 holds the return value and slot 1 the exception, because the lambda cannot
            // assign local variables.
            final Object[] result = {null, null};
            // A non-null status from ProcessExit.run means the call ended the process; that status
            // is printed and the session stops without running later lines.
            Integer status = ProcessExit.run(() -> {
                try {
                    result[0] = call(() -> target.invoke(module, values), settled);
                } catch (Exception e) {
                    result[1] = e;
                }
            });
            if (status != null) {
                System.out.println(line + " -> process exit(" + status + ")");
                printChanges(before, events);
                return;
            }
            // The recorded result is null when the call threw, the promise's value when a promise
            // was passed, and the return value otherwise.
            results.add(result[1] != null ? null : promise != null ? promise.value : result[0]);
            // When there is a promise, the printed outcome shows the whole promise, not only its
            // value.
            System.out.println(line + " -> " + (result[1] != null ? "threw: " + result[1] : promise != null ? promise : result[0]));
            printChanges(before, events);
        }
    }
}
