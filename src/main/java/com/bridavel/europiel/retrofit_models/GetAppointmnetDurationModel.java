/*
 * Reads a single Duration number, which Gson leaves at 0 when the key is missing.
 */
package com.bridavel.europiel.retrofit_models;

import com.google.gson.annotations.SerializedName;

public class GetAppointmnetDurationModel {
    @SerializedName("Duration")
    int intDuration;

    public int getIntDuration() {
        return intDuration;
    }
}
