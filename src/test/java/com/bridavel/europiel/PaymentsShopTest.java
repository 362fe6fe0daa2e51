/*
 * Drives the app's areas, balance, statement, payment, shop and saved-card screens under
 * Robolectric, one test per job, and checks each screen against what the test server returns for
 * the same account. Each test logs in with MARIANA, clicks through home tiles and fragment
 * buttons, and waits for the fragment in R.id.fragment_container to change. It then compares view
 * text with JSON fetched directly over OkHttp using the KEY access key. Payment jobs build the
 * card form activity from the intent the main activity started, fill it key by key and pay until a
 * ticket dialog appears, then check the server's balance or package count. Some jobs change the
 * store's access key to make requests fail, and restore it before going on.
 */
package com.bridavel.europiel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.activities.KushkiFormActivity;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.custom_views.CustomViewGrid;
import com.bridavel.europiel.fragments.CardListRegisterFragment;
import com.bridavel.europiel.fragments.MakePaymentFragment;
import com.bridavel.europiel.fragments.MyAreasFragment;
import com.bridavel.europiel.fragments.MyBalanceFragment;
import com.bridavel.europiel.fragments.RegisterCardFragment;
import com.bridavel.europiel.fragments.ShopListFragment;
import com.bridavel.europiel.fragments.StatusBalanceFragment;
import com.bridavel.europiel.network.Retrofit;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The areas, balance, payment, shop and card jobs (J13-J22), each from the login on. */
public class PaymentsShopTest extends AppTest {

    /**
     * Login number every test passes to loginAndOpenMain.
     */
    static final String MARIANA = "8112345678";
    /**
     * Access key that server() sends as the AccessKey header; j21 writes it back into the store
     * after forcing failures with a different key.
     */
    static final String KEY = "100001";

    // ---- helpers -------------------------------------------------------------------------------

    static Fragment shown(MainActivity main) {
        // Returns whichever fragment currently fills the main container; tests poll it through
        // waitUntil because fragment transactions land only after the main looper runs.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Measures and lays out the whole window at a fixed 1080 by 1920 size so RecyclerViews bind
     * their visible rows. It then drains the main looper so posted work runs before the caller
     * looks up view holders.
     */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Same as the activity overload, but it starts from any root view, so row() can lay out lists
     * that sit inside dialogs or sheets.
     */
    static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers a dialog, whichever AlertDialog class the screen built it with. */
    static void answer(Dialog dialog, int which) {
        // A framework AlertDialog exposes its buttons directly, so the button is clicked and the
        // looper drained here; any other dialog goes to clickDialogButton.
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } else {
            clickDialogButton(dialog, which);
        }
    }

    static View row(RecyclerView rv, int position) {
        // A holder can exist only for a position the adapter already has, so this waits until the
        // item count exceeds position; position 0 needs at least one item.
        waitUntil("list row " + position, () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > position);
        // Lays out from the root rather than the list so the list gets a real size and binds rows;
        // without this, findViewHolderForAdapterPosition returns null for rows never laid out.
        layout(rv.getRootView());
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        // Only rows that fit inside the 1080 by 1920 layout get holders, so a position far down a
        // long list fails here.
        assertNotNull("row " + position + " is laid out", h);
        return h.itemView;
    }

    static CustomViewGrid homeTiles(MainActivity main) {
        // Grid of home tiles; in these tests bottom start opens the areas, top end the balance and
        // bottom end the shop.
        return main.findViewById(R.id.buttonsgrid_fragment_welcome);
    }

