/*
 * Reads the LastSurveyAnswered flag into a private field that Gson sets by reflection; a missing
 * key leaves it false.
 */
package com.bridavel.europiel.retrofit_models;

import com.google.gson.annotations.SerializedName;

public class PendingSurvey {
    @SerializedName("LastSurveyAnswered")
    private boolean boolLastSurveyAnswered;

    public boolean getBoolLastSurveyAnswered() {
        return boolLastSurveyAnswered;
    }
}
