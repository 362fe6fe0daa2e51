/*
 * Unwraps the PaymentBalance object into a PaymentBalanceModel; the getter returns null when that
 * key is absent.
 */
package com.bridavel.europiel.retrofit_models;

import com.google.gson.annotations.SerializedName;

public class PaymentBalanceValueModel {
    @SerializedName("PaymentBalance")
    PaymentBalanceModel paymentBalanceModel;

    public PaymentBalanceModel getPaymentBalanceModel() {
        return paymentBalanceModel;
    }
}
