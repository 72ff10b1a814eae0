/*
 * A paged pay check list answer: the checks plus a total count.
 */
package paystub.com.serveture.paystublibrary.network.model

class PayListResponse {
    var data: List<PayCheck>? = null
    var totalCount: Int? = null
}
