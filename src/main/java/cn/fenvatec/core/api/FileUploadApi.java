package cn.fenvatec.core.api;

import cn.fenvatec.core.result.UploadFileResult;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import unnamed.ApiCall;
import unnamed.FormPart;
import unnamed.Multipart;
import unnamed.Post;

public interface FileUploadApi {
    /**
     * Multipart upload; parts c, b and sign travel as form fields beside the file part.
     */
    @Post(value = "/v1/uploadfile")
    @Multipart
    ApiCall<UploadFileResult> uploadFile(
            @FormPart(value = "c") RequestBody c,
            @FormPart(value = "b") RequestBody b,
            @FormPart(value = "sign") RequestBody sign,
            @FormPart MultipartBody.Part file
    );
}
