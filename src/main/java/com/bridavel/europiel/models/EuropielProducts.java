/*
 * Holds a product list that Gson maps to the lowercase "products" key; the constructor keeps the
 * list it is given.
 */
package com.bridavel.europiel.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EuropielProducts
{
    @SerializedName("products")
    public ArrayList<EuropielProduct> darrProducts;

    public EuropielProducts(ArrayList<EuropielProduct> darrProducts)
    {
        this.darrProducts = darrProducts;
    }
}
