/*
 * Holds the cardholder names, card number and expiration of the last card used, all kept as
 * strings exactly as Gson reads them.
 */
package com.bridavel.europiel.retrofit_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Marked Serializable so the whole object can go through Java serialization. Every field is a
 * String, so nothing else is needed for that.
 */
public class GetLastCardUsedModel implements Serializable {
    @SerializedName("FullName")
    String strFullName;
    @SerializedName("FirstName")
    String strFirstName;
    @SerializedName("LastName")
    String strLastName;
    @SerializedName("CardNumber")
    String strCardNumber;
    @SerializedName("Expiration")
    String strDateExpiration;

    public String getStrFullName() {
        return strFullName;
    }

    public String getStrFirstName() {
        return strFirstName;
    }

    public String getStrLastName() {
        return strLastName;
    }

    public String getStrCardNumber() {
        return strCardNumber;
    }

    public String getStrDateExpiration() {
        return strDateExpiration;
    }
}
