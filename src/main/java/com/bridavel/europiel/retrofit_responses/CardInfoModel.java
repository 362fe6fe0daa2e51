/*
 * Read-only Gson model for one card lookup entry: BinCard, Bank, Country, CardType and Brand are
 * parsed into private fields and exposed through getters, each null when its key is missing.
 */
package com.bridavel.europiel.retrofit_responses;

import com.google.gson.annotations.SerializedName;

public class CardInfoModel {
    @SerializedName("BinCard")
    private String strBindCard;

    @SerializedName("Bank")
    private String strBank;

    @SerializedName("Country")
    private String strCountry;

    @SerializedName("CardType")
    private String strCardType;

    @SerializedName("Brand")
    private String strBrand;

    public String getStrBindCard() {
        return strBindCard;
    }

    public String getStrBank() {
        return strBank;
    }

    public String getStrCountry() {
        return strCountry;
    }

    public String getStrCardType() {
        return strCardType;
    }

    public String getStrBrand() {
        return strBrand;
    }
}
