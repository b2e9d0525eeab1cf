/*
 * Declares two Retrofit endpoints: a form-encoded POST to /login sending fields c, b and sign, and
 * a GET to /holiday/test/ that takes an id query parameter.
 */
package cn.fenvatec.app.api;

import cn.fenvatec.app.result.LoginResult;
import cn.fenvatec.app.result.TestResult;

import retrofit2.Call;

import retrofit2.http.POST;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Field;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface DemoApi {
    @POST("/login")
    @FormUrlEncoded
    Call<LoginResult> login(@Field("c") String nonce, @Field("b") String password, @Field("sign") String sign);

    @GET("/holiday/test/")
    Call<TestResult> test(@Query("id") String id);
}
