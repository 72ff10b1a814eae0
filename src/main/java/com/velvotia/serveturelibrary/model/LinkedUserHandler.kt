package com.velvotia.serveturelibrary.model

import android.content.Context
import com.google.gson.Gson
import com.velvotia.serveturelibrary.model.response.UserResponse
import com.velvotia.serveturelibrary.util.Constants
import com.velvotia.serveturelibrary.util.DataManager

/**
 * The staffing companies (marketplaces) the signed-in user is linked with, saved between runs.
 */
object LinkedUserHandler {

    fun getLinkedUsers(): LinkedUsersInfo =
        DataManager.stringValueWithKey(Constants.KEY_LINKED_USERS)
            ?.let { Gson().fromJson(it, LinkedUsersInfo::class.java) } ?: LinkedUsersInfo()

    /**
     * Keeps the linked users of a sign-in answer; an answer without the list keeps the saved one.
     */
    fun addFromUserResponse(userResponse: UserResponse, context: Context) {
        val linkedUsers = userResponse.linked_users_info ?: return
        val info = LinkedUsersInfo()
        info.linked_users_info.addAll(linkedUsers)
        DataManager.putStringValueWithKey(Constants.KEY_LINKED_USERS, Gson().toJson(info))
    }

    fun deleteAllSavedLinkedUser(context: Context) {
        DataManager.removeDataForKey(Constants.KEY_LINKED_USERS)
    }
}
