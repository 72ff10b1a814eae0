/*
 * Apply or withdraw result; carries only the fields BaseResponse declares.
 */
package com.velvotia.serveturelibrary.jobsearch.server.dynamicJS

import com.velvotia.serveturelibrary.model.response.BaseResponse

class DynamicJSApplyForJobResponse : BaseResponse()