    /** Types text key by key, as the keyboard does, so the fields' watchers see each step. */
    static void type(EditText field, String text) {
        // Appending one char at a time and draining the looper after each lets TextWatchers
        // reformat between keystrokes; j16 relies on this when typing 300 shows $300.
        for (char c : text.toCharArray()) {
            field.getText().append(c);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String text(View root, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is absent under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static JsonElement server(String method, String path, String body) {
        try {
            // Calls the test server directly at Retrofit.baseUrl plus the relative path, outside
            // the app's own client, so assertions compare screens with the server's data. The
            // header always carries KEY, whatever key the store holds at that moment.
            Request.Builder b = new Request.Builder().url(Retrofit.baseUrl + path).header("AccessKey", KEY);
            // Bodies are always sent as JSON; a null body passes null to method(), which OkHttp
            // accepts for GET.
            if (body != null) b.method(method, RequestBody.create(MediaType.parse("application/json"), body));
            else b.method(method, null);
            // Reads the whole response body as a string and parses it with Gson, whatever the HTTP
            // status.
            return new JsonParser().parse(new OkHttpClient().newCall(b.build()).execute().body().string());
        } catch (Exception e) {
            // Wraps network and parse failures as unchecked exceptions so that helpers and
            // waitUntil lambdas can call this without throws clauses.
            throw new RuntimeException(e);
        }
    }

    static JsonObject balance() {
        // Unwraps Value.PaymentBalance, the object the tests read CurrentBalance, BalanceDue,
        // TotalPaid and TotalPackages from.
        return server("GET", "api/payments/balance", null).getAsJsonObject()
                .getAsJsonObject("Value").getAsJsonObject("PaymentBalance");
    }

    static JsonObject card(String id) {
        // Fetches the card list again on every call, so each result reflects the latest server
        // state; ids are compared as strings.
        for (JsonElement e : server("GET", "api/cards", null).getAsJsonObject().getAsJsonArray("data")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        // Null means the server no longer lists the card, which j22 asserts after a delete.
        return null;
    }

    static int cardCount() {
        // Counts every entry in the server's data array, whatever its fields.
        return server("GET", "api/cards", null).getAsJsonObject().getAsJsonArray("data").size();
    }

    static MyBalanceFragment openBalance(MainActivity main) {
        homeTiles(main).getLinearLayoutTopEnd().performClick();
        waitUntil("the balance screen", () -> shown(main) instanceof MyBalanceFragment);
        View root = shown(main).getView();
        // Reads the server's current balance and waits for the screen to show it grouped in the
        // default locale, for example 6500 as 6,500; contains() allows for text around the number.
        int current = balance().get("CurrentBalance").getAsInt();
        waitUntil("the balance", () -> text(root, R.id.tv_balance_amount_v2).contains(String.format("%,d", current)));
        // Reads the container again rather than reusing an earlier reference, so the cast applies
        // to what is shown after the wait.
        return (MyBalanceFragment) shown(main);
    }

    static KushkiFormActivity startedForm(Activity from) {
        // Pops the next activity the source started for a result, so a second call needs another
        // newly started activity.
        Intent next = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(KushkiFormActivity.class.getName(), next.getComponent().getClassName());
        // Builds the form from that same intent and takes it through create, start and resume,
        // because Robolectric does not launch started activities by itself.
        return Robolectric.buildActivity(KushkiFormActivity.class, next).setup().get();
    }

    /** Chooses the single payment, the first option of the form's payment list. */
    static void choosePaymentInFull(KushkiFormActivity form) {
        form.findViewById(R.id.btn_payment_method_select).performClick();
        RecyclerView options = form.findViewById(R.id.rv_payment_methods);
        // The options list only has a size to bind rows into once the form window has been laid
        // out.
        layout(form);
        row(options, 0).performClick();
    }

    /** Types a new card into the form and waits for its payment options. */
    static void typeNewCard(KushkiFormActivity form) {
        // Typed key by key so the number field's watchers react to each digit.
        type(form.findViewById(R.id.et_kushki_form_cardnumber), "4242424242424242");
        type(form.findViewById(R.id.et_kushki_form_expiry_date), "1230");
        ((EditText) form.findViewById(R.id.et_kushki_form_cvv)).setText("123");
        // Choosing a payment before this selector becomes visible would find no options, so the
        // helper returns only after it shows.
        waitUntil("the payment options", () -> form.findViewById(R.id.ll_selector_payment_methods).getVisibility() == View.VISIBLE);
    }

    static Dialog payAndWaitForTicket(KushkiFormActivity form) {
        form.findViewById(R.id.btn_kushki_form_continue).performClick();
        // Matches on the fixed part of the ticket text, so any ticket number the server assigns is
        // accepted.
        return waitForDialog("Ticket: EP-");
    }

    // ---- jobs ----------------------------------------------------------------------------------

    @Test
    public void j13_myAreasShowTheServersFileAndAddMoreAreasOpensTheShop() {
        MainActivity main = loginAndOpenMain(MARIANA);
        homeTiles(main).getLinearLayoutBottomStart().performClick();
        waitUntil("the areas screen", () -> shown(main) instanceof MyAreasFragment);
        View root = shown(main).getView();
        RecyclerView areas = root.findViewById(R.id.rv_areas);
        // Fetches the same areas file the screen loads, passing the key as the accessKey query
        // parameter; the list must then have exactly that many rows.
        JsonArray file = server("GET", "api/areas/file?accessKey=" + KEY, null).getAsJsonObject().getAsJsonArray("data");
        waitUntil("the file rows", () -> areas.getAdapter() != null && areas.getAdapter().getItemCount() == file.size());
        RecyclerView products = root.findViewById(R.id.rv_areas_shoplist);
        // First row of the product list on the areas screen; its add button is clicked below.
        View first = row(products, 0);
        // The screen must show the Area name of the first entry in the file.
        assertTrue(containsText(root, file.get(0).getAsJsonObject().get("Area").getAsString()));

        first.findViewById(R.id.btn_product_row_add_card).performClick();
        waitUntil("the shop", () -> shown(main) instanceof ShopListFragment);
        // Adding from the areas screen stores the cart in the shared preferences file named shared
        // under products; the stored text must contain Axila.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("shared", 0)
                .getString("products", "").contains("Axila"));
    }

    @Test
    public void j35_thePaymentReminderOpensThePaymentLockedToTheDueAmount() {
        loginAndOpenMain(MARIANA);
        // Builds a launch intent that carries Category PAYMENT_REMINDER with title and message
        // extras, and starts a fresh MainActivity with it after login.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("Category", "PAYMENT_REMINDER")
                .putExtra("Title", "Recordatorio").putExtra("Message", "Tu pago de $500 vence hoy");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        // The positive answer on the dialog showing the message extra leads to the payment screen.
        answer(waitForDialog("Tu pago de $500 vence hoy"), DialogInterface.BUTTON_POSITIVE);
        waitUntil("the payment screen", () -> shown(main) instanceof MakePaymentFragment && shown(main).getView() != null);
        View pay = shown(main).getView();
        // The field shows $500, the same amount that appears in the message extra.
        waitUntil("the due amount", () -> text(pay, R.id.et_amount_to_pay).equals("$500"));
        // This path sets boolIsComeFromNotification and disables the amount field so it cannot be
        // edited; j16 checks that the flag stays false when the screen is opened from the balance.
        assertTrue(main.mSharedPreferences.getBoolean("boolIsComeFromNotification", false));
        assertFalse(pay.findViewById(R.id.et_amount_to_pay).isEnabled());
    }

    @Test
    public void j14_myBalanceShowsTheServersBalanceAndMovements() {
        MainActivity main = loginAndOpenMain(MARIANA);
        View root = openBalance(main).getView();
        JsonObject b = balance();
        // Due balance as the server reports it, with a dollar sign and grouping, e.g. 1500 would
        // show as $1,500.
        assertEquals("$" + String.format("%,d", b.get("BalanceDue").getAsInt()), text(root, R.id.tv_due_balance_v2));
        RecyclerView moves = root.findViewById(R.id.rv_fragment_my_balance);
        // The movement list on the balance screen must hold exactly 5 rows for this account.
        waitUntil("the recent movements", () -> moves.getAdapter() != null && moves.getAdapter().getItemCount() == 5);
    }

    @Test
    public void j15_accountStatementShowsTotalsAndAllMovements() {
        MainActivity main = loginAndOpenMain(MARIANA);
        View balanceRoot = openBalance(main).getView();
        // The bottom-start link on the balance screen opens the account statement.
        balanceRoot.findViewById(R.id.ll_text_horizontal_bottom_start).performClick();
        waitUntil("the statement", () -> shown(main) instanceof StatusBalanceFragment);
        View root = shown(main).getView();
        JsonObject b = balance();
        String paid = "$" + String.format("%,d", b.get("TotalPaid").getAsInt());
        waitUntil("the totals", () -> text(root, R.id.tv_total_paid).equals(paid));
        assertEquals("$" + String.format("%,d", b.get("TotalPackages").getAsInt()), text(root, R.id.tv_total_packages));
        // Counts Value.Payments from the history endpoint with FilterType 2; the statement must
        // list exactly that many movements.
        int all = server("POST", "api/payments/history", "{\"FilterType\":\"2\"}").getAsJsonObject()
                .getAsJsonObject("Value").getAsJsonArray("Payments").size();
        RecyclerView moves = root.findViewById(R.id.rv_status_balance);
        waitUntil("every movement", () -> moves.getAdapter() != null && moves.getAdapter().getItemCount() == all);
    }

    @Test
    public void j16_payTheDueAmountWithTheSavedCardThenAnotherAmountWithANewCard() {
        MainActivity main = loginAndOpenMain(MARIANA);
        View balanceRoot = openBalance(main).getView();
        balanceRoot.findViewById(R.id.ll_text_horizontal_top_start).performClick();
        waitUntil("the payment screen", () -> shown(main) instanceof MakePaymentFragment);
        View pay = shown(main).getView();
        // With the account's starting data the amount due is $500.
        waitUntil("the due amount", () -> text(pay, R.id.et_amount_to_pay).equals("$500"));
        assertFalse(main.mSharedPreferences.getBoolean("boolIsComeFromNotification", false));
        // Lets pending work finish so the continue button acts on the loaded amount.
        settle();
        pay.findViewById(R.id.buttonContinueWithPayment).performClick();
        // Confirming the dialog that names the saved card ending 4444 pays with it, so the form
        // opens already filled with that card.
        answer(waitForDialog("**** 4444"), DialogInterface.BUTTON_POSITIVE);
        KushkiFormActivity form = startedForm(main);
        waitUntil("the saved card", () -> text(form.getWindow().getDecorView(), R.id.et_kushki_form_cardnumber).endsWith("4444"));
        ((EditText) form.findViewById(R.id.et_kushki_form_cvv)).setText("456");
        choosePaymentInFull(form);
        Dialog ticket = payAndWaitForTicket(form);
        assertTrue(containsText(ticket.getWindow().getDecorView(), "Monto: $500 MXN"));
        // Paying the whole $500 due leaves BalanceDue at 0 and CurrentBalance at 6500 on the
        // server.
        assertEquals(0, balance().get("BalanceDue").getAsInt());
        assertEquals(6500, balance().get("CurrentBalance").getAsInt());

        // The form hands its result back; the payment screen closes on it. Then another amount,
        // and this time a new card.
        answer(ticket, DialogInterface.BUTTON_POSITIVE);
        // Answering the ticket finishes the form activity.
        assertTrue(form.isFinishing());
        // Robolectric does not send the result back by itself, so the test delivers RESULT_OK for
        // the form's intent to the main activity, which then returns to the balance screen.
        shadowOf(main).receiveResult(form.getIntent(), Activity.RESULT_OK, new Intent());
        waitUntil("back on the balance", () -> shown(main) instanceof MyBalanceFragment && shown(main).getView() != null);
        View balanceAgain = shown(main).getView();
        // 6,500 shows that the screen reloaded from the server after the payment.
        waitUntil("the new balance", () -> text(balanceAgain, R.id.tv_balance_amount_v2).contains("6,500"));
        balanceAgain.findViewById(R.id.ll_text_horizontal_top_start).performClick();
        waitUntil("the payment screen again", () -> shown(main) instanceof MakePaymentFragment && shown(main).getView() != null);
        View again = shown(main).getView();
        // With nothing due the field shows $0, so the test has to enter another amount.
        waitUntil("no amount due", () -> text(again, R.id.et_amount_to_pay).equals("$0"));
        settle();
        // Makes the amount field editable so digits can be typed into it.
        again.findViewById(R.id.tv_check_another_ammount).performClick();
        type(again.findViewById(R.id.et_amount_to_pay), "300");
        assertEquals("$300", text(again, R.id.et_amount_to_pay));
        again.findViewById(R.id.buttonContinueWithPayment).performClick();
        // The negative answer on this dialog opens a blank form for a new card; j19 gives the
        // positive answer and gets the saved card.
        answer(waitForDialog("para pagar"), DialogInterface.BUTTON_NEGATIVE);
        KushkiFormActivity newCard = startedForm(main);
        typeNewCard(newCard);
        choosePaymentInFull(newCard);
        payAndWaitForTicket(newCard);
        // The second payment of 300 takes the balance from 6500 to 6200.
        assertEquals(6200, balance().get("CurrentBalance").getAsInt());
    }

    /** Opens the shop from the home tile and adds the products at the given rows. */
    static ShopListFragment shopWith(MainActivity main, int... rows) {
        // The bottom-end tile opens the shop.
        homeTiles(main).getLinearLayoutBottomEnd().performClick();
        waitUntil("the shop", () -> shown(main) instanceof ShopListFragment);
        ShopListFragment shop = (ShopListFragment) shown(main);
        RecyclerView list = shop.getView().findViewById(R.id.rv_fragment_shop_products);
        for (int r : rows) {
            row(list, r).findViewById(R.id.btn_product_row_add_card).performClick();
            // Each add shows a dialog. With more than one row the keep-buying button closes it so
            // the next row can be clicked; with a single row it stays open, and j17 presses
            // go-to-pay on it.
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && rows.length > 1) {
                d.findViewById(R.id.btn_dialog_custom_keep_buying).performClick();
            }
        }
        return shop;
    }

    @Test
    public void j17_theCardFormRefusesABadNumberThenPaysAProductAndShowsTheTicket() {
        MainActivity main = loginAndOpenMain(MARIANA);
        shopWith(main, 0);
        Dialog added = ShadowDialog.getLatestDialog();
        added.findViewById(R.id.btn_dialog_custom_go_to_pay).performClick();
        answer(waitForDialog("para pagar"), DialogInterface.BUTTON_NEGATIVE);
        KushkiFormActivity form = startedForm(main);
        // Counts the packages in the test server's store before paying, so the refused attempt can
        // be shown to create none.
        int packages = server.store().packages.size();

        // This number differs from the one that later succeeds only in its last digit; the form
        // still offers options, but continuing ends in an error dialog.
        type(form.findViewById(R.id.et_kushki_form_cardnumber), "4242424242424241");
        type(form.findViewById(R.id.et_kushki_form_expiry_date), "1230");
        ((EditText) form.findViewById(R.id.et_kushki_form_cvv)).setText("123");
        waitUntil("the payment options", () -> form.findViewById(R.id.ll_selector_payment_methods).getVisibility() == View.VISIBLE);
        choosePaymentInFull(form);
        form.findViewById(R.id.btn_kushki_form_continue).performClick();
        answer(waitForDialog("Número de tarjeta inválido"), DialogInterface.BUTTON_POSITIVE);
        // The refused attempt leaves the server's package list unchanged.
        assertEquals(packages, server.store().packages.size());

        EditText number = form.findViewById(R.id.et_kushki_form_cardnumber);
        // Cleared first because type() appends to what the field holds.
        number.setText("");
        type(number, "4242424242424242");
        Dialog ticket = payAndWaitForTicket(form);
        // $1,900 is the price of product row 0, the same 1900 used in j18.
        assertTrue(containsText(ticket.getWindow().getDecorView(), "Monto: $1,900 MXN"));
        assertEquals(packages + 1, server.store().packages.size());
    }

    @Test
    public void j18_addingTwoProductsShowsTheServersDiscount() {
        MainActivity main = loginAndOpenMain(MARIANA);
        ShopListFragment shop = shopWith(main, 0, 1);
        View root = shop.getView();
        JsonObject priced = server("POST", "api/shop/discount",
                "{\"Products\":[{\"ProductId\":1},{\"ProductId\":2}]}").getAsJsonObject().getAsJsonObject("data");
        // ProductCostWithPromo comes as a decimal string and is cut to an int, dropping any
        // fraction.
        int total = (int) Double.parseDouble(priced.get("ProductCostWithPromo").getAsString());
        // The shown bonus is the plain sum 1900 + 2600 = 4500 minus the promo total; a promo total
        // of 4215 gives $285.
        String bonus = "$" + String.format("%,d", 1900 + 2600 - total);
        waitUntil("the discount", () -> text(root, R.id.tv_fragment_shop_list_bonus).equals(bonus));
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_fragment_shop_list_bonus).getVisibility());
        // The cart row amount must contain the promo total, grouped the same way.
        assertTrue(text(root, R.id.tv_fragment_cart_row_amount).contains(String.format("%,d", total)));
    }

