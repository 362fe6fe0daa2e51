/*
 * Checks the rules behind payments, the shop cart, saved cards and the areas map, each reached by
 * tapping through the app's screens as a user would. Most tests log in, change the server store's
 * clients, cards, areas or seed to set up the case, and then wait for the screens to show the
 * server's answers. Screen-level helpers such as shopWith, openBalance, startedForm and answer
 * come from PaymentsShopTest. Some tests change shared state: the static Retrofit.baseUrl, the JVM
 * default Locale, or the access key in the server store. The tests that change baseUrl or the
 * Locale put them back before they end. Session expiry is simulated by changing a client's key on
 * the server, so the app's stored key stops matching.
 */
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.activities.KushkiFormActivity;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.fragments.BalanceFragment;
import com.bridavel.europiel.fragments.MakePaymentFragment;
import com.bridavel.europiel.fragments.MyAreasFragment;
import com.bridavel.europiel.fragments.MyBalanceFragment;
import com.bridavel.europiel.fragments.RegisterCardFragment;
import com.bridavel.europiel.fragments.ShopListFragment;
import com.bridavel.europiel.fragments.StatusBalanceFragment;
import com.bridavel.europiel.fragments.WelcomeFragment;
import com.bridavel.europiel.network.Retrofit;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import java.util.HashMap;
import java.util.Map;

/** The rules the payment, shop and card jobs rest on, each reached through the app's screens. */
public class PaymentsShopRulesTest extends AppTest {

    @Test
    public void threeProductsInTheCartKeepTheDearestAtFullPriceAndTakeThePercentOffTheOthers() {
        // MARIANA is the client whose seeded balance, cards and cart the payment tests below rely
        // on.
        MainActivity main = loginAndOpenMain(PaymentsShopTest.MARIANA);
        // Adds the products at rows 0 and 1 to the cart and returns the shop fragment.
        View root = shopWith(main, 0, 1).getView();
        // The two-product price comes back first, so the three-product answer is the last one.
        String local = text(root, R.id.tv_fragment_cart_row_amount);
        // The amount first shown is captured and the test waits for it to change, so the
        // two-product price from the server has arrived before a third product is added; otherwise
        // its late answer could overwrite the three-product one.
        waitUntil("the two-product price", () -> !text(root, R.id.tv_fragment_cart_row_amount).equals(local));

        RecyclerView list = root.findViewById(R.id.rv_fragment_shop_products);
        row(list, 3).findViewById(R.id.btn_product_row_add_card).performClick();
        // Media pierna 4400 stays whole; Bikini 2600 and Axila 1900 go 15% down: 8225 of 8900.
        waitUntil("the three-product discount", () -> text(root, R.id.tv_fragment_shop_list_bonus).equals("$675"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_fragment_shop_list_bonus).getVisibility());
        assertTrue(text(root, R.id.tv_fragment_cart_row_amount).contains("8,225"));
    }

    /** Opens the payment screen from the balance screen's pay tile, with the amount due filled in. */
    private static View openPayment(MainActivity main) {
        // The pay tile starts the payment screen and leaves the caller on it.
        openBalance(main).getView().findViewById(R.id.ll_text_horizontal_top_start).performClick();
        waitUntil("the payment screen", () -> shown(main) instanceof MakePaymentFragment);
        View pay = shown(main).getView();
        // $500 is the seeded BalanceDue that the refusal test checks has not changed.
        waitUntil("the due amount", () -> text(pay, R.id.et_amount_to_pay).equals("$500"));
        settle();
        return pay;
    }

    @Test
    public void aPaymentAboveTheBalanceIsRefusedWithTheServersMessageAndChargesNothing() {
        MainActivity main = loginAndOpenMain(PaymentsShopTest.MARIANA);
        // Read from the server before paying, so the message and the "nothing charged" check both
        // use the current figure.
        int owed = balance().get("CurrentBalance").getAsInt();
        View pay = openPayment(main);
        pay.findViewById(R.id.tv_check_another_ammount).performClick();
        // 2000 above the current balance, so the server must refuse the amount.
        type(pay.findViewById(R.id.et_amount_to_pay), String.valueOf(owed + 2000));
        pay.findViewById(R.id.buttonContinueWithPayment).performClick();
        // The dialog offers the saved card ending 4444; the positive button pays with it.
        answer(waitForDialog("**** 4444"), DialogInterface.BUTTON_POSITIVE);

        KushkiFormActivity form = startedForm(main);
        waitUntil("the saved card", () -> text(form.getWindow().getDecorView(), R.id.et_kushki_form_cardnumber).endsWith("4444"));
        ((EditText) form.findViewById(R.id.et_kushki_form_cvv)).setText("456");
        choosePaymentInFull(form);
        form.findViewById(R.id.btn_kushki_form_continue).performClick();
        // The refusal text carries the current balance, so this also proves the message comes from
        // the server.
        waitForDialog("El monto excede tu saldo pendiente de $" + owed);
        assertEquals(owed, balance().get("CurrentBalance").getAsInt());
        // The balance due stays at the $500 it started at, so the refused payment changed nothing.
        assertEquals(500, balance().get("BalanceDue").getAsInt());
    }

