/*
 * Checks the module's byte, blob, digest, AES and compression methods against known values and by
 * round trips, using LinjHost's module together with its hex, byte-array and promise helpers.
 * Async file steps go through promise(), which waits for each to settle, so a file written by one
 * step exists when the next step reads it.
 */
package linj.lib.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class CryptoTest extends LinjHost {
    /**
     * Key and IV are written as 32 hex digits, the form the hex-keyed calls below take.
     */
    private static final String KEY = "000102030405060708090a0b0c0d0e0f";
    private static final String IV = "0f0e0d0c0b0a09080706050403020100";
    /**
     * The expected SHA-256 of "abc" in lowercase hex, shared by every SHA-256 check.
     */
    private static final String ABC_SHA256 = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";

    /**
     * The text's UTF-8 bytes as a bridge array of ints from 0 to 255.
     */
    private static ReadableArray text(String text) {
        return array(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void blobDataHoldsTheBytesUntilReleased() {
        // The bytes 104, 105 and 255 are stored under a blob id and read back whole as 6869ff.
        ReadableMap blob = linj.convertByteArrayToBlobData(JavaOnlyArray.of(104, 105, 255));
        assertEquals("6869ff", hex(linj.convertBlobDataToByteArray(blob)));
        // A slice of the same blob id with offset 0 and size 2 covers only bytes 104 and 105,
        // which decode as "hi".
        ReadableMap slice = JavaOnlyMap.of("blobId", blob.getString("blobId"), "offset", 0, "size", 2);
        assertEquals("hi", linj.convertBlobDataToString(slice));
        linj.releaseBlobData(blob);
        // After release the id no longer resolves, so reading it gives null.
        assertNull(linj.convertBlobDataToByteArray(blob));
    }

    @Test
    public void digests() {
        assertEquals(ABC_SHA256, linj.hexdigest("SHA-256", "abc"));
        assertEquals(ABC_SHA256, hex(linj.digest("SHA-256", "abc")));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(linj.digestFromByteArray("MD5", text("abc"))));
        assertEquals(ABC_SHA256, linj.hexdigestFromByteArray("SHA-256", text("abc")));
        assertEquals(ABC_SHA256, linj.hexdigestFromBlobData("SHA-256", linj.convertByteArrayToBlobData(text("abc"))));
        // An unknown algorithm name gives null instead of throwing.
        assertNull(linj.digest("NO-SUCH-DIGEST", "abc"));
    }

    @Test
    public void aesKnownCiphertextAndRoundTrips() {
        // With a null IV, one 16-byte block encrypts to 32 bytes; only the first 16 are compared
        // with the expected block.
        ReadableArray block = linj.encrypt(array(new byte[] {0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77,
                (byte) 0x88, (byte) 0x99, (byte) 0xaa, (byte) 0xbb, (byte) 0xcc, (byte) 0xdd, (byte) 0xee, (byte) 0xff}), KEY, null);
        assertEquals("69c4e0d86a7b0430d8cdb78070b4c55a", hex(block).substring(0, 32));
        assertEquals(32, block.size());
        ReadableArray hexKeyed = linj.encryptToByteArray("secret text", KEY, IV);
        assertEquals("secret text", new String(bytes(linj.decrypt(hexKeyed, KEY, IV)), StandardCharsets.UTF_8));
        // A 16-character key and IV that are not hex digits must also round-trip.
        ReadableArray rawKeyed = linj.encrypt(text("secret text"), "0123456789abcdef", "fedcba9876543210");
        assertEquals("secret text", new String(bytes(linj.decrypt(rawKeyed, "0123456789abcdef", "fedcba9876543210")), StandardCharsets.UTF_8));
        // Decrypting a blob gives a new blob whose bytes read back as the original string.
        ReadableMap decrypted = linj.decryptBlobData(linj.convertByteArrayToBlobData(hexKeyed), KEY, IV);
        assertEquals("secret text", linj.convertBlobDataToString(decrypted));
    }

    @Test
    public void aesWithTheWrongKeyGivesNull() {
        ReadableArray encrypted = linj.encryptToByteArray("secret text", KEY, IV);
        // Decrypting with a different key gives null, not wrong bytes or an exception.
        assertNull(linj.decrypt(encrypted, "ffeeddccbbaa99887766554433221100", IV));
    }

    @Test
    public void gzipAndDeflate() {
        ReadableArray gzip = linj.compress(text("hello hello hello"));
        // Gzip output starts with the format's magic bytes 1f 8b.
        assertEquals("1f8b", hex(gzip).substring(0, 4));
        assertEquals("hello hello hello", new String(bytes(linj.decompress(gzip)), StandardCharsets.UTF_8));
        assertEquals("hello hello hello", linj.decompressFromByteArray(gzip));
        ReadableArray deflated = linj.deflate(text("hello hello hello"));
        assertEquals("hello hello hello", new String(bytes(linj.inflate(deflated)), StandardCharsets.UTF_8));
        assertEquals("hello hello hello", linj.inflateFromByteArray(deflated));
        // String-to-blob compression and deflation each round-trip through their matching blob
        // readers.
        assertEquals("zipped", linj.decompressFromBlobData(linj.compressToBlobData("zipped", 9)));
        assertEquals("deflated", linj.inflateFromBlobData(linj.deflateStringToBlobData("deflated")));
    }

    @Test
    public void decompressingWhatIsNotGzipGivesNull() {
        // Input without a gzip header decompresses to null.
        assertNull(linj.decompress(text("plain text")));
    }

    @Test
    public void compressAndEncryptPipelines() throws Exception {
        ReadableMap gzipped = linj.compressAndEncryptToBlobData("pipeline text", KEY, IV);
        assertEquals("pipeline text", linj.decryptAndDecompressFromBlobData(gzipped, KEY, IV));
        // The deflate pipeline accepts a null IV when encrypting and when decrypting.
        ReadableMap deflated = linj.deflateAndEncryptToBlobData("pipeline text", KEY, null);
        assertEquals("pipeline text", linj.decryptAndInflateFromBlobData(deflated, KEY, null));
        // Each write is waited for before the file is read back, since promise() returns only
        // after the promise settles.
        promise(p -> linj.writeFileFromBlobDataAsync(gzipped, path("gzip.bin"), false, p));
        assertEquals("pipeline text", promise(p -> linj.decryptAndDecompressFromFileAsync(path("gzip.bin"), KEY, IV, p)).value);
        promise(p -> linj.writeFileFromBlobDataAsync(deflated, path("deflate.bin"), false, p));
        assertEquals("pipeline text", promise(p -> linj.decryptAndInflateFromFileAsync(path("deflate.bin"), KEY, null, p)).value);
    }

    @Test
    public void filePipelineErrors() throws Exception {
        // A missing file fails at the reading stage, which has its own message.
        assertEquals("read file failed", promise(p -> linj.decryptAndDecompressFromFileAsync(path("missing"), KEY, IV, p)).message);
        promise(p -> linj.writeFileFromBlobDataAsync(linj.compressAndEncryptToBlobData("x", KEY, IV), path("gzip.bin"), false, p));
        // Using the IV as the key, or reading a gzip file through the inflate path, both fail with
        // the same decrypt-or-decompress message.
        assertEquals("decrypt or decompress failed", promise(p -> linj.decryptAndDecompressFromFileAsync(path("gzip.bin"), IV, IV, p)).message);
        assertEquals("decrypt or decompress failed", promise(p -> linj.decryptAndInflateFromFileAsync(path("gzip.bin"), KEY, IV, p)).message);
    }

    /**
     * Turns the ints back into signed bytes, so 255 becomes -1, before new String decodes them as
     * UTF-8.
     */
    private static byte[] bytes(ReadableArray array) {
        byte[] bytes = new byte[array.size()];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) array.getInt(i);
        return bytes;
    }
}
