/*
 * Decodes a survey question with its input type, an optional employee and its answer list. It then
 * converts the question into the FeedbackQuestion helper.
 */
package com.bridavel.europiel.retrofit_models;

import com.google.gson.annotations.SerializedName;
import com.bridavel.europiel.helpers.FeedbackOption;
import com.bridavel.europiel.helpers.FeedbackQuestion;

import java.util.ArrayList;

public class QuestionsModel {
    @SerializedName("id")
    String strId;

    @SerializedName("text")
    String strText;

    @SerializedName("inputType")
    String strInputType;

    @SerializedName("employee")
    EmployeeModel employeeModel;

    @SerializedName("answers")
    ArrayList<AnswerModel> darrAnswerModel;

    public String getStrId() {
        return strId;
    }

    public String getStrText() {
        return strText;
    }

    public String getStrInputType() {
        return strInputType;
    }

    public EmployeeModel getEmployeeModel() {
        return employeeModel;
    }

    public ArrayList<AnswerModel> getDarrAnswerModel() {
        return darrAnswerModel;
    }

    /**
     * Copies each answer's id and text into a FeedbackOption, keeping the order, then passes the
     * question fields and the option array to FeedbackQuestion. The answers list must not be null,
     * because the loop throws NullPointerException on null. An empty list yields a zero-length
     * array.
     */
    public FeedbackQuestion toFeedBackQuestion(){
        ArrayList<FeedbackOption> options = new ArrayList<>();

        for (AnswerModel option: getDarrAnswerModel()){
            options.add(new FeedbackOption(option.getStrAnswerId(), option.getStrAnswerText()));
        }

        return new FeedbackQuestion(getStrId(),  getStrText(), getStrInputType(), getEmployeeModel(), options.toArray(new FeedbackOption[0]));
    }
}
