/*
 * Declares the Retrofit endpoints for file transfer; a Retrofit service built from this interface
 * supplies the implementations, and callers execute or enqueue the returned Call. The three signed
 * uploads share one multipart shape, with text parts c, b and sign plus one file part, and each
 * reply is parsed into UploadFileResult. The router upload takes any text fields through a part
 * map, and a GET on the same path checks whether the router service is available. Downloads take a
 * full URL and stream the body instead of buffering it in memory.
 */
package com.dalritec.core.base.api;

import com.dalritec.core.base.result.DetectRouterResult;
import com.dalritec.core.base.result.UploadFileResult;
import com.dalritec.core.base.result.UploadRouterResult;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

import retrofit2.http.Url;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.GET;
import retrofit2.http.PartMap;
import retrofit2.http.Streaming;
import retrofit2.http.Part;

/**
 * 上传文件网络访问接口，需要注册Retrofit服务方可方便调用，调用方法不能写在这里
 */
public interface FileApi {
    /**
     * Interface fields are implicitly public static final, so this base URL is a shared constant
     * that can be read without an instance.
     */
    String sRouterBaseUrl = "http://local.ikuai8.com";

    /**
     * UGC上传文件
     */
    @Multipart
    @POST("/v1/ugc/upload_bust")
    Call<UploadFileResult> uploadFileUgc(@Part("c") RequestBody c,
                                          @Part("b") RequestBody b,
                                          @Part("sign") RequestBody sign,
                                          @Part MultipartBody.Part file);

    /**
     * 上传文件
     */
    @Multipart
    @POST("/v1/uploadfile")
    Call<UploadFileResult> uploadFile(@Part("c") RequestBody c,
                                       @Part("b") RequestBody b,
                                       @Part("sign") RequestBody sign,
                                       @Part MultipartBody.Part file);

    /**
     * 上传文件（ynkp）
     */
    @Multipart
    @POST("/ynkp/uploadfile")
    Call<UploadFileResult> uploadFileYnkp(@Part("c") RequestBody c,
                                            @Part("b") RequestBody b,
                                            @Part("sign") RequestBody sign,
                                            @Part MultipartBody.Part file);

    /**
     * 路由器资源服务器上传文件
     */
    @Multipart
    @POST("/yl/upload")
    Call<UploadRouterResult> uploadFileRouter(@PartMap Map<String, RequestBody> fields,
                                           @Part MultipartBody.Part file);

    /**
     * 监测路由器服务可用性
     */
    @GET("/yl/upload")
    Call<DetectRouterResult> detectRouter();

    /**
     * 下载文件
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);
}
