/*
 * Retrofit service that posts a GetAppointmentDurationRequest body and returns the server's answer
 * parsed into GetAppointmentDurationResponse.
 */
package com.bridavel.europiel.network;

import com.bridavel.europiel.retrofit_request.GetAppointmentDurationRequest;
import com.bridavel.europiel.retrofit_responses.GetAppointmentDurationResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface GetAppointmentDurationEndPoint {

    @POST("api/appointments/duration")
    Call<GetAppointmentDurationResponse> getAPpointmentDuration(@Body GetAppointmentDurationRequest body);
}
