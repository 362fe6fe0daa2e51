/*
 * Gson fills the list from the "AreaSchedule" key; there is no setter, and the getter returns that
 * same list, or null if the key was absent.
 */
package com.bridavel.europiel.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetAvailableScheduleTestModel
{
    @SerializedName("AreaSchedule")
    ArrayList<ScheduleAreaValue> scheduleAreaValue;

    public ArrayList<ScheduleAreaValue> getScheduleAreaValue()
    {
        return scheduleAreaValue;
    }


}
