/*
 * Tests BHPresenter's Bullhorn query builder and its date filter. initialData parses snake_case
 * JSON into Config's shared default InitialDataResponse, so each query reflects the most recent
 * call. That JSON holds a general filter with a relative-date placeholder and a partner 24 entry
 * whose info can carry its own filter. The query test reads that config, while the date test works
 * on hand-built jobs alone.
 */
package com.velvotia.serveturelibrary.jobsearch

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem
import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHExternalJob
import com.velvotia.serveturelibrary.jobsearch.presenter.BHPresenter
import com.velvotia.serveturelibrary.model.response.InitialDataResponse
import com.velvotia.serveturelibrary.util.Config
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The Bullhorn search query and date rules, with initial data naming the partner's filters.
 */
@RunWith(RobolectricTestRunner::class)
class BullhornQueryTest {

    /**
     * partner24 is spliced into the JSON unquoted, so it must be a JSON object. The |*CURDATE
     * -30*| placeholder is expected to become the date 30 days before today.
     */
    private fun initialData(partner24: String) {
        Config.getInstance().defaultInitialDataResponse = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create().fromJson("""{"general_data": [
            {"data_name": "bh_job_search_filter", "data_content": "isOpen:1 AND startDate:[|*CURDATE -30*| TO *]"}],
            "mobile_partners": [{"partner_id": 24, "partner_info": $partner24}]}""", InitialDataResponse::class.java)
    }

    @Test
    fun theTitleQueryWildcardsTheLastWordEscapesSyntaxAndTheFilterDateCountsFromToday() {
        initialData("{}")
        // Formatted as yyyyMMdd to match the date the presenter puts in place of the placeholder.
        val since = DateTime.now().plusDays(-30).toString("yyyyMMdd")
        // The words become title terms joined by AND, and only the last word is wildcarded. The
        // whole phrase is also tried as an id, and the general filter is appended with AND.
        assertEquals("\"title:nurse AND title:aide*\" OR id:\"nurse aide\" AND isOpen:1 AND startDate:[$since TO *]",
            BHPresenter().createFullQueryString("nurse aide", false, null))
        // Plus signs are backslash-escaped in both the title and the id parts: C++ becomes C\+\+,
        // written with doubled backslashes in the Kotlin literal.
        assertEquals("\"title:C\\+\\+*\" OR id:\"C\\+\\+\" AND isOpen:1 AND startDate:[$since TO *]",
            BHPresenter().createFullQueryString("C++", false, null))

        // The partner's own filter replaces the general one; the state is searched by code or name.
        initialData("{\"added_filter_data\": \"isPublic:1\"}")
        val presenter = BHPresenter().apply { setCurrentRegion("IL", "Illinois") }
        // "All Jobs" adds no title or id terms, leaving only the partner filter and the region
        // clause.
        assertEquals("isPublic:1 AND (address.state:\"IL\" OR address.state:Illinois)",
            presenter.createFullQueryString("All Jobs", false, null))
        // Remote jobs: the same search, or one without any state.
        assertEquals("(isPublic:1 AND (address.state:\"IL\" OR address.state:Illinois)) OR (isPublic:1 AND NOT address.state:[* TO *])",
            presenter.createFullQueryString("All Jobs", true, null))
    }

    @Test
    fun onlyBullhornJobsOfTheLastSixtyDaysStayAndCustomDate1WinsOverDateAdded() {
        val now = System.currentTimeMillis()
        // One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
        val day = 24 * 3600 * 1000L
        fun bh(id: String, custom: Long?, added: Long?) = BHExternalJob().apply { customText = id; customDate1 = custom; dateAdded = added }
        // The cutoff is 60 days. "old custom" is dropped despite a recent dateAdded, and "recent
        // custom" is kept despite a 90-day-old dateAdded. The undated job and the plain
        // BaseJobSearchItem are both dropped.
        val kept = BHPresenter().filterListByDate(arrayListOf(bh("recent", null, now - day), bh("old custom", now - 90 * day, now - day),
            bh("recent custom", now - 10 * day, now - 90 * day), bh("undated", null, null), BaseJobSearchItem()))
        assertEquals(listOf("recent", "recent custom"), kept.map { (it as BHExternalJob).customText })
    }
}