    @Test
    public void j19_theCartRemovesOneProductAndPaysTheOther() {
        MainActivity main = loginAndOpenMain(MARIANA);
        ShopListFragment shop = shopWith(main, 0, 1);
        settle();
        shop.getView().findViewById(R.id.btn_go_to_pay).performClick();
        settle();
        // The cart is a DialogFragment tagged fragProductDetail in the shop's parent fragment
        // manager; its views live in its own dialog window.
        DialogFragment cart = (DialogFragment) shop.getParentFragmentManager().findFragmentByTag("fragProductDetail");
        View sheet = cart.getDialog().getWindow().getDecorView();
        RecyclerView items = sheet.findViewById(R.id.rv_fragment_cart_rv);
        // 4,215 is the promo total for both products.
        waitUntil("the cart total", () -> text(sheet, R.id.tv_fragment_cart_amount).contains("4,215"));
        // The less button on row 1 removes the second product, which leaves the 1,900 of the
        // first.
        row(items, 1).findViewById(R.id.ib_cart_row_less).performClick();
        waitUntil("the one-product total", () -> text(sheet, R.id.tv_fragment_cart_amount).contains("1,900"));
        assertEquals(1, items.getAdapter().getItemCount());
        int packages = server.store().packages.size();

        sheet.findViewById(R.id.btn_fragment_cart_pay).performClick();
        // The positive answer chooses the saved card, as the 4444 wait below shows.
        answer(waitForDialog("para pagar"), DialogInterface.BUTTON_POSITIVE);
        KushkiFormActivity form = startedForm(main);
        waitUntil("the saved card", () -> text(form.getWindow().getDecorView(), R.id.et_kushki_form_cardnumber).endsWith("4444"));
        ((EditText) form.findViewById(R.id.et_kushki_form_cvv)).setText("456");
        choosePaymentInFull(form);
        payAndWaitForTicket(form);
        assertEquals(packages + 1, server.store().packages.size());
        // The new package is appended at index equal to the old count, and its first area must
        // have areaId 1.
        assertEquals("1", server.store().packages.get(packages).areas.get(0).areaId);
    }

