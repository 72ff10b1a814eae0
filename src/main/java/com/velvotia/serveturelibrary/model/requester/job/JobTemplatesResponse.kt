/*
 * Backend answer with the job templates in jobList; null when absent.
 */
package com.velvotia.serveturelibrary.model.requester.job

import com.velvotia.serveturelibrary.model.response.BaseResponse

class JobTemplatesResponse : BaseResponse() {
    var jobList: ArrayList<JobTemplate>? = null
}
