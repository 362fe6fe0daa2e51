/*
 * Plain holder of product fields with package-private access and no methods.
 */
package com.bridavel.europiel.models;

public class EuropielProductDetail
{
    String strId;
    String strUrl;
    String strProductName;
    String strProductDescription;
    String strProductCost;
    String strProductCostWithPromo;
    boolean boolHasPromo;
}
