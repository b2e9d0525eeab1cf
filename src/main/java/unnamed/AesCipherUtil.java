/*
 * Encrypts and decrypts with AES/CBC/PKCS5Padding. The key is built from the static keyParts words
 * and the IV is the static iv array, and both are read afresh on every call. To build the key,
 * each word goes through permuteBits, then rotateLeft by its array index, then intToChars, and the
 * four-char pieces are joined. encryptToBase64 and decryptFromBase64 wrap the byte-level calls
 * with UTF-8 conversion and j0 encoding. The cipher, key-generation and digest methods catch their
 * failures and return null, or an empty string for md5Hex, instead of throwing.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipherUtil {
    /**
     * Mutable IV shared by encryptAes and decryptAes; AES/CBC needs 16 bytes, and any other length
     * makes Cipher.init throw, so both methods return null.
     */
    public static byte[] iv = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Eight words that joinKeyParts turns into the key, four chars each, giving a 32-char string;
     * changing an entry changes the key for every later call, so earlier ciphertext will not
     * decrypt to the same plaintext.
     */
    public static int[] keyParts = {0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Returns a fresh random 128-bit AES key in the string form produced by j0.b, or null if any
     * step throws; encryptAes and decryptAes derive their key from keyParts instead.
     */
    public static String generateKey() {
        SecureRandom secureRandom = new SecureRandom();
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(128, secureRandom);
            return com.amap.api.mapcore.util.j0.b(keyGenerator.generateKey().getEncoded());
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Packs value into four chars, most significant byte first, each char holding 0..255; for
     * example 0x41424344 gives "ABCD".
     */
    public static String intToChars(int value) {
        char[] chars = new char[4];
        for (int i = 0; i < 4; i++) {
            int index = (4 - i) - 1;
            chars[index] = (char) ((value >>> (i * 8)) & 255);
            toBinaryString(chars[index]);
        }
        return new String(chars);
    }

    /**
     * Returns a space followed by 32 '0' or '1' digits, highest bit first: step i isolates bit
     * 31-i and shifts it down to 0 or 1, so 5 gives a space, 29 zeros and 101.
     */
    public static String toBinaryString(int value) {
        String str = " ";
        for (int i = 0; i < 32; i++) {
            str = str + ((value & (Integer.MIN_VALUE >>> i)) >>> (31 - i));
        }
        return str;
    }

    // 交换每对相邻的奇偶位
    public static int permuteBits(int value) {
        // Each round shifts in a 1 two places up, so after 15 rounds mask holds the 16 even bits
        // (0x55555555) and shiftedMask the odd bits (0xAAAAAAAA); for example 1 becomes 2, and 6
        // (0110) becomes 9 (1001).
        int mask = 1;
        for (int i = 0; i < 15; i++) {
            mask = mask << 2 | 1;
        }
        int shiftedMask = mask << 1;
        return (shiftedMask & value) >>> 1 | (value & mask) << 1;
    }

    public static int rotateLeft(int value, int shift) {
        // The sign-extending >> copies the set top bit down each round, leaving the top shift bits
        // set; those are moved to the bottom and ORed with the left shift, e.g. 0x80000001 rotated
        // by 1 gives 3, and a shift of 0 keeps the mask 0 and returns value unchanged.
        int mask = 0;
        for (int i = 0; i < shift; i++) {
            mask = (mask >> 1) | Integer.MIN_VALUE;
        }
        return ((value & mask) >>> (32 - shift)) | (value << shift);
    }

    public static String encodeWord(int value, int index) {
        // Word i of keyParts is rotated by i bits after its bit pairs are swapped, so equal words
        // at different positions give different chars.
        return intToChars(rotateLeft(permuteBits(value), index));
    }

    public static String md5Hex(String str) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            char[] charArray = str.toCharArray();
            byte[] bytes = new byte[charArray.length];
            for (int i = 0; i < charArray.length; i++) {
                // Each char is cut to its low 8 bits rather than encoded, so chars of 128 and
                // above are not hashed as their UTF-8 bytes.
                bytes[i] = (byte) charArray[i];
            }
            byte[] digest = instance.digest(bytes);
            StringBuffer stringBuffer = new StringBuffer();
            for (byte b : digest) {
                int value = b & 255;
                // The zero pad keeps two hex digits per digest byte, giving 32 lowercase
                // characters.
                if (value < 16) {
                    stringBuffer.append("0");
                }
                stringBuffer.append(Integer.toHexString(value));
            }
            return stringBuffer.toString();
        } catch (Throwable e) {
            // Any failure, including a null str, yields an empty string.
            return "";
        }
    }

    public static String joinKeyParts(int[] parts) {
        StringBuilder builder = new StringBuilder();
        // A null array gives an empty string.
        if (parts != null) {
            for (int i = 0; i < parts.length; i++) {
                builder.append(encodeWord(parts[i], i));
            }
        }
        return builder.toString();
    }

    public static byte[] encryptAes(byte[] data) {
        try {
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            String joinKeyParts = joinKeyParts(keyParts);
            // A key char under 128 becomes one UTF-8 byte and higher chars two, so the key is 32
            // bytes only when every char is below 128; any other length makes init throw and the
            // method return null.
            SecretKeySpec secretKeySpec = new SecretKeySpec(joinKeyParts.getBytes("UTF-8"), "AES");
            Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Mode 1 is Cipher.ENCRYPT_MODE; decryptAes uses 2, DECRYPT_MODE, with the same key
            // and IV, which the round trip depends on.
            instance.init(1, secretKeySpec, ivParameterSpec);
            return instance.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] decryptAes(byte[] data) {
        try {
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            String joinKeyParts = joinKeyParts(keyParts);
            SecretKeySpec secretKeySpec = new SecretKeySpec(joinKeyParts.getBytes("UTF-8"), "AES");
            Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
            instance.init(2, secretKeySpec, ivParameterSpec);
            return instance.doFinal(data);
        } catch (Throwable e) {
            return null;
        }
    }

    public static String decryptFromBase64(String str) {
        try {
            byte[] decoded = com.amap.api.mapcore.util.j0.e(str);
            // If decryptAes returns null, building the String throws and the catch returns null,
            // so a wrong key or bad padding shows up here only as null.
            return new String(decryptAes(decoded), "UTF-8");
        } catch (Throwable e) {
            return null;
        }
    }

    public static String encryptToBase64(String str) {
        try {
            // UTF-8 here matches the UTF-8 decoding in decryptFromBase64.
            byte[] encryptAes = encryptAes(str.getBytes("UTF-8"));
            return com.amap.api.mapcore.util.j0.b(encryptAes);
        } catch (Throwable e) {
            return null;
        }
    }
}
