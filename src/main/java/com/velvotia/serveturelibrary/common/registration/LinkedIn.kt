package com.velvotia.serveturelibrary.common.registration

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.velvotia.serveturelibrary.util.Config
import java.net.URL
import java.net.URLEncoder
import javax.net.ssl.HttpsURLConnection

/**
 * Exchanges a LinkedIn authorization code for an access token and hands it on to
 * [RegisterPresenter.fetchlinkedInUserProfile]. The app's LinkedIn client (client_id,
 * client_secret, redirect_uri) is the JSON of the general data `linkedin_credentials`; without it
 * nothing is requested. Runs on a background thread.
 */
fun requestLinkedInAccessToken(code: String, presenter: RegisterPresenter) {
    val content = Config.getInstance().defaultInitialDataResponse?.getGeneralName("linkedin_credentials")?.data_content ?: return
    val client = Gson().fromJson(content, JsonObject::class.java)
    val params = mapOf(
        "grant_type" to "authorization_code",
        "code" to code,
        "redirect_uri" to client.get("redirect_uri")?.asString,
        "client_id" to client.get("client_id")?.asString,
        "client_secret" to client.get("client_secret")?.asString
    ).entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value ?: "", "UTF-8") }

    val connection = URL("https://www.linkedin.com/oauth/v2/accessToken").openConnection() as HttpsURLConnection
    connection.requestMethod = "POST"
    connection.doOutput = true
    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
    connection.outputStream.use { it.write(params.toByteArray()) }
    val answer = connection.inputStream.bufferedReader().use { it.readText() }
    val token = Gson().fromJson(answer, JsonObject::class.java).get("access_token")?.asString ?: return
    presenter.fetchlinkedInUserProfile(token)
}

/**
 * Puts the LinkedIn member's name and email into the registration and shows them on the screen.
 */
fun registerLinkedInUser(presenter: RegisterPresenter, firstName: String, lastName: String, email: String, profileImg: String) {
    val screen = presenter.registerScreen ?: return
    screen.getRegistrationManager().resolveTextItem(firstName, "first_name")
    screen.getRegistrationManager().resolveTextItem(lastName, "last_name")
    screen.getRegistrationManager().resolveTextItem(email, "email_address")
    screen.loadLinkedInInfo(firstName, lastName, email, profileImg)
}
