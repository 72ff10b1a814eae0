/*
 * Tests the job list rules of FilterPresenter and RGSPresenter on hand-built DynamicJS and base
 * items, needing only a context from JobSearchTestBase. filter passes just the named options to
 * returnFilteredList, with every other option null and an empty second list, so each assertion
 * isolates one rule on the same four jobs. SpringfieldGeocoder replaces Geocoder's name lookup
 * only in the test that declares it as a shadow, so a City lookup there gets a fixed answer.
 */
package com.velvotia.serveturelibrary.jobsearch

import android.location.Address
import android.location.Geocoder
import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem
import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHCategory
import com.velvotia.serveturelibrary.jobsearch.presenter.FilterPresenter
import com.velvotia.serveturelibrary.jobsearch.presenter.RGSPresenter
import com.velvotia.serveturelibrary.jobsearch.server.dynamicJS.DynamicJSExternalJob
import com.velvotia.serveturelibrary.model.City
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

/** A geocoder that knows one place, by its full name. */
@Implements(Geocoder::class)
class SpringfieldGeocoder {
    /**
     * Only the exact string "Springfield, IL, 62701" (name, state and postal code joined by comma
     * and space) yields an address. Any other string yields an empty list, and maxResults is
     * ignored.
     */
    @Implementation
    fun getFromLocationName(locationName: String, maxResults: Int): List<Address> =
        if (locationName == "Springfield, IL, 62701") listOf(Address(Locale.US).apply { latitude = 39.78; longitude = -89.65 })
        else emptyList()
}

@RunWith(RobolectricTestRunner::class)
class JobSearchRulesTest : JobSearchTestBase() {

    private fun job(title: String, orderId: Long, pay: Double?, distance: Int, brand: String? = null): BaseJobSearchItem =
        DynamicJSExternalJob().apply {
            this.title = title
            dynamicJSorderId = orderId
            hourlyMinimum = pay
            this.distance = distance
            setBrandCode(brand)
        }

    /**
     * Cook has order 3125, pay 15.0 and distance 0. Baker has 12, 25.0 and 40. Porter has 77, 0.0
     * and 5. Driver has 512, no pay and 12.
     */
    private val jobs = arrayListOf(job("Cook", 3125, 15.0, 0), job("Baker", 12, 25.0, 40), job("Porter", 77, 0.0, 5),
        job("Driver", 512, null, 12))

    private fun titles(list: List<BaseJobSearchItem>) = list.map { it.jobTitle }

    private fun filter(pay: Int? = null, radius: Int? = null, closest: Boolean? = null, remote: Boolean? = null,
                       category: BHCategory? = null, recruitId: Int? = null, list: ArrayList<BaseJobSearchItem> = jobs) =
        titles(FilterPresenter(null, context).returnFilteredList(pay, null, radius, closest, remote, category, list,
            arrayListOf(), null, recruitId, null))

    @Test
    fun payKeepsZeroPayAndDropsUnknownPayRadiusAndRecruitIdNarrowTheList() {
        // A pay of 0.0 always passes; a job without a pay rate does not.
        assertEquals(listOf("Baker", "Porter"), filter(pay = 20))
        // The radius is inclusive: Cook at 0, Porter at 5 and Driver at 12 stay, while Baker at 40
        // goes.
        assertEquals(listOf("Cook", "Porter", "Driver"), filter(radius = 12))
        // The recruit id matches as a substring of the order id.
        assertEquals(listOf("Cook", "Baker", "Driver"), filter(recruitId = 12))
        // Showing remote jobs with a radius gives back the whole search list.
        assertEquals(listOf("Cook", "Baker", "Porter", "Driver"), filter(radius = 12, remote = true))
    }

