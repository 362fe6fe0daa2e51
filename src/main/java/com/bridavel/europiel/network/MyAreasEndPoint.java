package com.bridavel.europiel.network;

import com.bridavel.europiel.retrofit_models.GetFileClientResponse;
import com.bridavel.europiel.retrofit_models.GetPaymentHistoryAreasResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Both calls are authorised with the logged-in key; the argument names the customer shown.
 */
public interface MyAreasEndPoint {

    @GET("api/areas/file")
    Call<GetFileClientResponse> getFileClient(@Query("accessKey") String customerAccessKey);

    @GET("api/appointments/history")
    Call<GetPaymentHistoryAreasResponse> getAppointmentHistory(@Query("accessKey") String customerAccessKey);
}
