package com.bridavel.europiel.models;

/**
 * Card values of the card-registration form: the same as CardData, but the constructor takes the
 * year before the month.
 */
public class AccountHolderData extends CardData {

    public AccountHolderData(String strCardName, String strCardNumber, String strCvv, String strExpiryYear, String strExpiryMonth, String strCreditType) {
        super(strCardName, strCardNumber, strCvv, strExpiryMonth, strExpiryYear, strCreditType);
    }
}
