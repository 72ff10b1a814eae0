package com.velvotia.serveturelibrary.jobsearch.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.google.gson.Gson;
import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHExternalJob;
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSExternalJob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PartnerJobsTest {

    @Test
    public void partnerJobsAnswerThroughTheSearchItemProperties() {
        Gson gson = new Gson();
        BaseJobSearchItem bullhorn = gson.fromJson("{\"id\":8001,\"title\":\"Machine operator\",\"payRate\":19.0,"
                + "\"address\":{\"city\":\"Peoria\",\"state\":\"IL\",\"zip\":\"61602\"},"
                + "\"categories\":{\"data\":[{\"id\":31,\"name\":\"Manufacturing\"}]}}", BHExternalJob.class);
        BaseJobSearchItem tempWorks = gson.fromJson("{\"orderId\":7001,\"jobTitle\":\"Picker\","
                + "\"address\":{\"municipality\":\"Springfield\",\"region\":\"IL\",\"postalCode\":\"62701-1234\"}}", ExternalJob.class);
        BaseJobSearchItem rgs = gson.fromJson("{\"ERecruitId\":9001,\"Title\":\"Forklift driver\",\"City\":\"Memphis\","
                + "\"PostalCode\":\"38103\",\"StateProvince\":{\"Name\":\"TN\"},\"Latitude\":35.1}", RGSExternalJob.class);

        assertEquals(Long.valueOf(8001), bullhorn.getOrderId());
        assertEquals("Manufacturing", bullhorn.getCategory());
        assertEquals("Manufacturing", bullhorn.getCategories().get(0).getName());
        assertEquals("Peoria ,IL , 61602", bullhorn.getLocationString());
        assertEquals(Double.valueOf(19.0), bullhorn.getPayRate());

        assertEquals("Picker", tempWorks.getJobTitle());
        assertEquals("Springfield", tempWorks.getMunicipality());
        tempWorks.setJobTitle("Packer");
        assertEquals("Packer", tempWorks.getJobTitle());

        assertEquals("Memphis ,TN ,38103", rgs.getLocationString());
        assertNull(rgs.getLatLong());
    }
}
