/*
 * Carries profile data: email, birth date and photo URL. Email and birth date have setters, but
 * the photo URL has only a getter, so only Gson or code in the same package can set it.
 */
package com.bridavel.europiel.retrofit_models;

import com.google.gson.annotations.SerializedName;

public class SaveProfileModel {
    @SerializedName("Email")
    String strEmail;

    @SerializedName("BirthDate")
    String strBirthDate;

    @SerializedName("UrlPhoto")
    String strUrlPhoto;

    public String getStrEmail() {
        return strEmail;
    }

    public void setStrEmail(String strEmail) {
        this.strEmail = strEmail;
    }

    public String getStrBirthDate() {
        return strBirthDate;
    }

    public void setStrBirthDate(String strBirthDate) {
        this.strBirthDate = strBirthDate;
    }

    public String getStrUrlPhoto() {
        return strUrlPhoto;
    }
}
