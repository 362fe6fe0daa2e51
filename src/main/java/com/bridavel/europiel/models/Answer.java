/*
 * Mutable holder for the text of one answer; the text is null until set.
 */
package com.bridavel.europiel.models;

public class Answer {
    private String strAnswer;

    public Answer() {
    }

    public String getStrAnswer() {
        return strAnswer;
    }

    public void setStrAnswer(String strAnswer) {
        this.strAnswer = strAnswer;
    }
}
