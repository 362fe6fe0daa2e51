/*
 * Gson target for a card info lookup: a code, a message and a "data" array parsed into card info
 * models. The list is null if the key is missing and empty if the array is empty.
 */
package com.bridavel.europiel.retrofit_responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetCardInfoResponse {

    @SerializedName("responseMsg")
    private String strResponseMessage;

    @SerializedName("responseCode")
    private String strResponseCode;

    @SerializedName("data")
    private ArrayList<CardInfoModel> darrCardInfoModel;

    public String getStrResponseCode() {
        return strResponseCode;
    }

    public String getStrResponseMessage() {
        return strResponseMessage;
    }

    public ArrayList<CardInfoModel> getDarrCardInfoModel() {
        return darrCardInfoModel;
    }
}
