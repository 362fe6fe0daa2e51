package com.bridavel.europiel;

import static com.bridavel.europiel.PaymentsShopTest.answer;
import static com.bridavel.europiel.PaymentsShopTest.balance;
import static com.bridavel.europiel.PaymentsShopTest.card;
import static com.bridavel.europiel.PaymentsShopTest.cardRow;
import static com.bridavel.europiel.PaymentsShopTest.choosePaymentInFull;
import static com.bridavel.europiel.PaymentsShopTest.openBalance;
import static com.bridavel.europiel.PaymentsShopTest.openCards;
import static com.bridavel.europiel.PaymentsShopTest.row;
import static com.bridavel.europiel.PaymentsShopTest.shopWith;
import static com.bridavel.europiel.PaymentsShopTest.shown;
import static com.bridavel.europiel.PaymentsShopTest.startedForm;
import static com.bridavel.europiel.PaymentsShopTest.text;
import static com.bridavel.europiel.PaymentsShopTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.activities.KushkiFormActivity;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.fragments.MakePaymentFragment;
import com.bridavel.europiel.fragments.MyAreasFragment;
import com.bridavel.europiel.network.Retrofit;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** The rules the payment, shop and card jobs rest on, each reached through the app's screens. */
public class PaymentsShopRulesTest extends AppTest {

    @Test
    public void threeProductsInTheCartKeepTheDearestAtFullPriceAndTakeThePercentOffTheOthers() {
        MainActivity main = loginAndOpenMain(PaymentsShopTest.MARIANA);
        View root = shopWith(main, 0, 1).getView();
        // The two-product price comes back first, so the three-product answer is the last one.
        String local = text(root, R.id.tv_fragment_cart_row_amount);
        waitUntil("the two-product price", () -> !text(root, R.id.tv_fragment_cart_row_amount).equals(local));

        RecyclerView list = root.findViewById(R.id.rv_fragment_shop_products);
        row(list, 3).findViewById(R.id.btn_product_row_add_card).performClick();
        // Media pierna 4400 stays whole; Bikini 2600 and Axila 1900 go 15% down: 8225 of 8900.
        waitUntil("the three-product discount", () -> text(root, R.id.tv_fragment_shop_list_bonus).equals("$675"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_fragment_shop_list_bonus).getVisibility());
        assertTrue(text(root, R.id.tv_fragment_cart_row_amount).contains("8,225"));
    }

    @Test
    public void aPaymentAboveTheBalanceIsRefusedWithTheServersMessageAndChargesNothing() {
        MainActivity main = loginAndOpenMain(PaymentsShopTest.MARIANA);
        int owed = balance().get("CurrentBalance").getAsInt();
        openBalance(main).getView().findViewById(R.id.ll_text_horizontal_top_start).performClick();
        waitUntil("the payment screen", () -> shown(main) instanceof MakePaymentFragment);
        View pay = shown(main).getView();
        waitUntil("the due amount", () -> text(pay, R.id.et_amount_to_pay).equals("$500"));
        settle();
        pay.findViewById(R.id.tv_check_another_ammount).performClick();
        type(pay.findViewById(R.id.et_amount_to_pay), String.valueOf(owed + 2000));
        pay.findViewById(R.id.buttonContinueWithPayment).performClick();
        answer(waitForDialog("**** 4444"), DialogInterface.BUTTON_POSITIVE);

        KushkiFormActivity form = startedForm(main);
        waitUntil("the saved card", () -> text(form.getWindow().getDecorView(), R.id.et_kushki_form_cardnumber).endsWith("4444"));
        ((EditText) form.findViewById(R.id.et_kushki_form_cvv)).setText("456");
        choosePaymentInFull(form);
        form.findViewById(R.id.btn_kushki_form_continue).performClick();
        waitForDialog("El monto excede tu saldo pendiente de $" + owed);
        assertEquals(owed, balance().get("CurrentBalance").getAsInt());
        assertEquals(500, balance().get("BalanceDue").getAsInt());
    }

