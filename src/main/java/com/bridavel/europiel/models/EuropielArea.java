/*
 * Gson-mapped area with package id, customer key, area id, description, purchase flag and numeric
 * type. selected has no annotation, so Gson uses its field name as the key.
 */
package com.bridavel.europiel.models;

import com.google.gson.annotations.SerializedName;

public class EuropielArea {
    @SerializedName("PackageId")
    public String packageId;
    @SerializedName ("CustomerAccessKey")
    public String accessKey;
    @SerializedName ("AreaId")
    public String areaId;
    @SerializedName ("Description")
    public String description;
    @SerializedName ("Purchased")
    public boolean purchased;
    @SerializedName ("Type")
    public int type;

    public boolean selected;

    @Override
    public String toString() {
        return "PackageId: "+packageId+" CustomerAccessKey: "+accessKey+" AreaId: "+areaId;
    }
}
