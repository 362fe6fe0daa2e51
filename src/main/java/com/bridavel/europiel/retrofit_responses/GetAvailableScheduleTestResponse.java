/*
 * Gson target for the schedule reply that reads the message from Message and the schedule model
 * from Value.
 */
package com.bridavel.europiel.retrofit_responses;

import com.google.gson.annotations.SerializedName;
import com.bridavel.europiel.models.GetAvailableScheduleTestModel;

public class GetAvailableScheduleTestResponse {

    @SerializedName("Message")
    String strMessage;

    @SerializedName("Value")
    GetAvailableScheduleTestModel getAvailableScheduleTestModel;

    public String getStrMessage() {
        return strMessage;
    }

    /**
     * Never returns null: when Value was absent, each call builds a new empty model, so edits made
     * to that model are not kept in this response.
     */
    public GetAvailableScheduleTestModel getGetAvailableScheduleTestModel() {

        if (getAvailableScheduleTestModel == null)
            return new GetAvailableScheduleTestModel();

        return getAvailableScheduleTestModel;
    }
}
