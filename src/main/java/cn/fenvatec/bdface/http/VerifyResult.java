package cn.fenvatec.bdface.http;

/**
 * data of the verifyface reply: result 0 when the face and the identity match, else the failure's
 * code, which the failure page turns into its message.
 */
public class VerifyResult {
    /**
     * Set only from the reply; this class has no setter.
     */
    private int result;

    public int getResult() {
        return result;
    }
}
