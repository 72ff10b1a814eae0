/*
 * What the worker profile presenter hands the worker card: the profile and its fields, the field
 * manager, or a message.
 */
package com.velvotia.serveturelibrary.requester.screen

import com.velvotia.serveturelibrary.accessories.ApplicationScreen
import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField
import com.velvotia.serveturelibrary.model.UserProfile

/**
 * The worker card opened from a timesheet.
 */
interface WorkerProfileScreen : ApplicationScreen {
    /**
     * The field list is the same one the manager set just before was built on.
     */
    fun loadWorkerDetails(userProfile: UserProfile?, dynamicFieldList: ArrayList<DynamicField>)
    /**
     * Called before loadWorkerDetails on each successful load.
     */
    fun setProfileDynamicFieldManager(dynamicFieldManager: DynamicFieldManager)
    fun showMessage(message: String)
}
