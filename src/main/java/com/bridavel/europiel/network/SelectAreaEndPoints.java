/*
 * Retrofit service with one GET returning related customers as GetCustomerResponses.
 */
package com.bridavel.europiel.network;

import com.bridavel.europiel.retrofit_responses.GetCustomerResponses;

import retrofit2.Call;
import retrofit2.http.GET;

public interface SelectAreaEndPoints {

    @GET("api/customers/related")
    Call<GetCustomerResponses> getRelatedCustomers();
}