    @Test
    public void aCardTypedOverTheSavedOneIsChargedAndALostPaymentRequestCanBeRetried() throws Exception {
        MainActivity main = loginAndOpenMain(PaymentsShopTest.MARIANA);
        openBalance(main).getView().findViewById(R.id.ll_text_horizontal_top_start).performClick();
        waitUntil("the payment screen", () -> shown(main) instanceof MakePaymentFragment);
        View pay = shown(main).getView();
        waitUntil("the due amount", () -> text(pay, R.id.et_amount_to_pay).equals("$500"));
        settle();
        pay.findViewById(R.id.buttonContinueWithPayment).performClick();
        answer(waitForDialog("**** 4444"), DialogInterface.BUTTON_POSITIVE);
        KushkiFormActivity form = startedForm(main);
        EditText number = form.findViewById(R.id.et_kushki_form_cardnumber);
        waitUntil("the saved card", () -> number.getText().toString().endsWith("4444"));
        number.setText("");
        type(number, "4242424242424242");
        EditText expiry = form.findViewById(R.id.et_kushki_form_expiry_date);
        expiry.setText("");
        type(expiry, "1230");
        ((EditText) form.findViewById(R.id.et_kushki_form_cvv)).setText("123");
        waitUntil("the payment options", () -> form.findViewById(R.id.ll_selector_payment_methods).getVisibility() == View.VISIBLE);
        choosePaymentInFull(form);
        settle();

        // The card is tokenized, then the server can't be reached for the payment request.
        Map<?, ?> tokens = server.store().state("gateway.tokens", HashMap::new);
        form.findViewById(R.id.btn_kushki_form_continue).performClick();
        long end = System.currentTimeMillis() + 15000;
        while (tokens.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Retrofit.baseUrl = "http://localhost:1/";
        answer(waitForDialog("Ocurrió un error al conectarse con el servidor"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.INVISIBLE, form.findViewById(R.id.viewProgress).getVisibility());
        assertTrue(form.findViewById(R.id.btn_kushki_form_continue).isEnabled());

        Retrofit.baseUrl = server.baseUrl();
        PaymentsShopTest.payAndWaitForTicket(form);
        assertEquals(0, balance().get("BalanceDue").getAsInt());
        assertTrue(PaymentsShopTest.server("POST", "api/payments/history", "{\"FilterType\":\"2\"}").toString()
                .contains("**** 4242"));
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
        return error(form.getWindow().getDecorView(), id);
    }

    static String error(View form, int id) {
        CharSequence e = ((TextInputLayout) form.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    @Test
    public void theDomiciliatedCardOffersNoDeleteWhileTheOthersDo() {
        MainActivity main = loginAndOpenMain(PaymentsShopTest.MARIANA);
        openCards(main);
        View domiciliated = cardRow(main, "1111");
        domiciliated.performClick();
        assertEquals(View.VISIBLE, domiciliated.findViewById(R.id.ll_buttons_cards).getVisibility());
        assertEquals(View.GONE, domiciliated.findViewById(R.id.btn_delete_card).getVisibility());
        assertFalse(domiciliated.findViewById(R.id.btn_domiciliate).isEnabled());
        assertTrue(card("1").get("isDomiciliation").getAsBoolean());

        View other = cardRow(main, "4444");
        other.performClick();
        assertEquals(View.VISIBLE, other.findViewById(R.id.btn_delete_card).getVisibility());
    }

    @Test
    public void theAreasMapPaintsCompletedOnlyEachRecordsOwnAreasAtOneHundredPercent() {
        // Sofía: Pierna completa 6 of 6 sessions (100%), Axila 4 of 8.
        MainActivity main = loginAndOpenMain("8112345679");
        PaymentsShopTest.homeTiles(main).getLinearLayoutBottomStart().performClick();
        waitUntil("the areas screen", () -> shown(main) instanceof MyAreasFragment && shown(main).getView() != null);
        View root = shown(main).getView();
        int completed = RuntimeEnvironment.getApplication().getColor(R.color.green_area_selected);
        int contracted = RuntimeEnvironment.getApplication().getColor(R.color.new_colorPrimary_v2);
        waitUntil("the map painted", () -> ((ImageView) root.findViewById(R.id.iv_underarm)).getImageTintList() != null
                && ((ImageView) root.findViewById(R.id.iv_underarm)).getImageTintList().getDefaultColor() == contracted);
        assertEquals(completed, ((ImageView) root.findViewById(R.id.iv_legs_complete)).getImageTintList().getDefaultColor());
    }

    @Test
    public void theCardFormCountsDigitsAndSaysWhatTheServerRefused() {
        MainActivity main = loginAndOpenMain(PaymentsShopTest.MARIANA);
        View form = PaymentsShopTest.saveNewCard(main, "424242424242");
        assertEquals("Tarjeta no válida - mínimo de 14 dígitos", error(form, R.id.til_register_card_number));

        // Sixteen digits that fail the check digit: the server refuses the card.
        type(form.findViewById(R.id.et_register_card_number), "4241");
        settle();
        form.findViewById(R.id.tv_register_card_save_card).performClick();
        Dialog refused = waitForDialog("Número de tarjeta no válido.");
        assertFalse(containsText(refused.getWindow().getDecorView(), "Tarjeta registrada"));
        assertEquals(2, PaymentsShopTest.cardCount());
    }
}
