package com.bridavel.europiel.network;

import com.bridavel.europiel.retrofit_responses.TwilioResponse;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The call centre's voice service: a call token for this client.
 */
public interface CallCenterEndPoint {
    @GET("api/callcenter/token")
    Call<TwilioResponse> getCallToken();
}
