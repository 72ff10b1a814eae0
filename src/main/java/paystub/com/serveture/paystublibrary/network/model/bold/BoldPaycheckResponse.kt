/*
 * A pay check list answer whose results start empty, not null.
 */
package paystub.com.serveture.paystublibrary.network.model.bold

class BoldPaycheckResponse {
    var results: List<BoldPaycheck> = listOf()
}
