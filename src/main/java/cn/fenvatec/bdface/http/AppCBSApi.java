package cn.fenvatec.bdface.http;

import retrofit2.Call;

import unnamed.Post;
import unnamed.FormEncoded;
import unnamed.FormField;

/**
 * Both endpoints send form fields c, b and sign. The sign field goes with c and b, in a form that
 * is not shown in this code.
 */
public interface AppCBSApi {

    /**
     * 获取用户获取SDK 百度人脸认证 token
     */
    @FormEncoded
    @Post("/v1/getuserfacetoken")
    Call<BdFaceTokenResult> getUserFaceToken(@FormField("c") String c,
                                                    @FormField("b") String b,
                                                    @FormField("sign") String sign);

    @FormEncoded
    @Post("/v1/verifyface")
    Call<Response<VerifyResult>> verifyface(@FormField("c") String c,
                                                               @FormField("b") String b,
                                                               @FormField("sign") String sign);

}
