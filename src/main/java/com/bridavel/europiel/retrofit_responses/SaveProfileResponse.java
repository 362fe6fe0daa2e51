/*
 * Gson target for a profile save reply: responseCode, a message from "reponseMsg" and the saved
 * profile model under "data". Each is returned as parsed and is null when its key is absent.
 */
package com.bridavel.europiel.retrofit_responses;

import com.google.gson.annotations.SerializedName;
import com.bridavel.europiel.retrofit_models.SaveProfileModel;

public class SaveProfileResponse {


    @SerializedName("responseCode")
    String strResponseCode;


    @SerializedName("reponseMsg")
    String strResponseMessage;

    @SerializedName("data")
    SaveProfileModel saveProfileModel;


    public String getStrResponseCode() {
        return strResponseCode;
    }

    public String getStrResponseMessage() {
        return strResponseMessage;
    }

    public SaveProfileModel getSaveProfileModel() {
        return saveProfileModel;
    }
}
