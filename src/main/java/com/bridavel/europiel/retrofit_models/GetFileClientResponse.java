/*
 * Wraps a file list reply with its response code and message, plus the data array decoded into
 * FileClient entries.
 */
package com.bridavel.europiel.retrofit_models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetFileClientResponse {

    @SerializedName("responseCode")
    String strResponseCode;
    @SerializedName("responseMsg")
    String strResponseMsg;
    /**
     * This is null, not an empty list, when the payload has no data key.
     */
    @SerializedName("data")
    ArrayList<FileClient> darrFileClient;

    public String getStrResponseCode() {
        return strResponseCode;
    }

    public String getStrResponseMsg() {
        return strResponseMsg;
    }

    public ArrayList<FileClient> getDarrFileClient() {
        return darrFileClient;
    }
}
