package com.bridavel.europiel.models;

/**
 * Card values typed in the payment form. Expiry month and year are two digits each ("MM", "YY");
 * the card type comes from the BIN lookup and may be null.
 */
public class CardData {
    private String strCardName;
    private String strCardNumber;
    private String strCvv;
    private String strExpiryMonth;
    private String strExpiryYear;
    private String strCardType;

    public CardData(String strCardName, String strCardNumber, String strCvv, String strExpiryMonth, String strExpiryYear, String strCardType) {
        this.strCardName = strCardName;
        this.strCardNumber = strCardNumber;
        this.strCvv = strCvv;
        this.strExpiryMonth = strExpiryMonth;
        this.strExpiryYear = strExpiryYear;
        this.strCardType = strCardType;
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

    public String getStrCardType() {
        return strCardType;
    }
}