    @Test
    public void aCardTypedOverTheSavedOneIsChargedAndALostPaymentRequestCanBeRetried() throws Exception {
        MainActivity main = loginAndOpenMain(PaymentsShopTest.MARIANA);
        View pay = openPayment(main);
        pay.findViewById(R.id.buttonContinueWithPayment).performClick();
        answer(waitForDialog("**** 4444"), DialogInterface.BUTTON_POSITIVE);
        KushkiFormActivity form = startedForm(main);
        EditText number = form.findViewById(R.id.et_kushki_form_cardnumber);
        waitUntil("the saved card", () -> number.getText().toString().endsWith("4444"));
        // Cleared before typing, so the new digits replace the saved card's masked number.
        number.setText("");
        type(number, "4242424242424242");
        EditText expiry = form.findViewById(R.id.et_kushki_form_expiry_date);
        expiry.setText("");
        type(expiry, "1230");
        ((EditText) form.findViewById(R.id.et_kushki_form_cvv)).setText("123");
        // The payment options are waited for before choosing one, so choosePaymentInFull finds
        // them shown.
        waitUntil("the payment options", () -> form.findViewById(R.id.ll_selector_payment_methods).getVisibility() == View.VISIBLE);
        choosePaymentInFull(form);
        settle();

        // The card is tokenized, then the server can't be reached for the payment request.
        Map<?, ?> tokens = server.store().state("gateway.tokens", HashMap::new);
        // The sleep loop below runs on the test thread for up to 15 seconds until the server store
        // records a token; only after that is the base URL changed.
        form.findViewById(R.id.btn_kushki_form_continue).performClick();
        long end = System.currentTimeMillis() + 15000;
        while (tokens.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Switched after tokenizing, so only the payment request goes to an unreachable address;
        // switched earlier, the token request would fail instead.
        Retrofit.baseUrl = "http://localhost:1/";
        answer(waitForDialog("Ocurrió un error al conectarse con el servidor"), DialogInterface.BUTTON_POSITIVE);
        // After the connection error the progress view is hidden and continue is enabled again, so
        // the same form can retry.
        assertEquals(View.INVISIBLE, form.findViewById(R.id.viewProgress).getVisibility());
        assertTrue(form.findViewById(R.id.btn_kushki_form_continue).isEnabled());

        // Put back before the retry; baseUrl is a static field, so leaving it changed would also
        // break later tests.
        Retrofit.baseUrl = server.baseUrl();
        PaymentsShopTest.payAndWaitForTicket(form);
        // The retry paid the full due of 500, leaving none.
        assertEquals(0, balance().get("BalanceDue").getAsInt());
        // The payment history has to name the card typed in, by its last four digits, not the
        // saved 4444 one.
        assertTrue(PaymentsShopTest.server("POST", "api/payments/history", "{\"FilterType\":\"2\"}").toString()
                .contains("**** 4242"));
    }

    @Test
    public void theCardFormChecksEveryFieldBeforeAskingForAToken() {
        // Logging in is needed only so the server knows the key 100001 passed in the Intent.
        loginAndOpenMain("8112345678");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KushkiFormActivity.class)
                .putExtra("amount", "500").putExtra("accesskey", "100001");
        KushkiFormActivity form = Robolectric.buildActivity(KushkiFormActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.et_kushki_form_cardname)).setText("");
        ((EditText) form.findViewById(R.id.et_kushki_form_cardnumber)).setText("4242 4242 42");
        ((EditText) form.findViewById(R.id.et_kushki_form_cvv)).setText("12");
        ((EditText) form.findViewById(R.id.et_kushki_form_expiry_date)).setText("01/20");
        // With every field wrong, one press must flag all four and ask for no token.
        form.findViewById(R.id.btn_kushki_form_continue).performClick();

