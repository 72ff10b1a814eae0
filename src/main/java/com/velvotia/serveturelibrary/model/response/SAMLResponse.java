package com.velvotia.serveturelibrary.model.response;

/**
 * An HTML page handed back by the backend (SAML sign-in form, Bullhorn time and expense page).
 */
public class SAMLResponse extends BaseResponse {

    private String htmlData;

    public String getHtmlData() {
        return htmlData;
    }

    public String getHtml_data() {
        return htmlData;
    }
}
