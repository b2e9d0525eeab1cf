/*
 * Wraps the token payload of getUserFaceToken, read through its data field.
 */
package cn.fenvatec.bdface.http;

public class BdFaceTokenResult {
    private BdToken data;

    public BdToken getData() {
        return data;
    }
}
