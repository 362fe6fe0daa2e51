package com.bridavel.europiel.models;

/**
 * Card values of the card-registration form. Unlike CardData, the year comes before the month.
 */
public class AccountHolderData {
    private String strCardName;
    private String strCardNumber;
    private String strCvv;
    private String strExpiryYear;
    private String strExpiryMonth;
    private String strCreditType;

    public AccountHolderData(String strCardName, String strCardNumber, String strCvv, String strExpiryYear, String strExpiryMonth, String strCreditType) {
        this.strCardName = strCardName;
        this.strCardNumber = strCardNumber;
        this.strCvv = strCvv;
        this.strExpiryYear = strExpiryYear;
        this.strExpiryMonth = strExpiryMonth;
        this.strCreditType = strCreditType;
    }

    public String getStrCardName() {
        return strCardName;
    }

    public String getStrCardNumber() {
        return strCardNumber;
    }

    public String getStrCvv() {
        return strCvv;
    }

    public String getStrExpiryMonth() {
        return strExpiryMonth;
    }

    public String getStrExpiryYear() {
        return strExpiryYear;
    }
}
