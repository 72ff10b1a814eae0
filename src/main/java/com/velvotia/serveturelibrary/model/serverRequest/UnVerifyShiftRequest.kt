package com.velvotia.serveturelibrary.model.serverRequest

/**
 * Body of unVerifyShifts: the shift whose verification is withdrawn.
 */
class UnVerifyShiftRequest {
    var requestId: Int? = null
}
