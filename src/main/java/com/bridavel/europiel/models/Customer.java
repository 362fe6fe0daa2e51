/*
 * Turns org.json data into Customer objects, from either one object or a whole array, copying four
 * required keys into public fields. The array form calls the single-object form on each element
 * and keeps only the ones that decode.
 */
package com.bridavel.europiel.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Customer {
    public String customerId;
    public String customerName;
    public boolean boolIsAdult;
    public String strAge;

    public static Customer fromJson(JSONObject jsonObject) {
        Customer customer = new Customer();
        // Deserialize json into object fields
        try {
            // getString and getBoolean throw JSONException when a key is missing, so any absent
            // key makes this method log the error and return null instead of a partly filled
            // customer.
            customer.customerId = jsonObject.getString("CustomerId");
            customer.customerName = jsonObject.getString("CustomerName");
            customer.boolIsAdult = jsonObject.getBoolean("IsAdult");
            customer.strAge = jsonObject.getString("Age");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return customer;
    }

    // Decodes business json into business model objects
    public static ArrayList<Customer> fromJson(JSONArray jsonObjects) {
        // The result can be shorter than the array, because elements that are not objects, or that
        // lack a required key, are logged and skipped.
        ArrayList<Customer> users = new ArrayList<Customer>(jsonObjects.length());
        // Process each result in json array, decode and convert to business
        // object
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject userJson = null;
            try {
                userJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

            Customer user = Customer.fromJson(userJson);
            if (user != null) {
                users.add(user);
            }
        }

        return users;
    }
}
