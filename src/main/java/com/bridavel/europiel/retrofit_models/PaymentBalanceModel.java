/*
 * Holds the current balance, the balance due and the next payment text, decoded from a
 * PaymentBalance object.
 */
package com.bridavel.europiel.retrofit_models;

import com.google.gson.annotations.SerializedName;

public class PaymentBalanceModel {
    /**
     * These are primitive floats, so missing keys read as 0 and amounts carry only float
     * precision.
     */
    @SerializedName("CurrentBalance")
    float fCurrentBalance;
    @SerializedName("BalanceDue")
    float fBalanceDue;
    @SerializedName("NextPayment")
    String strNextPayment;

    public float getfCurrentBalance() {
        return fCurrentBalance;
    }

    public float getfBalanceDue() {
        return fBalanceDue;
    }

    public String getStrNextPayment() {
        return strNextPayment;
    }
}
