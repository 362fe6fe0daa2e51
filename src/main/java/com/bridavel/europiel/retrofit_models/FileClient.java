/*
 * Represents one client file entry that ties a file id to a package and a body area, with a
 * percentage and a URL. Gson reads every value as a string.
 */
package com.bridavel.europiel.retrofit_models;

import com.google.gson.annotations.SerializedName;

public class FileClient {

    @SerializedName("IdFile")
    String strFileId;
    @SerializedName("PackageId")
    String strPackageId;
    @SerializedName("IdArea")
    String strAreaId;
    @SerializedName("Area")
    String strAreas;
    /**
     * Bound to the key Percertage as spelled; the value stays text and is never parsed here.
     */
    @SerializedName("Percertage")
    String strPercentage;
    @SerializedName("Url")
    String strUrl;

    public String getStrUrl() {
        return strUrl;
    }

    public String getStrPackageId() {
        return strPackageId;
    }

    public String getStrAreaId() {
        return strAreaId;
    }

    public String getStrAreas() {
        return strAreas;
    }

    public String getStrFileId() {
        return strFileId;
    }

    public String getStrPercentage() {
        return strPercentage;
    }
}
