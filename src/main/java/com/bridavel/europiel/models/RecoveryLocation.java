/*
 * Describes a branch location with city, state, country, branch, address, postal code and an open
 * flag, decoded from org.json objects. The array form calls the single-object form on each element
 * and keeps those that decode. Nine keys are required, while BranchId and Description are optional
 * and default to empty strings.
 */
package com.bridavel.europiel.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecoveryLocation {
    public String cityName;
    public String cityId;
    public String stateName;
    public String stateId;
    public String countryName;
    public String countryid;
    public String branchId;
    public String branchName;
    /**
     * This field, postalCode and isOpen have no getters, so callers read them as public fields.
     */
    public String branchAdress;
    public String postalCode;
    public boolean isOpen;

    public String getCountryName() {
        return countryName;
    }

    public String getCountryId() {
        return countryid;

    }

    public String getStateName() {
        return stateName;
    }

    public String getStateId() {
        return stateId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityId() {
        return cityId;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getBranchId() {
        return branchId;
    }




    // Decodes business json into business model objects
    public static ArrayList<RecoveryLocation> fromJson(JSONArray jsonObjects) {
        // The list may be shorter than the array, because non-object elements and entries missing
        // a required key are logged and skipped.
        ArrayList<RecoveryLocation> recoveryLocations = new ArrayList<RecoveryLocation>(jsonObjects.length());
        // Process each result in json array, decode and convert to business
        // object
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject recoveryLocationJson = null;
            try {
                recoveryLocationJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

            RecoveryLocation recoveryLocation = RecoveryLocation.fromJson(recoveryLocationJson);
            if (recoveryLocation != null) {
                recoveryLocations.add(recoveryLocation);
            }
        }

        return recoveryLocations;
    }

    public static RecoveryLocation fromJson(JSONObject jsonObject) {
        RecoveryLocation recoveryLocation = new RecoveryLocation();
        try {
            // If any of these nine keys is missing, JSONException is thrown, and the method logs
            // it and returns null for the whole location.
            recoveryLocation.cityId = jsonObject.getString("CityId");
            recoveryLocation.cityName = jsonObject.getString("CityName");
            recoveryLocation.stateId = jsonObject.getString("StateId");
            recoveryLocation.stateName = jsonObject.getString("StateName");
            recoveryLocation.countryid = jsonObject.getString("CountryId");
            recoveryLocation.countryName = jsonObject.getString("CountryName");
            recoveryLocation.branchAdress = jsonObject.getString("BranchAddress");
            recoveryLocation.postalCode = jsonObject.getString("PostalCode");
            recoveryLocation.isOpen = jsonObject.getBoolean("IsOpen");

            // A missing optional key leaves an empty string rather than null, so later string use
            // needs no null check.
            if (jsonObject.has("BranchId")){
                recoveryLocation.branchId = jsonObject.getString("BranchId");
            } else {
                recoveryLocation.branchId = "";
            }

            // The branch name is read from the Description key; for example
            // {"Description":"Centro"} sets branchName to "Centro".
            if (jsonObject.has("Description")){
                recoveryLocation.branchName = jsonObject.getString("Description");
            } else {
                recoveryLocation.branchName = "";
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return recoveryLocation;
    }
}
