/*
 * Gson-mapped package id, customer access key and area id, using the same keys as EuropielArea.
 */
package com.bridavel.europiel.models;

import com.google.gson.annotations.SerializedName;

public class PackageArea {
    @SerializedName("PackageId")
    public String packageId;
    @SerializedName ("CustomerAccessKey")
    public String accessKey;
    @SerializedName ("AreaId")
    public String areaId;
}
