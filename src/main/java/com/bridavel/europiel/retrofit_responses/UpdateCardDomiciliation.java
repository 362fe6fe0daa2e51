/*
 * Gson body built through the constructor from a card id and a domiciliation flag, written as id
 * and isDomiciliation; the boolean always appears in the JSON.
 */
package com.bridavel.europiel.retrofit_responses;

import com.google.gson.annotations.SerializedName;

public class UpdateCardDomiciliation {

    @SerializedName("id")
    String strId;

    @SerializedName("isDomiciliation")
    boolean boolIsDomiciliated;

    public UpdateCardDomiciliation(String strId, boolean boolIsDomiciliated) {
        this.strId = strId;
        this.boolIsDomiciliated = boolIsDomiciliated;
    }
}