        assertEquals("Campo Requerido", error(form, R.id.til_kushki_form_cardname));
        // Ten digits is under the fourteen-digit minimum.
        assertEquals("Tarjeta no válida - mínimo de 14 dígitos", error(form, R.id.til_kushki_form_cardnumber));
        // Two digits is under the three-digit minimum.
        assertEquals("El cvv es minimo de 3 digitos", error(form, R.id.til_kushki_form_cvv));
        assertEquals("Fecha Invalida", error(form, R.id.til_kushki_form_exp_date));
        // No payment type was chosen, which is reported in a dialog after the field errors.
        waitForDialog("Selecciona un tipo de pago");
        assertTrue(form.findViewById(R.id.btn_kushki_form_continue).isEnabled());
        // No token was asked for, so the form stays usable with the progress view hidden.
        assertEquals(View.INVISIBLE, form.findViewById(R.id.viewProgress).getVisibility());
    }

    /**
     * Reads the error from the activity's window, where the form's views are.
     */
    static String error(KushkiFormActivity form, int id) {
        return error(form.getWindow().getDecorView(), id);
    }

    static String error(View form, int id) {
        // Returns null when the layout shows no error.
        CharSequence e = ((TextInputLayout) form.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    @Test
    public void theDomiciliatedCardOffersNoDeleteWhileTheOthersDo() {
        MainActivity main = loginAndOpenMain(PaymentsShopTest.MARIANA);
        openCards(main);
        View domiciliated = cardRow(main, "1111");
        // A tap on the row shows its button bar.
        domiciliated.performClick();
        assertEquals(View.VISIBLE, domiciliated.findViewById(R.id.ll_buttons_cards).getVisibility());
        assertEquals(View.GONE, domiciliated.findViewById(R.id.btn_delete_card).getVisibility());
        // A card already domiciliated can't be domiciliated again.
        assertFalse(domiciliated.findViewById(R.id.btn_domiciliate).isEnabled());
        assertTrue(card("1").get("isDomiciliation").getAsBoolean());

        View other = cardRow(main, "4444");
        other.performClick();
        assertEquals(View.VISIBLE, other.findViewById(R.id.btn_delete_card).getVisibility());

        // Each row bound again to the other card, as the list recycles it, shows that card's buttons.
        RecyclerView list = shown(main).getView().findViewById(R.id.rv_cardlist_registered);
        RecyclerView.ViewHolder first = list.getChildViewHolder(domiciliated), second = list.getChildViewHolder(other);
        // Adapter positions are read before re-binding, because after the swap the holders show
        // the other card.
        int firstAt = first.getAdapterPosition(), secondAt = second.getAdapterPosition();
        // Each holder is re-bound to the other card's position, so a stale GONE or VISIBLE left
        // from the first card would fail the checks below.
        list.getAdapter().onBindViewHolder(first, secondAt);
        list.getAdapter().onBindViewHolder(second, firstAt);
        assertEquals(View.VISIBLE, domiciliated.findViewById(R.id.btn_delete_card).getVisibility());
        assertEquals(View.VISIBLE, other.findViewById(R.id.btn_domiciliate_delete).getVisibility());
    }

    @Test
    public void theAreasMapPaintsCompletedOnlyEachRecordsOwnAreasAtOneHundredPercent() {
        // Sofía: Pierna completa 6 of 6 sessions (100%), Axila 4 of 8.
        MainActivity main = loginAndOpenMain("8112345679");
        // The bottom-start home tile opens the areas screen.
        PaymentsShopTest.homeTiles(main).getLinearLayoutBottomStart().performClick();
        waitUntil("the areas screen", () -> shown(main) instanceof MyAreasFragment && shown(main).getView() != null);
        View root = shown(main).getView();
        int completed = RuntimeEnvironment.getApplication().getColor(R.color.green_area_selected);
        int contracted = RuntimeEnvironment.getApplication().getColor(R.color.new_colorPrimary_v2);
        // Axila is at 4 of 8 sessions (50%), so it must be painted with the contracted colour, not
        // the completed one.
        waitUntil("the map painted", () -> ((ImageView) root.findViewById(R.id.iv_underarm)).getImageTintList() != null
                && ((ImageView) root.findViewById(R.id.iv_underarm)).getImageTintList().getDefaultColor() == contracted);
        // Pierna completa is at 6 of 6, so its image takes the completed green.
        assertEquals(completed, ((ImageView) root.findViewById(R.id.iv_legs_complete)).getImageTintList().getDefaultColor());
    }

    @Test
    public void aRecordNamingTwoAreasListsEachWithThatRecordsProgress() {
        // Sofía's completed record (100%) names two areas, and so does her record at 50%.
        server.store().area("5").description = "Pierna completa,Rodilla";
        server.store().area("1").description = "Bozo,Axila";
        MainActivity main = loginAndOpenMain("8112345679");
        PaymentsShopTest.homeTiles(main).getLinearLayoutBottomStart().performClick();
        waitUntil("the areas screen", () -> shown(main) instanceof MyAreasFragment && shown(main).getView() != null);
        RecyclerView areas = shown(main).getView().findViewById(R.id.rv_areas);
        waitUntil("a row per area", () -> areas.getAdapter() != null && areas.getAdapter().getItemCount() == 4);
        // Rodilla comes from the completed record and Axila from the 50% one, and each row takes
        // its own record's background.
        assertEquals(R.drawable.ic_rectangle_for_my_areas,
                shadowOf(AppointmentsTest.row(areas, "Rodilla").getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ic_rectangle_blue_my_areas,
                shadowOf(AppointmentsTest.row(areas, "Axila").getBackground()).getCreatedFromResId());
        // The map paints the last area of the record at 50% as contracted.
        ImageView underarm = shown(main).getView().findViewById(R.id.iv_underarm);
        waitUntil("the map painted", () -> underarm.getImageTintList() != null);
        // Axila is the last area of the 50% record, and its contracted colour must win on the map.
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.new_colorPrimary_v2),
                underarm.getImageTintList().getDefaultColor());
    }

    @Test
    public void theAreasMapKeepsTheAreasOfAnEarlierRecordOutOfALaterCompletedOne() {
        // Sofía's file lists Axila (4 of 8 sessions) before Pierna completa (6 of 6).
        Collections.reverse(server.store().packagesOf(server.store().clientById("3")).get(0).areas);
        MainActivity main = loginAndOpenMain("8112345679");
        PaymentsShopTest.homeTiles(main).getLinearLayoutBottomStart().performClick();
        waitUntil("the areas screen", () -> shown(main) instanceof MyAreasFragment && shown(main).getView() != null);
        View root = shown(main).getView();
        ImageView underarm = root.findViewById(R.id.iv_underarm);
        waitUntil("the map painted", () -> underarm.getImageTintList() != null);
        // The completed areas switched off and on again.
        root.findViewById(R.id.iv_altas).performClick();
        root.findViewById(R.id.iv_altas).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.new_colorPrimary_v2),
                underarm.getImageTintList().getDefaultColor());
    }

    @Test
    public void theAreasScreenOfAnExpiredSessionNeitherCrashesNorStaysBlocked() {
        MainActivity main = loginAndOpenMain(PaymentsShopTest.MARIANA);
        PaymentsShopTest.homeTiles(main).getLinearLayoutBottomStart().performClick();
        waitUntil("the areas screen", () -> shown(main) instanceof MyAreasFragment && shown(main).getView() != null);
        View root = shown(main).getView();
        RecyclerView people = root.findViewById(R.id.rv_appointment_areas_customers);
        // More than one person must be listed, so a person can be chosen.
        waitUntil("the people", () -> people.getAdapter() != null && people.getAdapter().getItemCount() > 1);
        settle();
        // The app still holds 100001, which after this change names no client, so the next request
        // fails.
        server.store().clientById("1").accessKey = "100001-new";
        root.findViewById(R.id.btn_customer_select_areas).performClick();
        AppointmentsTest.row(people, "Mariana").performClick();
        settle();
        // The failed request must not leave the progress view covering the screen.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.viewProgress).getVisibility());

        root.findViewById(R.id.iv_back_image).performClick();
        waitUntil("home", () -> shown(main) instanceof WelcomeFragment && shown(main).getView() != null);
        PaymentsShopTest.homeTiles(main).getLinearLayoutBottomStart().performClick();
        settle();
        // Opening the areas screen again after the failure must still work.
        assertTrue(shown(main) instanceof MyAreasFragment);
    }

    @Test
    public void theCardFormCountsDigitsAndSaysWhatTheServerRefused() {
        MainActivity main = loginAndOpenMain(PaymentsShopTest.MARIANA);
        // Twelve digits fall short of the fourteen-digit minimum, so the form flags the number
        // without sending it.
        View form = PaymentsShopTest.saveNewCard(main, "424242424242");
        assertEquals("Tarjeta no válida - mínimo de 14 dígitos", error(form, R.id.til_register_card_number));

        // Sixteen digits that fail the check digit: the server refuses the card.
        type(form.findViewById(R.id.et_register_card_number), "4241");
        settle();
        form.findViewById(R.id.tv_register_card_save_card).performClick();
        Dialog refused = waitForDialog("Número de tarjeta no válido.");
        // The refusal dialog must not also report the card as saved.
        assertFalse(containsText(refused.getWindow().getDecorView(), "Tarjeta registrada"));
        // The seeded two cards are still all the server holds.
        assertEquals(2, PaymentsShopTest.cardCount());
        // The refused card stays in its form, to be corrected.
        answer(refused, DialogInterface.BUTTON_POSITIVE);
        assertTrue(shown(main) instanceof RegisterCardFragment);
    }

    /** The app's session key names no client any more, as after the session expired. */
    void expireSession() {
        // Prefixing gives the client a different key, so requests using the key the app holds are
        // refused from here on.
        server.store().clientByKey(PaymentsShopTest.KEY).accessKey = "expired-" + PaymentsShopTest.KEY;
    }

    /** The stand-in's extra seed (products, cards, payments), loaded by a first request. */
    JsonObject extraSeed() {
        // This catalogue request comes first so that the server has its extra seed loaded before
        // the store's state is read.
        PaymentsShopTest.server("GET", "api/shop/catalogue", null);
        return server.store().state("extra.seed", () -> null);
    }

    static Dialog dismissError() {
        // Waits for the generic error dialog, dismisses it and settles, then returns it so callers
        // can check it further.
        Dialog error = waitForDialog("Ha ocurrido un error.");
        error.dismiss();
        settle();
        return error;
    }

    @Test
    public void aFifteenDigitLastCardIsOfferedByItsLastFourAndHandedOnceToTheForm() {
        // Mariana's last card payment was made with her second card, here an AMEX of 15 digits.
        extraSeed().getAsJsonArray("Cards").get(1).getAsJsonObject().addProperty("cardNumber", "378282246310005");
        MainActivity main = loginAndOpenMain(PaymentsShopTest.MARIANA);

        // A product added from the areas opens the shop, which offers to pay it.
        PaymentsShopTest.homeTiles(main).getLinearLayoutBottomStart().performClick();
        waitUntil("the areas screen", () -> shown(main) instanceof MyAreasFragment && shown(main).getView() != null);
        // A product added from the areas screen's shop list moves the user to the shop.
        row(shown(main).getView().findViewById(R.id.rv_areas_shoplist), 0).findViewById(R.id.btn_product_row_add_card).performClick();
        waitUntil("the shop", () -> shown(main) instanceof ShopListFragment);
        // The "add one more product" dialog's pay button leads to the card dialog for the last
        // card.
        waitForDialog("Agrega un producto más").findViewById(R.id.btn_dialog_custom_go_to_pay).performClick();
        answer(waitForDialog("**** 0005"), DialogInterface.BUTTON_POSITIVE);
        KushkiFormActivity form = startedForm(main);
        // The card list must reach the form once, with one entry, not the same card added twice.
        assertEquals(1, ((ArrayList<?>) form.getIntent().getSerializableExtra("cardsUsed")).size());
        assertEquals("**** **** **** 0005", text(form.getWindow().getDecorView(), R.id.et_kushki_form_cardnumber));

        // The payment screen, left for help and back, asks for the last card again.
        main.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        openBalance(main).getView().findViewById(R.id.ll_text_horizontal_top_start).performClick();
        waitUntil("the payment screen", () -> shown(main) instanceof MakePaymentFragment && shown(main).getView() != null);
        settle();
        shown(main).getView().findViewById(R.id.cl_need_help).performClick();
        settle();
        // Coming back from help rebuilds the payment screen, which has to ask for the last card
        // again without adding it twice.
        main.getSupportFragmentManager().popBackStackImmediate();
        waitUntil("the payment screen again", () -> shown(main) instanceof MakePaymentFragment && shown(main).getView() != null);
        View pay = shown(main).getView();
        waitUntil("the due amount", () -> text(pay, R.id.et_amount_to_pay).equals("$500"));
        settle();
        pay.findViewById(R.id.buttonContinueWithPayment).performClick();
        answer(waitForDialog("**** 0005"), DialogInterface.BUTTON_POSITIVE);
        // The second form launch also gets a single card.
        assertEquals(1, cardsHanded(main));
    }

    static int cardsHanded(MainActivity main) {
        // Takes the latest Intent started for result from the main activity and removes it from
        // the queue.
        Intent form = shadowOf(main).getNextStartedActivityForResult().intent;
        return ((ArrayList<?>) form.getSerializableExtra("cardsUsed")).size();
    }

    @Test
    public void anotherAmountTypedUnderACommaDecimalLocaleReadsAsTheAppWritesItAndAnEmptiedOneUnticks() {
        MainActivity main = loginAndOpenMain(PaymentsShopTest.MARIANA);
        View pay = openPayment(main);
        EditText amount = pay.findViewById(R.id.et_amount_to_pay);
        Locale before = Locale.getDefault();
        try {
            // Colombian Spanish writes decimals with a comma, so the amount must still be read and
            // written as the app formats it; finally puts the JVM-wide default back for other
            // tests.
            Locale.setDefault(new Locale("es", "CO"));
            pay.findViewById(R.id.tv_check_another_ammount).performClick();
            type(amount, "1500");
            // Under this locale, 1500 is still shown with a comma grouping and a dollar sign.
            assertEquals("$1,500", amount.getText().toString());
        } finally {
            Locale.setDefault(before);
        }
        // Touching the field empties it; the option is then unticked, the field left empty.
        amount.getText().clear();
        // With the field emptied, ticking the option again unticks it and leaves the field empty.
        pay.findViewById(R.id.tv_check_another_ammount).performClick();
        assertEquals("", amount.getText().toString());
    }

    @Test
    public void theBalanceScreensIgnoreAnswersAfterTheUserLeftAndSayWhenTheSessionExpired() {
        MainActivity main = loginAndOpenMain(PaymentsShopTest.MARIANA);
        openBalance(main);
        // A slow server (busy while the test holds it): the statement is opened and left before
        // its movements arrive.
        synchronized (server.store()) {
            // The bottom-start tile opens the statement, whose request can't be answered while the
            // store's lock is held.
            shown(main).getView().findViewById(R.id.ll_text_horizontal_bottom_start).performClick();
            // idleFor moves the main looper's clock ahead, running what is due without waiting for
            // the server.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(shown(main) instanceof StatusBalanceFragment);
            // The statement is left while its request is still pending, so its late answer must
            // not reach a screen that is gone.
            main.getSupportFragmentManager().popBackStack();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The balance screen shown again must show its own 7,000 and must not be disturbed by the
        // statement's late answer.
        waitUntil("the balance again", () -> shown(main) instanceof MyBalanceFragment
                && text(shown(main).getView(), R.id.tv_balance_amount_v2).contains("7,000"));
        settle();

        expireSession();
        View progress = main.findViewById(R.id.viewProgress);
        shown(main).getView().findViewById(R.id.ll_text_horizontal_top_start).performClick();
        dismissError();
        // The error is shown on the payment screen, which stays open with the progress view
        // hidden.
        assertTrue(shown(main) instanceof MakePaymentFragment);
        assertEquals(View.INVISIBLE, progress.getVisibility());
        main.getSupportFragmentManager().popBackStackImmediate();

        shown(main).getView().findViewById(R.id.ll_text_horizontal_bottom_start).performClick();
        dismissError();
        assertTrue(shown(main) instanceof StatusBalanceFragment);
        main.getSupportFragmentManager().popBackStackImmediate();

        // The top-end tile opens the card list; its failed load still lets the user add a card.
        shown(main).getView().findViewById(R.id.ll_text_horizontal_top_end).performClick();
        dismissError();
        shown(main).getView().findViewById(R.id.tv_card_list_add_card).performClick();
        waitUntil("the card form", () -> shown(main) instanceof RegisterCardFragment && shown(main).getView() != null);
        View form = shown(main).getView();
        ((EditText) form.findViewById(R.id.et_cc_used_cardname)).setText("Mariana Garza");
        type(form.findViewById(R.id.et_register_card_number), "4242424242424242");
        type(form.findViewById(R.id.et_register_exp_date), "1130");
        ((EditText) form.findViewById(R.id.et_register_cvv)).setText("123");
        settle();
        form.findViewById(R.id.tv_register_card_save_card).performClick();
        // Saving with the expired key is refused, and the form stays open.
        answer(waitForDialog("Ha ocurrido un error."), DialogInterface.BUTTON_POSITIVE);
        assertTrue(shown(main) instanceof RegisterCardFragment);
    }

    @Test
    public void theBalancesAndThePaymentNeedNoCountryCodeAndThePaymentsSayWhenTheSessionExpired() {
        // With countryCode removed, the reminder, the balances and the drawer's balance must all
        // work without it.
        loginAndOpenMain(PaymentsShopTest.MARIANA).mSharedPreferences.edit().remove("countryCode").commit();
        // The payment reminder opens the payment screen.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("Category", "PAYMENT_REMINDER")
                .putExtra("Title", "Recordatorio").putExtra("Message", "Tu pago de $500 vence hoy");
        // Opened as if from a PAYMENT_REMINDER notification, whose message the app shows in a
        // dialog.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        // Confirming the reminder opens the payment screen.
        answer(waitForDialog("Tu pago de $500 vence hoy"), DialogInterface.BUTTON_POSITIVE);
        waitUntil("the payment screen", () -> shown(main) instanceof MakePaymentFragment && shown(main).getView() != null);
        main.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The balance screen's pay tile says that paying isn't offered where she is.
        PaymentsShopTest.homeTiles(main).getLinearLayoutTopEnd().performClick();
        waitUntil("the balance screen", () -> shown(main) instanceof MyBalanceFragment && shown(main).getView() != null);
        settle();
        // Without a country code, the pay tile says paying is not available.
        shown(main).getView().findViewById(R.id.ll_text_horizontal_top_start).performClick();
        waitForDialog("no se encuentra disponible");
        main.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        ((ListView) main.findViewById(R.id.drawerList)).performItemClick(null, 1, 1);
        // Drawer item 1 is the balance screen, as in the drawer order MainActivityTest checks.
        waitUntil("the drawer's balance", () -> shown(main) instanceof BalanceFragment && shown(main).getView() != null);
        View root = shown(main).getView();
        waitUntil("the balance", () -> text(root, R.id.textCurrentBalance2).startsWith("$"));
        // The make-payment button stays hidden without a country code.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.buttonMakePayment).getVisibility());

        expireSession();
        root.findViewById(R.id.buttonPaymentDetails).performClick();
        // Here the payment details report the expired session in a toast, not a dialog.
        waitUntil("the payments' error", () -> "Ha ocurrido un error.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anExpiredSessionInTheShopIsToldAndTheCartStillPaysItsOwnSum() {
        MainActivity main = loginAndOpenMain(PaymentsShopTest.MARIANA);
        ShopListFragment shop = shopWith(main, 0);
        // Keep buying closes the "add one more" dialog so the shop stays shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_custom_keep_buying).performClick();
        settle();
        expireSession();
        // Added after the key expired, so the cart's pricing request is refused.
        row(shop.getView().findViewById(R.id.rv_fragment_shop_products), 1).findViewById(R.id.btn_product_row_add_card).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_custom_keep_buying).performClick();
        dismissError();
        // The refused request leaves the progress view hidden.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.viewProgress).getVisibility());

        shop.getView().findViewById(R.id.btn_go_to_pay).performClick();
        settle();
        // The cart sheet uses the same tag as a product's sheet.
        DialogFragment cart = (DialogFragment) shop.getParentFragmentManager().findFragmentByTag("fragProductDetail");
        // Opening the cart asks for a price with the expired key, and that error is dismissed too.
        dismissError();
        cart.getDialog().findViewById(R.id.btn_fragment_cart_pay).performClick();
        Intent form = shadowOf(main).getNextStartedActivityForResult().intent;
        // The form gets the plain sum 1900 + 2600 = 4500 with no discount; it is compared as a
        // float so "4500" and "4500.00" both match.
        assertEquals(1900 + 2600, Float.parseFloat(form.getStringExtra("amount")), 0.001);
    }

    @Test
    public void aPriceWithCentsIsAddedFromItsSheetAndPricedInTheCart() {
        // Products[0] is Axila; both its prices get cents before the app loads the catalogue.
        JsonObject axila = extraSeed().getAsJsonArray("Products").get(0).getAsJsonObject();
        axila.addProperty("ProductCost", 2400.5);
        axila.addProperty("ProductCostWithPromo", 1899.5);
        MainActivity main = loginAndOpenMain(PaymentsShopTest.MARIANA);
        PaymentsShopTest.homeTiles(main).getLinearLayoutBottomEnd().performClick();
        waitUntil("the shop", () -> shown(main) instanceof ShopListFragment);
        ShopListFragment shop = (ShopListFragment) shown(main);
        RecyclerView list = shop.getView().findViewById(R.id.rv_fragment_shop_products);
        row(list, 0).performClick();
        settle();
        DialogFragment sheet = (DialogFragment) shop.getParentFragmentManager().findFragmentByTag("fragProductDetail");
        // Added from the product's sheet, not from the list row.
        sheet.getDialog().findViewById(R.id.ibtn_product_row_add_card).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_custom_go_to_pay).performClick();
        answer(waitForDialog("**** 4444"), DialogInterface.BUTTON_NEGATIVE);
        KushkiFormActivity form = startedForm(main);
        // A single product is paid at its promo price, written with two decimals.
        assertEquals("1899.50", form.getIntent().getStringExtra("amount"));
        sheet.dismiss();
        settle();

        // A second product: the shop and then the cart price the two.
        row(list, 1).findViewById(R.id.btn_product_row_add_card).performClick();
        // Go to pay from this second add opens the cart sheet over the shop.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_custom_go_to_pay).performClick();
        settle();
        DialogFragment cart = (DialogFragment) shop.getParentFragmentManager().findFragmentByTag("fragProductDetail");
        // 15% of 1899.50 is 284.925, so Axila costs 1614.575, and 2600 + 1614.575 = 4214.575 shows
        // as 4,214.58.
        View cartView = cart.getDialog().getWindow().getDecorView();
        // Bikini 2600 stays whole, Axila 1899.50 goes 15% down: 4214.58.
        waitUntil("the cart total", () -> text(cartView, R.id.tv_fragment_cart_amount).contains("4,214.58"));

        // The first product is paid with a new card from the form.
        PaymentsShopTest.typeNewCard(form);
        choosePaymentInFull(form);
        Dialog ticket = PaymentsShopTest.payAndWaitForTicket(form);
        // The ticket shows the amount without a trailing zero.
        assertTrue(containsText(ticket.getWindow().getDecorView(), "Monto: $1,899.5 MXN"));
    }

    @Test
    public void aRecreatedScreenClosesAnOrphanedProductSheetAndKeepsTheCartSheetWorking() {
        clearPrefs();
        // A fresh login so the controller builds MainActivity from the login's Intent and can
        // recreate it later.
        Intent next = loginWithCode(requestCode(PaymentsShopTest.MARIANA), PaymentsShopTest.MARIANA);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        settle();
        ShopListFragment shop = shopWith(controller.get(), 0, 1);
        settle();
        // Row 2 opens a product sheet, which recreation then leaves with nothing to attach to.
        row(shop.getView().findViewById(R.id.rv_fragment_shop_products), 2).performClick();
        settle();
        controller.recreate();
        settle();
        // After recreation the product sheet must be gone.
        assertEquals(null, controller.get().getSupportFragmentManager().findFragmentByTag("fragProductDetail"));

        // No products are passed, so the shop opens with the cart still holding rows 0 and 1.
        shop = shopWith(controller.get());
        settle();
        shop.getView().findViewById(R.id.btn_go_to_pay).performClick();
        settle();
        // This time the cart sheet is open when the activity is recreated, and it must still work
        // after.
        controller.recreate();
        settle();
        DialogFragment cart = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("fragProductDetail");
        View sheet = cart.getDialog().getWindow().getDecorView();
        // The minus button on row 1 removes that product from the cart.
        row(sheet.findViewById(R.id.rv_fragment_cart_rv), 1).findViewById(R.id.ib_cart_row_less).performClick();
        settle();
        // The stored products no longer name Bikini, so the recreated sheet still writes to the
        // preferences.
        assertFalse(controller.get().mSharedPreferences.getString("products", "").contains("Bikini"));
    }
}
