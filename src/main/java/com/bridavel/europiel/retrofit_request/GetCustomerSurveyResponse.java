/*
 * Gson target for a survey payload: the JSON array under "questions" becomes a list of question
 * models, or null when the key is absent.
 */
package com.bridavel.europiel.retrofit_request;

import com.google.gson.annotations.SerializedName;
import com.bridavel.europiel.retrofit_models.QuestionsModel;

import java.util.ArrayList;

public class GetCustomerSurveyResponse {

    @SerializedName("questions")
    ArrayList<QuestionsModel> darrQuestionsModel;

    public ArrayList<QuestionsModel> getDarrQuestionsModel() {
        return darrQuestionsModel;
    }
}
