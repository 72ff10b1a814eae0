package com.velvotia.serveturelibrary.requester.view

import android.content.Context
import com.velvotia.serveturelibrary.requester.controller.AttributeCollectionController

/**
 * The new-request form host: the tabs of the request types and the shared attribute controller.
 */
interface IMainRequestScreen {
    fun getActivityContext(): Context
    fun showLoadingBar()
    fun hideLoadingBar()
    fun setTabLayoutTexts(stringKeys: ArrayList<String>)
    fun onAttributeCollectionReady(attributeCollectionController: AttributeCollectionController)
    fun getAttributeCollectionController(): AttributeCollectionController
}
