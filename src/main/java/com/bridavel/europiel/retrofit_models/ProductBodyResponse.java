/*
 * Wraps a product list reply: a response code, a message, and the data array decoded straight into
 * EuropielProduct objects from the models package.
 */
package com.bridavel.europiel.retrofit_models;

import com.google.gson.annotations.SerializedName;
import com.bridavel.europiel.models.EuropielProduct;

import java.util.ArrayList;

public class ProductBodyResponse {
    @SerializedName("responseCode")
    String strResponsecode;

    /**
     * Bound to the key reponseMsg exactly as spelled.
     */
    @SerializedName("reponseMsg")
    String strMessage;

    @SerializedName("data")
    ArrayList<EuropielProduct> darrProducts;

    public String getStrResponsecode() {
        return strResponsecode;
    }

    public String getStrMessage() {
        return strMessage;
    }

    public ArrayList<EuropielProduct> getDarrProducts() {
        return darrProducts;
    }
}
