package com.bridavel.europiel.models;

import com.google.gson.annotations.SerializedName;

public class EuropielProductsRequest
{
    /**
     * Despite the str prefix, id and cost are ints, so Gson writes them as JSON numbers.
     */
    @SerializedName("ProductId")
    public int strProductId;
    @SerializedName("ProductName")
    public String strProductName;
    @SerializedName("ProductCost")
    public int strProducCost;

    public EuropielProductsRequest(int strProductId, String strProductName, int strProducCost)
    {
        this.strProducCost = strProducCost;
        this.strProductId = strProductId;
        this.strProductName = strProductName;
    }
}
