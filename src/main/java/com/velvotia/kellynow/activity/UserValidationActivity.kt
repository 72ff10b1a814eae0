/*
 * Asks a user to confirm their identity by typing either the email address or the last name held
 * in their profile, and then logs them in. onCreate reads the user and response from the intent
 * extras and asks UserValidationPresenter to log in without validation. It then keeps the auth
 * token and signs out. The presenter calls loadData back with the profile; loadData either picks
 * email or last name and shows a masked hint, or skips the step. Each press of the apply button
 * runs checkValidation, which counts wrong entries and logs in again with validation on a match.
 * Once the attempts run out, it disables the user.
 */
package com.velvotia.kellynow.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.widget.Toast

import com.velvotia.kellynow.R
import com.velvotia.kellynow.accessories.BaseActivity
import com.velvotia.kellynow.provider.activity.ProviderMainActivity
import com.velvotia.serveturelibrary.model.Request
import com.velvotia.serveturelibrary.model.UserProfile
import com.velvotia.serveturelibrary.model.response.UserResponse
import com.velvotia.serveturelibrary.provider.presenter.UserValidationPresenter
import com.velvotia.serveturelibrary.provider.presenter.UserValidationScreen
import com.velvotia.serveturelibrary.util.UserAuth
import com.velvotia.serveturelibrary.util.ViewUtil

import kotlinx.android.synthetic.main.activity_user_validation.*

class UserValidationActivity : BaseActivity(), UserValidationScreen {

    private var presenter: UserValidationPresenter? = null
    // These are the expected answers, taken from the profile in loadData. The email takes
    // priority, and the last name is used only when the email is null or empty.
    private var correctEmail: String? = null
    private var correctLastName: String? = null
    // Counts wrong entries so far. checkValidation accepts tries while this is 0 to 10, so after
    // eleven wrong answers the next press takes the out-of-attempts branch.
    private var numberOfAttempts: Int = 0

