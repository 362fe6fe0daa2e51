/*
 * Retrofit service that posts a schedule request body and returns the free slots, parsed by Gson
 * into GetAvailableScheduleTestResponse.
 */
package com.bridavel.europiel.network;

import com.bridavel.europiel.retrofit_request.GetAvailableScheduleTestRequest;
import com.bridavel.europiel.retrofit_responses.GetAvailableScheduleTestResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface DateAppointmentEndPoints {

    @POST("api/schedules/available")
    Call<GetAvailableScheduleTestResponse> getAvailableScheduleTest(@Body GetAvailableScheduleTestRequest body);
}
