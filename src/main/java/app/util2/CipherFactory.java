package app.util2;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password digests sent to the server (MD5, lower-case hex, for register, login and password
 * reset alike, so the server compares like with like), the decoding of a scanned exchange code
 * (Base64 text), and the AES cipher pair for book files kept on the device. The AES key is this
 * app's own: the MD5 of its package name.
 */
public class CipherFactory {
    private static final String FILE_KEY_SEED = "zenmemex.phonelawyer";

    /**
     * Returns the same digest as encrypt, so either name gives the server the same 32 lower-case
     * hex characters for the same password.
     */
    public static String encode(String password) {
        return md5(password);
    }

    public static String encrypt(String password) {
        return md5(password);
    }

    /** The exchange code inside a scanned Base64 text; "" when it is not one. */
    public static String decode(String code) {
        if (code == null) {
            return "";
        }
        try {
            // Both the scanned text and the decoded result are trimmed. Input that is not Base64
            // throws IllegalArgumentException and yields "".
            return new String(Base64.decode(code.trim(), Base64.DEFAULT), StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    public static Cipher getEncryptCipher() {
        return fileCipher(Cipher.ENCRYPT_MODE);
    }

    public static Cipher getDecryptCipher() {
        return fileCipher(Cipher.DECRYPT_MODE);
    }

    private static Cipher fileCipher(int mode) {
        try {
            // MD5 yields 16 bytes, so this is AES-128. The same seed always gives the same key, so
            // files written earlier still decrypt.
            byte[] key = MessageDigest.getInstance("MD5").digest(FILE_KEY_SEED.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        // A null password yields "", not the digest of an empty text.
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps the leading zero and prints a negative byte as two digits: 10 gives
                // "0a" and -1 gives "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
