package com.velvotia.serveturelibrary.provider.presenter

import com.velvotia.serveturelibrary.accessories.ApplicationScreen

interface IEarningsScreen : ApplicationScreen {
    /** The earnings have (re)loaded; the screen asks the presenter for the totals. */
    fun updateUI()
}
