package unnamed;

import java.util.Map;

/**
 * Result of a face verification (FaceVerifier.start): status 0 with the image data, sKey and
 * xDeviceId for the server's check, or another status with resultMsg.
 */
public interface FaceVerifyCallback {
    /**
     * Check status before reading data, because its keys differ by status.
     */
    void onResult(int status, Map<String, Object> data);
}
