/*
 * Encrypts and decrypts whole byte arrays with AES in CBC mode with PKCS5 padding. Both encrypt
 * and decrypt get a fresh Cipher from createCipher, built from the caller's key bytes and the same
 * fixed IV, so data encrypted with a key decrypts with that same key.
 */
package unnamed;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密,操作类
 */

public class AesCipher {

    /**
     * Sixteen bytes, the AES block size that CBC needs for its IV. Every cipher made here shares
     * this one value, so changing it stops the first block of earlier ciphertext from decrypting
     * correctly.
     */
    public static final byte[] IV = {0x64, 0x17, 0x54, 0x72, 0x48, 0x00, 0x04, 0x61
            , 0x49, 0x61, 0x02, 0x34, 0x54, 0x66, 0x12, 0x20};

    /**
     * Returns a Cipher already initialised for opMode. The key bytes are used as-is as the AES
     * key, so a length AES rejects makes init throw InvalidKeyException.
     */
    static public Cipher createCipher(byte[] passwd, int opMode) throws
            InvalidAlgorithmParameterException, InvalidKeyException
            , NoSuchAlgorithmException, NoSuchPaddingException {
        SecretKeySpec keySpec = new SecretKeySpec(passwd, "AES");
        AlgorithmParameterSpec algorithmParameterSpec = new IvParameterSpec(IV);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(opMode, keySpec, algorithmParameterSpec);
        return cipher;
    }

    /**
     * AES解密
     *
     * @param passwd 密码字节数组
     * @param data   待解密的二进制
     * @return byte[] 解密后的数据
     */
    static public byte[] decrypt(byte[] passwd, byte[] data)
            throws InvalidAlgorithmParameterException
            , InvalidKeyException, NoSuchAlgorithmException
            , BadPaddingException, IllegalBlockSizeException
            , NoSuchPaddingException {
        Cipher cipher = createCipher(passwd, Cipher.DECRYPT_MODE);
        // doFinal handles the whole array in one call. Input whose length is not a multiple of 16
        // throws IllegalBlockSizeException, and a wrong key or damaged data usually fails the
        // padding check with BadPaddingException.
        return cipher.doFinal(data);
    }

    /**
     * AES加密
     *
     * @param passwd 密码字节数组
     * @param data   待加密的二进制
     * @return byte[] 加密后的数据
     */
    static public byte[] encrypt(byte[] passwd, byte[] data) throws InvalidAlgorithmParameterException
            , InvalidKeyException, NoSuchAlgorithmException
            , BadPaddingException, IllegalBlockSizeException
            , NoSuchPaddingException {
        Cipher cipher = createCipher(passwd, Cipher.ENCRYPT_MODE);
        // Output is padded up to the next multiple of 16. For example, 20 input bytes give 32, and
        // 16 bytes also give 32 because a full padding block is added.
        return cipher.doFinal(data);
    }
}
