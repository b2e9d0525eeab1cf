package cn.fenvatec.app.api;

import cn.fenvatec.app.result.LoginResult;
import cn.fenvatec.app.result.TestResult;

import retrofit2.Call;

import unnamed.Post;
import unnamed.FormUrlEncoded;
import unnamed.Field;
import unnamed.Get;
import unnamed.Query;

/**
 * Retrofit service; each method returns a Call that does nothing until executed or enqueued.
 */
public interface DemoApi {
    /**
     * Sent as a form body, with the field names "c", "b" and "sign".
     */
    @Post("/login")
    @FormUrlEncoded
    Call<LoginResult> login(@Field("c") String nonce, @Field("b") String password, @Field("sign") String sign);

    @Get("/holiday/test/")
    Call<TestResult> test(@Query("id") String id);
}
