/*
 * Describes one payment record inside the Payments array. It holds a title, a date and an hour as
 * separate strings, a float amount, and the method, description, concept and charge type.
 */
package com.bridavel.europiel.retrofit_models;

import com.google.gson.annotations.SerializedName;

public class PaymentHistoryModel {
    @SerializedName("PaymentTitle")
    String strPaymentTitle;

    @SerializedName("PaymentDate")
    String strPaymentDate;

    /**
     * The date and hour come as separate strings, and callers must combine them into one moment
     * themselves.
     */
    @SerializedName("PaymentHour")
    String strPaymentHour;

    /**
     * This is a primitive float, so a missing Amount reads as 0 and cannot be told apart from a
     * real zero.
     */
    @SerializedName("Amount")
    float fAmount;

    @SerializedName("PaymentMethod")
    String strPaymentMethod;

    @SerializedName("Description")
    String strDescription;

    @SerializedName("PaymentConcept")
    String strPaymentConcept;

    @SerializedName("ChargeType")
    String strChargeType;

    public String getStrPaymentHour() {
        return strPaymentHour;
    }

    public String getStrPaymentMethod() {
        return strPaymentMethod;
    }

    public String getStrPaymentTitle() {
        return strPaymentTitle;
    }

    public String getStrPaymentConcept() {
        return strPaymentConcept;
    }

    public String getStrPaymentDate() {
        return strPaymentDate;
    }

    public float getfAmount() {
        return fAmount;
    }

    public String getStrDescription() {
        return strDescription;
    }

    public String getStrChargeType() {
        return strChargeType;
    }
}
