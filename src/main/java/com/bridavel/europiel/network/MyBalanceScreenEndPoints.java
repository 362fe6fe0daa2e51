/*
 * Retrofit service that posts a HistoryPaymentRequest and returns the payment history as
 * PaymentHistoryResponse.
 */
package com.bridavel.europiel.network;

import com.bridavel.europiel.retrofit_models.PaymentHistoryResponse;
import com.bridavel.europiel.retrofit_request.HistoryPaymentRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface MyBalanceScreenEndPoints {

    @POST("api/payments/history")
    Call<PaymentHistoryResponse> getPaymentHistory(@Body HistoryPaymentRequest body);
}
