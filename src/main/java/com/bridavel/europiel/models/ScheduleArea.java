/*
 * Holds a single description string that Gson maps to the "Description" key.
 */
package com.bridavel.europiel.models;

import com.google.gson.annotations.SerializedName;

public class ScheduleArea {
    @SerializedName("Description")
    public String description;
}
