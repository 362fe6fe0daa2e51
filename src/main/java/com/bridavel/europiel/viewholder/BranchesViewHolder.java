/*
 * Shows one branch as a list row and, when the row is tapped, runs a two-step branch change
 * against the server. submitBranchChangeRequest sends the first request and reads the cost and any
 * extra customers from the answer. If there are extra customers it shows a checkbox picker, and it
 * refuses to go on while an unchecked minor remains. A confirmation dialog then calls
 * confirmBranchChange. That method sends the second request, and on OK it writes the returned
 * access key and location into MainActivity's fields and SharedPreferences before opening
 * SubsidiaryFragment. The customer lists and the message text live in fields of this holder and
 * are shared across these steps, so each answer rebuilds them.
 */
package com.bridavel.europiel.viewholder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.custom_views.CustomAlerts;
import com.bridavel.europiel.fragments.SubsidiaryFragment;
import com.bridavel.europiel.models.Customer;
import com.bridavel.europiel.retrofit_models.BranchesByClientModel;
import com.bridavel.europiel.services.EuropielApi;
import com.bridavel.europiel.utils.ResponseHelper;
import com.bridavel.europiel.utils.Utils;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row for one branch in the branch list. Tapping it runs the two-step branch change: a request
 * that reports cost and extra customers, then a confirmation. The selection lists are fields of
 * this holder; each answer to a request starts them afresh.
 */
public class BranchesViewHolder extends RecyclerView.ViewHolder {
    /**
     * Views found once in the constructor and reused on every bind. Only onBind writes to them.
     */
    private TextView tvBranchesName, tvBranchesAdress, tvBranchesStatus;
    /**
     * Extra customers from the latest request answer. Index i here belongs to the checkbox at
     * index i in customerCheckboxes, because both lists are filled in the same loop.
     */
    ArrayList<Customer> customers = new ArrayList<>();
    /**
     * Checkboxes made for customers, in the same order, so the "Si" handler can read
     * customerCheckboxes.get(i) for customers.get(i).
     */
    ArrayList<CheckBox> customerCheckboxes = new ArrayList<>();
    /**
     * Filled by the "Si" handler with every customer whose box is unchecked. Only this list is
     * searched for minors who must not be left behind.
     */
    private ArrayList<Customer> customersUnselected = new ArrayList<>();
    private static final String CONFIRM_ALERT_BASE_MSG = "Para realizar el cambio de sucursal permanente, se cancelarán todas sus citas actuales.\n\n ¿Está de acuerdo?\n";
    /**
     * Text of the confirmation message: the base text, with the selected names appended to it.
     * Each answer to a request and the "Entendido" handler set it back to the base text.
     */
    private String confirmAlertMsg = CONFIRM_ALERT_BASE_MSG;
    /**
     * Checked customers. The same list object is passed to confirmBranchChange, which sends it in
     * the confirm request. It is final and is only cleared, never replaced.
     */
    final ArrayList<Customer> selectedCustomers = new ArrayList<>();

    /**
     * Looks up the three row views from the inflated item layout. Their ids must exist in that
     * layout or the fields stay null and onBind fails.
     */
    public BranchesViewHolder(View itemView) {
        super(itemView);
        tvBranchesName = itemView.findViewById(R.id.tv_branches_name);
        tvBranchesAdress = itemView.findViewById(R.id.tv_branches_adress);
        tvBranchesStatus = itemView.findViewById(R.id.tv_branches_status);
    }

