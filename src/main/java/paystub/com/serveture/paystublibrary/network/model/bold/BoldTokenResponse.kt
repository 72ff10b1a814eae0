/*
 * A token answer with a single nullable access_token, null by default.
 */
package paystub.com.serveture.paystublibrary.network.model.bold

class BoldTokenResponse {
    var access_token: String? = null
}
