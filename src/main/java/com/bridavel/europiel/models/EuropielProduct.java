/*
 * Product record that Gson fills from keys such as ProductId and ProductCost, with both prices
 * kept as strings. It implements Serializable, and every field is a String or a boolean.
 */
package com.bridavel.europiel.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EuropielProduct implements Serializable
{
    @SerializedName("ProductId")
    public String strId;
    @SerializedName("Url")
    public String strUrl;
    @SerializedName("ProductName")
    public String strProductName;
    @SerializedName("ProductShortDescription")
    public String strDescriptionShort;
    @SerializedName("ProductLongDescription")
    public String strDescriptionLong;
    @SerializedName("ProductCost")
    public String strProductCost;
    @SerializedName("ProductCostWithPromo")
    public String strProductCostWithPromo;
    /**
     * No annotation, so Gson uses the field name as its key; the constructor never sets it, so it
     * stays false unless JSON or later code changes it.
     */
    public boolean boolHasPromo;

    /**
     * Not touched by the constructor; each new object starts unselected.
     */
    public boolean boolIsSelected = false;

    public EuropielProduct(String strId, String strUrl, String strProductName, String strProductCost, String strProductCostWithPromo, String strDescriptionShort, String strDescriptionLong)
    {
        this.strId = strId;
        this.strUrl = strUrl;
        this.strProductName = strProductName;
        this.strProductCost = strProductCost;
        this.strProductCostWithPromo = strProductCostWithPromo;
        this.strDescriptionShort = strDescriptionShort;
        this.strDescriptionLong = strDescriptionLong;
    }
}
