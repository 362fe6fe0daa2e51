/*
 * Reads one payment from a JSON object: date, amount, description and charge type. The date is
 * split at "T", and its day part is then reordered for display.
 */
package com.bridavel.europiel.models;

import org.json.JSONException;
import org.json.JSONObject;

public class EuropielPayment {
    public String date;
    public String dateDay;
    public String dateHour;
    public double amount;
    public String description;
    public String chargeType;

    public static EuropielPayment createFromJSON(JSONObject jsonObject) {
        EuropielPayment europielPayment;
        try {
            europielPayment = new EuropielPayment();
            europielPayment.date = jsonObject.getString("PaymentDate");
            String[] paymentDateStrings = europielPayment.date.split("T");
            europielPayment.dateDay = paymentDateStrings[0];
            europielPayment.dateHour = paymentDateStrings[1];
            // Splits the "yyyy-MM-dd" day on "-" and joins the parts in reverse order with "/",
            // overwriting dateDay with day/month/year. Only JSONException is caught, so a date
            // lacking "T" or two dashes throws out of the method.
            String[] dayStrings = europielPayment.dateDay.split("-");
            europielPayment.dateDay = dayStrings[2]+"/"+dayStrings[1]+"/"+dayStrings[0];

            europielPayment.amount = jsonObject.getDouble("Amount");
            europielPayment.description = jsonObject.getString("Description");
            europielPayment.chargeType = jsonObject.getString("ChargeType");

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return europielPayment;
    }
}
