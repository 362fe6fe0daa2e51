package com.bridavel.europiel.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One group of free slots (an element of Value.AreaSchedule) with the areas it books.
 */
public class AreaSchedule {
    @SerializedName("Schedule")
    public ArrayList<Schedule> schedule;

    @SerializedName("Areas")
    public ArrayList<ScheduleArea> areas;

    /**
     * Area descriptions joined by commas, e.g. "Axilas,Bikini"; "" when there are none.
     */
    public String getScheduledAreasString() {
        String strAreas = "";
        if (areas != null) {
            for (ScheduleArea area : areas) {
                strAreas += strAreas.isEmpty() ? area.description : "," + area.description;
            }
        }
        return strAreas;
    }
}
