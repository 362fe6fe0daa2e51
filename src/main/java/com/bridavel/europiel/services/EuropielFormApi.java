/*
 * Builds the JSON bodies for the required profile form and the feedback survey, and hands each
 * request to EuropielApi with the caller's access key. One lazily created shared instance serves
 * every caller. The required form is fetched and saved at the same path, by GET and by POST. Both
 * kinds of save turn the answer items into the same Id/Value array through toJson.
 */
package com.bridavel.europiel.services;

import com.bridavel.europiel.helpers.SaveFormItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import okhttp3.Callback;

/**
 * Required profile form and survey answers.
 */
public class EuropielFormApi {

    private static EuropielFormApi instance;

    /**
     * Synchronized so that two threads asking at the same moment cannot each create their own
     * instance.
     */
    public static synchronized EuropielFormApi getInstance() {
        if (instance == null) {
            instance = new EuropielFormApi();
        }
        return instance;
    }

    public void getRequiredForm(String accessKey, Callback callback) {
        EuropielApi.get("api/forms/required", accessKey, callback);
    }

    public void saveRequiredForm(String accessKey, ArrayList<SaveFormItem> items, Callback callback) {
        EuropielApi.post("api/forms/required", accessKey, toJson(items), callback);
    }

    /**
     * The callback comes before filterType, as the callers have it.
     */
    public void saveFeedbackForm(String accessKey, ArrayList<SaveFormItem> items, Callback callback, String filterType) {
        JsonObject body = new JsonObject();
        body.addProperty("FilterType", filterType);
        body.add("Answers", toJson(items));
        EuropielApi.post("api/forms/feedback", accessKey, body, callback);
    }

    /**
     * Keeps the list's order, one object per item; an empty list gives an empty array and a null
     * list throws.
     */
    private static JsonArray toJson(ArrayList<SaveFormItem> items) {
        JsonArray array = new JsonArray();
        for (SaveFormItem item : items) {
            JsonObject o = new JsonObject();
            o.addProperty("Id", item.get_Id());
            o.addProperty("Value", item.get_Value());
            array.add(o);
        }
        return array;
    }
}