    // Read from UserAuth before signOut runs, so that disableUser can still be given it later.
    var userToken: String? = null
    var userId: Int? = null
    var deepLink: String? = null
    var requestId: String? = null
    var userResponse: UserResponse? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_user_validation)
        presenter = UserValidationPresenter(this)
        showLoadingBar()
        var extras = intent.extras
        if ( extras != null){
            // getInt returns 0 for a missing key, so userId is never null once extras exist, and
            // requestId likewise becomes "0" when absent.
            userId = extras.getInt("userId")
            deepLink = extras.getString("deepLink")
            requestId = extras.getInt("requestId").toString()
            userResponse = extras.getParcelable("userResponse")
            if ( userId != null && userResponse != null){
                // Same call that successFulValidation makes after a correct answer, but with the
                // flag false instead of true.
                presenter?.loginUser(this,userResponse!!,false)
            }
            userToken = UserAuth.getAuthToken(this)
            UserAuth.signOut(this)
        }

        btn_apply.setOnClickListener {
            (userResponse?.market_place_info?.support_phone ?: "").let {

                // The regex must match the whole string, so it accepts any value containing at
                // least one digit. For example, "555-0100" is passed on, while "N/A" becomes "".
                if (Regex(".*\\d+.*").matches(it)) {
                    checkValidation(it)
                } else {
                    /** The support phone has no digits, so no number is shown */
                    checkValidation("")
                }
            }
        }
    }

    override fun loadData(userProfile: UserProfile?, marketplaceName: String) {
        if ( userProfile != null){

            // A non-empty email asks for the email. A null or empty email falls back to the last
            // name. With neither present, skipStep hands over to the presenter's
            // startLoginActivity.
            correctEmail = userProfile.emailAddress
            correctLastName = userProfile.lastName
            if ( correctEmail == null){
                et_email.hint = "Last name"

                if ( correctLastName != null ){
                    if (correctLastName!!.isNotEmpty()){
                        // emailAddress is null on this path, so "" is passed; the last-name text
                        // does not use it.
                        tv_desciption.text  = descriptionText(false, userProfile.emailAddress ?: "", marketplaceName,  userProfile.lastName!!)
                    } else {
                        skipStep()
                    }
                } else {
                    skipStep()
                }

            } else {

                if ( correctEmail!!.isNotEmpty()){
                    tv_desciption.text  = descriptionText(true, userProfile.emailAddress!!, marketplaceName, userProfile.lastName ?: "")
                } else {
                    et_email.hint = "Last name"
                    if ( correctLastName != null ){
                        if (correctLastName!!.isNotEmpty()){
                            tv_desciption.text  = descriptionText(false, userProfile.emailAddress!!, marketplaceName,  userProfile.lastName!!)
                        } else {
                            skipStep()
                        }
                    } else {
                        skipStep()
                    }
                }
            }
            // Also reached after skipStep, so the bar is hidden on every path through a non-null
            // profile.
            hideLoadingBar()

        }
    }

    private  fun skipStep(){
        presenter?.startLoginActivity()
    }
    private fun checkValidation(phoneNumber: String){
        if (numberOfAttempts < 11){
            if ( correctEmail != null){
                if (correctEmail!!.isNotEmpty()){
                    if ( correctEmail != et_email.text.toString()){
                        ViewUtil.showMessageDialog(context, "Oh No", String.format(getString(R.string.user_validation_wrong_try), et_email.text.toString(), phoneNumber))
                        numberOfAttempts += 1
                    } else {
                        successFulValidation()
                    }
                } else {
                    if ( correctLastName != null ){
                        if (correctLastName!!.isNotEmpty()) {
                            if ( correctLastName != et_email.text.toString()){
                                ViewUtil.showMessageDialog(context, "Oh No", String.format(getString(R.string.user_validation_wrong_try), et_email.text.toString(), phoneNumber))
                                numberOfAttempts += 1
                            } else {
                                successFulValidation()
                            }
                        }
                    }
                }
            } else {
                if ( correctLastName != null ){
                    if (correctLastName!!.isNotEmpty()) {
                        if ( correctLastName != et_email.text.toString()){
                            ViewUtil.showMessageDialog(context, "Oh No", String.format(getString(R.string.user_validation_wrong_try), et_email.text.toString(), phoneNumber))
                            numberOfAttempts += 1
                        } else {
                            successFulValidation()
                        }
                    }
                }
            }
        } else {
            // Out of attempts: block further tries and disable the user
            btn_apply.isClickable = false
            // Unlike the wrong-try message, this format gets only the phone number, which is ""
            // when the support phone has no digit.
            ViewUtil.showMessageDialog(context, "Oh No", String.format(getString(R.string.user_validation_out_of_try),phoneNumber))
            if ( userId != null ){
                presenter?.disableUser(userId!!, userToken)
            }

        }

    }
    // Builds the HTML prompt with the masked value in bold and parses it into a Spanned. The API
    // 24 check only picks the fromHtml overload; both branches give legacy parsing.
    private fun descriptionText(isEmail: Boolean, email: String, marketplaceName: String, lastName: String): Spanned{
        if (isEmail){
            val htmlDescription = "Welcome to " + marketplaceName + ". Please validate your identity before continuing. " +
                    "We have the following email on file: <br/><b>" + createHiddenEmail(email) + "</b>.<br/>" +
                    " Please type out your full email address and press continue."
            val result = if (Build.VERSION.SDK_INT >= 24) {
                // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N
                // we are using this flag to give a consistent behaviour
                Html.fromHtml(htmlDescription, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(htmlDescription)
            }
            return result
        } else {
            val htmlDescription = "Welcome to " + marketplaceName + ". Please validate your identity before continuing. " +
                    "We have the following last name on file: <br/><b>" + createHiddenLastName(lastName) + "</b>.<br/>" +
                    " Please type out your last name and press continue."
            val result = if (Build.VERSION.SDK_INT >= 24) {
                // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N
                // we are using this flag to give a consistent behaviour
                Html.fromHtml(htmlDescription, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(htmlDescription)
            }
            return result
        }

    }
    private fun createHiddenEmail(email: String): String{
       var result:String = ""
        if ( email.length > 2){
            val firstPart = email.substring(0,2)
            val secondPart = email.substring(email.indexOf('@'), email.length)
            result = firstPart + "....." + secondPart
        }

        return result
    }
    // "Smith" becomes "Sm.....". Names of two characters or fewer give "", which leaves the bold
    // part of the prompt empty.
    private fun createHiddenLastName(lastName:String): String{
        var result = ""
        if ( lastName.length > 2){
            val firstPart = lastName.substring(0,2)
            result = firstPart + "....."
        }
        return result

    }

    // Second login, this time with the validated flag set to true. It is skipped when userResponse
    // is null.
    private fun successFulValidation(){
        tv_warning.text = ""
        Toast.makeText(this, "Confirmed. Thank you", Toast.LENGTH_LONG).show()
        if ( userId != null &&  userResponse != null){
            presenter?.loginUser(this,userResponse!!,true)
        }
    }

    override fun startJobDetailsActivity(request: Request) {

    }

    // Empty and does not call super, so the back button cannot dismiss the check.
    override fun onBackPressed() {

    }

    override fun showMessage(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun showProviderActivity() {
        val intent = Intent(this, ProviderMainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK clears the current task, so back cannot return to this
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    override fun disabled() {
        Toast.makeText(this, "You are disabled", Toast.LENGTH_LONG).show()
    }

}
