/*
 * Gson body for saving a card that maps holder, number, expiry month and year, CVV, domiciliation
 * flag and id to JSON keys.
 */
package com.bridavel.europiel.retrofit_request;

import com.google.gson.annotations.SerializedName;

public class SaveCardRequest {
    @SerializedName("cardHolderName")
    String strCardHolderName;

    @SerializedName("cardNumber")
    String strCardNumber;

    @SerializedName("expMonth")
    String strMothExpiration;

    @SerializedName("expYear")
    String strYear;

    @SerializedName("cvv")
    String strCvv;

    /**
     * Because this is a primitive, it is false unless set and it always appears in the JSON.
     */
    @SerializedName("isDomiciliation")
    boolean boolIsDomiciliation;

    @SerializedName("id")
    String strid;

}
