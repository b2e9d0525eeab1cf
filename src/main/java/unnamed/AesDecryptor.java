/*
 * Splits the input into a 16-byte AES key followed by the cipher text, then decrypts that text
 * with AES in CBC mode with PKCS5 padding. Any failure is logged with the input length and yields
 * null instead of an exception.
 */
package unnamed;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesDecryptor {
    // AES加密向量
    @SuppressWarnings("ConstantConditions")
    public static final byte[] iv = {0, 1, 1, 2, 3, 5, 8, 13, 8, 7, 6, 5, 4, 3, 2, 1};

    static {
        new IvParameterSpec(iv);
    }

    public static byte[] decrypt(byte[] dataEncrypted) {
        try {
            // the first 16 bytes are the key, the rest is the cipher text
            byte[] keyBytes = new byte[16];
            // Input shorter than 16 bytes makes this size negative; the resulting exception is
            // caught below and null is returned, as it is for null input.
            byte[] dataBytes = new byte[dataEncrypted.length - 16];
            System.arraycopy(dataEncrypted, 0, keyBytes, 0, 16);
            System.arraycopy(dataEncrypted, 16, dataBytes, 0, dataEncrypted.length - 16);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(com.amap.api.mapcore.util.f1.u());
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
            // The cipher text must be a whole number of 16-byte blocks with valid padding, or
            // doFinal throws and the method returns null.
            return cipher.doFinal(dataBytes);
        } catch (Throwable e) {
            com.amap.api.mapcore.util.l2.b(e, "Encrypt", "decryptRsponse length = " + (dataEncrypted != null ? dataEncrypted.length : 0));
            return null;
        }
    }
}
