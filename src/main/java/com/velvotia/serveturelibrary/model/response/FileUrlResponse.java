package com.velvotia.serveturelibrary.model.response;

/**
 * Answer of getS3AbsoluteUrl: the absolute URL of a stored file.
 */
public class FileUrlResponse extends BaseResponse {

    private String fileUrl;

    public String getFileUrl() {
        return fileUrl;
    }
}