    /**
     * Fills the row from one model. It sets no click handling; the click listener is installed
     * separately through onClick.
     */
    public void onBind(BranchesByClientModel model, final MainActivity mActivity) {
        // The open/closed flag picks both the label and its color resource, so the two always
        // match.
        if (model.isBoolIsOpen()) {
            tvBranchesStatus.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.branch_status_open));
            tvBranchesStatus.setText("Abierto");

        } else {
            tvBranchesStatus.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.branch_status_close));
            tvBranchesStatus.setText("Cerrado");

        }
        tvBranchesAdress.setText(model.getStrBranchAddress());
        tvBranchesName.setText(model.getStrBranchName());

    }

    /**
     * Second step of the change: sends the branch id, the chosen extra customers and the current
     * access key. On success it switches the app's session to the values the server returns.
     * MainActivity's progress indicator is shown here and hidden in every callback path except the
     * non-successful response, which is passed to ResponseHelper.
     */
    private void confirmBranchChange(String branchId, ArrayList<Customer> customersToMove, final MainActivity mActivity) {
        // Shown before the request so the user sees work while the call runs.
        mActivity.showDummyProcessing();

        try {
            // The current accessKey is read at call time, so the request is made under the session
            // that existed before the change.
            EuropielApi.getInstance().confirmBranchChangeRequest(branchId, customersToMove, mActivity.accessKey, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // OkHttp calls this on a background thread. The toast and hideDummyProcessing
                    // therefore go through runOnUiThread.
                    e.printStackTrace();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.hideDummyProcessing();
                            Toast.makeText(mActivity, "Ocurrió un error al conectarse con el servidor. Asegúrese de tener conexión a Internet", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // A non-2xx status skips parsing entirely and leaves the message handling to
                    // ResponseHelper.
                    if (!response.isSuccessful()) {
                        ResponseHelper.handleMsgResponse(response, mActivity);

                    } else {
                        // Starts as "" so a failed body read is treated like an empty body and no
                        // parsing happens.
                        String strResult = "";
                        try {
                            // The body can be read only once, so the whole text is taken here and
                            // parsed from the string.
                            strResult = response.body().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // An empty body shows no dialog, but hideDummyProcessing below still runs.
                        if (!strResult.equals("")) {
                            try {
                                JSONObject jsonObject = new JSONObject(strResult);
                                // Both getJSONObject calls throw JSONException when a key is
                                // missing. The catch at 189 only prints it, so no confirmation
                                // appears and the session stays unchanged.
                                final JSONObject valueObj = jsonObject.getJSONObject("Value").getJSONObject("BranchChangeConfirm");


                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // All nine values are read before any dialog is built. If
                                        // any one is missing, the JSONException at 184 stops the
                                        // whole switch, so a session is never applied only in
                                        // part.
                                        try {
                                            final String newAccessKey = valueObj.getString("NewAccessKey");
                                            final int intBranchId = valueObj.getInt("BranchId");
                                            final String strBranchName = valueObj.getString("BranchName");
                                            final int intCountryId = valueObj.getInt("CountryId");
                                            final String strCountry = valueObj.getString("Country");
                                            final int intStateId = valueObj.getInt("StateId");
                                            final String strState = valueObj.getString("State");
                                            final int intCityId = valueObj.getInt("CityId");
                                            final String strCity = valueObj.getString("City");

                                            // This is already on the UI thread, so runOnUiThread
                                            // runs the block at once. The dialog therefore appears
                                            // before the hideDummyProcessing runnable queued at
                                            // 194.
                                            mActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The server has already applied the change when
                                                    // this dialog shows. The local state catches up only
                                                    // when OK is pressed.
                                                    new AlertDialog.Builder(mActivity)
                                                            .setTitle("CONFIRMADO")
                                                            .setMessage("Tu usuario se ha cambiado correctamente." )
                                                            // Not cancelable: the server has already switched,
                                                            // so the dialog closes only through OK, which
                                                            // stores the new session.
                                                            .setCancelable(false)
                                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    // The activity's session fields change when OK is
                                                                    // pressed, the only way this dialog closes.
                                                                    mActivity.accessKey = newAccessKey;
                                                                    mActivity.intCountryId = intCountryId;
                                                                    mActivity.strCountry = strCountry;
                                                                    mActivity.intStateId = intStateId;
                                                                    mActivity.strState = strState;
                                                                    mActivity.intCityId = intCityId;
                                                                    mActivity.strCity = strCity;
                                                                    mActivity.branchId = String.valueOf(intBranchId);
                                                                    mActivity.branchName = strBranchName;

                                                                    // These keys mirror the in-memory fields so the new
                                                                    // branch survives a restart.
                                                                    SharedPreferences.Editor editor = mActivity.getSharedPreferences("shared", Context.MODE_PRIVATE).edit();
                                                                    // mActivity.accessKey was set just above, so this
                                                                    // stores the new key, not the one sent with the
                                                                    // request.
                                                                    editor.putString("accessKey", mActivity.accessKey);
                                                                    editor.putInt("CountryId", intCountryId);
                                                                    editor.putString("Country", strCountry);
                                                                    editor.putInt("StateId", intStateId);
                                                                    editor.putString("State", strState);
                                                                    editor.putInt("CityId", intCityId);
                                                                    editor.putString("City", strCity);

                                                                    // branchId is stored as a String, converted from the
                                                                    // int in the response at 154.
                                                                    editor.putString("branchId", mActivity.branchId);
                                                                    editor.putString("BranchName", strBranchName);
                                                                    // The same name is written under both "BranchName"
                                                                    // and "branchName", so a read through either key
                                                                    // gets the new value.
                                                                    editor.putString("branchName", strBranchName);
                                                                    // apply() saves to disk in the background and does
                                                                    // not block this click handler.
                                                                    editor.apply();

                                                                    dialog.dismiss();
                                                                    // The flag is set before pushFragment, so
                                                                    // MainActivity's field already holds true when the
                                                                    // new fragment is pushed.
                                                                    mActivity.boolIsBackPressedInSubsidaryFragment = true;
                                                                    // Opens a fresh SubsidiaryFragment with empty
                                                                    // arguments. The first pair of animation ids is used
                                                                    // for entering, the second pair for going back.
                                                                    mActivity.pushFragment(SubsidiaryFragment.newInstance("",""),"MySubsidiary",R.anim.enter_from_left,R.anim.exit_to_right,R.anim.enter_from_right,R.anim.exit_to_left);

                                                                }
                                                            }).show();
                                                }
                                            });



                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Queued after the parse runnable posted at 119, so it runs after the
                        // confirmation dialog is shown. It also runs when parsing failed, so the
                        // indicator does not stay up.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.hideDummyProcessing();
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            // Catches anything thrown before the request is queued, such as from
            // EuropielApi.getInstance() or building the request. The callbacks above never get
            // these errors.
            e.printStackTrace();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.hideDummyProcessing();
                }
            });
        }
    }

    /**
     * Installs the row's tap handler. Each call replaces the previous listener, so the row always
     * acts on the model from its latest call.
     */
    public void onClick(BranchesByClientModel recoveryLocation, final MainActivity mActivity) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The branch id is read from the same model at tap time, not when the listener is
                // set.
                submitBranchChangeRequest(recoveryLocation, recoveryLocation.getStrBranchId(), mActivity);
            }
        });
    }

    /**
     * First step of the change: asks the server what moving to branchId would cost and which other
     * customers could move too. It then leads the user through the picker and confirmation
     * dialogs, which end in confirmBranchChange. All work on the holder's list fields happens on
     * the UI thread.
     */
    private void submitBranchChangeRequest(final BranchesByClientModel recoveryLocation, String branchId, final MainActivity mActivity) {
        // Paired with hideDummyProcessing in the failure callback, at the end of a successful
        // response, and in the outer catch.
        mActivity.showDummyProcessing();

        try {
            // Only the branch id and the current access key are sent. The customers to move are
            // chosen later, from this answer.
            EuropielApi.getInstance().submitBranchChangeRequest(branchId, mActivity.accessKey, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Unlike confirmBranchChange, a network failure here shows a dialog with a
                    // no-op OK button instead of a toast.
                    e.printStackTrace();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            new AlertDialog.Builder(mActivity)
                                    .setTitle("Error")
                                    .setMessage("Ocurrió un error al conectarse con el servidor. Asegúrese de tener conexión a Internet")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                            mActivity.hideDummyProcessing();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // A non-2xx answer goes to ResponseHelper. The hideDummyProcessing at 501
                    // belongs only to the successful branch.
                    if (!response.isSuccessful()) {
                        ResponseHelper.handleMsgResponse(response, mActivity);
                    } else {
                        // An IOException while reading leaves this "", which skips all dialogs.
                        String strResult = "";
                        try {
                            strResult = response.body().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (!strResult.equals("")) {
                            try {
                                JSONObject jsonObject = new JSONObject(strResult);
                                // The answer must contain Value.BranchChangeRequest. A missing
                                // level throws here and is only printed at 497.
                                final JSONObject valueObj = jsonObject.getJSONObject("Value").getJSONObject("BranchChangeRequest");


                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Read before the lists are cleared, so a missing
                                            // "Customers" array throws at once and keeps the
                                            // earlier selection state.
                                            JSONArray jsonArray = valueObj.getJSONArray("Customers");
                                            // A new answer starts a new selection: what an earlier
                                            // attempt on this holder left is dropped first.
                                            customers.clear();
                                            customerCheckboxes.clear();
                                            selectedCustomers.clear();
                                            customersUnselected.clear();
                                            confirmAlertMsg = CONFIRM_ALERT_BASE_MSG;
                                            // Customer.fromJson turns the array into Customer
                                            // objects. An empty array leads to the
                                            // no-extra-customers dialog further down.
                                            customers.addAll(Customer.fromJson(jsonArray));
                                            // getDouble throws if ChargeAmount is missing or not
                                            // numeric. The value is boxed so the inner listeners
                                            // can capture it.
                                            final Double chargeAmount = valueObj.getDouble("ChargeAmount");
                                            // Formatted with the device's default locale. In a
                                            // US-English locale, 250 becomes "$250.00", and the
                                            // server's Currency string is appended after it in the
                                            // messages.
                                            final String moneyString = NumberFormat.getCurrencyInstance().format(chargeAmount);
                                            final String currency = valueObj.getString("Currency");
                                            // The picker is built when the server lists extra
                                            // customers; customers and customerCheckboxes were
                                            // emptied above, so every answer builds it again.
                                            if (customers.size() > 0 && customerCheckboxes.size() == 0) {
                                                // One checkbox per additional customer that can be moved too
                                                LinearLayout chkBoxesContainCustomers = new LinearLayout(itemView.getContext());
                                                // A vertical container for the checkboxes, passed to
                                                // CustomAlerts as the picker's content.
                                                chkBoxesContainCustomers.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                                chkBoxesContainCustomers.setOrientation(LinearLayout.VERTICAL);
                                                // Gives each checkbox the id 0, 1, 2… in list order.
                                                // With three customers the boxes get ids 0, 1 and 2.
                                                int checkboxIndex = 0;
                                                for (Customer customer : customers) {
                                                    CheckBox checkBox = new CheckBox(mActivity);
                                                    checkBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                                    // The label is the customer's name with its words
                                                    // capitalized by Utils.getWordsCapitalizeCorrectly.
                                                    checkBox.setText(Utils.getWordsCapitalizeCorrectly(customer.customerName));
                                                    checkBox.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.new_shadowTextColor_v2));
                                                    // These ids exist only inside this container and
                                                    // only follow list position. No code here looks a
                                                    // box up by id.
                                                    checkBox.setId(checkboxIndex);
                                                    // The empty array matches any state, so it must come
                                                    // after state_checked. A ColorStateList uses the
                                                    // first entry that matches.
                                                    int[][] states = new int[][]{
                                                            new int[]{android.R.attr.state_checked}, // checked
                                                            new int[]{} // any other state

                                                    };
                                                    // Both entries are black, so the box tint is black
                                                    // whether it is checked or not.
                                                    int[] colors = new int[]{
                                                            ContextCompat.getColor(itemView.getContext(), android.R.color.black),
                                                            ContextCompat.getColor(itemView.getContext(), android.R.color.black),
                                                    };
                                                    // CompoundButtonCompat applies the tint on older API
                                                    // levels as well as newer ones.
                                                    CompoundButtonCompat.setButtonTintList(checkBox, new ColorStateList(states, colors));
                                                    checkBox.setTextSize(15);
                                                    chkBoxesContainCustomers.addView(checkBox);
                                                    // The position in this list must match customers.
                                                    // The "Si" handler relies on that.
                                                    customerCheckboxes.add(checkBox);
                                                    checkboxIndex = checkboxIndex + 1;

                                                }
                                                android.app.AlertDialog customDialog = null;
                                                // CustomAlerts builds the dialog around the
                                                // container and also receives both lists. The
                                                // buttons are set on the result afterwards.
                                                customDialog = CustomAlerts.customDialogChexBox(
                                                        itemView.getContext(),
                                                        "Personas Adicionales",
                                                        "Por favor selecciona los nombres de las  personas que deseas cambiar a tu sucursal.",
                                                        chkBoxesContainCustomers,
                                                        customerCheckboxes,
                                                        customers
                                                );
                                                // Not cancelable, so the picker can only be left
                                                // through the "Si" button.
                                                customDialog.setCancelable(false);
                                                // Splits the checked and unchecked customers, builds
                                                // the confirmation text, then shows either the
                                                // confirmation or a notice about minors left
                                                // unchecked.
                                                customDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "Si", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // True until the first checked name is found. It
                                                        // decides whether the lead-in sentence or the ", "
                                                        // separator is added next.
                                                        Boolean boolFirstSelectedCustomer = true;
                                                        if (customers.size() > 0) {

                                                            // Walks by index so customers.get(i) and
                                                            // customerCheckboxes.get(i) refer to the same
                                                            // person.
                                                            for (int i = 0; i < customers.size(); i++) {
                                                                if (customerCheckboxes.get(i).isChecked()) {
                                                                    selectedCustomers.add(customers.get(i));
                                                                    if (boolFirstSelectedCustomer) {
                                                                        boolFirstSelectedCustomer = false;
                                                                        // confirmAlertMsg grows with each checked name. The
                                                                        // first checked name adds the lead-in sentence and
                                                                        // later names are joined with ", ". For example,
                                                                        // checking A then B appends the lead-in, then  "A",
                                                                        // then ",  "B".
                                                                        confirmAlertMsg += " \n Este cambio se aplicará también a ";

                                                                    } else {
                                                                        confirmAlertMsg += ", ";
                                                                    }
                                                                    confirmAlertMsg = confirmAlertMsg + " " + "\"" + Utils.getWordsCapitalizeCorrectly(customers.get(i).customerName) + "\"";


                                                                } else {
                                                                    // Only unchecked customers are collected for the
                                                                    // minor check below.
                                                                    customersUnselected.add(customers.get(i));
                                                                }
                                                            }
                                                        }
                                                        // ChargeAmount is compared to exactly 0. Zero gives
                                                        // the "no tiene ningún costo" text; 250 gives "tiene
                                                        // un costo de " plus moneyString and the Currency
                                                        // string, with the branch name in quotes.
                                                        String strCostMessage = (chargeAmount == 0) ? "El cambio a la sucursal " + "\"" + Utils.getWordsCapitalizeCorrectly(recoveryLocation.getStrBranchName())+ "\"" + " no tiene ningún costo" : "El cambio a la sucursal " + "\"" + Utils.getWordsCapitalizeCorrectly(recoveryLocation.getStrBranchName())+ "\"" + " tiene un costo de " + moneyString + " " + currency;
                                                        // The confirmation appears only if no unchecked
                                                        // customer is a minor. With one or more minors left
                                                        // unchecked, the "Atención" notice is shown instead.
                                                        if (customersUnderAge(customersUnselected).size() == 0) {

                                                            // The cost text becomes a bold custom title so long
                                                            // text wraps, which a plain dialog title may not do.
                                                            TextView tvTitle = new TextView(mActivity);
                                                            tvTitle.setText(strCostMessage);
                                                            tvTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                                                            tvTitle.setPadding(45, 10, 45, 10);
                                                            tvTitle.setTypeface(null, Typeface.BOLD);
                                                            tvTitle.setTextColor(Color.BLACK);
                                                            tvTitle.setTextSize(20);

                                                            // confirmAlertMsg now holds the base text plus any
                                                            // checked names added above.
                                                            TextView tvMessage = new TextView(mActivity);
                                                            tvMessage.setText(confirmAlertMsg);
                                                            tvMessage.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                                                            tvMessage.setPadding(45, 10, 45, 10);
                                                            tvMessage.setTextColor(Color.BLACK);
                                                            tvMessage.setTextSize(15);


                                                            // The last step before the server call. SI sends the
                                                            // request and NO drops the selection.
                                                            new AlertDialog.Builder(mActivity)
                                                                    .setCustomTitle(tvTitle)
                                                                    .setView(tvMessage)
                                                                    .setCancelable(false)
                                                                    .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                            // Sends the same selectedCustomers list built above.
                                                                            // If nobody was checked, the list is empty.
                                                                            confirmBranchChange(recoveryLocation.getStrBranchId(), selectedCustomers, mActivity);

                                                                        }
                                                                    })
                                                                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                            // NO clears the lists; customersUnselected and
                                                                            // confirmAlertMsg are set back by the next answer.
                                                                            customerCheckboxes.clear();
                                                                            // customers and customerCheckboxes are emptied so
                                                                            // the next tap's answer builds a fresh picker.
                                                                            customers.clear();
                                                                            selectedCustomers.clear();
                                                                            dialog.dismiss();
                                                                        }
                                                                    })
                                                                    .show();


                                                        } else {

                                                            // The notice is built the same way as the
                                                            // confirmation, with its own title.
                                                            TextView tvTitle = new TextView(mActivity);
                                                            tvTitle.setText("Atención");
                                                            tvTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                                                            tvTitle.setPadding(45, 10, 45, 10);
                                                            tvTitle.setTypeface(null, Typeface.BOLD);
                                                            tvTitle.setTextColor(Color.BLACK);
                                                            tvTitle.setTextSize(20);

                                                            String strContactMessage = null;
                                                            if (customersUnderAge(customersUnselected).size() == 1) {
                                                                // Exactly one minor was left unchecked: their name
                                                                // and strAge go into a message in the singular.
                                                                strContactMessage = "Debes seleccionar a: " + Utils.getWordsCapitalizeCorrectly(customersUnderAge(customersUnselected).get(0).customerName) + " (" + customersUnderAge(customersUnselected).get(0).strAge + " años) ya que es menor de edad";
                                                            } else {
                                                                // Two or more minors, because the zero case went to
                                                                // the confirmation and the one case is above.
                                                                String strCustomers = "";
                                                                for (Customer customer : customersUnderAge(customersUnselected)) {
                                                                    strCustomers += Utils.getWordsCapitalizeCorrectly(customer.customerName) + " (" + customer.strAge + " años), ";
                                                                }
                                                                // Drop the trailing ", " separator
                                                                strContactMessage = "Debes seleccionar a: " + strCustomers.substring(0, strCustomers.length() - 2) + " ya que son menores de edad";
                                                            }

                                                            TextView tvMessage = new TextView(mActivity);
                                                            tvMessage.setText(strContactMessage);
                                                            tvMessage.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                                                            tvMessage.setPadding(45, 10, 45, 10);
                                                            tvMessage.setTextColor(Color.BLACK);
                                                            tvMessage.setTextSize(15);

                                                            // create() is called instead of show() so the button
                                                            // can be replaced before the dialog is shown.
                                                            androidx.appcompat.app.AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
                                                                    .setCustomTitle(tvTitle)
                                                                    .setView(tvMessage)
                                                                    .setCancelable(false)
                                                                    .setPositiveButton("Entendido", new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                        }
                                                                    })
                                                                    .create();
                                                            // Calling setButton after create() replaces the
                                                            // builder's empty "Entendido" listener, so this
                                                            // reset is what actually runs. It sets
                                                            // confirmAlertMsg back to its base text and clears
                                                            // all four lists so the next tap rebuilds them.
                                                            alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "Entendido",
                                                                    new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                                            // Without this reset, the next "Si" would add names
                                                                            // after the text built in this attempt.
                                                                            confirmAlertMsg = CONFIRM_ALERT_BASE_MSG;
                                                                            customerCheckboxes.clear();
                                                                            customers.clear();
                                                                            selectedCustomers.clear();
                                                                            customersUnselected.clear();
                                                                        }
                                                                    });
                                                            // Shown after the replaced listener is in place.
                                                            alertDialog.show();

                                                        }
                                                    }
                                                });
                                                // Shows the picker. Everything after it runs from
                                                // its "Si" button.
                                                customDialog.show();
                                            } else if (customers.size() == 0) {
                                                // Unlike the picker path, the branch name here is
                                                // upper-cased instead of word-capitalized.
                                                String strMessage = (chargeAmount == 0) ? "El cambio a la sucursal " + "\"" + recoveryLocation.getStrBranchName().toUpperCase() + "\"" + " no tiene ningún costo" : "El cambio a la sucursal " + "\"" + recoveryLocation.getStrBranchName().toUpperCase() + "\"" + " tiene un costo de " + moneyString + " " + currency;
                                                TextView tvTitle = new TextView(mActivity);
                                                tvTitle.setText(strMessage);
                                                // Uses VIEW_START with larger padding than the
                                                // picker path's dialogs, so the two confirmations
                                                // look different.
                                                tvTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                                                tvTitle.setPadding(70, 70, 40, 10);
                                                tvTitle.setTextColor(Color.BLACK);
                                                tvTitle.setTextSize(20);

                                                // No names were added, so the message is only the
                                                // base text.
                                                TextView tvMessage = new TextView(mActivity);
                                                // confirmAlertMsg was set back to its base text when
                                                // this answer arrived.
                                                tvMessage.setText(confirmAlertMsg);
                                                tvMessage.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                                                tvMessage.setPadding(70, 10, 40, 10);
                                                tvMessage.setTextColor(Color.BLACK);
                                                tvMessage.setTextSize(15);


                                                // The confirmation for a change with no extra
                                                // customers.
                                                new AlertDialog.Builder(mActivity)
                                                        .setCustomTitle(tvTitle)
                                                        .setView(tvMessage)
                                                        .setCancelable(false)
                                                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // selectedCustomers was cleared when this answer
                                                                // arrived and nothing was added, so the request
                                                                // carries an empty customer list.
                                                                confirmBranchChange(recoveryLocation.getStrBranchId(), selectedCustomers, mActivity);

                                                            }
                                                        })
                                                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // Only closes the dialog. There is no selection
                                                                // state to clear on this path.
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                        .show();
                                            }
                                        } catch (
                                                JSONException e) {
                                            // A missing ChargeAmount or Currency ends here with no
                                            // dialog shown. The lists have already been cleared by
                                            // this point.
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } catch (
                                    JSONException e) {
                                // Catches a malformed body or a missing Value.BranchChangeRequest.
                                // hideDummyProcessing below still runs.
                                e.printStackTrace();
                            }
                        }

                        // Posted after the runnable at 265, so it runs once the first dialog of
                        // this answer has been shown.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.hideDummyProcessing();

                            }
                        });
                    }
                }
            });
        } catch (
                Exception e) {
            // Catches errors thrown before the request is queued, so the progress indicator is not
            // left showing.
            e.printStackTrace();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.hideDummyProcessing();
                }
            });
        }
    }


    /**
     * Returns a new list of the customers in customerList whose boolIsAdult is false, in their
     * original order. An empty input gives an empty list, and the input is not changed.
     */
    private ArrayList<Customer> customersUnderAge(ArrayList<Customer> customerList) {
        ArrayList<Customer> customersUnderAge = new ArrayList<>();
        for (Customer customer : customerList) {
            // Only boolIsAdult is used. strAge is read just for the message text.
            if (!customer.boolIsAdult) {
                customersUnderAge.add(customer);
            }
        }
        // Each call builds a new list, so the repeated calls at 404 and 405 each filter
        // customersUnselected again.
        return customersUnderAge;
    }
}
