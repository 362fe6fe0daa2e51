/*
 * Gson request body carrying one filter value, sent as FilterType; it stays null until the setter
 * runs.
 */
package com.bridavel.europiel.retrofit_request;

import com.google.gson.annotations.SerializedName;

public class HistoryPaymentRequest {

    @SerializedName("FilterType")
    String strFilterType;

    public void setStrFilterType(String strFilterType) {
        this.strFilterType = strFilterType;
    }
}
