/*
 * Exercises the module's file calls on real files under the app's files folder: asset reads in
 * four encodings, status, reads, writes, merges, moves, deletes and directories. Sync methods are
 * called directly and async ones through LinjHost.promise. The tests check resolved values,
 * rejection messages and codes, and whether a file was left open.
 */
package linj.lib.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import linj.lib.reactnative.stubs.RecordedPromise;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

public class FilesTest extends LinjHost {
    /**
     * Reads the file straight from disk as UTF-8 without going through the module, so what the
     * module wrote can be checked.
     */
    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    @Test
    public void readsAnAssetInEachForm() throws Exception {
        // The same asset is read as text, base64, buffer and blob.
        assertEquals("Hello, Linj!\n", promise(p -> linj.readAssetAsync("hello.txt", "UTF-8", p)).value);
        // The base64 form ends with a newline.
        assertEquals("SGVsbG8sIExpbmohCg==\n", promise(p -> linj.readAssetAsync("hello.txt", "base64", p)).value);
        // "buffer" gives an array of byte values; the first is 'H', which is 72.
        ReadableArray buffer = (ReadableArray) promise(p -> linj.readAssetAsync("hello.txt", "buffer", p)).value;
        assertEquals('H', buffer.getInt(0));
        ReadableMap blob = (ReadableMap) promise(p -> linj.readAssetAsync("hello.txt", "blob", p)).value;
        assertEquals("Hello, Linj!\n", linj.convertBlobDataToString(blob));
    }

    @Test
    public void assetErrorsReject() throws Exception {
        // Both a missing asset and an unknown encoding reject with code "Error".
        assertEquals("Error", promise(p -> linj.readAssetAsync("missing.txt", "UTF-8", p)).code);
        assertEquals("Error", promise(p -> linj.readAssetAsync("hello.txt", "no-such-charset", p)).code);
    }

    @Test
    public void fileStatus() throws Exception {
        // write() returns the full path of the file it created.
        String file = write("status.txt", "12345");
        assertTrue(linj.exists(file));
        ReadableMap stat = linj.stat(file);
        assertEquals("status.txt", stat.getString("name"));
        // "12345" is five ASCII bytes.
        assertEquals(5, stat.getInt("size"));
        assertTrue(stat.getBoolean("isFile"));
        // The files folder itself reports as a directory and not as a file.
        ReadableMap dir = (ReadableMap) promise(p -> linj.statAsync(host.app.getFilesDir().getPath(), p)).value;
        assertTrue(dir.getBoolean("isDirectory"));
        assertFalse(dir.getBoolean("isFile"));
    }

    @Test
    public void missingPathHasNoStatus() throws Exception {
        assertFalse(linj.exists(path("missing")));
        assertNull(linj.stat(path("missing")));
        // The sync stat gives null where statAsync rejects with "path not exists".
        assertEquals("path not exists", promise(p -> linj.statAsync(path("missing"), p)).message);
    }

    @Test
    public void readsAFile() throws Exception {
        // "héllo" takes six UTF-8 bytes, because é needs two.
        String file = write("read.txt", "héllo");
        assertEquals("héllo", linj.readFile(file, "UTF-8"));
        // After a sync read, the module must have closed the file.
        assertFalse(isOpen(file));
        assertEquals("aMOpbGxv\n", linj.readFile(file, "base64"));
        assertEquals("héllo", promise(p -> linj.readFileAsync(file, "UTF-8", p)).value);
    }

    @Test
    public void readingAMissingFileFails() throws Exception {
        // A sync read of a missing file gives null, while the async read rejects with "file not
        // exists".
        assertNull(linj.readFile(path("missing"), "UTF-8"));
        assertEquals("file not exists", promise(p -> linj.readFileAsync(path("missing"), "UTF-8", p)).message);
    }

