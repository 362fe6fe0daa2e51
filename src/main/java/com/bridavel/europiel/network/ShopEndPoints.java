/*
 * Retrofit service with one GET returning the shop catalogue as ProductBodyResponse.
 */
package com.bridavel.europiel.network;

import com.bridavel.europiel.retrofit_models.ProductBodyResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ShopEndPoints {

    @GET("api/shop/catalogue")
    Call<ProductBodyResponse> getCatalogueEcommerce();
}
