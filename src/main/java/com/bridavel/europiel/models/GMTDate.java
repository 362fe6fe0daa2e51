package com.bridavel.europiel.models;

// Returns the date as received; no time zone conversion is applied
public class GMTDate {
    public static String convertFromGMT(String startDate) {
        // Returns the same reference, so a null input gives null.
        return startDate;
    }
}
