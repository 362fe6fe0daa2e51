/*
 * Retrofit service for branches: a GET of branches filtered by the type query parameter, and a
 * POST that saves an appointment and returns a response type with no fields.
 */
package com.bridavel.europiel.network;

import com.bridavel.europiel.retrofit_models.BranchesByClientResponse;
import com.bridavel.europiel.retrofit_request.SaveAppointmentTestRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface BranchScreenEndPoints {

    @GET("api/branches")
    Call<BranchesByClientResponse> getBranchInfo(@Query("type") String type);

    @POST("api/appointments")
    Call<SaveAppointmentTestResponse> saveAppointmentTest(@Body SaveAppointmentTestRequest body);
}
