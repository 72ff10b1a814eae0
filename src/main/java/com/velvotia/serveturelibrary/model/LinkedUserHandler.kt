package com.velvotia.serveturelibrary.model

import android.content.Context
import com.google.gson.Gson
import com.velvotia.serveturelibrary.model.response.Marketplace
import com.velvotia.serveturelibrary.model.response.UserResponse
import com.velvotia.serveturelibrary.util.Constants
import com.velvotia.serveturelibrary.util.DataManager
import com.velvotia.serveturelibrary.util.UserAuth

/**
 * Keeps the staffing companies (marketplaces) the user is linked to, from the login answer, and
 * switches the saved session to one of them.
 */
object LinkedUserHandler {

    private const val LINKED_MP_ID_KEY = "linked_users_mp_id"

    /** The marketplace id of the linked user in use, or null. */
    fun getMpId(): String? = DataManager.stringValueWithKey(LINKED_MP_ID_KEY)?.takeIf { it.isNotEmpty() }

    fun getLinkedUsers(): LinkedUsersInfo =
        DataManager.stringValueWithKey(Constants.KEY_LINKED_USERS)?.let { Gson().fromJson(it, LinkedUsersInfo::class.java) }
            ?: LinkedUsersInfo()

    /** Saves the linked users of a login answer, and its marketplace as the one in use. */
    fun addFromUserResponse(userResponse: UserResponse, context: Context) {
        val linkedUsers = userResponse.linked_users_info ?: return
        DataManager.putStringValueWithKey(Constants.KEY_LINKED_USERS, Gson().toJson(LinkedUsersInfo().apply { linked_users_info = ArrayList(linkedUsers) }))
        userResponse.market_place_info?.getID()?.takeIf { it > 0 }?.let { DataManager.putStringValueWithKey(LINKED_MP_ID_KEY, it.toString()) }
    }

    fun deleteAllSavedLinkedUser(context: Context) {
        DataManager.removeDataForKey(Constants.KEY_LINKED_USERS)
        DataManager.removeDataForKey(LINKED_MP_ID_KEY)
    }

    /**
     * Makes the linked user of this marketplace the saved session (its token, user id and
     * marketplace). Fails when no linked user or no saved session exists.
     */
    fun toggleWithMarketPlaceId(marketPlaceId: String, context: Context, callback: ToggleMarketPlaceCallback) {
        val linkedUser = getLinkedUsers().linked_users_info.firstOrNull { it.mkt_id == marketPlaceId }
        val userResponse = UserAuth.getUserResponse(context)
        val id = marketPlaceId.toIntOrNull()
        if (linkedUser == null || userResponse == null || id == null) {
            callback.error("No linked account for marketplace $marketPlaceId")
            return
        }
        userResponse.token = linkedUser.token
        userResponse.userId = linkedUser.user_id
        userResponse.market_place_info = Marketplace(id)
        UserAuth.saveUserResponse(context, userResponse)
        DataManager.putStringValueWithKey(LINKED_MP_ID_KEY, marketPlaceId)
        callback.finished()
    }
}
