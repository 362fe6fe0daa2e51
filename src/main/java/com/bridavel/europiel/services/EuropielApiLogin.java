package com.bridavel.europiel.services;

import com.google.gson.JsonObject;

import okhttp3.Callback;

/**
 * Login calls. Neither sends the AccessKey header.
 */
public class EuropielApiLogin {

    public void validatePhone(String phone, String countryCode, Callback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("PhoneNumber", phone);
        body.addProperty("CountryCode", countryCode);
        EuropielApi.post("api/login/phone", null, body, callback);
    }

    /**
     * With an empty otp the server logs in by the stored accessKey.
     */
    public void login(String accessKey, String otp, Callback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("AccessKey", accessKey);
        body.addProperty("Otp", otp);
        EuropielApi.post("api/login", null, body, callback);
    }
}
