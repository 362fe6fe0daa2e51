package com.bridavel.europiel.models;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * One free slot of an AreaSchedule. Dates are "yyyy-MM-dd'T'HH:mm:ss".
 */
public class Schedule {
    @SerializedName("StartDate")
    public String startDate;
    @SerializedName("EndDate")
    public String endDate;
    /**
     * Minutes; optional, otherwise worked out from the start and end dates.
     */
    @SerializedName("Duration")
    public int duration;

    /**
     * Client-side only: marks the extra "Buscar en otra sucursal" row.
     */
    public boolean goToOtherBranch;

    public Schedule() {
    }

    public String getDurationInMinutes() {
        if (duration > 0) {
            return String.valueOf(duration);
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            long millis = formatter.parse(endDate).getTime() - formatter.parse(startDate).getTime();
            return String.valueOf(millis / 60000);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * The slot as text, e.g. "LUNES 10 DE MARZO DE 2025 10:30 AM" (EuropielDate's form).
     */
    @Override
    public String toString() {
        EuropielDate europielDate = new EuropielDate();
        europielDate.startDate = startDate;
        return europielDate.toString();
    }
}
