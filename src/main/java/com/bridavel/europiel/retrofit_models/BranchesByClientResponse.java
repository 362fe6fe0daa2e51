/*
 * Wraps a branch list reply: a response code and a message next to the data array, whose entries
 * Gson decodes into BranchesByClientModel.
 */
package com.bridavel.europiel.retrofit_models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BranchesByClientResponse {

    @SerializedName("responseCode")
    String strResponsecode;

    /**
     * Gson matches the key reponseMsg exactly as written here.
     */
    @SerializedName("reponseMsg")
    String strMessage;

    @SerializedName("data")
    ArrayList<BranchesByClientModel> data;

    public String getStrResponsecode() {
        return strResponsecode;
    }

    public String getStrMessage() {
        return strMessage;
    }

    public ArrayList<BranchesByClientModel> getData() {
        return data;
    }
}
