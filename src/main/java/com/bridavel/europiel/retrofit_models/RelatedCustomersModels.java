/*
 * Describes one related customer as read by Gson: name, access key, a managed flag, an
 * all-areas-scheduled flag, name parts and gender. Unlike most models here it is mutable, with a
 * setter for every field. RelatedCustomersValue converts these objects into RelatedCustomer.
 */
package com.bridavel.europiel.retrofit_models;

import com.google.gson.annotations.SerializedName;

public class RelatedCustomersModels {
    /**
     * The primitive flags default to false when their keys are missing.
     */
    @SerializedName("AllMyAreasScheduled")
    private boolean boolAllMyAreasScheduled;

    @SerializedName("CustomerName")
    private String strCustomerName;

    @SerializedName("CustomerAccessKey")
    private String strAccessKey;

    @SerializedName("IsManagedByMe")
    private boolean boolIsManagedByMe;

    @SerializedName("FirstName")
    private String strFirstName;

    @SerializedName("LastName")
    private String strLastName;

    @SerializedName("Gender")
    private String strGender;

    /**
     * This field has no SerializedName, so Gson fills it only from a key named exactly strName.
     * Otherwise callers set it through setStrName, and it stays null until they do.
     */
    private String strName;

    public String getStrGender() {
        return strGender;
    }

    public String getStrCustomerName() {
        return strCustomerName;
    }

    public String getStrAccessKey() {
        return strAccessKey;
    }

    public boolean isBoolIsManagedByMe() {
        return boolIsManagedByMe;
    }

    public boolean isBoolAllMyAreasScheduled() {
        return boolAllMyAreasScheduled;
    }

    public String getStrFirstName() {
        return strFirstName;
    }

    public String getStrLastName() {
       return strLastName;
    }

    public void setStrName(String strName) {
        this.strName = strName;
    }

    public String getStrName() {
        return strName;
    }

    public void setStrCustomerName(String strCustomerName) {
        this.strCustomerName = strCustomerName;
    }

    public void setStrAccessKey(String strAccessKey) {
        this.strAccessKey = strAccessKey;
    }

    public void setBoolIsManagedByMe(boolean boolIsManagedByMe) {
        this.boolIsManagedByMe = boolIsManagedByMe;
    }

    public void setBoolAllMyAreasScheduled(boolean boolAllMyAreasScheduled) {
        this.boolAllMyAreasScheduled = boolAllMyAreasScheduled;
    }

    public void setStrFirstName(String strFirstName) {
        this.strFirstName = strFirstName;
    }

    public void setStrLastName(String strLastName) {
        this.strLastName = strLastName;
    }

    public void setStrGender(String strGender) {
        this.strGender = strGender;
    }
}
