package com.bridavel.europiel.kushki;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.bridavel.europiel.activities.KushkiFormActivity;
import com.bridavel.europiel.models.PaymentMethodModel;
import com.bridavel.europiel.network.Retrofit;
import com.bridavel.europiel.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Looks up the card's BIN at the card gateway (GET kushki/bin/{bin6} under Retrofit.baseUrl,
 * header Public-Merchant-Id) and, on the UI thread, fills what the payment form needs before
 * createCardForm: the card type ("credit"/"debit"), and, for a shop purchase when the client has
 * an advance percentage and a payments quantity (prefs floatPercentagePayment /
 * intPaymentsQuantity), the advance amount and payment option "3".
 */
public class BinInfoTask extends AsyncTask<Void, Void, Void> {

    private final String strBin;
    private final String strApiKeyPublic;
    private final KushkiFormActivity activity;
    private final String strAmount;
    private final boolean boolHasProducts;
    private String strCardType;

    /**
     * strCountryCode and the last parameter (null from KushkiFormActivity) do not enter the
     * lookup.
     */
    public BinInfoTask(String strCardNumber, String strApiKeyPublic, String strCountryCode, KushkiFormActivity activity,
                       String strAmount, boolean boolHasProducts, Object object) {
        String strDigits = strCardNumber.replace(" ", "");
        this.strBin = strDigits.length() > 6 ? strDigits.substring(0, 6) : strDigits;
        this.strApiKeyPublic = strApiKeyPublic;
        this.activity = activity;
        this.strAmount = strAmount;
        this.boolHasProducts = boolHasProducts;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Request request = new Request.Builder()
                .url(Retrofit.baseUrl + "kushki/bin/" + strBin)
                .header("Public-Merchant-Id", strApiKeyPublic == null ? "" : strApiKeyPublic)
                .get()
                .build();
        try {
            Response response = new OkHttpClient().newCall(request).execute();
            String strBody = response.body().string();
            if (response.isSuccessful()) {
                strCardType = new JSONObject(strBody).getString("cardType");
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (strCardType != null) {
            activity.strCardType = strCardType;
        }

        SharedPreferences shared = activity.getSharedPreferences("shared", Context.MODE_PRIVATE);
        float fPercentagePayment = shared.getFloat("floatPercentagePayment", 0f);
        int intPaymentsQuantity = shared.getInt("intPaymentsQuantity", 0);
        activity.fPercentagePayment = fPercentagePayment;

        if (boolHasProducts && fPercentagePayment > 0 && intPaymentsQuantity > 0) {
            float fAdvance = Utils.parseAmount(strAmount) * fPercentagePayment / 100f;
            activity.strPaymentBiweekly = String.format(Locale.US, "%.2f", fAdvance);
            if (!activity.boolIsCreatedPaymentMethod("3")) {
                activity.darrPaymentOptions.add(new PaymentMethodModel("3", "Anticipo del "
                        + new DecimalFormat("0.##").format(fPercentagePayment) + "% y "
                        + intPaymentsQuantity + " pagos quincenales", false));
                activity.paymentMethodsAdapter.notifyDataSetChanged();
            }
        }
    }
}
