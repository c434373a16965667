package belrilio.info.bigdbizvegetable;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the payment keys that the shop's server sends in the Cashfree and RazorPay links: the
 * Base64 of a 16-byte IV followed by the AES/CBC/PKCS5Padding ciphertext, keyed by the SHA-256 of
 * the passphrase. Bad input throws.
 */
public class EncryptionUtils {

    /**
     * The decoded bytes must be at least 16 long, or building the IV throws before any decryption.
     */
    public static String decrypt(String encrypted, String key) throws Exception {
        byte[] data = Base64.decode(encrypted, Base64.DEFAULT);
        // Any passphrase hashes to 32 bytes, so the cipher always runs as AES-256.
        byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(data, 0, 16));
        // For example, a 17-byte plain text pads to 32 bytes, so the Base64 carries 48 bytes and
        // decryption starts at offset 16.
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }
}
