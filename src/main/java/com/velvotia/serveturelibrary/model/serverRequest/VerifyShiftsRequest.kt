package com.velvotia.serveturelibrary.model.serverRequest

/**
 * Body of verifyShifts: the shifts the requester verifies, each with its corrected times.
 */
class VerifyShiftsRequest {
    var requestList: ArrayList<VerifyRequest> = arrayListOf()
}

class VerifyRequest {
    var requestId: Int? = null
    var changes: VerifyChanges = VerifyChanges()
}

class VerifyChanges {
    var checkinDatetime: String? = null
    var checkoutDatetime: String? = null
    var requestTotalTime: Int? = null
    var breakTotalTime: Int? = null
    var workerRating: Int? = null
}
