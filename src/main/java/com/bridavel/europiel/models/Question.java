/*
 * Mutable pairing of a question's text with its Answer; both stay null until their setters run.
 */
package com.bridavel.europiel.models;

public class Question {
    private String strQuestion;
    private Answer answer;

    public Question() {
    }

    public String getStrQuestion() {
        return strQuestion;
    }

    public void setStrQuestion(String strQuestion) {
        this.strQuestion = strQuestion;
    }

    public Answer getAnswer() {
        return answer;
    }

    public void setAnswer(Answer answer) {
        this.answer = answer;
    }
}
