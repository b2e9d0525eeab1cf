/*
 * Checked exception carrying a message and a string error code. The code stays 0x12200000 unless
 * the two-argument constructor sets it, and getSignetExceptionCode returns it.
 */
package cn.org.bjca.signet.component.core.exceptions;

public class SignetApiException extends  Exception{

    private static final long serialVersionUID = 8426804663068200662L;

    private int excpCode =-1;

    private  String  errCode = "0x12200000";

    private SignetApiException (){}

    public  String getSignetExceptionCode(){
        return  errCode;
    }

    public SignetApiException(String message) {
        super(message);
    }

    public SignetApiException(String errCode,String message) {
        super(message);
        this.errCode=errCode;
    }
}
