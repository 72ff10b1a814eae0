/*
 * A Robolectric test that opens the branch search screen with a fixed location and checks that the
 * list shows only the branch in range. It then taps that branch to open the details sheet and
 * checks that Back closes the sheet while the screen stays open. First it installs a proxy camera
 * factory and prepares job search from the test base's initialData.
 */
package com.velvotia.kellynow.activity

import android.content.Intent
import android.location.Location
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.velvotia.kellynow.R
import com.velvotia.serveturelibrary.jobsearch.JobSearchTestBase
import com.velvotia.serveturelibrary.jobsearch.presenter.RGSPresenter
import com.velvotia.serveturelibrary.jobsearch.server.rgs.RGSServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class BranchSearchScreenTest : JobSearchTestBase() {

    @Test
    fun theBranchFinderListsTheBranchesAroundTheUsersPlaceAndShowsOneWhenTapped() {
        // Play services' camera factory, which MapsInitializer sets up on a device; the map itself never loads here.
        CameraUpdateFactory.zza(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ICameraUpdateFactoryDelegate::class.java))
            { _, _, _ -> ObjectWrapper.wrap(Any()) } as ICameraUpdateFactoryDelegate)
        // The search is prepared from the test base's data before the screen is built.
        RGSServer.initializeRGSService(initialData.apiInfoList)
        RGSPresenter(context).initRGSJobSearch()
        // As LoginSelectActivity opens it, with the user's location.
        val here = Location("").apply { latitude = 35.10; longitude = -90.00 }
        // setup() takes the activity through create, start and resume, with the location in the
        // current_location extra.
        val activity = Robolectric.buildActivity(BranchSearchActivity::class.java,
            Intent(context, BranchSearchActivity::class.java).putExtra("current_location", here)).setup().get()
        // Play services, absent here, would report the connection.
        activity.onConnected(null)

        val list = activity.findViewById<RecyclerView>(R.id.list)
        // An exact 1080 by 2000 measure and layout makes the RecyclerView create row views, which
        // findViewHolderForAdapterPosition needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2000)
        // Nashville lies beyond the 50 miles searched.
        assertEquals(1, list.adapter!!.itemCount)
        // The no-result view stays hidden while the list has rows.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_no_result).visibility)

        // Tapping the only row opens the details sheet with that branch's name and location.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bottom_sheet_details).visibility)
        assertEquals("Memphis Downtown", activity.findViewById<TextView>(R.id.tv_name_details).text.toString())
        assertEquals("Memphis, TN 38103", activity.findViewById<TextView>(R.id.tv_location_details).text.toString())

        // Back closes the details, not the screen.
        activity.onBackPressed()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bottom_sheet_details).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bottom_sheet).visibility)
        assertFalse(activity.isFinishing)
    }
}
