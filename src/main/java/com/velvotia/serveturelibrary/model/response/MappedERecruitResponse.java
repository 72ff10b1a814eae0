package com.velvotia.serveturelibrary.model.response;

import java.util.HashMap;

/**
 * Answer of getMappedERecruitList: each choice id mapped to its eRecruit value.
 */
public class MappedERecruitResponse extends BaseResponse {

    public HashMap<String, String> map_result;
}
