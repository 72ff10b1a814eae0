package com.velvotia.serveturelibrary.model.response;

import com.velvotia.serveturelibrary.model.RegistrationInfo;

import java.util.List;

/**
 * Answer listing the registration fields of a marketplace.
 */
public class RegistrationInfoResponse extends BaseResponse {

    private List<RegistrationInfo> registrationInfo;

    public List<RegistrationInfo> getRegistrationInfo() {
        return registrationInfo;
    }
}
