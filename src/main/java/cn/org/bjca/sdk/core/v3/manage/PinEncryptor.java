package cn.org.bjca.sdk.core.v3.manage;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 签名密码发往服务端前的处理：SHA-256 摘要（小写十六进制），服务端只保存并比对摘要。
 */
public final class PinEncryptor {

    private static final PinEncryptor INSTANCE = new PinEncryptor();

    private PinEncryptor() {
    }

    public static PinEncryptor getInstance() {
        return INSTANCE;
    }

    public String encrypt(String pin) {
        // Null in, null out. An empty PIN still gives a digest.
        if (pin == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(pin.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask keeps negative bytes from sign-extending: byte -1 gives "ff". The
                // result is always 64 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
