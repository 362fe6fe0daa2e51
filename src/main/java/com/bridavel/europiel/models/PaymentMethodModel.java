/*
 * Payment method option whose id and name are fixed at construction, while its selection flag can
 * be changed later.
 */
package com.bridavel.europiel.models;

public class PaymentMethodModel
{
    String strPaymentMethodId;
    String strPaymentMethodName;
    /**
     * The only field with a setter; the other two are package-private and read through getters.
     */
    boolean boolIsPaymentMethodSelected;

    public String getStrPaymentMethodId()
    {
        return strPaymentMethodId;
    }

    public String getStrPaymentMethodName()
    {
        return strPaymentMethodName;
    }

    public boolean isBoolIsPaymentMethodSelected()
    {
        return boolIsPaymentMethodSelected;
    }

    public void setBoolIsPaymentMethodSelected(boolean boolIsPaymentMethodSelected)
    {
        this.boolIsPaymentMethodSelected = boolIsPaymentMethodSelected;
    }

    public PaymentMethodModel(String strPaymentMethodId, String strPaymentMethodName, boolean boolIsPaymentMethodSelected)
    {
        this.strPaymentMethodId = strPaymentMethodId;
        this.strPaymentMethodName = strPaymentMethodName;
        this.boolIsPaymentMethodSelected = boolIsPaymentMethodSelected;
    }
}
