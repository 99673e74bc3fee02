/*
 * Exposes a native module to React Native JavaScript that covers notifications, clipboard, device
 * and system-UI queries, file I/O, hashing, encryption and compression, media-store access and app
 * control. Almost every method is a thin adapter that forwards its arguments either to the single
 * LinjModuleImpl instance or to the static helpers FileUtils and CryptoUtils. Methods marked
 * blocking-synchronous run on the JavaScript thread and return their value directly. The rest take
 * a Promise that the callee settles. Binary data crosses the bridge as a number array, a blob-data
 * map or base64 text, is turned into a Java byte array before processing, and is converted back
 * afterwards.
 */
package linj.lib.reactnative;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.nio.charset.StandardCharsets;

public class LinjModule extends ReactContextBaseJavaModule {
    /**
     * Created once in the constructor and used by every instance-based method below, so any state
     * the helper keeps is shared by all calls coming from JavaScript.
     */
    private LinjModuleImpl linjModuleImpl;

    /**
     * Package-private, so only code in this package, such as LinjPackage, can build the module.
     * The same context goes to the bridge base class and to the helper.
     */
    LinjModule(ReactApplicationContext context) {
        super(context);
        this.linjModuleImpl = new LinjModuleImpl(context);
    }

    /**
     * The returned string is the key JavaScript uses to look this module up, so renaming it breaks
     * every JS caller.
     */
    @Override
    public String getName() {
        return "Linj";
    }

