/*
 * Reads whether a survey is relevant, plus a reason message; a missing flag reads as false and a
 * missing message as null.
 */
package com.bridavel.europiel.retrofit_models;

import com.google.gson.annotations.SerializedName;

public class RelevantSurvey {
    @SerializedName("IsRelevantSurvey")
    private boolean boolIsRelevantSurvey;
    @SerializedName("ReasonMessage")
    private String strReasonMessage;

    public boolean isBoolIsRelevantSurvey() {
        return boolIsRelevantSurvey;
    }

    public String getStrReasonMessage() {
        return strReasonMessage;
    }
}