    static CardListRegisterFragment openCards(MainActivity main) {
        View balanceRoot = openBalance(main).getView();
        // The top-end link on the balance screen opens the saved-card list.
        balanceRoot.findViewById(R.id.ll_text_horizontal_top_end).performClick();
        waitUntil("the card list", () -> shown(main) instanceof CardListRegisterFragment && shown(main).getView() != null);
        return (CardListRegisterFragment) shown(main);
    }

    /** The card list row showing the card whose number ends so. */
    static View cardRow(MainActivity main, String last4) {
        waitUntil("the card list", () -> shown(main) instanceof CardListRegisterFragment && shown(main).getView() != null);
        RecyclerView list = shown(main).getView().findViewById(R.id.rv_cardlist_registered);
        // Waits until the list has at least one row before reading its count, which could still be
        // zero otherwise.
        row(list, 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View r = row(list, i);
            // Matches on the end of the shown number, so masked numbers still match.
            if (text(r, R.id.card_registered_card_number).endsWith(last4)) return r;
        }
        throw new AssertionError("no card ending in " + last4);
    }

    /** Opens a new card's form from the saved cards, types the number and the rest, and saves. */
    static View saveNewCard(MainActivity main, String number) {
        // Adds the card through the card list, so each call also goes through openBalance and its
        // server check.
        openCards(main).getView().findViewById(R.id.tv_card_list_add_card).performClick();
        waitUntil("the card form", () -> shown(main) instanceof RegisterCardFragment);
        View form = shown(main).getView();
        ((EditText) form.findViewById(R.id.et_cc_used_cardname)).setText("Mariana Garza");
        // Typed key by key so the number field's watchers see each digit.
        type(form.findViewById(R.id.et_register_card_number), number);
        type(form.findViewById(R.id.et_register_exp_date), "1130");
        ((EditText) form.findViewById(R.id.et_register_cvv)).setText("1234");
        // Lets pending work settle so the save click sees all the typed values.
        settle();
        form.findViewById(R.id.tv_register_card_save_card).performClick();
        return form;
    }

