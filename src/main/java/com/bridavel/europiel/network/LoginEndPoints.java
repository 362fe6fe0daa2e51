/*
 * Retrofit service with a single GET that fetches the client-service contact number.
 */
package com.bridavel.europiel.network;

import com.bridavel.europiel.retrofit_responses.GetClientServiceNumberResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface LoginEndPoints {

    @GET("api/support/whatsapp")
    Call<GetClientServiceNumberResponse> getNumberClient();
}
