/*
 * Holds the Payments array from a history reply's Value object; the list is null if that key is
 * absent.
 */
package com.bridavel.europiel.retrofit_models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PaymentHistoryValueModel {
    @SerializedName("Payments")
    ArrayList<PaymentHistoryModel> darrPaymentHistoryModel;

    public ArrayList<PaymentHistoryModel> getDarrPaymentHistoryModel() {
        return darrPaymentHistoryModel;
    }
}
