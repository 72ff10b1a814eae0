/*
 * Orders job items by whether their municipality equals the presenter's current city.
 */
package com.velvotia.serveturelibrary.jobsearch.presenter

import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem

class LoginSelectPresenterCityComparator(val presenter: LoginSelectPresenter) :
    Comparator<BaseJobSearchItem> {
    /**
     * compareValues ranks false before true, so matching items sort last and two matches or two
     * misses compare as 0.
     */
    override fun compare(first: BaseJobSearchItem, second: BaseJobSearchItem): Int {
        return compareValues(
            first.municipality == presenter.currentCity,
            second.municipality == presenter.currentCity
        )
    }
}
