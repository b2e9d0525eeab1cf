/*
 * Upload reply that returns the file URL only on success with data present, otherwise empty.
 */
package com.dalritec.core.base.result;

public class UploadFileResult extends BaseResult {

    private Data data;

    public String getFileUrl() {
        return isSuccess() && data != null ? data.file_url : "";
    }

    public class Data {
        // [[ 上传文件
        private String file_url;
        // ]]
    }
}
