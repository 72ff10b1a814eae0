/*
 * Checks Server.serverGsonVelvotia, the Gson used for backend JSON. GeneralData content comes back
 * as text, and numeric fields are read from quoted text. backendGson calls Server.getInstance()
 * before reading the static field, so the field is read after Server is set up.
 */
package com.velvotia.serveturelibrary.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;


import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.velvotia.serveturelibrary.model.response.GeneralData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerGsonTest {

    /**
     * Field names are camelCase while the JSON uses keys such as boxed_count, so the Gson under
     * test must map underscored names onto these fields.
     */
    static class Numbers {
        int count;
        Integer boxedCount;
        double rate;
        Double boxedRate;
        float share;
        Float boxedShare;
    }

    private static Gson backendGson() {
        Server.getInstance();
        return Server.serverGsonVelvotia;
    }

    @Test
    public void generalDataKeepsPrimitivesAsTextAndOtherValuesAsJson() {
        GeneralData[] data = backendGson().fromJson("[{\"data_name\":\"radius\",\"data_content\":5},"
                + "{\"data_name\":\"app_settings\",\"data_content\":{\"id\":7}},"
                + "{\"data_name\":\"none\",\"data_content\":null}]", GeneralData[].class);

        assertEquals("radius", data[0].getData_name());
        // A bare number becomes its text, an object becomes compact JSON text, and JSON null
        // becomes the string "null", not a Java null.
        assertEquals("5", data[0].getData_content());
        assertEquals("{\"id\":7}", data[1].getData_content());
        assertEquals("null", data[2].getData_content());
    }

    @Test
    public void numbersAreReadFromTextAndEmptyTextLeavesNoValue() {
        Numbers numbers = backendGson().fromJson("{\"count\":\"\",\"boxed_count\":\"12\",\"rate\":\"2.5\","
                + "\"boxed_rate\":\"\",\"share\":\" \",\"boxed_share\":1.5}", Numbers.class);

        // Empty text leaves a primitive at 0 and a boxed field null; blank " " also gives 0.
        // Quoted "12" and "2.5" are parsed, and a bare 1.5 still reads.
        assertEquals(0, numbers.count);
        assertEquals(Integer.valueOf(12), numbers.boxedCount);
        assertEquals(2.5, numbers.rate, 0);
        assertNull(numbers.boxedRate);
        assertEquals(0f, numbers.share, 0);
        assertEquals(Float.valueOf(1.5f), numbers.boxedShare);
        // Text that is not a number fails with JsonSyntaxException instead of becoming 0.
        assertThrows(JsonSyntaxException.class, () -> backendGson().fromJson("{\"count\":\"twelve\"}", Numbers.class));
    }
}
