package linj.lib.reactnative;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputConnection;

import androidx.core.app.NotificationCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.blob.BlobModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.IllegalViewOperationException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LinjModuleImpl{

    public static final String NAME = "Linj";
    /**
     * localNotification passes this id to each NotificationCompat.Builder, and
     * createNotificationChannel uses it to create the channel. The two must stay equal, or
     * notifications on API 26 and later would name a channel this class never created.
     */
    private static final String CHANNEL_ID = "linj.notification";
    private static final String CHANNEL_NAME = "Linj-Notification";
    private static final String CHANNEL_DESCRIPTION = "Local Notification";
    private final ReactApplicationContext reactContext;
    /**
     * This stays null until startOrientationListener finds an activity. It is replaced on each
     * later successful call, so at most one listener is held at a time.
     */
    private OrientationEventListener orientationEventListener;
    /**
     * Holds the last Surface rotation code seen, 0 to 3, or -1 when getRotation could not read a
     * display. The listener compares each new reading against it, so it emits only on a change.
     */
    private int lastRotation;

    /**
     * The channel is created eagerly so that localNotification can post at once.
     * NotificationManager accepts a repeated create with the same id and only refreshes the name
     * and description, so building several instances does no harm.
     */
    LinjModuleImpl(ReactApplicationContext reactContext){
        this.reactContext = reactContext;
        createNotificationChannel();
    }
    
    /**
     * Each byte becomes two lowercase digits, high nibble first, so the output is twice as long as
     * the input. For example, bytes {-1, 10} give "ff0a": index 2j holds the high digit and index
     * 2j+1 holds the low one.
     */
    public String convertBytesToHexString(byte[] bytes) {
        char[] HEX_ARRAY = new char[] {'0','1','2', '3', '4', '5', '6', '7',
        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char[] hexChars = new char[bytes.length << 1];
    
        for (int j = 0; j < bytes.length; j++ ) {
            // Masking undoes sign extension: the byte -1 becomes 255 rather than -1. That keeps v
            // >>> 4 and v & 0x0F inside the 0..15 range of the table.
            int v = bytes[j] & 0xFF;
            hexChars[j << 1] = HEX_ARRAY[v >>> 4];
            hexChars[(j << 1) | 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }
    
    /**
     * Null maps to null. Otherwise each byte is pushed as an unsigned int 0..255, so -128 arrives
     * in JavaScript as 128. convertByteArrayToBytes reverses this.
     */
    public  WritableArray convertBytesToByteArray(byte[] bytes) {
        
        if(bytes == null) return null;
        
        WritableArray array = Arguments.createArray();
        
        for(int i=0;i<bytes.length;++i){
            
            //unsigned-byte
            array.pushInt(bytes[i] & 0xff);
        }
        return array;
    }
    
    /**
     * The bytes are handed to React Native's BlobModule under a fresh blobId. The returned map is
     * the descriptor JavaScript uses for a Blob: offset 0, size equal to the full length, and a
     * generic binary type. The data stays held in BlobModule under that id until releaseBlobData
     * is called with this map.
     */
    public WritableMap convertBytesToBlobData(byte[] bytes) {
        if(this.reactContext==null) return null;
        if(bytes == null) return null;
        
        BlobModule blobModule = this.reactContext.getNativeModule(BlobModule.class);
        String blobId = blobModule.store(bytes);
        WritableMap data = Arguments.createMap();
        data.putString("blobId",blobId);
        data.putInt("offset",0);
        data.putInt("size",bytes.length);
        data.putString("type","application/octet-stream");
        data.putDouble("lastModified",System.currentTimeMillis());//毫秒
        return data;
    }
    
    /**
     * Only blobId is read; offset and size are ignored. A null map throws at getString because
     * only the context is checked.
     */
    public void releaseBlobData(ReadableMap blobData){
        if(this.reactContext==null) return;
        
        BlobModule blobModule = this.reactContext.getNativeModule(BlobModule.class);
        blobModule.release(blobData.getString("blobId"));
    }
    
    /**
     * Always decodes as UTF-8. Malformed sequences are replaced with U+FFFD rather than throwing.
     */
    public String convertBytesToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
    
    /**
     * Turns each pair of hex characters into one byte and accepts either letter case. The input
     * must hold an even number of characters: with three, the array holds one byte and the second
     * pass reads b[3], past the end, and throws. Characters that are not hex digits do not throw;
     * they yield meaningless nibbles.
     */
    public byte[] convertHexStringToBytes(String hex) {
        byte[] b = hex.getBytes();
        
        byte[] bytes = new byte[b.length/2];
        
        for(int i=0,j=0;i<b.length;i+=2,j++){
            int i1 = b[i];
            // The tests run from the highest range down. 'a' (97) is above 'A' (65), which is
            // above the digits (48-57), so a lowercase letter must be caught before the uppercase
            // test. For example, 'F' fails >= 'a', passes >= 'A', and gives 70+10-65 = 15.
            if(i1>='a') i1=i1+10-'a';
            else if(i1>='A') i1=i1+10-'A';
            else i1=i1-'0';
            
            int i2 = b[i+1];
            if(i2>='a') i2=i2+10-'a';
            else if(i2>='A') i2=i2+10-'A';
            else i2=i2-'0';
            
            // The two nibbles are joined and the cast keeps the low 8 bits. For example, "1F"
            // gives (1<<4)|15 = 31, and "ff" gives 255, which is stored as the byte -1.
            bytes[j]  =(byte)((i1<<4) | i2);
        }
        return bytes;
    }
    
    /**
     * Reverses convertBytesToByteArray, and null maps to null. The cast keeps only the low 8 bits,
     * so 255 becomes -1, 256 wraps to 0, and -1 stays -1.
     */
    public byte[] convertByteArrayToBytes(ReadableArray byteArray) {
        if(byteArray == null) return null;
        
        int len =  byteArray.size();
        byte[] bytes = new byte[len];
        
        for(int i = 0;i<len;++i){
            bytes[i] = (byte)byteArray.getInt(i);
        }
        return bytes;
    }
    
    /**
     * Reads the blobId, offset and size that convertBytesToBlobData wrote and asks BlobModule for
     * that slice of the stored bytes.
     */
    public byte[] convertBlobDataToBytes(ReadableMap blobData){
        if(this.reactContext==null) return null;
        if(blobData == null) return null;
        
        BlobModule blobModule = this.reactContext.getNativeModule(BlobModule.class);
        return blobModule.resolve(blobData.getString("blobId"),blobData.getInt("offset"),blobData.getInt("size"));
    }
    
    /**
     * With Base64.DEFAULT the decoder tolerates the line breaks that base64encode inserts, so the
     * two round-trip.
     */
    public byte[] base64decode(String string){
        return Base64.decode(string,Base64.DEFAULT);
    }
    
    /**
     * Base64.DEFAULT inserts a line break every 76 output characters and one at the end.
     * JavaScript callers that need a single line must strip them.
     */
    public String base64encode(byte[] bytes){
        return Base64.encodeToString(bytes,Base64.DEFAULT);
    }
    
    /**
     * Channels exist only from API 26 (O), so earlier versions skip this. There,
     * NotificationCompat ignores the channel id passed to the builder.
     */
    public void createNotificationChannel(){
        
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,CHANNEL_NAME,NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(CHANNEL_DESCRIPTION);
            NotificationManager notificationManager = this.reactContext.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
    
    /**
     * Nothing happens unless both "title" and "message" are present, and the caller gets no signal
     * either way. A caller-chosen "id" lets a later call with the same id replace this
     * notification and lets cancelNotification remove it. Without one, a random int is used,
     * possibly negative, and it is not returned, so that notification can only be removed by
     * cancelAllNotifications or by tapping it.
     */
    public void localNotification(ReadableMap options){
        
        if(options.hasKey("title") && options.hasKey("message")){
            int id;
            
            if(options.hasKey("id")) id = options.getInt("id");
            else{
                Random random = new Random();
                id = random.nextInt();
            }
            
            String title = options.getString("title");
            
            String message = options.getString("message");
            
            // The small icon is found by name in the app's own mipmap resources. getIdentifier
            // returns 0 when no ic_launcher exists.
            int resources_id = this.reactContext.getResources().getIdentifier("ic_launcher","mipmap",this.reactContext.getPackageName());
            
            Intent intent;
            if(options.hasKey("url"))
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(options.getString("url")).normalizeScheme());
            else{
                // Prefers the class of the activity currently shown. With none, it looks up the
                // conventional <package>.MainActivity by reflection.
                Class cls = null;
                Activity activity = this.reactContext.getCurrentActivity();
                if(activity!=null) cls = activity.getClass();
                else{
                    try {
                        cls = Class.forName(this.reactContext.getPackageName()+".MainActivity");
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                intent = new Intent(this.reactContext,cls);
            }
            
            // Request code 0 means every notification shares one PendingIntent slot, so a later
            // call can reuse or overwrite the intent of an earlier one. From API 31 the flags must
            // say whether the PendingIntent is mutable.
            PendingIntent pendingIntent = PendingIntent.getActivity(this.reactContext,0,intent,PendingIntent.FLAG_IMMUTABLE);
            
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this.reactContext,CHANNEL_ID);
            
            builder.setSmallIcon(resources_id);
            
            builder.setContentTitle(title);
            
            // Color.parseColor takes "#RRGGBB", "#AARRGGBB" or a few color names, and throws
            // IllegalArgumentException for anything else. Nothing here catches it.
            if(options.hasKey("color")) builder.setColor(Color.parseColor(options.getString("color")));
            
            builder.setContentText(message);
            
            // Sound is added only when "sound" is present and true. setDefaults replaces the
            // default flags with DEFAULT_SOUND alone.
            if(options.hasKey("sound")){
                if(options.getBoolean("sound")) builder.setDefaults(Notification.DEFAULT_SOUND);
            }
            
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            
            builder.setContentIntent(pendingIntent);
            
            // Tapping the notification also removes it from the shade.
            builder.setAutoCancel(true);
            
            NotificationManager notificationManager = this.reactContext.getSystemService(NotificationManager.class);
            
            Notification notification = builder.build();
            
            // A notification already showing with the same id is updated in place rather than
            // duplicated.
            notificationManager.notify(id,notification);
        }
    }
    
    /**
     * The id must match one passed to notify. For notifications made by localNotification, that is
     * the caller's "id" option.
     */
    public void cancelNotification(int id){
        NotificationManager notificationManager = this.reactContext.getSystemService(NotificationManager.class);
        notificationManager.cancel(id);
    }
    
    public void cancelAllNotifications(){
        NotificationManager notificationManager = this.reactContext.getSystemService(NotificationManager.class);
        notificationManager.cancelAll();
    }
    
    /**
     * "text" is only the descriptive label of the clip; the copied content is str.
     */
    public void setStringToClipboard(String str){
        ClipboardManager clipboardManager = (ClipboardManager)this.reactContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text",str);
        clipboardManager.setPrimaryClip(clipData);
    }
    
    /**
     * Returns the first item of the primary clip, coerced to text, so a copied URI or styled text
     * comes back as a plain string.
     */
    public String getStringFromClipboard(){
        ClipboardManager clipboardManager = (ClipboardManager)this.reactContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboardManager.getPrimaryClip();
        return  clipData.getItemAt(0).getText().toString();
    }
    
    /**
     * Collects the static Build fields, which are fixed for the device image, plus the
     * Settings.Secure ANDROID_ID. From API 26 that id differs per app signing key and user.
     * Build.getRadioVersion can be null when no radio firmware is reported.
     */
    public WritableMap getDeviceInfo() {
        
        WritableMap map = Arguments.createMap();
        map.putString("board", Build.BOARD);
        map.putString("bootloader", Build.BOOTLOADER);
        map.putString("brand", Build.BRAND);
        map.putString("device", Build.DEVICE);
        map.putString("display", Build.DISPLAY);
        map.putString("fingerprint", Build.FINGERPRINT);
        map.putString("hardware", Build.HARDWARE);
        map.putString("host", Build.HOST);
        map.putString("id", Build.ID);
        map.putString("manufacturer", Build.MANUFACTURER);
        map.putString("model", Build.MODEL);
        map.putString("product", Build.PRODUCT);
        map.putString("type", Build.TYPE);
        map.putString("user", Build.USER);
        map.putString("radioVersion", Build.getRadioVersion());
        
        WritableArray array = Arguments.createArray();
        // The order of Build.SUPPORTED_ABIS is kept, so the most preferred ABI comes first.
        for (String abi : Build.SUPPORTED_ABIS) array.pushString(abi);
        map.putArray("supportedABIs", array);
        
        map.putString("systemVersion", Build.VERSION.RELEASE);
        map.putInt("sdkVersion", Build.VERSION.SDK_INT);
        map.putString("incremental", Build.VERSION.INCREMENTAL);
        map.putString("ANDROID_ID",Settings.Secure.getString(this.reactContext.getContentResolver(),Settings.Secure.ANDROID_ID));
        
        return map;
    }
    
    /**
     * Reads this app's own package record with its signatures. "sig" is the lowercase hex SHA-256
     * of the first signing certificate, which is 64 characters long. If SHA-256 were unavailable,
     * it would fall back to the raw certificate bytes in hex. Returns null only when the package
     * manager cannot find this package.
     */
    public WritableMap getPackageInfo(){
        
        try {
            String bundleId = this.reactContext.getPackageName();
            PackageInfo packageInfo = this.reactContext.getPackageManager().getPackageInfo(bundleId,PackageManager.GET_SIGNATURES);
            WritableMap map = Arguments.createMap();
            map.putString("installer", this.reactContext.getPackageManager().getInstallerPackageName(bundleId));
            map.putString("bundleId", bundleId);
            map.putString("packageName",packageInfo.packageName);
            
            int versionCode;
            // getLongVersionCode puts versionCodeMajor in the upper 32 bits, and the int cast
            // keeps the lower 32. For example, major 1 with code 5 is 0x100000005, which becomes
            // 5.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P) versionCode  = (int) packageInfo.getLongVersionCode();
            else versionCode = packageInfo.versionCode;
            map.putInt("versionCode",versionCode);
            
            map.putString("versionName",packageInfo.versionName);
            map.putString("readableVersion",packageInfo.versionName+"."+String.valueOf(versionCode));
            
            long firstInstallTime = packageInfo.firstInstallTime;
            long lastUpdateTime = packageInfo.lastUpdateTime;
            // WritableMap has no long type. A double represents epoch milliseconds exactly, since
            // they stay far below 2^53.
            map.putDouble("firstInstallTime",firstInstallTime);//毫秒
            map.putDouble("lastUpdateTime",lastUpdateTime);//毫秒
            
            Signature[] sig = packageInfo.signatures;
            try {
                MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                byte[] sigSha256 = sha256.digest(sig[0].toByteArray());
                map.putString("sig", convertBytesToHexString(sigSha256));
            } catch (NoSuchAlgorithmException e) {
                map.putString("sig", convertBytesToHexString(sig[0].toByteArray()));
            }
            
            return map;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Returns an empty map when the telephony service is missing. Otherwise it reports the default
     * SIM and network, and on API 30 and later one pair of keys per modem slot.
     */
    public WritableMap getCarrierInfo() {
        WritableMap map = Arguments.createMap();
        
        TelephonyManager telephonyManager = (TelephonyManager)this.reactContext.getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManager == null) return map;
        
        map.putInt("simState", telephonyManager.getSimState());
        map.putString("simCountry", telephonyManager.getSimCountryIso());
        map.putString("simOperator", telephonyManager.getSimOperator());
        map.putString("simOperatorName", telephonyManager.getSimOperatorName());
        map.putInt("phoneType", telephonyManager.getPhoneType());
        map.putString("networkCountry", telephonyManager.getNetworkCountryIso());
        map.putString("networkOperator", telephonyManager.getNetworkOperator());
        map.putString("networkOperatorName", telephonyManager.getNetworkOperatorName());

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
            int count = telephonyManager.getActiveModemCount();
            map.putInt("activeModemCount",count);
            
            for(int i=0;i<count;++i){
                // Keys are numbered from 1 while slot indices start at 0. With activeModemCount 2,
                // slot 0 fills "sim1State" and "network1Country", and slot 1 fills "sim2State" and
                // "network2Country".
                int slotNumber = i+1;
                map.putInt("sim"+String.valueOf(slotNumber)+"State", telephonyManager.getSimState(i));
                map.putString("network"+String.valueOf(slotNumber)+"Country", telephonyManager.getNetworkCountryIso(i));
            }
        }
        
        return map;
    }
    
    /**
     * The figures describe the partition that holds the app's internal files directory.
     * "available" counts only space usable by apps, while "free" also counts blocks reserved for
     * the system, so free is at least available. They are doubles because WritableMap has no long.
     */
    public WritableMap getStorageInfo(){
        WritableMap map = Arguments.createMap();
        
        StatFs statFs = new StatFs(this.reactContext.getFilesDir().getAbsolutePath());
        
        long available = statFs.getAvailableBytes();
        
        long free = statFs.getFreeBytes();
        
        long total = statFs.getTotalBytes();
        
        map.putDouble("available",available);
        map.putDouble("free",free);
        map.putDouble("total",total);
        
        return map;
    }
    
    /**
     * The encoding argument chooses the result: "blob" gives a BlobModule descriptor, "buffer" an
     * array of ints 0..255, and "base64" a Base64 string. Any other value is used as a charset
     * name for new String. An unknown name throws UnsupportedEncodingException, which is an
     * IOException, so the catch turns it into a rejection. The buffer is sized from available()
     * and filled by a single read call.
     */
    public void readAssetAsync(String path,String encoding,Promise promise){
        
        try {
            byte[] buffer = null;
            InputStream inputStream = this.reactContext.getAssets().open(path);
            int length = inputStream.available();
            buffer = new byte[length];
            inputStream.read(buffer);
            inputStream.close();
            if(encoding.equals("blob")){
                promise.resolve(this.convertBytesToBlobData(buffer));
            }else if(encoding.equals("buffer")){
                promise.resolve(this.convertBytesToByteArray(buffer));
            }else if(encoding.equals("base64")){
                promise.resolve(Base64.encodeToString(buffer,Base64.DEFAULT));
            }else{
                promise.resolve(new String(buffer,encoding));
            }
        } catch (IOException e) {
            e.printStackTrace();
            promise.reject("Error", e.getMessage());
        }
    }
    
    /**
     * This is the app's private internal files directory, the same one whose partition
     * getStorageInfo measures.
     */
    public String getDocumentDirectoryPath(){
        return this.reactContext.getFilesDir().getAbsolutePath();
    }
    
    public String getCacheDirectoryPath(){
        return this.reactContext.getCacheDir().getAbsolutePath();
    }
    
    /**
     * Follows the same encoding choice as readAssetAsync, but reads an absolute filesystem path
     * instead of an asset name. A path that does not exist is rejected with "file not exists"
     * before any stream is opened.
     */
    public void readFileAsync(String path,String encoding,Promise promise){
        
        try {
            byte[] buffer = null;
            File file = new File(path);
            if(file.exists()){
                FileInputStream fileInputStream = new FileInputStream(file);
                int length = fileInputStream.available();
                buffer = new byte[length];
                fileInputStream.read(buffer);
                fileInputStream.close();
                if(encoding.equals("blob")){
                    promise.resolve(this.convertBytesToBlobData(buffer));
                }else if(encoding.equals("buffer")){
                    promise.resolve(this.convertBytesToByteArray(buffer));
                }else if(encoding.equals("base64")){
                    promise.resolve(Base64.encodeToString(buffer,Base64.DEFAULT));
                }else{
                    promise.resolve(new String(buffer,encoding));
                }
            }else{
                promise.reject("Error","file not exists");
            }
        } catch (IOException e) {
            e.printStackTrace();
            promise.reject("Error", e.getMessage());
        }
    }
    
    /**
     * When append is true, bytes go after the existing content; when false, the file is truncated
     * first. If the parent directory is missing, createNewFile throws IOException and the promise
     * is rejected.
     */
    private void writeFileFromBytes(byte[] buffer,String targetFile,boolean append,Promise promise){
        
        try {
            File file = new File(targetFile);
            if(!file.exists()) file.createNewFile();
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file,append));
            bufferedOutputStream.write(buffer);
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
            promise.resolve(null);
        } catch (IOException e) {
            e.printStackTrace();
            promise.reject("Error", e.getMessage());
        }
    }

    /**
     * type names a shared top-level folder, as in Environment.DIRECTORY_DOWNLOADS, and it is
     * created if absent. A file with the same name there is overwritten, because FileOutputStream
     * truncates it. The promise resolves before the scan broadcast is sent, so JavaScript may
     * continue before the media scanner has been told.
     */
    public void copyToPublicDirectory(String sourceFile,String type,String filename,Promise promise){
        
        try {
            File file = new File(sourceFile);
            
            if(file.exists()){
                File targetDir = Environment.getExternalStoragePublicDirectory(type);
                if(!targetDir.exists()) targetDir.mkdirs();
                
                File targetFile = new File(targetDir,filename);
                FileInputStream fileInputStream = new FileInputStream(file);
                FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
                byte[] buffer = new byte[1024*1024];
                int size;
                // A stream read with a non-empty buffer returns -1 at the end and otherwise at
                // least one byte, so > 0 ends the loop exactly at the end of the file.
                while((size = fileInputStream.read(buffer))>0){
                    fileOutputStream.write(buffer,0,size);
                }
                fileInputStream.close();
                fileOutputStream.flush();
                fileOutputStream.close();
                promise.resolve(null);
                // Asks the media scanner to index the new file so gallery and file apps can see
                // it.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(targetFile));
                this.reactContext.sendBroadcast(intent);
            }else{
                promise.reject("Error","Source file not exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("Error", e.getMessage());
        }
    }
    
    public void copyToLocalFromContentUri(String targetDirPath,String targetFileName,String contentUri,Promise promise){
        
        try {
            InputStream inputStream = this.reactContext.getContentResolver().openInputStream(Uri.parse(contentUri));
            
            File targetDir = new File(targetDirPath);
            
            if(!targetDir.exists()) targetDir.mkdirs();
            
            File targetFile = new File(targetDir,targetFileName);
            FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1024*1024];
            int size;
            while((size = inputStream.read(buffer))>0){
                fileOutputStream.write(buffer,0,size);
            }
            inputStream.close();
            fileOutputStream.flush();
            fileOutputStream.close();
            promise.resolve(null);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("Error", e.getMessage());
        }
    }
    
    /**
     * First a row is inserted in the MediaStore image collection, then the source bytes are
     * streamed into that row's output stream. RELATIVE_PATH places it under Pictures: subDir
     * "MyApp" with filename "a.jpg" lands at Pictures/MyApp/a.jpg. There are three rejection
     * messages: a missing source, a failed insert, and a null output stream.
     */
    public void saveMediaStoreImage(String sourceFile,String mimeType,String subDir,String filename,Promise promise){
        File file = new File(sourceFile);
        if(file.exists()){
            String relativePath = Environment.DIRECTORY_PICTURES+File.separator+subDir;
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME,filename);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE,mimeType);
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH,relativePath);
            ContentResolver contentResolver = this.reactContext.getContentResolver();
            Uri insertUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,contentValues);
            if(insertUri != null){
                try{
                    OutputStream outputStream = contentResolver.openOutputStream(insertUri);
                    if(outputStream != null){
                        FileInputStream fileInputStream = new FileInputStream(file);
                        byte[] buffer = new byte[1024*1024];
                        int size;
                        while ((size = fileInputStream.read(buffer))>0){
                            outputStream.write(buffer,0,size);
                        }
                        fileInputStream.close();
                        outputStream.flush();
                        outputStream.close();
                        promise.resolve(null);
                    }else{
                        promise.reject("Error","Failed to write");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    promise.reject("Error", e.getMessage());
                }
            }else{
                promise.reject("Error","Failed to create new MediaStore record");
            }
        }else{
            promise.reject("Error","Source file not exists");
        }
    }
    
    /**
     * Follows the same insert-then-stream flow as saveMediaStoreImage, but in the video collection
     * and under DCIM. subDir "MyApp" with filename "clip.mp4" lands at DCIM/MyApp/clip.mp4.
     */
    public void saveMediaStoreVideo(String sourceFile,String mimeType,String subDir,String filename,Promise promise){
        File file = new File(sourceFile);
        if(file.exists()){
            String relativePath = Environment.DIRECTORY_DCIM+File.separator+subDir;
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Video.Media.DISPLAY_NAME,filename);
            contentValues.put(MediaStore.Video.Media.MIME_TYPE,mimeType);
            contentValues.put(MediaStore.Video.Media.RELATIVE_PATH,relativePath);
            ContentResolver contentResolver = this.reactContext.getContentResolver();
            Uri insertUri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,contentValues);
            if(insertUri != null){
                try{
                    OutputStream outputStream = contentResolver.openOutputStream(insertUri);
                    if(outputStream != null){
                        FileInputStream fileInputStream = new FileInputStream(file);
                        byte[] buffer = new byte[1024*1024];
                        int size;
                        while ((size = fileInputStream.read(buffer))>0){
                            outputStream.write(buffer,0,size);
                        }
                        fileInputStream.close();
                        outputStream.flush();
                        outputStream.close();
                        promise.resolve(null);
                    }else{
                        promise.reject("Error","Failed to write");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    promise.reject("Error", e.getMessage());
                }
            }else{
                promise.reject("Error","Failed to create new MediaStore record");
            }
        }else{
            promise.reject("Error","Source file not exists");
        }
    }
    
    public void getMediaStoreImages(Promise promise){
        
        try {
            // All columns of every image row are returned. Integer columns go through getLong
            // into doubles, so sizes and dates in milliseconds stay whole.
            Cursor cursor = this.reactContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
            if(cursor != null){
                WritableArray items = Arguments.createArray();
                // The count check lets an empty result resolve an empty array. Without it, the
                // do-while would read a row after moveToFirst had failed.
                if(cursor.getCount()>0){
                    String[] columns = cursor.getColumnNames();
                    int numColumns = cursor.getColumnCount();
                    cursor.moveToFirst();
                    do {
                        WritableMap item = Arguments.createMap();
                        for(int i=0;i<numColumns;++i){
                            // Blob columns match no case, so they are left out of the item rather
                            // than set to null.
                            switch (cursor.getType(i)){
                                case Cursor.FIELD_TYPE_NULL:
                                    item.putNull(columns[i]);
                                    break;
                                case Cursor.FIELD_TYPE_INTEGER:
                                    item.putDouble(columns[i],cursor.getLong(i));
                                    break;
                                case Cursor.FIELD_TYPE_FLOAT:
                                    item.putDouble(columns[i],cursor.getDouble(i));
                                    break;
                                case Cursor.FIELD_TYPE_STRING:
                                    item.putString(columns[i],cursor.getString(i));
                                    break;
                            }
                            // "uri" is the row's content URI, the collection URI with _ID
                            // appended; _ID 42 gives a URI ending in /42. getColumnIndexOrThrow
                            // throws if the rows have no _ID column, and the outer catch turns
                            // that into a rejection.
                            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
                            item.putString("uri",uri.toString());
                        }
                        items.pushMap(item);
                    }while (cursor.moveToNext());
                }
                cursor.close();
                promise.resolve(items);
            }else{
                promise.reject("Error","Failed");
            }
        }catch (Exception e){
            e.printStackTrace();
            promise.reject("Error", e.getMessage());
        }
    }
    
    /**
     * Writes a zip into the public Downloads folder. Below API 29 it writes a plain file; from 29
     * on, it writes a MediaStore Downloads row. Each element of files is a map: "name" is the
     * entry path inside the archive and "path" is the source file on disk. When deleteSource is
     * true, sources are deleted only after the archive is closed and the promise resolved, and
     * each delete's result is ignored.
     */
    public void zip(String filename,ReadableArray files,boolean deleteSource,Promise promise){
        
        try {
            File file = null;
            
            OutputStream outputStream = null;
            
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q){
                File targetDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                if(!targetDir.exists()) targetDir.mkdirs();
                file = new File(targetDir+File.separator+filename);
                outputStream = new FileOutputStream(file);
            }else{
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Downloads.DISPLAY_NAME,filename);
                contentValues.put(MediaStore.Downloads.MIME_TYPE,"application/zip");
                contentValues.put(MediaStore.Downloads.RELATIVE_PATH,Environment.DIRECTORY_DOWNLOADS);
                
                ContentResolver contentResolver = this.reactContext.getContentResolver();
                
                Uri insertUri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI,contentValues);
                
                if(insertUri != null){
                    outputStream = contentResolver.openOutputStream(insertUri);
                }else{
                    promise.reject("Error","Failed to create new MediaStore record");
                    // The early return is needed because there is no output stream to wrap when
                    // the row could not be created.
                    return;
                }
            }
            
            ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream);
            
            byte[] buffer = new byte[1024*4];
            
            int length = files.size();
            for(int i=0;i<length;++i){
                ReadableMap entry = files.getMap(i);
                String name = entry.getString("name");
                String path = entry.getString("path");
                ZipEntry zipEntry = new ZipEntry(name);
                // putNextEntry starts the entry's header, and each entry's data must be written
                // before closeEntry. Two elements with the same name make ZipOutputStream throw a
                // ZipException, which rejects the promise.
                zipOutputStream.putNextEntry(zipEntry);
                File writeFile = new File(path);
                FileInputStream fileInputStream = new FileInputStream(writeFile);
                int size;
                while ((size = fileInputStream.read(buffer))!=-1){
                    zipOutputStream.write(buffer,0,size);
                }
                fileInputStream.close();
                zipOutputStream.closeEntry();
            }
            // finish writes the central directory that makes the archive readable. close then also
            // closes the underlying file or MediaStore stream.
            zipOutputStream.finish();
            zipOutputStream.close();
            promise.resolve(null);
            // Only the plain-file branch needs a scan; a row inserted through MediaStore is
            // already indexed.
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q){
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(file));
                this.reactContext.sendBroadcast(intent);
            }
            
            if(deleteSource){
                length = files.size();
                for(int i=0;i<length;++i){
                    ReadableMap entry = files.getMap(i);
                    String path = entry.getString("path");
                    File writeFile = new File(path);
                    writeFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("Error", e.getMessage());
        }
    }
    
    /**
     * algorithm is any name MessageDigest accepts, such as "SHA-256", which yields 32 ints from 0
     * to 255. Null input or an unknown algorithm returns null.
     */
    public WritableArray digestFromBytes(String algorithm,byte[] bytes){
        if(bytes == null) return null;
        
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.reset();
            messageDigest.update(bytes);
            byte[] resultBytes = messageDigest.digest();
            return this.convertBytesToByteArray(resultBytes);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
    
    /**
     * Same digest as digestFromBytes, returned as lowercase hex instead. For example, "MD5" gives
     * 32 characters and "SHA-256" gives 64.
     */
    public String hexdigestFromBytes(String algorithm,byte[] bytes){
        if(bytes == null) return null;
        
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.reset();
            messageDigest.update(bytes);
            byte[] resultBytes = messageDigest.digest();
            return this.convertBytesToHexString(resultBytes);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
    
    /**
     * key and iv arrive as hex strings and go through convertHexStringToBytes, so "1f2a" becomes
     * {31, 42}. A null iv is passed on as null. The decrypted bytes go straight to
     * CryptoUtils.decompress, and only a null from that step triggers the "decrypt or decompress
     * failed" rejection. The result is decoded as UTF-8 text.
     */
    public void decryptAndDecompressFromFile(String filepath,String key,String iv,Promise promise){
        byte[] readBuff = FileUtils.readFileToBytes(filepath);
        if(readBuff != null){
            byte[] decryptBuff = CryptoUtils.decrypt(readBuff,convertHexStringToBytes(key),iv == null ? null : convertHexStringToBytes(iv));
            byte[] decompressBuff = CryptoUtils.decompress(decryptBuff);
            if(decompressBuff != null){
                promise.resolve(new String(decompressBuff, StandardCharsets.UTF_8));
            }else{
                promise.reject("Error","decrypt or decompress failed");
            }
        }else{
            promise.reject("Error","read file failed");
        }
    }
    
    /**
     * Follows the same path as decryptAndDecompressFromFile, but the decrypted bytes go to
     * CryptoUtils.inflate. The rejection text still says "decompress".
     */
    public void decryptAndInflateFromFile(String filepath,String key,String iv,Promise promise){
        byte[] readBuff = FileUtils.readFileToBytes(filepath);
        if(readBuff != null){
            byte[] decryptBuff = CryptoUtils.decrypt(readBuff,convertHexStringToBytes(key),iv == null ? null : convertHexStringToBytes(iv));
            byte[] inflateBuff = CryptoUtils.inflate(decryptBuff);
            if(inflateBuff != null){
                promise.resolve(new String(inflateBuff, StandardCharsets.UTF_8));
            }else{
                promise.reject("Error","decrypt or decompress failed");
            }
        }else{
            promise.reject("Error","read file failed");
        }
    }
    
    /**
     * Returns -1 when no activity is shown. Settings.Global.getInt with a default gives 0 both
     * when the setting is absent and when it does not parse as an int, so 0 cannot be told apart
     * from a stored zero.
     */
    public int getGlobalSettings(String name){
        Activity activity = this.reactContext.getCurrentActivity();
        if(activity != null){
            return Settings.Global.getInt(activity.getContentResolver(),name,0);
        }else{
            return -1;
        }
    }
    
    /**
     * Follows the same contract as getGlobalSettings but reads the Settings.Secure table: -1 with
     * no activity, and 0 for absent or non-integer values.
     */
    public int getSecureSettings(String name){
        Activity activity = this.reactContext.getCurrentActivity();
        if(activity != null){
            return Settings.Secure.getInt(activity.getContentResolver(),name,0);
        }else{
            return -1;
        }
    }
    
    /**
     * Returns the raw Configuration.uiMode bit field. The night bits are masked by 0x30 and the
     * device type by 0x0f, so 0x21 means night mode on a normal device.
     */
    public int getUiMode(){

        return this.reactContext.getResources().getConfiguration().uiMode;
    }
    
    /**
     * Reads the framework's status_bar_height dimension in pixels, which is the configured size,
     * not a measured inset. The negative codes show which step failed: -1 no context, -2 no
     * activity, -3 no resources, -4 dimension not found.
     */
    public int getStatusBarHeight(){
        
        if(this.reactContext != null){
            if(this.reactContext.getCurrentActivity() != null){
                Resources resources = this.reactContext.getResources();
                if(resources != null){
                    int resourceId = resources.getIdentifier("status_bar_height","dimen","android");
                    if(resourceId > 0){
                        return resources.getDimensionPixelSize(resourceId);
                    }else{
                        return -4;
                    }
                }else{
                    return -3;
                }
            }else{
                return -2;
            }
        }else{
            return -1;
        }
    }
    
    /**
     * Uses the same lookup and the same -1 to -4 failure codes as getStatusBarHeight, but for the
     * framework's navigation_bar_height dimension.
     */
    public int getNavigationBarHeight(){
        
        if(this.reactContext != null){
            if(this.reactContext.getCurrentActivity() != null){
                Resources resources = this.reactContext.getResources();
                if(resources != null){
                    int resourceId = resources.getIdentifier("navigation_bar_height","dimen","android");
                    if(resourceId > 0){
                        return resources.getDimensionPixelSize(resourceId);
                    }else{
                        return -4;
                    }
                }else{
                    return -3;
                }
            }else{
                return -2;
            }
        }else{
            return -1;
        }
    }
    
    /**
     * Returns the safe insets in pixels that the display cutout imposes on the decor view. It
     * returns null below API 28, with no activity, before the view is attached (when
     * getRootWindowInsets is null), or when the screen has no cutout.
     */
    public WritableMap getDisplayCutoutInsets(){
        
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
            Activity activity = this.reactContext.getCurrentActivity();
            if(activity != null){
                View decorView = activity.getWindow().getDecorView();
                if(decorView != null){
                    WindowInsets windowInsets = decorView.getRootWindowInsets();
                    if(windowInsets != null){
                        DisplayCutout displayCutout =  windowInsets.getDisplayCutout();
                        if(displayCutout != null){
                            WritableMap map = Arguments.createMap();
                            map.putInt("left",displayCutout.getSafeInsetLeft());
                            map.putInt("top",displayCutout.getSafeInsetTop());
                            map.putInt("right",displayCutout.getSafeInsetRight());
                            map.putInt("bottom",displayCutout.getSafeInsetBottom());
                            return map;
                        }
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Puts three views of the window in one map: the full physical display (getRealMetrics
     * includes the system bars), the decor view's position and size on screen, and the visible
     * frame left after system windows. Returns null with no activity.
     */
    public WritableMap getDecorViewLocations(){
        
        Activity activity = this.reactContext.getCurrentActivity();
        if(activity != null){
            WritableMap map = Arguments.createMap();
            
            DisplayMetrics metrics=new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            WritableMap displayMap = Arguments.createMap();
            displayMap.putInt("width",metrics.widthPixels);
            displayMap.putInt("height",metrics.heightPixels);
            displayMap.putDouble("scale",metrics.density);
            map.putMap("display",displayMap);
            
            View view = activity.getWindow().getDecorView();
            
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            WritableMap locationMap = Arguments.createMap();
            locationMap.putInt("x",location[0]);
            locationMap.putInt("y",location[1]);
            locationMap.putInt("width",view.getWidth());
            locationMap.putInt("height",view.getHeight());
            map.putMap("view",locationMap);
            
            Rect frame = new Rect();
            view.getWindowVisibleDisplayFrame(frame);
            WritableMap frameMap = Arguments.createMap();
            frameMap.putInt("top",frame.top);
            frameMap.putInt("left",frame.left);
            frameMap.putInt("right",frame.right);
            frameMap.putInt("bottom",frame.bottom);
            map.putMap("frame",frameMap);
            
            // The top edge of the visible frame is reported as the status bar height. For example,
            // frame.top 84 on a display with scale 2.75 is about 30.5 dp.
            map.putInt("statusBarHeight",frame.top);
            
            return map;
        }
        return null;
    }
    
    /**
     * Reads the framework integer config_navBarInteractionMode through the application's
     * resources. Returns -1 when the resource is not found and -2 when no activity is shown.
     */
    public int getNavigationBarInteractionMode(){
        Activity activity = this.reactContext.getCurrentActivity();
        if(activity != null){
            Resources resources = activity.getApplicationContext().getResources();
            int resourceId = resources.getIdentifier("config_navBarInteractionMode","integer","android");
            if(resourceId>0){
                return resources.getInteger(resourceId);
            }else{
                return -1;
            }
        }else{
            return -2;
        }
    }
    
    /**
     * Returns false below API 24 or with no activity, the same value as a window that really is
     * not in multi-window mode.
     */
    public boolean isInMultiWindowMode(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            Activity activity = this.reactContext.getCurrentActivity();
            if(activity != null){
                return activity.isInMultiWindowMode();
            }
        }
        return false;
    }
    
    /**
     * Has the same fallbacks as isInMultiWindowMode: false below API 24 or with no activity.
     */
    public boolean isInPictureInPictureMode(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            Activity activity = this.reactContext.getCurrentActivity();
            if(activity != null){
                return activity.isInPictureInPictureMode();
            }
        }
        return false;
    }
    
    /**
     * The promise is resolved only when an activity exists; otherwise it is rejected. The catch
     * covers only scheduling, not errors inside run.
     */
    public void asyncSetStatusBarBackgroundColor(String color,Promise promise){
        try {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    
                    Activity activity = LinjModuleImpl.this.reactContext.getCurrentActivity();
                    if(activity != null){
                        // Accepts the formats Color.parseColor takes, for example "#80000000" for
                        // half-transparent black.
                        int intColor = Color.parseColor(String.valueOf(color));
                        activity.getWindow().setStatusBarColor(intColor);
                        promise.resolve(null);
                    }else promise.reject("Error","Get Current Activity Failed");
                }
            });
        }catch (IllegalViewOperationException err){
            promise.reject("Error", err);
        }
    }
    
    /**
     * Follows the same flow as asyncSetStatusBarBackgroundColor: run on the UI thread, look up the
     * activity each time, resolve only when it exists. It colors the navigation bar instead.
     */
    public void asyncSetNavigationBarBackgroundColor(String color,Promise promise){
        try {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                   
                    Activity activity = LinjModuleImpl.this.reactContext.getCurrentActivity();
                    if(activity != null){
                        int intColor = Color.parseColor(String.valueOf(color));
                        activity.getWindow().setNavigationBarColor(intColor);
                        promise.resolve(null);
                    }else promise.reject("Error","Get Current Activity Failed");
                }
            });
        }catch (IllegalViewOperationException err){
            promise.reject("Error", err);
        }
    }
    
    /**
     * visibility replaces every View.SYSTEM_UI_FLAG bit at once rather than adding to them. For
     * example, 0x4 | 0x2 | 0x1000 = 0x1006 hides the status and navigation bars in sticky
     * immersive mode, and 0 clears all flags.
     */
    public void asyncSetSystemUiVisibility(int visibility,Promise promise){
        try {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                   
                    Activity activity = LinjModuleImpl.this.reactContext.getCurrentActivity();
                    if(activity != null){
                        activity.getWindow().getDecorView().setSystemUiVisibility(visibility);
                        promise.resolve(null);
                    }else promise.reject("Error","Get Current Activity Failed");
                }
            });
        }catch (IllegalViewOperationException err){
            promise.reject("Error", err);
        }
    }
    
    /**
     * Below API 28 there is no cutout mode to set, and the promise resolves at once.
     */
    public void setCutoutMode(int value,Promise promise){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
           promise.resolve(null);
           return;
        }
        
        try {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    
                    Activity activity = LinjModuleImpl.this.reactContext.getCurrentActivity();
                    if(activity != null){
                        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
                        // value is a LAYOUT_IN_DISPLAY_CUTOUT_MODE constant. The attributes object
                        // is changed and then handed back through setAttributes, because changing
                        // it alone does not relayout the window.
                        layoutParams.layoutInDisplayCutoutMode = value;
                        activity.getWindow().setAttributes(layoutParams);
                        promise.resolve(null);
                    }else promise.reject("Error","Get Current Activity Failed");
                }
            });
        }catch (IllegalViewOperationException err){
            promise.reject("Error", err);
        }
    }
    
    /**
     * Returns false when there is no activity or no sensor. Each call disables the listener that
     * an earlier call enabled before it replaces the field.
     */
    public boolean startOrientationListener() {
        
        Activity activity = this.reactContext.getCurrentActivity();
        if(activity == null) return false;
        
        // The seed is the current Surface rotation 0..3, the value that later callbacks compare.
        lastRotation = getRotation();
        if(orientationEventListener != null) orientationEventListener.disable();
        orientationEventListener = new OrientationEventListener(activity,SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Starting from lastRotation means that when no display or activity can be read,
                // nothing looks changed and nothing is emitted.
                int newRotation = lastRotation;
                
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
                    Display display = LinjModuleImpl.this.reactContext.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
                    if(display != null) newRotation = display.getRotation();
                }else{
                    Activity activity = LinjModuleImpl.this.reactContext.getCurrentActivity();
                    if(activity != null){
                        WindowManager windowManager = activity.getWindowManager();
                        if(windowManager != null){
                            newRotation = windowManager.getDefaultDisplay().getRotation();
                        }
                    }
                }
                
                // The raw sensor angle passed in as orientation is not used. The event follows the
                // display's rotation, so tilting emits once, for example 0 to 1 for ROTATION_90,
                // and only after the screen itself has turned.
                if(newRotation != lastRotation){
                    lastRotation  = newRotation;
                    if(LinjModuleImpl.this.reactContext != null){
                        LinjModuleImpl.this.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("orientationChanged",LinjModuleImpl.this.lastRotation);
                    }
                }
            }
        };
        
        // Without a suitable sensor the new listener is stored but never enabled, and false is
        // returned.
        if(orientationEventListener.canDetectOrientation()){
            orientationEventListener.enable();
            return true;
        }else{
            return false;
        }
    }
    
    /**
     * orientation is an ActivityInfo.SCREEN_ORIENTATION value, for example 0 landscape, 1
     * portrait, -1 unspecified. The promise is resolved only after the request is made on the UI
     * thread.
     */
    public void asyncSetOrientation(int orientation,Promise promise){
        try {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    
                    Activity activity = LinjModuleImpl.this.reactContext.getCurrentActivity();
                    if(activity != null){
                        activity.setRequestedOrientation(orientation);
                        promise.resolve(null);
                    }else promise.reject("Error","Get Current Activity Failed");
                }
            });
        }catch (IllegalViewOperationException err){
            promise.reject("Error", err);
        }
    }
    
    /**
     * Makes the same request as asyncSetOrientation, but on the caller's thread and without
     * feedback. With no activity it does nothing.
     */
    public void setOrientation(int orientation){
        Activity activity = this.reactContext.getCurrentActivity();
        if(activity != null){
            activity.setRequestedOrientation(orientation);
        }
    }
    
    /**
     * Returns the Surface rotation code: 0, 1, 2 or 3 for 0, 90, 180 or 270 degrees. From API 30
     * it reads the default display through DisplayManager, so no activity is needed there. It
     * returns -1 when the display, activity or window manager is unavailable.
     */
    public int getRotation(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
            Display display = this.reactContext.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
            return display != null ? display.getRotation(): -1;
        }else{
            Activity activity = this.reactContext.getCurrentActivity();
            if(activity != null){
                WindowManager windowManager = activity.getWindowManager();
                if(windowManager != null)
                    return windowManager.getDefaultDisplay().getRotation();
                else return -1;
            }else return -1;
        }
    }
    
    /**
     * action is a KeyEvent action such as ACTION_DOWN (0) or ACTION_UP (1), so a full key press
     * takes two calls. The event goes through an input connection on the decor view. With no
     * activity, the call does nothing.
     */
    public void sendKeyEvent(int action, int keyCode) {
        Activity activity = this.reactContext.getCurrentActivity();
        if (activity != null) {
            KeyEvent event = new KeyEvent(action, keyCode);
            InputConnection inputConnection = new BaseInputConnection(activity.getWindow().getDecorView(), true);
            inputConnection.sendKeyEvent(event);
        }
    }
    
    /**
     * Instrumentation.sendKeySync waits until the event is handled and throws if called on the
     * main application thread, so callers must run it from another thread.
     */
    public static void simulateKeyEvent(final int action, final int keyCode) {
        KeyEvent event = new KeyEvent(action, keyCode);
        Instrumentation instrument = new Instrumentation();
        instrument.sendKeySync(event);
    }
    
    /**
     * finishAffinity closes this activity and those below it in the task with the same affinity.
     * System.exit(0) then ends the whole process. With no activity shown, nothing happens.
     */
    public void exitApp(){
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                
                Activity activity = LinjModuleImpl.this.reactContext.getCurrentActivity();
                if(activity != null){
                    activity.finishAffinity();
                    System.exit(0);
                }
            }
        });
    }
    
    /**
     * The launch intent is fetched before any activity is finished. The new launch is requested
     * before the process is ended with System.exit(0).
     */
    public void restartApp(){
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                
                Activity activity = LinjModuleImpl.this.reactContext.getCurrentActivity();
                if(activity != null){
                    Intent intent = LinjModuleImpl.this.reactContext.getPackageManager().getLaunchIntentForPackage(LinjModuleImpl.this.reactContext.getPackageName());
                    activity.finishAffinity();
                    activity.startActivity(intent);
                    System.exit(0);
                }
            }
        });
    }
    
    /**
     * Reuses the activity's own intent, so its action, data and extras carry over. Unlike
     * restartApp, the process keeps running.
     */
    public void restartActivity(){
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                
                Activity activity = LinjModuleImpl.this.reactContext.getCurrentActivity();
                if(activity != null){
                    Intent intent = activity.getIntent();
                    activity.finish();
                    activity.startActivity(intent);
                }
            }
        });
    }
    
    /**
     * With false, the task moves to the back only if this activity is its root; otherwise the call
     * has no effect.
     */
    public void moveTaskToBack(){
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                
                Activity activity = LinjModuleImpl.this.reactContext.getCurrentActivity();
                if(activity != null){
                    activity.moveTaskToBack(false);
                }
            }
        });
    }
    
    /**
     * Each string field that is null or empty is left unset. packageName with className gives an
     * explicit component, while packageName alone only limits which package may receive the
     * intent. "flags" replaces all flags at once. The promise resolves "OK" as soon as
     * startActivity returns, and a failure such as no matching activity is caught and rejected.
     */
    public void sendIntent(ReadableMap map,Promise promise){
        Activity activity = this.reactContext.getCurrentActivity();
        if(activity != null){
            try{
                
                Intent intent = new Intent();
                
                String packageName = map.getString("packageName");
                if(packageName != null && !packageName.equals("")){
                    String className = map.getString("className");
                    if(className != null && !className.equals("")){
                        intent.setClassName(packageName,className);
                    }else{
                        intent.setPackage(packageName);
                    }
                }
                
                String action = map.getString("action");
                if(action != null && !action.equals("")){
                    intent.setAction(action);
                }
                
                String data = map.getString("data");
                if(data != null && !data.equals("")){
                    intent.setData(Uri.parse(data));
                }
                
                String identifier = map.getString("identifier");
                if(identifier != null && !identifier.equals("")){
                    // Intent.setIdentifier exists only from API 29. On an older device the call
                    // fails, and the catch turns that into a rejection.
                    intent.setIdentifier(identifier);
                }
                
                String mime = map.getString("mime");
                if(mime != null && !mime.equals("")){
                    intent.setType(mime);
                }
                
                ReadableArray categoriesArray = map.getArray("categories");
                if(categoriesArray != null){
                    int length = categoriesArray.size();
                    for(int i=0;i<length;++i){
                        String category = categoriesArray.getString(i);
                        if(category != null && !category.equals("")) intent.addCategory(category);
                    }
                }
                
                ReadableArray extrasArray = map.getArray("extras");
                if(extrasArray != null){
                    int length = extrasArray.size();
                    for(int i=0;i<length;++i){
                        ReadableMap extraObj = extrasArray.getMap(i);
                        if(extraObj != null){
                            String key = extraObj.getString("key");
                            if(key != null && !key.equals("")){
                                ReadableType type = extraObj.getType("value");
                                // Only string, boolean and number values are passed on; null, map
                                // and array values are skipped. Every number becomes a double
                                // extra, so {key: "count", value: 3} is stored as 3.0 and a
                                // receiver calling getIntExtra will not find it.
                                switch (type){
                                    case String: intent.putExtra(key,extraObj.getString("value")); break;
                                    case Boolean: intent.putExtra(key,extraObj.getBoolean("value")); break;
                                    case Number: intent.putExtra(key,extraObj.getDouble("value")); break;
                                }
                            }
                        }
                    }
                }
                
                if(map.hasKey("flags")){
                    intent.setFlags(map.getInt("flags"));
                }
                activity.startActivity(intent);
                promise.resolve("OK");
            } catch (Exception e) {
                e.printStackTrace();
                promise.reject("Error", e.getMessage());
            }
        }else{
            promise.reject("Error","Get Current Activity Failed");
        }
    }
    
    /**
     * Crops the image around its center to the target aspect ratio, scales it to width by height,
     * and writes it as JPEG at quality 0 to 100, whatever the extension of toPath. An existing
     * file at toPath is overwritten. Returns false when the image cannot be decoded or any step
     * throws.
     */
    public static boolean resizeImage(String imagePath,int width,int height,int quality,String toPath){
       try {
            File file = new File(imagePath);
            InputStream sourceStream = new FileInputStream(file);
            Bitmap sourceBitmap = BitmapFactory.decodeStream(sourceStream);
            sourceStream.close();
            if(sourceBitmap != null){
                int sourceWidth = sourceBitmap.getWidth();
                int sourceHeight = sourceBitmap.getHeight();
                int sourceX = 0,sourceY = 0;
                
                //central crop
                float sourceAspectRatio = (float)sourceWidth/(float)sourceHeight;
                float desAspectRatio = (float)width/(float)height;
                
                // For a wider source, width is trimmed equally from both sides. For example,
                // 4000x3000 to 300x300: newSourceWidth = 3000*1.0 = 3000 and sourceX = 500, which
                // leaves a 3000x3000 square. When the two ratios are equal, neither branch runs
                // and nothing is cropped.
                if(sourceAspectRatio>desAspectRatio){
                    int newSourceWidth  = (int)((float)sourceHeight*desAspectRatio);
                    sourceX = (sourceWidth-newSourceWidth)/2;
                    sourceWidth = newSourceWidth;
                }else if(sourceAspectRatio<desAspectRatio){
                    // For a taller source, height is trimmed equally top and bottom. For example,
                    // 3000x4000 to 300x300 gives newSourceHeight = 3000 and sourceY = 500.
                    int newSourceHeight  = (int)((float)sourceWidth/desAspectRatio);
                    sourceY = (sourceHeight-newSourceHeight)/2;
                    sourceHeight = newSourceHeight;
                }
                
                // After the crop, the source has the target's aspect ratio, so one factor taken
                // from the width also fits the height up to rounding. For example, 300/3000 = 0.1
                // turns 3000x3000 into 300x300.
                float scale = (float)width/(float)sourceWidth;
                
                Matrix matrix = new Matrix();
                matrix.postScale(scale,scale);
                
                Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap,sourceX,sourceY,sourceWidth,sourceHeight,matrix,true);
                // The source bitmap is recycled only after createBitmap has produced the new
                // bitmap, and not when createBitmap gave back the source itself.
                if(resultBitmap != sourceBitmap) sourceBitmap.recycle();
                
                file = new File(toPath);
                file.createNewFile();
                OutputStream desStream = new FileOutputStream(file);
                resultBitmap.compress(Bitmap.CompressFormat.JPEG,quality,desStream);
                desStream.close();
                resultBitmap.recycle();
                
                return true;
            }
            return false;
        } catch (Exception e){
            return false;
        }
        
    }
}