    @Test
    fun closestFirstPutsJobsWithoutADistanceLastAndOtherwiseSortsByTitle() {
        // Porter (5), Driver (12) and Baker (40) come in ascending order. Cook's distance of 0
        // counts as none, so Cook goes last.
        assertEquals(listOf("Porter", "Driver", "Baker", "Cook"), filter(closest = true))
        // Without closest-first, the jobs come out in alphabetical order of title.
        assertEquals(listOf("Baker", "Cook", "Driver", "Porter"), filter(closest = false))
    }

    @Test
    @Config(shadows = [SpringfieldGeocoder::class])
    fun aChosenCityIsFoundByItsNameRegionAndPostalCodeAndTheRadiusCountsFromIt() {
        // Latitude is supplied as a JSON string, and longitude is fixed at the geocoded -89.65.
        fun at(title: String, latitude: String) = DynamicJSExternalJob().apply {
            this.title = title
            location = com.google.gson.Gson().fromJson("{\"latitude\":\"$latitude\",\"longitude\":\"-89.65\"}",
                com.velvotia.serveturelibrary.jobsearch.server.dynamicJS.DynamicJSLocationModel::class.java)
        }
        // Near lies 0.02° north of the geocoded 39.78, about 1.4 miles, inside the radius of 30.
        // Far lies 1.22° north, about 84 miles, outside it.
        val found = FilterPresenter(Geocoder(context), context).returnFilteredList(null, City("Springfield", "IL", "62701"), 30,
            null, null, null, arrayListOf(at("Near", "39.80"), at("Far", "41.00")), arrayListOf(), null, null, null)
        assertEquals(listOf("Near"), titles(found))
    }

    @Test
    fun categoriesAndCitiesOfAResultAreListedOncePerName() {
        val presenter = FilterPresenter(null, context)
        val withCity = DynamicJSExternalJob().apply {
            location = com.google.gson.Gson().fromJson("{\"city\":\"Alton\",\"state\":\"IL\"}",
                com.velvotia.serveturelibrary.jobsearch.server.dynamicJS.DynamicJSLocationModel::class.java)
        }
        // The two entries for the same job give one Alton. Cook has no location, which gives the
        // null entry.
        val cities = presenter.mapCities(arrayListOf(withCity, withCity, jobs[0]))
        // A job without a city gives a null entry, which sorts first.
        assertEquals(listOf(null, "Alton"), cities.map { it?.name })
        // Titles keep their first-appearance order rather than being sorted, and the second Cook
        // is dropped.
        assertEquals(listOf("Cook", "Baker"), presenter.mapTitles(arrayListOf(jobs[0], jobs[1], jobs[0])))
    }

    @Test
    fun rgsResultsGetTheirDistanceFromThePointAndOnlyTheAppsBrandsStay() {
        fun rgsJob(title: String, brand: String, at: LatLng) =
            BaseJobSearchItem().apply { jobTitle = title; setBrandCode(brand); setLatLong(at) }
        val memphis = rgsJob("Forklift", "SM", LatLng(35.1495, -90.049))
        val nashville = rgsJob("Clerk", "SM", LatLng(36.1627, -86.7816))
        val other = rgsJob("Guard", "XX", LatLng(35.15, -90.05))
        val from = Location("").apply { latitude = 35.1495; longitude = -90.049 }
        // Only brand SM is allowed, so the XX guard job is dropped even though it is nearly at the
        // point.
        val result = RGSPresenter(context).getListWithDistance(from, "TN", arrayListOf(memphis, nashville, other), arrayListOf("SM"))
        assertEquals(listOf("Forklift", "Clerk"), titles(result))
        // Distances are whole numbers: 0 for the job at the point and 196 for the Nashville job.
        // The region argument "TN" is written onto each result.
        assertEquals(listOf(0, 196), result.map { it.distance })
        assertEquals("TN", result[1].region)
        // With no brand codes nothing stays.
        assertEquals(listOf<String>(), titles(RGSPresenter(context).getListWithDistance(from, "TN", arrayListOf(memphis), arrayListOf())))
    }
}
