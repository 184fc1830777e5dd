package app.helpers;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashes and the content files' encryption. A content file is Base64 text of a 16-byte IV followed
 * by the AES/CBC/PKCS5 cipher text of the UTF-8 content; the AES-128 key is the first 16 bytes of
 * the SHA-256 of the key text.
 */
public class HashUtils {
    private static final String CIPHER = "AES/CBC/PKCS5Padding";

    /** Lower-case hex SHA-256 of the UTF-8 text. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static SecretKeySpec keyFor(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    /** Decrypts a content file's text with the key; throws when the key or the text is wrong. */
    public static String decrypt(String encrypted, String key) throws Exception {
        byte[] data = Base64.decode(encrypted.trim(), Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, keyFor(key), new IvParameterSpec(data, 0, 16));
        byte[] plain = cipher.doFinal(data, 16, data.length - 16);
        return new String(plain, StandardCharsets.UTF_8);
    }

    /** The inverse of decrypt, used to write content files. */
    public static String encrypt(String plain, String key) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, keyFor(key), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[16 + body.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(body, 0, out, 16, body.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /** Text stored as Base64 of its UTF-8 bytes (the assistant's data file). */
    public static String decode(String base64) {
        return new String(Base64.decode(base64.trim(), Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