    @Test
    public void j20_registerACardThenEditIt() {
        MainActivity main = loginAndOpenMain(MARIANA);
        saveNewCard(main, "378282246310005");
        answer(waitForDialog("Tarjeta registrada"), DialogInterface.BUTTON_POSITIVE);
        // The server is expected to give the new card id 4 and to report its brand.
        JsonObject saved = card("4");
        assertEquals("AMEX", saved.get("brand").getAsString());

        View added = cardRow(main, "0005");
        // Clicking the row shows its buttons, so the edit button can be clicked.
        added.performClick();
        added.findViewById(R.id.btn_edit).performClick();
        waitUntil("the edit form", () -> shown(main) instanceof RegisterCardFragment);
        View edit = shown(main).getView();
        EditText name = edit.findViewById(R.id.et_cc_used_cardname);
        // The edit form opens filled with the saved holder name.
        assertEquals("Mariana Garza", name.getText().toString());
        name.setText("Mariana Garza Treviño");
        ((EditText) edit.findViewById(R.id.et_register_cvv)).setText("4321");
        edit.findViewById(R.id.tv_register_card_save_card).performClick();
        answer(waitForDialog("Tarjeta registrada"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Mariana Garza Treviño", card("4").get("cardHolderName").getAsString());
        // Editing the name and CVV leaves the stored number unchanged.
        assertEquals("378282246310005", card("4").get("cardNumber").getAsString());
        // The account's two starting cards plus the new one; editing adds no further card.
        assertEquals(3, cardCount());
    }

    @Test
    public void j21_domiciliateASecondCardThenUndoIt() {
        MainActivity main = loginAndOpenMain(MARIANA);
        openCards(main);
        View second = cardRow(main, "4444");
        second.performClick();
        // While her session has ended elsewhere the server refuses, and the app says so.
        server.store().clientById("1").accessKey = "999999";
        // With the store's key changed, the request the app sends fails and an error dialog
        // appears.
        second.findViewById(R.id.btn_domiciliate).performClick();
        answer(waitForDialog("XXXX 4444"), DialogInterface.BUTTON_POSITIVE);
        waitForDialog("Ha ocurrido un error");
        ShadowDialog.getLatestDialog().dismiss();
        server.store().clientById("1").accessKey = KEY;
        // The failed attempt leaves card 2 not domiciliated.
        assertFalse(card("2").get("isDomiciliation").getAsBoolean());

        second.findViewById(R.id.btn_domiciliate).performClick();
        answer(waitForDialog("XXXX 4444"), DialogInterface.BUTTON_POSITIVE);
        waitForDialog("Se ha domiciliado");
        // After success card 2 is domiciliated and card 1 is not.
        assertTrue(card("2").get("isDomiciliation").getAsBoolean());
        assertFalse(card("1").get("isDomiciliation").getAsBoolean());

        ShadowDialog.getLatestDialog().dismiss();
        View again = cardRow(main, "4444");
        // After reloading, the row's domiciliate button reads Domiciliada.
        assertEquals("Domiciliada", text(again, R.id.btn_domiciliate));
        again.performClick();
        // Breaks the key again so that the first undo fails.
        server.store().clientById("1").accessKey = "999999";
        again.findViewById(R.id.btn_domiciliate_delete).performClick();
        waitForDialog("Ha ocurrido un error");
        ShadowDialog.getLatestDialog().dismiss();
        server.store().clientById("1").accessKey = KEY;
        // The failed undo leaves the domiciliation in place.
        assertTrue(card("2").get("isDomiciliation").getAsBoolean());

        again.findViewById(R.id.btn_domiciliate_delete).performClick();
        waitForDialog("Se ha eliminado el domiciliado");
        // With the key restored the undo succeeds and card 2 is no longer domiciliated.
        assertFalse(card("2").get("isDomiciliation").getAsBoolean());
    }

    @Test
    public void j22_deleteACard() {
        MainActivity main = loginAndOpenMain(MARIANA);
        openCards(main);
        View second = cardRow(main, "4444");
        second.performClick();
        // The delete button shows once the row has been clicked, as with edit and domiciliate.
        second.findViewById(R.id.btn_delete_card).performClick();
        answer(waitForDialog("eliminar tu tarjeta"), DialogInterface.BUTTON_POSITIVE);
        waitForDialog("Se eliminado esta tarjeta");
        // The deleted card no longer appears on the server, and one of the two starting cards
        // remains.
        assertEquals(null, card("2"));
        assertEquals(1, cardCount());
    }
}
