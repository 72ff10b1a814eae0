package com.velvotia.serveturelibrary.model

import android.content.Context
import com.google.gson.Gson
import com.velvotia.serveturelibrary.model.response.Marketplace
import com.velvotia.serveturelibrary.model.response.UserResponse
import com.velvotia.serveturelibrary.util.Constants
import com.velvotia.serveturelibrary.util.DataManager
import com.velvotia.serveturelibrary.util.UserAuth

/**
 * The staffing companies (marketplaces) the signed-in user is linked with, saved between runs,
 * and which of them the app is signed in to.
 */
object LinkedUserHandler {
    private const val CURRENT_MP_ID = Constants.KEY_LINKED_USERS + ".current"

    fun getLinkedUsers(): LinkedUsersInfo =
        DataManager.stringValueWithKey(Constants.KEY_LINKED_USERS)
            ?.let { Gson().fromJson(it, LinkedUsersInfo::class.java) } ?: LinkedUsersInfo()

    /** The marketplace id the app is signed in to through a linked user, null if none. */
    fun getMpId(): String? = DataManager.stringValueWithKey(CURRENT_MP_ID)

    /**
     * Keeps the linked users of a sign-in answer; an answer without the list keeps the saved one.
     */
    fun addFromUserResponse(userResponse: UserResponse, context: Context) {
        userResponse.market_place_info?.let { DataManager.putStringValueWithKey(CURRENT_MP_ID, it.getID().toString()) }
        val linkedUsers = userResponse.linked_users_info ?: return
        val info = LinkedUsersInfo()
        info.linked_users_info.addAll(linkedUsers)
        DataManager.putStringValueWithKey(Constants.KEY_LINKED_USERS, Gson().toJson(info))
    }

    /**
     * Signs the app in to the linked user of marketplace mpId: its token and marketplace replace
     * the current ones.
     */
    fun toggleWithMarketPlaceId(mpId: String, context: Context, callback: ToggleMarketPlaceCallback) {
        val linkedUser = getLinkedUsers().linked_users_info.firstOrNull { it.mkt_id == mpId }
        if (linkedUser == null) {
            callback.error("No linked account for staffing company $mpId")
            return
        }
        UserAuth.overrideToken(linkedUser.token, context)
        UserAuth.overrideMpId(mpId.toInt(), context)
        UserAuth.overrideUserResponseMarketPlace(Marketplace(mpId.toInt()), context)
        DataManager.putStringValueWithKey(CURRENT_MP_ID, mpId)
        callback.finished()
    }

    fun deleteAllSavedLinkedUser(context: Context) {
        DataManager.removeDataForKey(Constants.KEY_LINKED_USERS)
        DataManager.removeDataForKey(CURRENT_MP_ID)
    }
}
