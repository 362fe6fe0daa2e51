/*
 * Retrofit service for the client's saved cards: list, save and delete them, set the domiciled
 * card, get the last card used and look up card details by BIN.
 */
package com.bridavel.europiel.network;

import com.bridavel.europiel.models.CardRegisteredModel;
import com.bridavel.europiel.retrofit_request.UpdateCardDomiciliationRequest;
import com.bridavel.europiel.retrofit_responses.GetCardInfoResponse;
import com.bridavel.europiel.retrofit_responses.GetCardRegisteredResponse;
import com.bridavel.europiel.retrofit_responses.GetLastCardUsedResponse;
import com.bridavel.europiel.retrofit_responses.SaveCardsReponse;
import com.bridavel.europiel.retrofit_responses.UpdateCardDomiciliation;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface CreditCardsEndPoint {

    @GET("api/cards")
    Call<GetCardRegisteredResponse> getCardsRegistered();

    @POST("api/cards")
    Call<SaveCardsReponse> saveCard(@Body CardRegisteredModel card);

    @POST("api/cards/domiciliation")
    Call<UpdateCardDomiciliationRequest> updateCardDomiciliation(@Body UpdateCardDomiciliation body);

    /**
     * The id fills {id} in the path and is URL-encoded by Retrofit.
     */
    @DELETE("api/cards/{id}")
    Call<UpdateCardDomiciliationRequest> deleteCard(@Path("id") String id);

    @GET("api/cards/last-used")
    Call<GetLastCardUsedResponse> getLastCardUsed();

    /**
     * bin is the card number's leading digits, placed in the path as {bin}.
     */
    @GET("api/cards/bin/{bin}")
    Call<GetCardInfoResponse> getCardInfo(@Path("bin") String bin);
}
