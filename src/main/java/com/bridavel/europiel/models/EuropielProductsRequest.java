package com.bridavel.europiel.models;

import com.google.gson.annotations.SerializedName;

public class EuropielProductsRequest
{
    /**
     * Id and cost are ints, so Gson writes them as JSON numbers.
     */
    @SerializedName("ProductId")
    public int intProductId;
    @SerializedName("ProductName")
    public String strProductName;
    @SerializedName("ProductCost")
    public int intProductCost;

    public EuropielProductsRequest(int intProductId, String strProductName, int intProductCost)
    {
        this.intProductCost = intProductCost;
        this.intProductId = intProductId;
        this.strProductName = strProductName;
    }
}