    /**
     * Synchronous: the JavaScript thread waits until the helper returns, so slow work here stalls
     * the script.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public void localNotification(ReadableMap data) {
        this.linjModuleImpl.localNotification(data);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public void cancelNotification(int id) {
        this.linjModuleImpl.cancelNotification(id);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public void cancelAllNotifications() {
        this.linjModuleImpl.cancelAllNotifications();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public void setStringToClipboard(String str) {
        this.linjModuleImpl.setStringToClipboard(str);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getStringFromClipboard() {
        // Returns the helper's string to JavaScript directly, with no promise involved.
        return this.linjModuleImpl.getStringFromClipboard();
    }

    /**
     * The device, package, carrier and storage queries each return the helper's map unchanged as a
     * JS object.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap getDeviceInfo() {
        return this.linjModuleImpl.getDeviceInfo();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap getPackageInfo() {
        return this.linjModuleImpl.getPackageInfo();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap getCarrierInfo() {
        return this.linjModuleImpl.getCarrierInfo();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap getStorageInfo() {
        return this.linjModuleImpl.getStorageInfo();
    }

    /**
     * Asynchronous: returns at once, and the asset content or an error arrives later through the
     * promise the helper settles.
     */
    @ReactMethod
    public void readAssetAsync(String name, String encoding, Promise promise) {
        this.linjModuleImpl.readAssetAsync(name, encoding, promise);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getDocumentDirectoryPath() {
        return this.linjModuleImpl.getDocumentDirectoryPath();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getCacheDirectoryPath() {
        return this.linjModuleImpl.getCacheDirectoryPath();
    }

    /**
     * Goes straight to static FileUtils instead of the helper; the boolean is returned to
     * JavaScript synchronously.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean exists(String name) {
        return FileUtils.existsSync(name);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap stat(String name) {
        return FileUtils.statSync(name);
    }

    /**
     * Promise-based counterpart of stat, also handled entirely by FileUtils.
     */
    @ReactMethod
    public void statAsync(String name, Promise promise) {
        FileUtils.statAsync(name, promise);
    }

    @ReactMethod
    public void readFileAsync(String name, String encoding, Promise promise) {
        this.linjModuleImpl.readFileAsync(name, encoding, promise);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String readFile(String name, String encoding) {
        // Blocking read: the whole file, decoded per the encoding argument by FileUtils, is
        // returned on the JS thread.
        return FileUtils.readFileSync(name, encoding);
    }

    @ReactMethod
    public void mergeFilesAsync(String output, ReadableArray inputs, boolean removeSrcs, Promise promise) {
        // Hands the output path, the input list and the removeSrcs flag to FileUtils, which
        // settles the promise.
        FileUtils.mergeFiles(output, inputs, removeSrcs, promise);
    }

    /**
     * The four write methods differ only in how their input becomes bytes: a number array, base64
     * text, a blob-data map or a string. Each one then passes the bytes, the target name and the
     * append flag to FileUtils.writeFileFromBytes.
     */
    @ReactMethod
    public void writeFileFromByteArrayAsync(ReadableArray byteArray, String name, boolean append, Promise promise) {
        FileUtils.writeFileFromBytes(this.linjModuleImpl.convertByteArrayToBytes(byteArray), name, append, promise);
    }

    @ReactMethod
    public void writeFileFromBase64Async(String base64, String name, boolean append, Promise promise) {
        FileUtils.writeFileFromBytes(this.linjModuleImpl.base64decode(base64), name, append, promise);
    }

    @ReactMethod
    public void writeFileFromBlobDataAsync(ReadableMap data, String name, boolean append, Promise promise) {
        FileUtils.writeFileFromBytes(this.linjModuleImpl.convertBlobDataToBytes(data), name, append, promise);
    }

    @ReactMethod
    public void writeFileFromStringAsync(String string, String name, boolean append, Promise promise) {
        // String.getBytes() with no argument encodes using the platform default charset.
        FileUtils.writeFileFromBytes(string.getBytes(), name, append, promise);
    }

    @ReactMethod
    public void deleteFileAsync(String name, Promise promise) {
        FileUtils.deleteFile(name, promise);
    }

    @ReactMethod
    public void moveFileAsync(String from, String to, Promise promise) {
        // Move, list, make-directory and remove-directory calls all delegate to FileUtils and
        // report through the promise.
        FileUtils.moveFile(from, to, promise);
    }

    @ReactMethod
    public void readDirAsync(String name, Promise promise) {
        FileUtils.listDir(name, promise);
    }

    @ReactMethod
    public void makeDirsAsync(String name, Promise promise) {
        FileUtils.makeDirs(name, promise);
    }

    @ReactMethod
    public void deleteDirsAsync(String name, Promise promise) {
        FileUtils.removeDirs(name, promise);
    }

    /**
     * The number array is first turned into a byte array and then wrapped as blob data. The next
     * two methods do the reverse conversions.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap convertByteArrayToBlobData(ReadableArray byteArray) {
        return this.linjModuleImpl.convertBytesToBlobData(this.linjModuleImpl.convertByteArrayToBytes(byteArray));
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableArray convertBlobDataToByteArray(ReadableMap data) {
        return this.linjModuleImpl.convertBytesToByteArray(this.linjModuleImpl.convertBlobDataToBytes(data));
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String convertBlobDataToString(ReadableMap data) {
        return this.linjModuleImpl.convertBytesToString(this.linjModuleImpl.convertBlobDataToBytes(data));
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public void releaseBlobData(ReadableMap data) {
        this.linjModuleImpl.releaseBlobData(data);
    }

    /**
     * Hashes the string's default-charset bytes with the named algorithm and returns the digest as
     * a number array of byte values.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableArray digest(String algorithm, String data) {
        return this.linjModuleImpl.convertBytesToByteArray(CryptoUtils.digest(algorithm, data.getBytes()));
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableArray digestFromByteArray(String algorithm, ReadableArray byteArray) {
        return this.linjModuleImpl.convertBytesToByteArray(CryptoUtils.digest(algorithm, this.linjModuleImpl.convertByteArrayToBytes(byteArray)));
    }

    /**
     * Same digest as above, but rendered as a hex string by the helper.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String hexdigest(String algorithm, String data) {
        return this.linjModuleImpl.convertBytesToHexString(CryptoUtils.digest(algorithm, data.getBytes()));
    }

        @ReactMethod(isBlockingSynchronousMethod = true)
    public String hexdigestFromByteArray(String algorithm, ReadableArray byteArray) {
        return this.linjModuleImpl.convertBytesToHexString(CryptoUtils.digest(algorithm, this.linjModuleImpl.convertByteArrayToBytes(byteArray)));
    }

    /**
     * Reads the bytes from blob data instead of a string or array, then hex-encodes the digest.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String hexdigestFromBlobData(String algorithm, ReadableMap data) {
        return this.linjModuleImpl.convertBytesToHexString(CryptoUtils.digest(algorithm, this.linjModuleImpl.convertBlobDataToBytes(data)));
    }

    /**
     * Key rule: a key string of exactly 16 characters is used as the bytes of its own characters,
     * and any other length goes through convertHexStringToBytes. For example, sixteen ASCII
     * letters give 16 key bytes directly, while a 32-character string is parsed by the helper. The
     * IV follows the same rule, and a null IV is passed to CryptoUtils as null.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableArray encrypt(ReadableArray byteArray, String keyHex, String ivHex) {
        return this.linjModuleImpl.convertBytesToByteArray(CryptoUtils.encrypt(this.linjModuleImpl.convertByteArrayToBytes(byteArray), keyHex.length() == 16 ? keyHex.getBytes() : this.linjModuleImpl.convertHexStringToBytes(keyHex), ivHex == null ? null : ivHex.length() == 16 ? ivHex.getBytes() : this.linjModuleImpl.convertHexStringToBytes(ivHex)));
    }

    /**
     * Uses the same 16-character key and IV rule as encrypt before decrypting the number-array
     * input.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableArray decrypt(ReadableArray byteArray, String keyHex, String ivHex) {
        return this.linjModuleImpl.convertBytesToByteArray(CryptoUtils.decrypt(this.linjModuleImpl.convertByteArrayToBytes(byteArray), keyHex.length() == 16 ? keyHex.getBytes() : this.linjModuleImpl.convertHexStringToBytes(keyHex), ivHex == null ? null : ivHex.length() == 16 ? ivHex.getBytes() : this.linjModuleImpl.convertHexStringToBytes(ivHex)));
    }

    /**
     * Uses the same key rule as decrypt, but takes its input and gives its output as blob data
     * instead of number arrays.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap decryptBlobData(ReadableMap data, String keyHex, String ivHex) {
        return this.linjModuleImpl.convertBytesToBlobData(CryptoUtils.decrypt(this.linjModuleImpl.convertBlobDataToBytes(data), keyHex.length() == 16 ? keyHex.getBytes() : this.linjModuleImpl.convertHexStringToBytes(keyHex), ivHex == null ? null : ivHex.length() == 16 ? ivHex.getBytes() : this.linjModuleImpl.convertHexStringToBytes(ivHex)));
    }

    /**
     * Each of these four methods converts the number array to bytes, runs one CryptoUtils
     * transform and converts the result back into a number array.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableArray compress(ReadableArray byteArray) {
        return this.linjModuleImpl.convertBytesToByteArray(CryptoUtils.compress(this.linjModuleImpl.convertByteArrayToBytes(byteArray)));
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableArray decompress(ReadableArray byteArray) {
        return this.linjModuleImpl.convertBytesToByteArray(CryptoUtils.decompress(this.linjModuleImpl.convertByteArrayToBytes(byteArray)));
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableArray deflate(ReadableArray byteArray) {
        return this.linjModuleImpl.convertBytesToByteArray(CryptoUtils.deflate(this.linjModuleImpl.convertByteArrayToBytes(byteArray)));
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableArray inflate(ReadableArray byteArray) {
        return this.linjModuleImpl.convertBytesToByteArray(CryptoUtils.inflate(this.linjModuleImpl.convertByteArrayToBytes(byteArray)));
    }

    /**
     * Encrypts the string's default-charset bytes with the same 16-character key and IV rule as
     * encrypt.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableArray encryptToByteArray(String data, String keyHex, String ivHex) {
        return this.linjModuleImpl.convertBytesToByteArray(CryptoUtils.encrypt(data.getBytes(), keyHex.length() == 16 ? keyHex.getBytes() : this.linjModuleImpl.convertHexStringToBytes(keyHex), ivHex == null ? null : ivHex.length() == 16 ? ivHex.getBytes() : this.linjModuleImpl.convertHexStringToBytes(ivHex)));
    }

    /**
     * Compresses first and encrypts second; decryptAndDecompressFromBlobData undoes this in
     * reverse order. Unlike encrypt, the key and IV here always go through
     * convertHexStringToBytes, with no 16-character raw-text branch.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap compressAndEncryptToBlobData(String data, String keyHex, String ivHex) {
        return this.linjModuleImpl.convertBytesToBlobData(CryptoUtils.encrypt(CryptoUtils.compress(data.getBytes()), this.linjModuleImpl.convertHexStringToBytes(keyHex), ivHex == null ? null : this.linjModuleImpl.convertHexStringToBytes(ivHex)));
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String decryptAndDecompressFromBlobData(ReadableMap data, String keyHex, String ivHex) {
        // Decrypts, then decompresses, then decodes the resulting bytes as UTF-8 into the returned
        // string.
        return new String(CryptoUtils.decompress(CryptoUtils.decrypt(this.linjModuleImpl.convertBlobDataToBytes(data), this.linjModuleImpl.convertHexStringToBytes(keyHex), ivHex == null ? null : this.linjModuleImpl.convertHexStringToBytes(ivHex))), StandardCharsets.UTF_8);
    }

    /**
     * Same chain as compressAndEncryptToBlobData but uses deflate; decryptAndInflateFromBlobData
     * is the matching reverse chain.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap deflateAndEncryptToBlobData(String data, String keyHex, String ivHex) {
        return this.linjModuleImpl.convertBytesToBlobData(CryptoUtils.encrypt(CryptoUtils.deflate(data.getBytes()), this.linjModuleImpl.convertHexStringToBytes(keyHex), ivHex == null ? null : this.linjModuleImpl.convertHexStringToBytes(ivHex)));
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String decryptAndInflateFromBlobData(ReadableMap data, String keyHex, String ivHex) {
        return new String(CryptoUtils.inflate(CryptoUtils.decrypt(this.linjModuleImpl.convertBlobDataToBytes(data), this.linjModuleImpl.convertHexStringToBytes(keyHex), ivHex == null ? null : this.linjModuleImpl.convertHexStringToBytes(ivHex))), StandardCharsets.UTF_8);
    }

    /**
     * File-based versions of the decrypt-then-decompress and decrypt-then-inflate chains. The
     * name, key and IV go to the helper, which settles the promise.
     */
    @ReactMethod
    public void decryptAndDecompressFromFileAsync(String name, String keyHex, String ivHex, Promise promise) {
        this.linjModuleImpl.decryptAndDecompressFromFile(name, keyHex, ivHex, promise);
    }

    @ReactMethod
    public void decryptAndInflateFromFileAsync(String name, String keyHex, String ivHex, Promise promise) {
        this.linjModuleImpl.decryptAndInflateFromFile(name, keyHex, ivHex, promise);
    }

    /**
     * Compresses the string's default-charset bytes with CryptoUtils.compress and wraps the result
     * as blob data.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap compressToBlobData(String data, int level) {
        return this.linjModuleImpl.convertBytesToBlobData(CryptoUtils.compress(data.getBytes()));
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String decompressFromBlobData(ReadableMap data) {
        // The decompressed bytes are decoded as UTF-8 regardless of how they were first encoded.
        return new String(CryptoUtils.decompress(this.linjModuleImpl.convertBlobDataToBytes(data)), StandardCharsets.UTF_8);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String decompressFromByteArray(ReadableArray byteArray) {
        return new String(CryptoUtils.decompress(this.linjModuleImpl.convertByteArrayToBytes(byteArray)), StandardCharsets.UTF_8);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap deflateStringToBlobData(String data) {
        return this.linjModuleImpl.convertBytesToBlobData(CryptoUtils.deflate(data.getBytes()));
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String inflateFromBlobData(ReadableMap data) {
        // Inflates the blob bytes and decodes them as UTF-8; inflateFromByteArray does the same
        // from a number array.
        return new String(CryptoUtils.inflate(this.linjModuleImpl.convertBlobDataToBytes(data)), StandardCharsets.UTF_8);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String inflateFromByteArray(ReadableArray byteArray) {
        return new String(CryptoUtils.inflate(this.linjModuleImpl.convertByteArrayToBytes(byteArray)), StandardCharsets.UTF_8);
    }

    /**
     * Returns the helper's integer for the given setting name; getSecureSettings does the same for
     * its own lookup.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public int getGlobalSettings(String name) {
        return this.linjModuleImpl.getGlobalSettings(name);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public int getSecureSettings(String name) {
        return this.linjModuleImpl.getSecureSettings(name);
    }

    /**
     * These window and display queries each return the helper's value synchronously on the JS
     * thread.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public int getUiMode() {
        return this.linjModuleImpl.getUiMode();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public int getStatusBarHeight() {
        return this.linjModuleImpl.getStatusBarHeight();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public int getNavigationBarHeight() {
        return this.linjModuleImpl.getNavigationBarHeight();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap getDisplayCutoutInsets() {
        return this.linjModuleImpl.getDisplayCutoutInsets();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap getDecorViewLocations() {
        return this.linjModuleImpl.getDecorViewLocations();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public int getNavigationBarInteractionMode() {
        return this.linjModuleImpl.getNavigationBarInteractionMode();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean isInMultiWindowMode() {
        return this.linjModuleImpl.isInMultiWindowMode();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean isInPictureInPictureMode() {
        return this.linjModuleImpl.isInPictureInPictureMode();
    }

    /**
     * System-UI changes take a promise, so JavaScript can await the helper settling it instead of
     * blocking.
     */
    @ReactMethod
    public void setStatusBarBackgroundColorAsync(String color, Promise promise) {
        this.linjModuleImpl.asyncSetStatusBarBackgroundColor(color, promise);
    }

    @ReactMethod
    public void setNavigationBarBackgroundColorAsync(String color, Promise promise) {
        this.linjModuleImpl.asyncSetNavigationBarBackgroundColor(color, promise);
    }

    @ReactMethod
    public void setSystemUiVisibilityAsync(int state, Promise promise) {
        this.linjModuleImpl.asyncSetSystemUiVisibility(state, promise);
    }

    @ReactMethod
    public void setCutoutModeAsync(int mode, Promise promise) {
        this.linjModuleImpl.setCutoutMode(mode, promise);
    }

    /**
     * Returns the helper's boolean result of starting the orientation listener.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean startOrientationListener() {
        return this.linjModuleImpl.startOrientationListener();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public int getRotation() {
        return this.linjModuleImpl.getRotation();
    }

    /**
     * Orientation can be set with a promise here or synchronously below; both pass the same int to
     * the helper.
     */
    @ReactMethod
    public void setOrientationAsync(int orientation, Promise promise) {
        this.linjModuleImpl.asyncSetOrientation(orientation, promise);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public void setOrientation(int orientation) {
        this.linjModuleImpl.setOrientation(orientation);
    }

    @ReactMethod
    public void copyToPublicDirectoryAsync(String name, String type, String filename, Promise promise) {
        this.linjModuleImpl.copyToPublicDirectory(name, type, filename, promise);
    }

    /**
     * The arguments are reordered: the helper receives the target directory and file name first
     * and the content URI last.
     */
    @ReactMethod
    public void copyToLocalFromContentUriAsync(String uri, String targetDirPath, String targetFileName, Promise promise) {
        this.linjModuleImpl.copyToLocalFromContentUri(targetDirPath, targetFileName, uri, promise);
    }

    /**
     * Image and video saves pass the source name, MIME type, sub-directory and file name through
     * in that order.
     */
    @ReactMethod
    public void saveMediaStoreImageAsync(String name, String mimeType, String subDir, String filename, Promise promise) {
        this.linjModuleImpl.saveMediaStoreImage(name, mimeType, subDir, filename, promise);
    }

    @ReactMethod
    public void saveMediaStoreVideoAsync(String name, String mimeType, String subDir, String filename, Promise promise) {
        this.linjModuleImpl.saveMediaStoreVideo(name, mimeType, subDir, filename, promise);
    }

    @ReactMethod
    public void getMediaStoreImagesAsync(Promise promise) {
        this.linjModuleImpl.getMediaStoreImages(promise);
    }

    /**
     * Hands the archive name, the file list and the deleteSource flag to the helper, which settles
     * the promise.
     */
    @ReactMethod
    public void zipAsync(String filename, ReadableArray files, boolean deleteSource, Promise promise) {
        this.linjModuleImpl.zip(filename, files, deleteSource, promise);
    }

    /**
     * The helper receives action first and keyCode second, the reverse of this method's own
     * parameter order.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public void sendKeyEvent(int keyCode, int action) {
        this.linjModuleImpl.sendKeyEvent(action, keyCode);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public void simulateKeyEvent(int keyCode, int action) {
        // Unlike sendKeyEvent, this calls a static helper method, using the same
        // action-then-keyCode order.
        LinjModuleImpl.simulateKeyEvent(action, keyCode);
    }

    /**
     * App-lifecycle calls are synchronous, so the JS call returns only after the helper's call
     * does.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public void exitApp() {
        this.linjModuleImpl.exitApp();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public void restartApp() {
        this.linjModuleImpl.restartApp();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public void restartActivity() {
        this.linjModuleImpl.restartActivity();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public void moveTaskToBack() {
        this.linjModuleImpl.moveTaskToBack();
    }

    /**
     * The intent description map goes to the helper, which settles the promise.
     */
    @ReactMethod
    public void sendIntentAsync(ReadableMap data, Promise promise) {
        this.linjModuleImpl.sendIntent(data, promise);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean resizeImage(String src, int width, int height, int quality, String dst) {
        // Passes the source path, width, height, quality and destination straight to a static
        // helper method and returns its boolean.
        return LinjModuleImpl.resizeImage(src, width, height, quality, dst);
    }
}
