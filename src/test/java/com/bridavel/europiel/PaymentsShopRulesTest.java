package com.bridavel.europiel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.bridavel.europiel.activities.KushkiFormActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.bridavel.europiel.network.Retrofit;
import com.google.gson.JsonParser;

/** The rules the payment, shop and card jobs rest on. */
public class PaymentsShopRulesTest extends AppTest {

    static JsonObject call(String method, String path, String key, String header, String body) {
        try {
            Request.Builder b = new Request.Builder().url(Retrofit.baseUrl + path);
            if (key != null) b.header("AccessKey", key);
            if (header != null) b.header("Public-Merchant-Id", header);
            b.method(method, body == null ? null : RequestBody.create(MediaType.parse("application/json"), body));
            Response r = new OkHttpClient().newCall(b.build()).execute();
            JsonObject o = new JsonParser().parse(r.body().string()).getAsJsonObject();
            o.addProperty("_status", r.code());
            return o;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static JsonObject mariana(String method, String path, String body) {
        return call(method, path, "100001", null, body);
    }

    static String token(String number, String expMonth, String expYear, String cvv, double amount) {
        JsonObject r = call("POST", "kushki/tokens", null, "pk_stub_mx_100001",
                "{\"card\":{\"name\":\"Mariana Garza\",\"number\":\"" + number + "\",\"expiryMonth\":\"" + expMonth
                        + "\",\"expiryYear\":\"" + expYear + "\",\"cvv\":\"" + cvv + "\"},\"totalAmount\":" + amount
                        + ",\"currency\":\"MXN\"}");
        return r.has("token") ? r.get("token").getAsString() : r.get("message").getAsString();
    }

    static JsonObject charge(String token, String amount, String products) {
        return mariana("POST", "api/payments/charge", "{\"Token\":\"" + token + "\",\"Amount\":\"" + amount
                + "\",\"Months\":null,\"Products\":" + products + ",\"Card\":{}}");
    }

    static JsonObject balance() {
        return mariana("GET", "api/payments/balance", null).getAsJsonObject("Value").getAsJsonObject("PaymentBalance");
    }

    @Test
    public void theDiscountTakesThePercentOffEveryItemButTheDearest() {
        JsonObject one = mariana("POST", "api/shop/discount", "{\"Products\":[{\"ProductId\":1}]}").getAsJsonObject("data");
        assertEquals("1900", one.get("ProductCostWithPromo").getAsString());
        assertEquals("Venta individual", one.get("TypeOfSale").getAsString());

        // 4400 full, then 2600 and 1900 at 15% off.
        JsonObject three = mariana("POST", "api/shop/discount",
                "{\"Products\":[{\"ProductId\":1},{\"ProductId\":4},{\"ProductId\":2}]}").getAsJsonObject("data");
        assertEquals("8225", three.get("ProductCostWithPromo").getAsString());
        assertEquals("8900", three.get("ProductCost").getAsString());
        assertEquals("$675", three.get("DiscountAmount").getAsString());

        JsonObject unknown = mariana("POST", "api/shop/discount", "{\"Products\":[{\"ProductId\":999}]}");
        assertEquals("01", unknown.get("responseCode").getAsString());
    }

    @Test
    public void aPaymentCoversTheDueInstalmentsFirstAndNeedsAFreshGatewayToken() {
        assertEquals("Número de tarjeta inválido", token("4242424242424241", "12", "30", "123", 700));
        assertEquals("Tarjeta vencida", token("4242424242424242", "01", "20", "123", 700));
        assertEquals("Código de seguridad (CVV) inválido", token("4242424242424242", "12", "30", "12", 700));
        assertEquals(402, charge("not-issued-here", "700", "[]").get("_status").getAsInt());

        String t = token("4242424242424242", "12", "30", "123", 700);
        assertEquals("00", charge(t, "700", "[]").get("responseCode").getAsString());
        assertEquals(0, balance().get("BalanceDue").getAsInt());
        assertEquals(6300, balance().get("CurrentBalance").getAsInt());
        assertEquals(402, charge(t, "700", "[]").get("_status").getAsInt());

        String more = token("4242424242424242", "12", "30", "123", 9000);
        JsonObject refused = charge(more, "9000", "[]");
        assertEquals(400, refused.get("_status").getAsInt());
        assertTrue(refused.get("reponseMsg").getAsString().contains("6300"));
        assertEquals(6300, balance().get("CurrentBalance").getAsInt());
    }

    @Test
    public void theCardFormChecksEveryFieldBeforeAskingForAToken() {
        loginAndOpenMain("8112345678");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KushkiFormActivity.class)
                .putExtra("amount", "500").putExtra("accesskey", "100001");
        KushkiFormActivity form = Robolectric.buildActivity(KushkiFormActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.et_kushki_form_cardname)).setText("");
        ((EditText) form.findViewById(R.id.et_kushki_form_cardnumber)).setText("4242 4242 42");
        ((EditText) form.findViewById(R.id.et_kushki_form_cvv)).setText("12");
        ((EditText) form.findViewById(R.id.et_kushki_form_expiry_date)).setText("01/20");
        form.findViewById(R.id.btn_kushki_form_continue).performClick();

        assertEquals("Campo Requerido", error(form, R.id.til_kushki_form_cardname));
        assertEquals("Tarjeta no válida - mínimo de 14 dígitos", error(form, R.id.til_kushki_form_cardnumber));
        assertEquals("El cvv es minimo de 3 digitos", error(form, R.id.til_kushki_form_cvv));
        assertEquals("Fecha Invalida", error(form, R.id.til_kushki_form_exp_date));
        waitForDialog("Selecciona un tipo de pago");
        assertTrue(form.findViewById(R.id.btn_kushki_form_continue).isEnabled());
        assertEquals(View.INVISIBLE, form.findViewById(R.id.viewProgress).getVisibility());
    }

    static String error(KushkiFormActivity form, int id) {
        CharSequence e = ((TextInputLayout) form.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    @Test
    public void onlyOneCardIsDomiciliatedAndItCannotBeDeleted() {
        mariana("POST", "api/cards/domiciliation", "{\"id\":\"2\",\"isDomiciliation\":true}");
        JsonObject cards = mariana("GET", "api/cards", null);
        int domiciliated = 0;
        for (com.google.gson.JsonElement c : cards.getAsJsonArray("data")) {
            if (c.getAsJsonObject().get("isDomiciliation").getAsBoolean()) {
                domiciliated++;
                assertEquals("2", c.getAsJsonObject().get("id").getAsString());
            }
        }
        assertEquals(1, domiciliated);
        assertEquals(409, mariana("DELETE", "api/cards/2", null).get("_status").getAsInt());
        assertEquals(200, mariana("DELETE", "api/cards/1", null).get("_status").getAsInt());
        // Another client's card is out of reach.
        assertEquals(404, mariana("DELETE", "api/cards/3", null).get("_status").getAsInt());
        assertFalse(mariana("GET", "api/cards", null).getAsJsonArray("data").toString().contains("\"id\":\"1\""));
    }
}
