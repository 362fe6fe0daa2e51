/*
 * Carries one branch record that Gson decodes from capitalized JSON keys into package-private
 * fields. Callers read it through getters only. The class has no setters or constructor, so values
 * come only from deserialization or from code in the same package. Keys missing from the payload
 * leave the String fields null and the open flag false.
 */
package com.bridavel.europiel.retrofit_models;

import com.google.gson.annotations.SerializedName;

public class BranchesByClientModel {

    /**
     * Coordinates arrive and stay as text, so a caller that needs numbers must parse them and
     * handle null or malformed values itself.
     */
    @SerializedName("Latitude")
    String strLatitude;

    @SerializedName("Longitude")
    String strLongitude;

    @SerializedName("CityName")
    String strCityName;

    /**
     * This is a primitive, so a missing or null IsOpen key reads as false, never as null.
     */
    @SerializedName("IsOpen")
    boolean boolIsOpen;

    @SerializedName("BranchId")
    String strBranchId;
    @SerializedName("BranchName")
    String strBranchName;
    @SerializedName("CityId")
    String strCityId;
    @SerializedName("StateId")
    String strStateId;
    @SerializedName("StateName")
    String strStateName;
    @SerializedName("CountryId")
    String strCountryId;
    @SerializedName("CountryName")
    String strCountryName;
    @SerializedName("BranchAddress")
    String strBranchAddress;
    @SerializedName("PhoneNumber")
    String strPhoneNumber;
    @SerializedName("BranchSchedule")
    String strBranchSchedule;

    public boolean isBoolIsOpen() {
        return boolIsOpen;
    }

    public String getStrLatitude() {
        return strLatitude;
    }

    public String getStrLongitude() {
        return strLongitude;
    }

    public String getStrBranchId() {
        return strBranchId;
    }

    public String getStrBranchName() {
        return strBranchName;
    }

    public String getStrCityId() {
        return strCityId;
    }

    public String getStrStateId() {
        return strStateId;
    }

    public String getStrStateName() {
        return strStateName;
    }

    public String getStrCountryId() {
        return strCountryId;
    }

    public String getStrCountryName() {
        return strCountryName;
    }

    public String getStrBranchAddress() {
        return strBranchAddress;
    }

    public String getStrPhoneNumber() {
        return strPhoneNumber;
    }

    public String getStrBranchSchedule() {
        return strBranchSchedule;
    }

    public String getStrCityName() {
        return strCityName;
    }
}
