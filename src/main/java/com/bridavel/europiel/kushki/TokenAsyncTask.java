/*
 * Gets a one-time payment token for typed card details off the UI thread: doInBackground posts a
 * JSON body synchronously and leaves a token or an error message in two fields, and onPostExecute,
 * back on the UI thread, reads them to pick the success or failure callback.
 */
package com.bridavel.europiel.kushki;

import android.os.AsyncTask;

import com.bridavel.europiel.activities.KushkiFormActivity;
import com.bridavel.europiel.models.CardData;
import com.bridavel.europiel.models.EuropielProduct;
import com.bridavel.europiel.network.Retrofit;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asks the card gateway (POST kushki/tokens under Retrofit.baseUrl, header Public-Merchant-Id) for
 * a one-time token for the card and amount, then calls the behavior back on the UI thread:
 * onTokenSuccessfully(token, cardData), or onTokenFailure("", message) after hiding the
 * activity's progress overlay.
 */
public class TokenAsyncTask extends AsyncTask<Void, Void, Void> {

    private final CardData cardData;
    private final float fAmount;
    private final KushkiFormActivity activity;
    private final String strApiKeyPublic;
    private final String strCountryCode;
    private final ITokenAsynTaskBehavior iBehavior;
    /**
     * Starts empty, not null, so onPostExecute can call isEmpty on it and pass it to
     * onTokenFailure without a null check.
     */
    private String strToken = "";
    /**
     * Stays null unless the server rejects the card or the call fails; null is half of the success
     * test in onPostExecute.
     */
    private String strErrorMessage;

    /**
     * intRequestCode and the three Object parameters are passed by KushkiFormActivity (103 and
     * null) but no use of them is known; productsSelected does not enter the token request.
     */
    public TokenAsyncTask(CardData cardData, float fAmount, KushkiFormActivity activity, String strApiKeyPublic,
                          String strCountryCode, int intRequestCode, Object object1, Object object2, Object object3,
                          ArrayList<EuropielProduct> productsSelected, ITokenAsynTaskBehavior iBehavior) {
        this.cardData = cardData;
        this.fAmount = fAmount;
        this.activity = activity;
        this.strApiKeyPublic = strApiKeyPublic;
        this.strCountryCode = strCountryCode;
        this.iBehavior = iBehavior;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            JSONObject card = new JSONObject();
            card.put("name", cardData.getStrCardName());
            card.put("number", cardData.getStrCardNumber());
            card.put("expiryMonth", cardData.getStrExpiryMonth());
            card.put("expiryYear", cardData.getStrExpiryYear());
            card.put("cvv", cardData.getStrCvv());
            JSONObject body = new JSONObject();
            body.put("card", card);
            body.put("totalAmount", (double) fAmount);
            // Only the exact code "CO" selects Colombian pesos; any other value, null included,
            // sends MXN, and calling equals on the literal keeps null from throwing.
            body.put("currency", "CO".equals(strCountryCode) ? "COP" : "MXN");

            Request request = new Request.Builder()
                    .url(Retrofit.baseUrl + "kushki/tokens")
                    .header("Public-Merchant-Id", strApiKeyPublic == null ? "" : strApiKeyPublic)
                    .post(RequestBody.create(MediaType.parse("application/json"), body.toString()))
                    .build();
            // execute() blocks this worker thread until the reply arrives; network errors throw
            // IOException and reach the catch below.
            Response response = new OkHttpClient().newCall(request).execute();
            // The body is parsed before the status is checked because both branches read it; a
            // non-JSON error page throws JSONException and ends with the generic message.
            String strBody = response.body().string();
            JSONObject jsonResponse = new JSONObject(strBody);
            if (response.isSuccessful()) {
                strToken = jsonResponse.getString("token");
            } else {
                strErrorMessage = jsonResponse.optString("message", "No fue posible validar la tarjeta");
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            strToken = "";
            strErrorMessage = "No fue posible validar la tarjeta";
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Success needs both checks: for example, a 200 reply carrying "token": "" has no error
        // message yet still goes to onTokenFailure, with a null message.
        if (strErrorMessage == null && !strToken.isEmpty()) {
            iBehavior.onTokenSuccessfully(strToken, cardData);
        } else {
            // Only the failure path hides the progress overlay; on success the behavior callback
            // runs with it still shown.
            activity.hideDummyProcessing();
            iBehavior.onTokenFailure(strToken, strErrorMessage);
        }
    }

    public interface ITokenAsynTaskBehavior {
        void onTokenSuccessfully(String strToken, CardData cardData);

        void onTokenFailure(String strToken, String strErrorMessage);
    }
}
