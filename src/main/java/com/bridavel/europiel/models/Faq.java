/*
 * Holds a list of Question objects in one public field, set at construction.
 */
package com.bridavel.europiel.models;

import java.util.ArrayList;

public class Faq {
    public ArrayList<Question> darrQuestions;

    public Faq(ArrayList<Question> darrQuestions)
    {
        this.darrQuestions = darrQuestions;
    }
}
