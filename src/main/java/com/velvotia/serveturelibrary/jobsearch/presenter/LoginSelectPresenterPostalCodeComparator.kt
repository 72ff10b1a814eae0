/*
 * Orders job items by whether their postal code equals the presenter's current postal code.
 */
package com.velvotia.serveturelibrary.jobsearch.presenter

import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem

class LoginSelectPresenterPostalCodeComparator(val presenter: LoginSelectPresenter) :
    Comparator<BaseJobSearchItem> {
    /**
     * Because false ranks before true, items with a matching postal code sort last, and ties
     * return 0.
     */
    override fun compare(first: BaseJobSearchItem, second: BaseJobSearchItem): Int {
        return compareValues(
            first.postalCode == presenter.currentPostalCode,
            second.postalCode == presenter.currentPostalCode
        )
    }
}
