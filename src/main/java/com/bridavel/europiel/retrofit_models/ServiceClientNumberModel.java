/*
 * Reads a single WhatsAppNumber string, which is null when the key is absent.
 */
package com.bridavel.europiel.retrofit_models;

import com.google.gson.annotations.SerializedName;

public class ServiceClientNumberModel {
    @SerializedName("WhatsAppNumber")
    String strWhatsAppNumber;

    public String getStrWhatsAppNumber() {
        return strWhatsAppNumber;
    }
}