    @Test
    public void writesReplacingOrAppending() throws Exception {
        String file = path("write.txt");
        // A false flag replaces the file's content and a true flag appends: "old" is replaced by
        // "a", then the base64 write, byte 99 and blob byte 100 are appended, giving "abcd".
        promise(p -> linj.writeFileFromStringAsync("old", file, false, p));
        promise(p -> linj.writeFileFromStringAsync("a", file, false, p));
        promise(p -> linj.writeFileFromBase64Async("Yg==", file, true, p));
        promise(p -> linj.writeFileFromByteArrayAsync(JavaOnlyArray.of(99), file, true, p));
        ReadableMap blob = linj.convertByteArrayToBlobData(JavaOnlyArray.of(100));
        // A blob write resolves with no message.
        assertNull(promise(p -> linj.writeFileFromBlobDataAsync(blob, file, true, p)).message);
        assertEquals("abcd", read(file));
        // A null blob rejects with "empty bytes".
        assertEquals("empty bytes", promise(p -> linj.writeFileFromBlobDataAsync(null, file, true, p)).message);
    }

    @Test
    public void mergesInOrderAndRemovesSources() throws Exception {
        String first = write("1.txt", "one,");
        String second = write("2.txt", "two");
        // Sources are joined in array order, and the true flag deletes them afterwards.
        promise(p -> linj.mergeFilesAsync(path("merged.txt"), JavaOnlyArray.of(first, second), true, p));
        assertEquals("one,two", read(path("merged.txt")));
        // Both sources must be closed as well as deleted.
        assertFalse(isOpen(first) || isOpen(second));
        assertFalse(new File(first).exists() || new File(second).exists());
    }

    @Test
    public void deletesAndMovesFiles() throws Exception {
        String from = write("from.txt", "moved");
        // A successful move resolves true and leaves no source file behind.
        assertEquals(true, promise(p -> linj.moveFileAsync(from, path("to.txt"), p)).value);
        assertEquals("moved", read(path("to.txt")));
        assertFalse(new File(from).exists());
        assertEquals(true, promise(p -> linj.deleteFileAsync(path("to.txt"), p)).value);
        assertFalse(new File(path("to.txt")).exists());
    }

    @Test
    public void deleteAndMoveErrors() throws Exception {
        String from = write("from.txt", "a");
        String to = write("to.txt", "b");
        // Moving onto an existing file rejects and leaves that file's content unchanged.
        assertEquals("dest file exists", promise(p -> linj.moveFileAsync(from, to, p)).message);
        assertEquals("b", read(to));
        assertEquals("file not exists", promise(p -> linj.moveFileAsync(path("missing"), path("x"), p)).message);
        // Moving into a missing folder rejects with code "Error" and keeps the source.
        assertEquals("Error", promise(p -> linj.moveFileAsync(from, path("no-such-dir/to.txt"), p)).code);
        assertTrue(new File(from).exists());
        // Deleting a missing file settles with neither a value nor a message.
        RecordedPromise deleted = promise(p -> linj.deleteFileAsync(path("missing"), p));
        assertNull(deleted.value);
        assertNull(deleted.message);
    }

    @Test
    public void makesListsAndDeletesDirectories() throws Exception {
        String dir = path("a");
        // Creates a, b and c in one call.
        promise(p -> linj.makeDirsAsync(dir + "/b/c", p));
        write("a/file.txt", "x");
        // readDir lists only the direct children of a: folder b and file.txt, but not c.
        ReadableArray list = (ReadableArray) promise(p -> linj.readDirAsync(dir, p)).value;
        Set<String> names = new TreeSet<>();
        // Each name is joined with its isDirectory flag in a sorted set, so the listing's order
        // does not matter.
        for (int i = 0; i < list.size(); i++) names.add(list.getMap(i).getString("name") + list.getMap(i).getBoolean("isDirectory"));
        assertEquals(new TreeSet<>(Arrays.asList("btrue", "file.txtfalse")), names);
        // deleteDirs removes a together with its contents; a second call finds nothing and
        // rejects.
        promise(p -> linj.deleteDirsAsync(dir, p));
        assertFalse(new File(dir).exists());
        assertEquals("path not exists", promise(p -> linj.deleteDirsAsync(dir, p)).message);
    }
}
