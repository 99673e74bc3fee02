/*
 * Static file-system helpers back a React Native bridge: callers pass path strings and either get
 * a value directly (existsSync and the Sync methods) or a Promise resolved, or rejected with the
 * code "Error" and a message. Stat and directory listings share one map shape: name, absolute
 * path, isDirectory, isFile, size for plain files only, and lastModified. Byte reading feeds the
 * text reader, and a recursive helper backs removeDirs. No state is kept between calls.
 */
package linj.lib.reactnative;

import android.util.Base64;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

class FileUtils {
    public static boolean existsSync(String path) {
        return (new File(path)).exists();
    }
    /**
     * Sizes and timestamps go in as doubles because the map has no long type, and a 3 GB file of
     * 3221225472 bytes would not fit an int. lastModified is milliseconds since the epoch. A
     * missing path rejects rather than resolving null.
     */
    public static void statAsync(String path, Promise promise) {
        try {
            File file = new File(path);
            if (file.exists()) {
                WritableMap map = Arguments.createMap();
                map.putString("name", file.getName());
                map.putString("path", file.getAbsolutePath());
                map.putBoolean("isDirectory", file.isDirectory());
                if (file.isFile()) {
                    map.putBoolean("isFile", true);
                    map.putDouble("size", file.length());
                } else map.putBoolean("isFile", false);
                map.putDouble("lastModified", file.lastModified());

                promise.resolve(map);
            } else promise.reject("Error", "path not exists");
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("Error", e.getMessage());
        }
    }
    /**
     * Builds the same map as statAsync but returns it directly; a missing path or any exception
     * gives null, so callers must check for it.
     */
    public static WritableMap statSync(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                WritableMap map = Arguments.createMap();
                map.putString("name", file.getName());
                map.putString("path", file.getAbsolutePath());
                map.putBoolean("isDirectory", file.isDirectory());
                if (file.isFile()) {
                    map.putBoolean("isFile", true);
                    map.putDouble("size", file.length());
                } else map.putBoolean("isFile", false);
                map.putDouble("lastModified", file.lastModified());

                return map;
            } else Log.v("Linj", "file "+path+" not exists");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public static byte[] readFileToBytes(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                FileInputStream inputStream = new FileInputStream(file);
                // The buffer is sized from available() and filled by a single read call; a missing
                // file gives null without opening anything.
                int size = inputStream.available();
                byte[] buf = new byte[size];
                inputStream.read(buf);
                inputStream.close();
                return buf;
            } else return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    public static String readFileSync(String path, String encoding) {
        byte[] buf = readFileToBytes(path);
        if (buf != null) {
            // base64 uses Base64.DEFAULT, which breaks the output with newlines every 76
            // characters. Any other value is taken as a charset name, and an unknown one gives
            // null.
            if (encoding.equals("base64")) {
                return Base64.encodeToString(buf, Base64.DEFAULT);
            } else {
                try {
                    return new String(buf, encoding);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Overwrites the target, because append is false, and concatenates the sources in array order.
     * Sources are deleted only after the output is flushed and closed. An IOException from any
     * source, including a missing one, rejects the promise and leaves every source in place.
     */
    public static void mergeFiles(String path, ReadableArray srcs, boolean removeSrcs, Promise promise) {
        try {
            File file = new File(path);
            if (!file.exists()) file.createNewFile();
            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file, false));
            int size = srcs.size();
            for (int i = 0; i < size; i++) {
                String item = srcs.getString(i);
                File itemFile = new File(item);
                FileInputStream inputStream = new FileInputStream(itemFile);
                byte[] buf = new byte[inputStream.available()];
                inputStream.read(buf);
                inputStream.close();
                outputStream.write(buf);
            }
            outputStream.flush();
            outputStream.close();
            if (removeSrcs) {
                for (int i = 0; i < size; i++) {
                    String item = srcs.getString(i);
                    File itemFile = new File(item);
                    if (itemFile.exists()) itemFile.delete();
                }
            }
            promise.resolve(null);
        } catch (IOException e) {
            e.printStackTrace();
            promise.reject("Error", e.getMessage());
        }
    }

    /**
     * append true adds the bytes after the existing content, false replaces it. createNewFile
     * throws IOException when the parent directory is missing, which becomes a rejection.
     */
    public static void writeFileFromBytes(byte[] data, String path, boolean append, Promise promise) {
        if (data == null) {
            promise.reject("Error", "empty bytes");
        } else {
            try {
                File file = new File(path);
                if (!file.exists()) file.createNewFile();
                BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file, append));
                outputStream.write(data);
                outputStream.flush();
                outputStream.close();
                promise.resolve(null);
            } catch (IOException e) {
                e.printStackTrace();
                promise.reject("Error", e.getMessage());
            }
        }
    }

