/*
 * Serializable holder of a string list that Gson maps to the "months" key.
 */
package com.bridavel.europiel.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Months implements Serializable
{
    @SerializedName("months")
    public ArrayList<String> darrMonths;
}
