/*
 * Lists the SimpleDateFormat patterns the user can pick for dates.
 */
package com.weather.th3zizo.helpers;

/**
 * The date patterns offered in the unit settings, besides the system's.
 */
public class DateFormatOptions {
    public static final String[] FORMATS = {"MM/dd/yyyy", "dd/MM/yyyy", "yyyy/MM/dd", "dd.MM.yyyy", "yyyy-MM-dd", "MMM dd, yyyy",
            "dd MMM yyyy"};
}
