/*
 * Holds one answer option of a survey question, which Gson reads from the JSON keys id and text.
 */
package com.bridavel.europiel.retrofit_models;

import com.google.gson.annotations.SerializedName;

public class AnswerModel {
    @SerializedName("id")
    String strAnswerId;
    @SerializedName("text")
    String strAnswerText;

    public String getStrAnswerId() {
        return strAnswerId;
    }

    public String getStrAnswerText() {
        return strAnswerText;
    }
}
