package com.velvotia.serveturelibrary.util;

import org.joda.time.format.DateTimeFormat;

import java.util.Locale;

public class DateUtil {

    /**
     * The short date pattern of the device locale, e.g. "M/d/yy" for US English.
     */
    public static String getTinyDatePattern() {
        return DateTimeFormat.patternForStyle("S-", Locale.getDefault());
    }
}
