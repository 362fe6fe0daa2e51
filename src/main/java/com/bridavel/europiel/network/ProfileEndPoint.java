/*
 * Retrofit service that posts profile values as a SaveProfileModel body and returns
 * SaveProfileResponse.
 */
package com.bridavel.europiel.network;

import com.bridavel.europiel.retrofit_models.SaveProfileModel;
import com.bridavel.europiel.retrofit_responses.SaveProfileResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ProfileEndPoint {

    @POST("api/profile")
    Call<SaveProfileResponse> saveProfile(@Body SaveProfileModel body);
}
