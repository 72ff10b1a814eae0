/*
 * Loads the user's profile, shows the preference fields set up for the marketplace plus an
 * availability picker, and saves edits back to the server. getProfileInfo must succeed first,
 * because it fills userProfile and userProfileDiff and takes the snapshot of initial fields that
 * the save path reads. On save, the map of weekdays to parts of day becomes choice labels such as
 * "Monday Early Mornings". The rgs_availability choices are then reselected to match, and changed,
 * filled fields go into the diff that setProfileInfo sends.
 */
package com.velvotia.serveturelibrary.provider.presenter

import com.google.gson.Gson
import com.velvotia.serveturelibrary.accessories.Presenter
import com.velvotia.serveturelibrary.adapter.PreferenceMenuAdapter
import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.MultiListDynamicField
import com.velvotia.serveturelibrary.model.ListChoice
import com.velvotia.serveturelibrary.model.UserProfile
import com.velvotia.serveturelibrary.model.response.BaseResponse
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse
import com.velvotia.serveturelibrary.model.serverRequest.UserProfileDiff
import com.velvotia.serveturelibrary.provider.model.EditProfileDynamicFieldController
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.DataManager
import com.velvotia.serveturelibrary.util.UserAuth
import com.velvotia.serveturelibrary.util.ViewUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PreferencesMenuPresenter(screen: PreferencesMenuScreen) : Presenter<PreferencesMenuScreen, Void>(screen, null) {
    /**
     * Keeps the snapshot of fields taken just after loading, so fieldChanged can later tell which
     * fields the user edited.
     */
    private val editProfileDynamicFieldController = EditProfileDynamicFieldController()
    /**
     * Both are lateinit and set only on getProfileInfo's success path, so calling saveProfileData
     * before a successful load throws UninitializedPropertyAccessException.
     */
    private lateinit var userProfileDiff: UserProfileDiff
    private lateinit var userProfile: UserProfile

    fun getProfileInfo() {
        val paramsMap = HashMap<String, Int>()
        Server.getInstance().getProfileInfo(UserAuth.getAuthToken(screen?.context), paramsMap)
            .enqueue(object : Callback<ProfileInfoResponse> {
                override fun onResponse(call: Call<ProfileInfoResponse>, response: Response<ProfileInfoResponse>) {
                    // A response that is not successful is ignored, leaving nothing displayed and
                    // the lateinit fields unset.
                    if (response.isSuccessful) {
                        val profileResponse = response.body()
                        userProfileDiff = UserProfileDiff(profileResponse?.profileInfo)
                        userProfile = UserProfile.createFromProfileInfoResponse(profileResponse)
                        // The snapshot must be taken before any editing, so createUserProfileDiff
                        // has something to compare against.
                        editProfileDynamicFieldController.saveInitialFields(userProfile.professionalDynamicFields)

                        // Keep only the configured preference fields
                        val attributes = Config.getInstance().selectedMarketplaceInitialDataResponse
                            ?: Config.getInstance().defaultInitialDataResponse
                        val preferenceFieldsId = attributes.getGeneralName("preferences_attribute")

                        // data_content must hold a JSON array of integer attribute ids, for
                        // example "[12,40]", which keeps only fields with attributeId 12 or 40.
                        val fields: Array<Int> = Gson().fromJson(preferenceFieldsId.data_content, Array<Int>::class.java)
                        val fieldsIds = fields.toList()
                        // rgs_availability is dropped even when configured, because it is edited
                        // through the separate availability layout rather than the dynamic
                        // fragment.
                        val profileDynamicFields = userProfile.professionalDynamicFields
                            .filter { field ->
                                fieldsIds.contains(field.attributeId) && field.name != "rgs_availability"
                            }

                        // Display
                        val dynamicFieldManager = object : DynamicFieldManager(screen?.context, profileDynamicFields, true) {
                            override fun filterDynamicFields(): Array<String> = arrayOf("biography")
                        }

                        screen?.setDynamicFragment(dynamicFieldManager)

                        // The availability layout is shown only when the profile has an
                        // rgs_availability field.
                        getDynamicFieldToDisplay()?.let {
                            screen?.setSelectedAvailabilities(it)
                            screen?.showAvailabilityLayout()
                        }
                    }
                }

                // A failure is only logged, and the screen gets no error.
                override fun onFailure(call: Call<ProfileInfoResponse>, t: Throwable) {
                    (t as java.lang.Throwable).printStackTrace()
                }
            })
    }

    /**
     * Returns the first rgs_availability field, and the cast throws ClassCastException if that
     * field is not a MultiListDynamicField.
     */
    private fun getDynamicFieldToDisplay(): DynamicField? {
        val availabilityDynamicField = userProfile.professionalDynamicFields
            .filter { item -> item.name == "rgs_availability" }
        if (availabilityDynamicField.isNotEmpty()) {
            return (availabilityDynamicField.first() as MultiListDynamicField)
        }
        return null
    }

    /**
     * Changes the stored availability field in place: it clears every choice, then selects those
     * whose name equals a generated label, so earlier selections never carry over. Returns null
     * when the profile has no such field.
     */
    private fun getDynamicFieldToUpdate(selectedAvailabilities: Map<Int, PreferenceMenuAdapter.PartOfDay>): DynamicField? {
        val availabilityDynamicField = userProfile.professionalDynamicFields
            .filter { item -> item.name == "rgs_availability" }
        if(availabilityDynamicField.isEmpty()) {
            return null
        }

        val field = (availabilityDynamicField.first() as MultiListDynamicField)
        // The cast requires choiceList to be an ArrayList at runtime.
        val choices = field.choiceList as ArrayList<ListChoice>
        val listOfSelections = getAvailabilityChoichesAsText(selectedAvailabilities)

        // Resets all to false first
        for(choice in choices) {
            choice.setSelected(false)
        }

        // Update selected ones
        val selectedAvailabilities = choices.filter { choice ->
            listOfSelections.contains(choice.name) }
        for(selectedChoice in selectedAvailabilities) {
            selectedChoice.setSelected(true)
        }

        return field
    }

    /**
     * Does the same reselection as getDynamicFieldToUpdate, but on a field the caller passes in,
     * which must be a MultiListDynamicField; that same object is changed and returned.
     */
    fun getUpdatedDynamicField(selectedAvailabilities: Map<Int, PreferenceMenuAdapter.PartOfDay>, dynamicField: DynamicField): DynamicField {
        val field = (dynamicField as MultiListDynamicField)

        val choices = field.choiceList as ArrayList<ListChoice>
        val listOfSelections = getAvailabilityChoichesAsText(selectedAvailabilities)

        // Resets all to false first
        for(choice in choices) {
            choice.setSelected(false)
        }

        // Update selected ones
        val selectedAvailabilities = choices.filter { choice ->
            listOfSelections.contains(choice.name) }
        for(selectedChoice in selectedAvailabilities) {
            selectedChoice.setSelected(true)
        }

        return field
    }

    /**
     * Builds one label per map entry, and since the keys are weekdays, each day carries at most
     * one part of day.
     */
    private fun getAvailabilityChoichesAsText(selectedAvailabilities: Map<Int, PreferenceMenuAdapter.PartOfDay>): List<String> {
        val listOfAvailabilityChoices = arrayListOf<String>()

        // get a list of our selected dates as text, eg. "Monday Early Mornings"
        selectedAvailabilities.entries.forEach {
            // Keys run from 1 = Sunday to 7 = Saturday, so key 2 with DAWN gives "Monday Early
            // Mornings". Any other key gives an empty day name, so the label is only the suffix,
            // for example " Midday".
            var selectedDateAsText = when (it.key) {
                1 -> "Sunday"
                2 -> "Monday"
                3 -> "Tuesday"
                4 -> "Wednesday"
                5 -> "Thursday"
                6 -> "Friday"
                7 -> "Saturday"
                else -> ""
            }

            when (it.value) {
                PreferenceMenuAdapter.PartOfDay.DAWN -> selectedDateAsText += " Early Mornings"
                PreferenceMenuAdapter.PartOfDay.DAY -> selectedDateAsText += " Midday"
                PreferenceMenuAdapter.PartOfDay.NIGHT -> selectedDateAsText += " Evenings"
                PreferenceMenuAdapter.PartOfDay.ALL_DAY -> selectedDateAsText += " All Day"
            }

            listOfAvailabilityChoices.add(selectedDateAsText)
        }

        return listOfAvailabilityChoices
    }

    /**
     * Builds the diff of edited fields first, then always adds the reselected availability value
     * under its field name, whether or not fieldChanged reported it.
     */
    fun saveProfileData(selectedAvailabilities: Map<Int, PreferenceMenuAdapter.PartOfDay>) {
        val userProfileDiff = createUserProfileDiff()

        // Overwrite old dynamic field diffs
        getDynamicFieldToUpdate(selectedAvailabilities)?.let {
            // The updated field goes back to the screen before the request is sent, whatever the
            // server later answers.
            screen?.setResultForSelection(it)

            userProfileDiff.addAttribute(it.resolvedValue, it.name)
        }

        val newProfileImageUri = userProfileDiff.newImageUri
        // A pending new profile image URI is stored in DataManager before the upload starts.
        if (newProfileImageUri != null) {
            DataManager.setNewProfileImageUri(newProfileImageUri)
        }

        screen?.showLoadingBar()

        // Here screen is dereferenced with !!, so the screen must still be set when saving starts.
        Server.getInstance().setProfileInfo(UserAuth.getAuthToken(screen!!.context), userProfileDiff)
            .enqueue(object : Callback<BaseResponse> {
                override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                    if (response.isSuccessful) {
                        // On success the diff's base64 profile string is purged. A false isSuccess
                        // shows the server message only when that message is non-null.
                        if (response.body()!!.isSuccess) {
                            userProfileDiff.purgeProfileBase64String()
                        } else if (response.body()!!.message != null) {
                            ViewUtil.showTempErrorDialog(screen!!.context, response.body()!!.message)
                        }
                    } else if (response.errorBody() != null) {
                        // The error body is read once as a string. Its JSON message is preferred,
                        // and the raw body is shown when parsing fails or the message is null.
                        val body = response.errorBody()!!.string()
                        val message = try { Gson().fromJson(body, BaseResponse::class.java)?.message } catch (e: Exception) { null }
                        ViewUtil.showTempErrorDialog(screen!!.context, message ?: body)
                    }

                    // Every onResponse path reaches this line, so the loading bar is always hidden
                    // once a response arrives.
                    screen?.hideLoadingBar()
                }

                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    (t as java.lang.Throwable).printStackTrace()
                    screen?.hideLoadingBar()
                }
            })
    }

    /**
     * Removes duplicate fields in place through a HashSet, which relies on DynamicField equality
     * and does not keep list order. Then it adds each field that changed since the snapshot and is
     * filled. It returns the shared userProfileDiff made at load time, so repeated saves keep
     * adding to that same object.
     */
    private fun createUserProfileDiff(): UserProfileDiff {
        val dynamicFields = this.userProfile.professionalDynamicFields

        // Remove duplicate preferences fields
        val set = HashSet<DynamicField>()
        set.addAll(dynamicFields)
        dynamicFields.clear()
        dynamicFields.addAll(set)

        // get a list of dynamic fields that have changed since initial rendering
        for (field in this.userProfile.professionalDynamicFields) {
            // Unfilled fields are skipped even when changed, so a field the user emptied is not
            // added to the diff.
            if (editProfileDynamicFieldController.fieldChanged(field) && field.isFilled) {
                userProfileDiff.addAttribute(field.resolvedValue, field.name)
            }
        }

        return this.userProfileDiff
    }
}
