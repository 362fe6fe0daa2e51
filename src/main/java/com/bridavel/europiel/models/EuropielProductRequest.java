/*
 * Wraps a list of product request entries so Gson writes them under the "Products" key; the
 * constructor keeps the list it is given.
 */
package com.bridavel.europiel.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EuropielProductRequest
{
    @SerializedName("Products")
    ArrayList<EuropielProductsRequest> darrProductsRequest;

    public EuropielProductRequest(ArrayList<EuropielProductsRequest> darrProductsRequest)
    {
        this.darrProductsRequest = darrProductsRequest;
    }
}
