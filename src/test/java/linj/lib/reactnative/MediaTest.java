/*
 * Exercises LinjModule's storage features under Robolectric: copying files into public directories
 * and out of content URIs, inserting images and videos into MediaStore and listing images back,
 * zipping files into Downloads, and resizing images to JPEG. Each test drives an async method
 * through the inherited promise helper. It then checks the outcome through the file system, the
 * ContentResolver or the rejection message. Of the two row lookups, image goes through the
 * module's own image listing and column queries the ContentResolver directly; both match rows by
 * display name.
 */
package linj.lib.reactnative;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MediaTest extends LinjHost {
    /**
     * These bytes need not decode as an image, because the tests only copy them and compare them
     * byte for byte.
     */
    private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    /**
     * Lists every image row through getMediaStoreImagesAsync and returns the first one whose
     * _display_name matches, or null when none does.
     */
    private ReadableMap image(String displayName) throws Exception {
        ReadableArray rows = (ReadableArray) promise(p -> linj.getMediaStoreImagesAsync(p)).value;
        for (int i = 0; i < rows.size(); i++) if (displayName.equals(rows.getMap(i).getString("_display_name"))) return rows.getMap(i);
        return null;
    }

    /**
     * The display name is bound through "?", so it needs no escaping. The named column is read
     * from the first matching row.
     */
    private String column(Uri table, String displayName, String column) {
        try (Cursor cursor = host.app.getContentResolver().query(table, null, MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[] {displayName}, null)) {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow(column));
        }
    }

    @Test
    public void copiesToAPublicDirectory() throws Exception {
        String source = write("note.txt", "public");
        promise(p -> linj.copyToPublicDirectoryAsync(source, Environment.DIRECTORY_DOWNLOADS, "copy.txt", p));
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "copy.txt");
        assertEquals("public", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        // A source that does not exist settles the promise as a rejection with exactly this
        // message.
        assertEquals("Source file not exists", promise(p -> linj.copyToPublicDirectoryAsync(path("missing"), "Download", "x", p)).message);
    }

    @Test
    public void savesMediaAndCopiesItBackFromItsContentUri() throws Exception {
        // Files.write returns the Path it wrote, so source is that path as a string.
        String source = Files.write(Paths.get(path("photo.png")), IMAGE).toString();
        promise(p -> linj.saveMediaStoreImageAsync(source, "image/png", "Linj", "photo.png", p));
        ReadableMap row = image("photo.png");
        assertEquals("image/png", row.getString("mime_type"));
        // The prefix check accepts anything after Pictures/Linj, such as a trailing separator.
        assertTrue(row.getString("relative_path").startsWith("Pictures/Linj"));
        String target = path("local");
        // The row's uri column is the content URI to copy from. target is a directory, and
        // copy.png is the file name created inside it.
        promise(p -> linj.copyToLocalFromContentUriAsync(row.getString("uri"), target, "copy.png", p));
        assertArrayEquals(IMAGE, Files.readAllBytes(Paths.get(target, "copy.png")));

        // The same PNG bytes are saved as a video. Only the MediaStore row and its DCIM folder are
        // checked, not whether the content is a real video.
        promise(p -> linj.saveMediaStoreVideoAsync(source, "video/mp4", "Linj", "clip.mp4", p));
        assertTrue(column(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", "relative_path").startsWith("DCIM/Linj"));
        assertEquals("Source file not exists", promise(p -> linj.saveMediaStoreImageAsync(path("missing"), "image/png", "Linj", "x.png", p)).message);
    }

    @Test
    public void mediaStoreRowsKeepTheir64BitNumbers() throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "dated.jpg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, 1700000000123L);
        host.app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        assertEquals(1700000000123.0, image("dated.jpg").getDouble("datetaken"), 0);
    }

    @Test
    public void zipsIntoDownloads() throws Exception {
        String first = write("a.txt", "first");
        String second = write("b.txt", "second");
        // Each map pairs a name inside the archive with a source file path. A name can contain
        // folders, and dir/b.txt must come back with its folder intact.
        ReadableArray entries = JavaOnlyArray.of(JavaOnlyMap.of("name", "a.txt", "path", first), JavaOnlyMap.of("name", "dir/b.txt", "path", second));
        // With true passed, the sources are expected to be gone after zipping, as the last
        // assertion checks.
        promise(p -> linj.zipAsync("linj.zip", entries, true, p));
        Uri downloads = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        // The archive is looked up in MediaStore Downloads by display name, and its _id gives the
        // content URI it is read from.
        String id = column(downloads, "linj.zip", MediaStore.MediaColumns._ID);
        ContentResolver resolver = host.app.getContentResolver();
        StringBuilder read = new StringBuilder();
        try (InputStream in = resolver.openInputStream(Uri.withAppendedPath(downloads, id)); ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                byte[] buffer = new byte[64];
                // ZipInputStream.read returns -1 at the end of the current entry, which ends this
                // loop before the next entry is opened.
                for (int n = zip.read(buffer); n > 0; n = zip.read(buffer)) content.write(buffer, 0, n);
                read.append(entry.getName()).append('=').append(content.toString("UTF-8")).append(';');
            }
        }
        // Entry order is part of the check: the archive must list the entries in the order they
        // were given.
        assertEquals("a.txt=first;dir/b.txt=second;", read.toString());
        assertFalse(new File(first).exists() || new File(second).exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void resizesToAJpegOfTheGivenSize() throws Exception {
        try (FileOutputStream out = new FileOutputStream(path("big.png"))) {
            // A 400x300 source with a 100x100 target: both sides shrink to exactly 100, so the
            // aspect ratio is not kept.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(linj.resizeImage(path("big.png"), 100, 100, 90, path("small.jpg")));
        Bitmap small = BitmapFactory.decodeFile(path("small.jpg"));
        assertEquals(100, small.getWidth());
        assertEquals(100, small.getHeight());
        byte[] jpeg = Files.readAllBytes(Paths.get(path("small.jpg")));
        // Every JPEG starts with the bytes FF D8 FF. They are packed into one int to show that the
        // output is JPEG even though the source was PNG.
        assertEquals(0xFFD8FF, (jpeg[0] & 0xFF) << 16 | (jpeg[1] & 0xFF) << 8 | jpeg[2] & 0xFF);
        // A JPEG that is already at the target size is still accepted as a source.
        assertTrue(linj.resizeImage(path("small.jpg"), 100, 100, 90, path("same.jpg")));
        // A missing source gives false rather than throwing.
        assertFalse(linj.resizeImage(path("missing.png"), 100, 100, 90, path("none.jpg")));
    }
}
