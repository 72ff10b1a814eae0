package com.velvotia.serveturelibrary.provider.presenter

import com.velvotia.serveturelibrary.accessories.ApplicationScreen
import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField

/**
 * The job preferences screen: the preference fields, and the weekly availability grid.
 */
interface PreferencesMenuScreen : ApplicationScreen {
    fun setDynamicFragment(dynamicFieldManager: DynamicFieldManager)
    /** field is the profile's "rgs_availability" list; its selected choices fill the grid. */
    fun setSelectedAvailabilities(field: DynamicField)
    fun showAvailabilityLayout()
    /** field carries the availability as it is being saved. */
    fun setResultForSelection(field: DynamicField)
}
