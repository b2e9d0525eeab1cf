/*
 * Generic reply envelope of code, data and msg, used by the verifyface call.
 */
package cn.fenvatec.bdface.http;

public class Response<T> {
    public Integer code;
    public T data;
    public String msg;
}
