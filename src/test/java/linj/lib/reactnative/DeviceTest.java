/*
 * Checks the module's device calls for notifications, clipboard, build, package, carrier, storage,
 * directories and settings against the Robolectric services. Several expected values come from
 * LinjExample.start(): the signing certificate, the version, the installer and the files-folder
 * statistics.
 */
package linj.lib.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;

import linj.lib.reactnative.example.LinjExample;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

import java.security.MessageDigest;

public class DeviceTest extends LinjHost {
    @Test
    public void postsAndCancelsNotifications() {
        // The shadow notification manager keeps posted notifications so they can be inspected by
        // id.
        ShadowNotificationManager notifications = shadowOf(host.app.getSystemService(NotificationManager.class));
        // Id 5 is used to look up this notification and later to cancel it.
        linj.localNotification(JavaOnlyMap.of("title", "Hi", "message", "Linj here", "id", 5, "color", "#FF0000", "url", "https://example.org"));
        Notification posted = notifications.getNotification(5);
        assertEquals("Hi", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Linj here", posted.extras.getString(Notification.EXTRA_TEXT));
        // "#FF0000" becomes opaque red with alpha FF, 0xFFFF0000.
        assertEquals(0xFFFF0000, posted.color);
        // Tapping the notification opens the given url with ACTION_VIEW, through a pending intent
        // that must be immutable.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://example.org", tap.getDataString());
        assertTrue(shadowOf(posted.contentIntent).isImmutable());
        // A notification without an id gets an id other than 5, so both stay posted.
        linj.localNotification(JavaOnlyMap.of("title", "Two", "message", "without an id"));
        assertEquals(2, notifications.size());
        linj.cancelNotification(5);
        assertNull(notifications.getNotification(5));
        linj.cancelAllNotifications();
        assertEquals(0, notifications.size());
    }

    @Test
    public void notificationWithoutMessagePostsNothing() {
        // A title without a message is not posted.
        linj.localNotification(JavaOnlyMap.of("title", "Hi", "id", 5));
        assertEquals(0, shadowOf(host.app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void clipboardRoundTrip() {
        linj.setStringToClipboard("copied by Linj");
        assertEquals("copied by Linj", linj.getStringFromClipboard());
    }

    @Test
    public void deviceInfo() {
        ReadableMap info = linj.getDeviceInfo();
        assertEquals(Build.MODEL, info.getString("model"));
        // Expects SDK level 35, the level this Robolectric run emulates.
        assertEquals(35, info.getInt("sdkVersion"));
        // The first supported ABI must also come first in the returned list.
        assertEquals(Build.SUPPORTED_ABIS[0], info.getArray("supportedABIs").getString(0));
    }

    @Test
    public void packageInfoOfTheInstalledApp() throws Exception {
        ReadableMap info = linj.getPackageInfo();
        assertEquals("linj.lib.reactnative", info.getString("packageName"));
        assertEquals("com.android.vending", info.getString("installer"));
        // start() sets versionName 1.0 and version code 1, and the module joins them as 1.0.1.
        assertEquals("1.0.1", info.getString("readableVersion"));
        // "sig" is the lowercase hex SHA-256 of the certificate bytes start() signs the app with.
        byte[] sha256 = MessageDigest.getInstance("SHA-256").digest(LinjExample.CERTIFICATE);
        assertEquals(hex(array(sha256)), info.getString("sig"));
    }

    @Test
    public void carrierInfo() {
        TelephonyManager telephony = host.app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimOperatorName("Linj Mobile");
        shadowOf(telephony).setActiveModemCount(2);
        // SIM slot index 1 is the second slot and is reported as sim2State.
        shadowOf(telephony).setSimState(1, TelephonyManager.SIM_STATE_READY);
        ReadableMap info = linj.getCarrierInfo();
        assertEquals("Linj Mobile", info.getString("simOperatorName"));
        assertEquals(2, info.getInt("activeModemCount"));
        assertEquals(TelephonyManager.SIM_STATE_READY, info.getInt("sim2State"));
    }

    @Test
    public void storageInfoInBytes() {
        ReadableMap info = linj.getStorageInfo();
        // start() registered 4000, 3000 and 2500 blocks, and each block counts as 4096 bytes.
        assertEquals(4000 * 4096.0, info.getDouble("total"), 0);
        assertEquals(3000 * 4096.0, info.getDouble("free"), 0);
        assertEquals(2500 * 4096.0, info.getDouble("available"), 0);
    }

    @Test
    public void appDirectories() {
        assertEquals(host.app.getFilesDir().getAbsolutePath(), linj.getDocumentDirectoryPath());
        assertEquals(host.app.getCacheDir().getAbsolutePath(), linj.getCacheDirectoryPath());
    }

    @Test
    public void settingsAndUiMode() {
        Settings.Global.putInt(host.app.getContentResolver(), "adb_enabled", 1);
        Settings.Secure.putInt(host.app.getContentResolver(), "accessibility_enabled", 1);
        assertEquals(1, linj.getGlobalSettings("adb_enabled"));
        assertEquals(1, linj.getSecureSettings("accessibility_enabled"));
        // A global setting that was never written reads as 0.
        assertEquals(0, linj.getGlobalSettings("linj_unset"));
        assertEquals(host.app.getResources().getConfiguration().uiMode, linj.getUiMode());
        // A module with no current activity gives -1 from both settings queries.
        assertEquals(-1, withoutActivity().getGlobalSettings("adb_enabled"));
        assertEquals(-1, withoutActivity().getSecureSettings("accessibility_enabled"));
    }
}
