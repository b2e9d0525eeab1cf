/*
 * Holds the bd_token string nested inside BdFaceTokenResult's data object.
 */
package cn.fenvatec.bdface.http;

public class BdToken {
    public String bd_token;

    public String getBd_token() {
        return bd_token;
    }
}
