/*
 * Holds one stored payment card as Gson reads and writes it; the JSON keys come from the
 * annotations, not the field names. Every field is a String except the domiciliation flag, and
 * plain getters and setters expose each one. The class implements Serializable.
 * getCardNumberWithMask is the only method with logic, and it builds a display string from the
 * stored number.
 */
package com.bridavel.europiel.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CardRegisteredModel implements Serializable
{

    @SerializedName("id")
    String strid;
    @SerializedName("cardHolderName")
    String strCardHolderName;
    @SerializedName("cardNumber")
    String strCardNumber;
    @SerializedName("brand")
    String strBrandCard;
    @SerializedName("expMonth")
    String strMothExpiration;
    @SerializedName("expYear")
    String strYear;
    @SerializedName("cvv")
    String strCvv;
    @SerializedName("isDomiciliation")
    boolean boolIsDomiciliation;

    public CardRegisteredModel()
    {
    }

    public String getStrBrandCard()
    {
        return strBrandCard;
    }

    public void setStrBrandCard(String strBrandCard)
    {
        this.strBrandCard = strBrandCard;
    }


    public String getStrid()
    {
        return strid;
    }

    public String getStrCardHolderName()
    {
        return strCardHolderName;
    }

    public String getStrCardNumber()
    {
        return strCardNumber;
    }

    public String getStrMothExpiration()
    {
        return strMothExpiration;
    }

    public String getStrYear()
    {
        return strYear;
    }

    public String getStrCvv()
    {
        return strCvv;
    }

    public boolean isBoolIsDomiciliation()
    {
        return boolIsDomiciliation;
    }

    public void setStrid(String strid)
    {
        this.strid = strid;
    }

    public void setStrCardHolderName(String strCardHolderName)
    {
        this.strCardHolderName = strCardHolderName;
    }

    public void setStrCardNumber(String strCardNumber)
    {
        this.strCardNumber = strCardNumber;
    }

    public void setStrMothExpiration(String strMothExpiration)
    {
        this.strMothExpiration = strMothExpiration;
    }

    public void setStrYear(String strYear)
    {
        this.strYear = strYear;
    }

    public void setStrCvv(String strCvv)
    {
        this.strCvv = strCvv;
    }

    public void setBoolIsDomiciliation(boolean boolIsDomiciliation)
    {
        this.boolIsDomiciliation = boolIsDomiciliation;
    }

    /**
     * Appends strMask once per loop index and a space after indexes 3, 8 and 13. Each space also
     * skips one index, so intLimit counts the spaces as well as the masks. With "*" and 15 the
     * result is "**** **** **** " followed by the last four digits; with 16, one more mask lands
     * before them. strCardNumber must be non-null and at least four characters long, or the
     * substring call throws.
     */
    public String getCardNumberWithMask(String strMask, int intLimit)
    {
        String strCardNumberWithMask = "";
        for (int i = 0; i < intLimit; i++)
        {
            strCardNumberWithMask += strMask;

            if (i == 3 || i == 8 || i == 13)
            {
                strCardNumberWithMask += " ";
                i += 1;

            }

        }

        strCardNumberWithMask += strCardNumber.substring(strCardNumber.length() - 4);

        return strCardNumberWithMask;
    }
}
