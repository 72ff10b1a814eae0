package com.velvotia.serveturelibrary.model.response;

/**
 * Answer of a file upload: the key under which the backend stored the file.
 */
public class FileUploadResponse extends BaseResponse {

    private String fileKey;

    public String getFileKey() {
        return fileKey;
    }
}
