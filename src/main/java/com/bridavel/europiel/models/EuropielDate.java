/*
 * Builds a date record from a JSON object holding StartDate and EndDate, keeping each full value
 * and its day and hour halves split at "T". toString then parses the start value and renders it as
 * upper-case Spanish text with weekday, day, month, year and a 12-hour clock, using the two lookup
 * arrays.
 */
package com.bridavel.europiel.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EuropielDate {
    public String startDateGMT;
    public String startDate;
    public String startDateDay;
    public String startDateHour;
    public String endDate;
    public String endDateDay;
    public String endDateHour;

    // Obtains all the strings for an Europiel date
    // out of the json object
    public static EuropielDate createFromJSON(JSONObject jsonObject) {
        EuropielDate europielDate;
        try {
            europielDate = new EuropielDate();
            europielDate.startDateGMT = jsonObject.getString("StartDate");
            // The start value passes through GMTDate.convertFromGMT, which returns it unchanged;
            // the end value is stored without that call.
            europielDate.startDate = GMTDate.convertFromGMT(europielDate.startDateGMT);

            // Only JSONException is caught, so a value without a "T" makes the [1] index throw out
            // of this method instead of returning null.
            String[] startDateStrings = europielDate.startDate.split("T");
            europielDate.startDateDay = startDateStrings[0];
            europielDate.startDateHour = startDateStrings[1];

            europielDate.endDate = jsonObject.getString("EndDate");
            String[] endDateStrings = europielDate.endDate.split("T");
            europielDate.endDateDay = endDateStrings[0];
            europielDate.endDateHour = endDateStrings[1];
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return europielDate;
    }

    /**
     * Indexed by Calendar.MONTH, which is zero-based, so index 0 is the first month.
     */
    private static String[] months = {"Enero",
            "Febrero",
            "Marzo",
            "Abril",
            "Mayo",
            "Junio",
            "Julio",
            "Agosto",
            "Septiembre",
            "Octubre",
            "Noviembre",
            "Diciembre"};

    /**
     * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday), so the entry at
     * index 0 is never read.
     */
    private static String[] daysOfWeek = {"0", "Domingo", "Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado"};


    // Returns the typical string representation of a date
    @Override
    public String toString() {
        String myDate = startDate.replace("T", " ");
        // The start value must be in "yyyy-MM-dd HH:mm:ss" form once its "T" is replaced; text
        // that cannot be parsed gives an empty string.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = formatter.parse(myDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        String builder;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date.getTime());
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        int minutes = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);
        int hoursOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        // Only hours above 12 are reduced: hour 14 gives 2 PM, hour 12 stays 12 PM, and hour 0
        // stays 0 AM.
        String apPeriod = hoursOfDay >= 12 ? "PM" : "AM";
        if (hoursOfDay > 12) {
            hoursOfDay -= 12;
        }

        String monthString = months[month];
        // Minutes are zero-padded to two digits but the hour is not, so nine past five reads
        // "9:05"; upper-casing keeps accents, as in "MIÉRCOLES".
        builder = daysOfWeek[dayOfWeek] + " " +String.valueOf(dayOfMonth)+ " de "+ monthString + " de "+ String.valueOf(year)
                +" "+ String.valueOf(hoursOfDay)+":" +String.format("%02d", minutes)+ " " + apPeriod;

        return builder.toUpperCase();
    }
}
