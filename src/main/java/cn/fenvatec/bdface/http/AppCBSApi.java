/*
 * Retrofit interface with two form-encoded POST calls. Each sends the same three fields c, b and
 * sign. The face-token call returns a bare BdFaceTokenResult.
 */
package cn.fenvatec.bdface.http;

import retrofit2.Call;

import retrofit2.http.POST;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Field;

public interface AppCBSApi {

    /**
     * 获取用户获取SDK 百度人脸认证 token
     */
    @FormUrlEncoded
    @POST("/v1/getuserfacetoken")
    Call<BdFaceTokenResult> getUserFaceToken(@Field("c") String c,
                                                    @Field("b") String b,
                                                    @Field("sign") String sign);

    /**
     * Unlike the token call, this reply is parsed into the generic Response envelope, with
     * VerifyResult as its data.
     */
    @FormUrlEncoded
    @POST("/v1/verifyface")
    Call<Response<VerifyResult>> verifyface(@Field("c") String c,
                                                               @Field("b") String b,
                                                               @Field("sign") String sign);

}