    /**
     * Resolves true when something was deleted and null when nothing existed, so callers can tell
     * the cases apart. A non-empty directory makes delete return false, which rejects.
     */
    public static void deleteFile(String path, Promise promise) {
        try {
            File file = new File(path);
            if (file.exists()) {
                if (file.delete()) promise.resolve(true);
                else promise.reject("Error", "delete failed");
            } else promise.resolve(null);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("Error", e.getMessage());
        }
    }

    /**
     * Refuses to overwrite an existing destination. renameTo reports failure by returning false
     * rather than throwing, for example across file systems, so that case rejects with "move
     * failed".
     */
    public static void moveFile(String fromPath, String toPath, Promise promise) {
        try {
            File file = new File(fromPath);
            if (file.exists()) {
                File newFile = new File(toPath);
                if (newFile.exists()) {
                    promise.reject("Error", "dest file exists");
                } else {
                    if (file.renameTo(newFile)) promise.resolve(true);
                    else promise.reject("Error", "move failed");
                }
            } else promise.reject("Error", "file not exists");
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("Error", e.getMessage());
        }
    }

    public static void listDir(String path, Promise promise) {
        try {
            File file = new File(path);
            WritableArray result = Arguments.createArray();
            // list returns null when the path is missing or not a directory. The loop then throws
            // NullPointerException, which the catch turns into a rejection. Entries come in
            // whatever order list gives.
            String[] list = file.list();
            for (String itemPath : list) {
                WritableMap item = Arguments.createMap();
                // Child paths are built from the caller's path string, and getAbsolutePath makes
                // the reported path absolute even when the input was relative.
                File itemFile = new File(path+File.separator+itemPath);
                item.putString("name", itemFile.getName());
                item.putString("path", itemFile.getAbsolutePath());
                item.putBoolean("isDirectory", itemFile.isDirectory());
                if (itemFile.isFile()) {
                    item.putBoolean("isFile", true);
                    item.putDouble("size", itemFile.length());
                } else item.putBoolean("isFile", false);
                item.putDouble("lastModified", itemFile.lastModified());

                result.pushMap(item);
            }
            promise.resolve(result);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("Error", e.getMessage());
        }
    }

    public static void makeDirs(String path, Promise promise) {
        try {
            File file = new File(path);
            // The mkdirs result is ignored, so the promise resolves even when the directory
            // already exists or could not be made.
            file.mkdirs();
            promise.resolve(null);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("Error", e.getMessage());
        }
    }

    /**
     * Deletes depth first: children are removed before the directory itself, because File.delete
     * fails on a non-empty directory.
     */
    private static void removeDir(String path, File file) {
        String[] list = file.list();
        for (String item : list) {
            if (!item.equals(".") && !item.equals("..")) {
                String itemPath = path+File.separator+item;
                File itemFile = new  File(itemPath);
                if (itemFile.isDirectory()) removeDir(itemPath, itemFile);
                else itemFile.delete();
            }
        }
        file.delete();
    }

    public static void removeDirs(String path, Promise promise) {
        try {
            File file = new File(path);
            if (file.exists()) {
                if (file.isDirectory()) {
                    // A plain file at the path is deleted directly. In both branches the promise
                    // resolves null without checking whether delete succeeded.
                    removeDir(path, file);
                } else file.delete();
                promise.resolve(null);
            } else {
                promise.reject("Error", "path not exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("Error", e.getMessage());
        }
    }
}
