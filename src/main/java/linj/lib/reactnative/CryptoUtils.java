/*
 * Static helpers turn byte arrays into digests, GZIP or zlib-compressed data, and AES ciphertext,
 * and reverse the compression and encryption. Each method logs and returns null when given null
 * data. Each also turns the checked failures it catches into a null result instead of throwing, so
 * callers must test for null. The pairs compress/decompress, deflate/inflate and encrypt/decrypt
 * are inverses only when called with matching formats and the same key and IV.
 */
package linj.lib.reactnative;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class CryptoUtils {
    /**
     * Looks up the algorithm by the name passed in, such as SHA-256, and an unknown name yields
     * null rather than an exception. The result length is fixed by the algorithm, for example 32
     * bytes for SHA-256.
     */
    public static byte[] digest(String method, byte[] data) {
        if (data == null) {
            Log.v("Linj", "CryptoUtils.digest(null)");
            return null;
        } else {
            try {
                MessageDigest digest = MessageDigest.getInstance(method);
                return digest.digest(data);
            } catch (NoSuchAlgorithmException e) {
                return null;
            }
        }
    }

    public static byte[] compress(byte[] data) {
        if (data == null) {
            Log.v("Linj", "CryptoUtils.compress(null)");
            return null;
        } else {
            try {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                GZIPOutputStream stream = new GZIPOutputStream(os);
                stream.write(data);
                // Closing before reading the buffer is required, because close writes the GZIP
                // trailer; without it the output could not be decompressed.
                stream.close();
                return os.toByteArray();
            } catch (IOException e) {
                return null;
            }
        }
    }

    public static byte[] decompress(byte[] data) {
        if (data == null) {
            Log.v("Linj", "CryptoUtils.decompress(null)");
            return null;
        } else {
            try {
                ByteArrayInputStream is = new ByteArrayInputStream(data);
                // The input must start with a GZIP header, otherwise the constructor throws
                // IOException and the method returns null.
                GZIPInputStream stream = new GZIPInputStream(is, 1024);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                // Reads in 1024-byte chunks until read returns -1, so decompressed output of any
                // size is collected into os.
                while (true) {
                    int len = stream.read(buffer);
                    if (len != -1) {
                        os.write(buffer, 0, len);
                    } else {
                        break;
                    }
                }
                stream.close();
                return os.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static byte[] deflate(byte[] data) {
        if (data == null) {
            Log.v("Linj", "CryptoUtils.deflate(null)");
            return null;
        } else {
            try {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                DeflaterOutputStream stream = new DeflaterOutputStream(os, new Deflater());
                stream.write(data);
                // finish flushes the deflater's remaining output. The default Deflater writes a
                // zlib header and checksum, so this output suits inflate but not decompress.
                stream.finish();
                stream.close();
                return os.toByteArray();
            } catch (IOException e) {
                return null;
            }
        }
    }

    public static byte[] inflate(byte[] data) {
        if (data == null) {
            Log.v("Linj", "CryptoUtils.inflate(null)");
            return null;
        } else {
            try {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                // Each write decompresses straight into os, and finish then pushes out anything
                // still buffered; bad zlib data surfaces as IOException and gives null.
                InflaterOutputStream stream = new InflaterOutputStream(os);
                stream.write(data);
                stream.finish();
                stream.close();
                return os.toByteArray();
            } catch (IOException e) {
                return null;
            }
        }
    }

    /**
     * Uses the key bytes directly as the AES key, so they must be 16, 24 or 32 bytes long; any
     * other length, or a null key, makes the generic catch return null. A null iv selects ECB
     * mode, otherwise CBC with that IV, which must be 16 bytes. PKCS7 padding always adds 1 to 16
     * bytes: 20 bytes of data become 32 bytes of ciphertext, and 32 bytes become 48.
     */
    public static byte[] encrypt(byte[] data, byte[] key, byte[] iv) {
        if (data == null) {
            Log.v("Linj", "CryptoUtils.encrypt(null)");
            return null;
        } else {
            try {
                SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
                if (iv == null) {
                    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, keySpec);
                    return cipher.doFinal(data);
                } else {
                    IvParameterSpec ivSpec = new IvParameterSpec(iv);
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
                    return cipher.doFinal(data);
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return null;
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
                return null;
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Must receive the same key and the same null or non-null iv as encrypt, since a null iv
     * selects ECB and a non-null one CBC. A bad key or IV length, data whose length is not a
     * multiple of 16, or bad padding after decryption makes init or doFinal throw, and the catch
     * returns null.
     */
    public static byte[] decrypt(byte[] data, byte[] key, byte[] iv) {
        if (data == null) {
            Log.v("Linj", "CryptoUtils.decrypt(null)");
            return null;
        } else {
            try {
                SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
                if (iv == null) {
                    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
                    cipher.init(Cipher.DECRYPT_MODE, keySpec);
                    return cipher.doFinal(data);
                } else {
                    IvParameterSpec ivSpec = new IvParameterSpec(iv);
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                    cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
                    return cipher.doFinal(data);
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return null;
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
                return null;
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
