/*
 * Retrofit service for surveys: a list filtered by the filterType query, the pending surveys and
 * the relevant ones, each parsed by Gson into its own response type.
 */
package com.bridavel.europiel.network;

import com.bridavel.europiel.retrofit_request.GetCustomerSurveyResponse;
import com.bridavel.europiel.retrofit_responses.GetPendingSurvey;
import com.bridavel.europiel.retrofit_responses.GetRelevantSurvey;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SurveyEndPoint {

    @GET("api/surveys")
    Call<GetCustomerSurveyResponse> getSurvey(@Query("filterType") String filterType);

    @GET("api/surveys/pending")
    Call<GetPendingSurvey> getPendingSurvey();

    @GET("api/surveys/relevant")
    Call<GetRelevantSurvey> getRelevantSurvey();
}
