/*
 * Reads a purchased package from one JSON object: id, purchase date, three customer names, an
 * areas text and two amounts. The purchase date is also split at "T" into day and hour parts. A
 * missing key makes createFromJSON log the error and return null.
 */
package com.bridavel.europiel.models;

import org.json.JSONException;
import org.json.JSONObject;

public class EuropielPackage {
    public String packageId;
    public String purchaseDate;
    public String purchaseDateDay;
    public String purchaseDateHour;
    public String customerName1;
    public String customerName2;
    public String customerName3;
    public String areas;
    public double totalCost;
    public double pendingBalance;

    public static EuropielPackage createFromJSON(JSONObject jsonObject) {
        EuropielPackage europielPackage;
        try {
            europielPackage = new EuropielPackage();
                    europielPackage.packageId = jsonObject.getString("PackageId");
            europielPackage.purchaseDate = jsonObject.getString("PurchaseDate");

            // Only JSONException is caught, so a purchase date without "T" throws from the [1]
            // index instead of yielding null.
            String[] purchaceDateStrings = europielPackage.purchaseDate.split("T");
            europielPackage.purchaseDateDay = purchaceDateStrings[0];
            europielPackage.purchaseDateHour = purchaceDateStrings[1];

            europielPackage.customerName1 = jsonObject.getString("CustomerName1");
            europielPackage.customerName2 = jsonObject.getString("CustomerName2");
            europielPackage.customerName3 = jsonObject.getString("CustomerName3");

            europielPackage.areas = jsonObject.getString("Areas");
            europielPackage.totalCost = jsonObject.getDouble("TotalCost");
            europielPackage.pendingBalance = jsonObject.getDouble("PendingBalance");

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return europielPackage;
    }

    /**
     * Returns just the areas text, so anything that shows the package through toString shows only
     * that.
     */
    @Override
    public String toString() {
        return areas;
    }
}
