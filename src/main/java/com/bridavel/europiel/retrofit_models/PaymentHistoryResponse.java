/*
 * Top level of a payment history reply: a Message string plus a Value object that holds the
 * Payments list.
 */
package com.bridavel.europiel.retrofit_models;

import com.google.gson.annotations.SerializedName;

public class PaymentHistoryResponse {
    @SerializedName("Message")
    String strMessage;
    @SerializedName("Value")
    PaymentHistoryValueModel paymentHistoryValueModel;

    public String getStrMessage() {
        return strMessage;
    }

    public PaymentHistoryValueModel getPaymentHistoryValueModel() {
        return paymentHistoryValueModel;
    }
}
