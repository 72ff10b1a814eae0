package com.velvotia.serveturelibrary.model;

/**
 * Answer of the POEditor export call: the URL of the exported file.
 */
public class POEditorResponse {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        private String url;

        public String getUrl() {
            return url;
        }
    }
}
