/*
 * Gson-mapped package entry holding a package id, customer name, access key and an array of areas.
 */
package com.bridavel.europiel.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;

public class PackageEntry {
    @SerializedName("PackageId")
    public String packageId;

    @SerializedName("CustomerName")
    public String customerName;

    @SerializedName("CustomerAccessKey")
    public String customerAccessKey;

    @SerializedName("Areas")
    public EuropielArea[] areas;

    public String getPackageId() {
        return packageId;
    }

    public EuropielArea[] getAreas() {
        return areas;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerAccessKey() {
        return customerAccessKey;
    }

    /**
     * Writes this entry's package id into each area, then returns a new list of the same area
     * objects, so the change is also visible through getAreas; a null areas array throws.
     */
    public ArrayList<EuropielArea> getArrayEPAreasList() {
        for (int i = 0; i<areas.length; i++) {
            // Each area gets the package id of this entry
            areas[i].packageId = packageId;
        }

        return new ArrayList<>(Arrays.asList(areas));
    }
}
