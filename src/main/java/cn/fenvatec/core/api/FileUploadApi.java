/*
 * Retrofit declaration of a multipart POST to /v1/uploadfile that carries three named text parts,
 * c, b and sign, plus one file part, answered as UploadFileResult.
 */
package cn.fenvatec.core.api;

import com.dalritec.core.base.result.UploadFileResult;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface FileUploadApi {
    @POST(value = "/v1/uploadfile")
    @Multipart
    Call<UploadFileResult> uploadFile(
            @Part(value = "c") RequestBody c,
            @Part(value = "b") RequestBody b,
            @Part(value = "sign") RequestBody sign,
            @Part MultipartBody.Part file
    );
}
