/*
 * Sends a UserResponse, parsed by Gson, through an Android Parcel and reads it back with CREATOR.
 * The linked users list must survive the trip. The user type and token must also come back right,
 * which requires the write and the read to use the same amount of parcel space for the list.
 */
package com.velvotia.serveturelibrary.model.response;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserResponseParcelTest {

    @Test
    public void linkedUsersTravelThroughAParcelAndLaterFieldsKeepTheirPlace() {
        // The naming policy maps camelCase fields to snake_case keys and leaves names that are
        // already snake_case, such as linked_users_info, unchanged.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        UserResponse sent = gson.fromJson("{\"user_id\":\"200\",\"token\":\"tok\",\"user_type\":4,"
                + "\"linked_users_info\":[{\"mkt_id\":\"2\",\"user_id\":\"201\",\"token\":\"tok2\"}]}", UserResponse.class);

        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Rewinds the parcel to its start, because createFromParcel reads from the current
        // position, which is the end after writing.
        parcel.setDataPosition(0);
        UserResponse received = UserResponse.CREATOR.createFromParcel(parcel);
        // The parcel is recycled only after the read has finished with it.
        parcel.recycle();

        assertEquals(1, received.linked_users_info.size());
        assertEquals("2", received.linked_users_info.get(0).mkt_id);
        assertEquals("tok2", received.linked_users_info.get(0).token);
        assertEquals(4, received.getUserType());
        assertEquals("tok", received.getToken());
    }
}
