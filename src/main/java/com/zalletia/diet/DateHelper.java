/*
 * Formats today's date as year/month/day, with Locale.US keeping the digits ASCII on any device.
 */
package com.zalletia.diet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateHelper {

    static String getCurrentDate() {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
    }
}
