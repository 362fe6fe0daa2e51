/*
 * Lets the signed-in customer move their account to another branch: it loads a list of branch
 * locations, narrows it through country, state, city and branch spinners, then runs a two-step
 * request and confirm exchange with the server. getRecoveryLocations fills the shared locations
 * list and calls updateCountries; each spinner's listener stores its pick in a selected field and
 * rebuilds the spinners below it, so the later update methods depend on fields set by the earlier
 * ones. The continue button sends the chosen branch to submitBranchChangeRequest, which may first
 * add checkboxes for extra customers and then needs a second press before it shows the cost and
 * confirmation dialog. Confirming calls confirmBranchChange, which stores the new access key and
 * branch in the activity and in shared preferences and returns to the profile screen. Network
 * callbacks arrive off the UI thread, so view changes are posted through runOnUiThread.
 */
package com.bridavel.europiel.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.adapters.LocationSpinAdapter;
import com.bridavel.europiel.models.Customer;
import com.bridavel.europiel.models.RecoveryLocation;
import com.bridavel.europiel.services.EuropielApi;
import com.bridavel.europiel.utils.ResponseHelper;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the picks of four cascading spinners and the extra-customer checkboxes between network
 * round trips; the three lists are recreated in onCreateView, while the selected fields keep their
 * values.
 */
public class SelectBranchFragment extends Fragment {
    /**
     * Set in onCreateView; this fragment uses the host's accessKey, branch fields and processing
     * overlay.
     */
    private MainActivity mActivity;
    /**
     * Each adapter is replaced whenever its spinner is rebuilt, and the listeners read the adapter
     * field when a selection arrives, so they look up entries in the newest list.
     */
    private LocationSpinAdapter countryAdapter;
    private LocationSpinAdapter stateAdapter;
    private LocationSpinAdapter cityAdapter;
    private LocationSpinAdapter branchAdapter;
    /**
     * Each pick is a whole RecoveryLocation row, so the city pick also carries a state id, which
     * updateBranches compares against for countries other than "1".
     */
    private RecoveryLocation selectedCountryLocation;
    private RecoveryLocation selectedStateLocation;
    private RecoveryLocation selectedCityLocation;
    private RecoveryLocation selectedBranchLocation;
    /**
     * Same object as this; used inside anonymous listeners, where this would mean the listener.
     */
    private Fragment thisFragment;
    /**
     * Flat list of branch rows from the server; every spinner is derived from it by filtering and
     * de-duplicating.
     */
    ArrayList<RecoveryLocation> locations;
    /**
     * Extra customers from the latest branch change request, in server order; index x here pairs
     * with index x in customerCheckboxes.
     */
    ArrayList<Customer> customers;
    /**
     * Checkboxes built for the extra customers; while it is empty, continue adds them instead of
     * opening the confirmation dialog.
     */
    ArrayList<CheckBox> customerCheckboxes;

    /**
     * Inflates the layout, wires the cancel and continue buttons and starts loading locations; the
     * spinners are filled later from the network callback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // The cast throws ClassCastException if the host is not a MainActivity.
        this.mActivity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_select_branch, container, false);
        this.thisFragment = this;
        // Fresh lists for each view, so an emptied customerCheckboxes lets the extra-customer
        // section be built again in the new layout.
        locations = new ArrayList<>();
        customers = new ArrayList<>();
        customerCheckboxes = new ArrayList<>();
        // Cancel replaces this screen with a new ProfileFragment in fragment_container, without
        // adding the transaction to the back stack.
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileFragment newFragment = new ProfileFragment();
                FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, newFragment);
                transaction.commit();
            }
        });
        view.findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This reads selectedBranchLocation, which only the branch spinner's listener
                // sets. Until a branch has been reported as selected, continue asks for one.
                if (selectedBranchLocation == null) {
                    mActivity.displaySimpleAlert("Atención", getString(R.string.selectBranch));
                    return;
                }
                // The branch of the row the branch spinner last reported is sent, together with
                // the activity's access key inside submitBranchChangeRequest.
                submitBranchChangeRequest(selectedBranchLocation.getBranchId());
            }
        });

        // Starts the asynchronous load; the spinners stay empty until the response is parsed on
        // the UI thread, after this view has been returned.
        getRecoveryLocations();

        return view;
    }

    /**
     * First step of the change: asks the server what moving to branchId involves and reacts to the
     * BranchChangeRequest object it returns. When the response lists extra customers and no
     * checkboxes exist yet, it only adds the checkboxes and waits for another press of continue;
     * otherwise it opens the confirmation dialog that leads to confirmBranchChange.
     */
    private void submitBranchChangeRequest(String branchId){
        // The overlay shown here is hidden by onFailure, by the runnable queued after a successful
        // response is read, or by the outer catch.
        mActivity.showDummyProcessing();
        try {
            // onFailure and onResponse of this okhttp3 Callback run on a background thread, which
            // is why every view change below goes through runOnUiThread.
            EuropielApi.getInstance().submitBranchChangeRequest(branchId, mActivity.accessKey, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A connection failure shows a dialog whose OK button only closes it;
                            // the picks stay as they were, so the user can press continue again.
                            new AlertDialog.Builder(mActivity)
                                    .setTitle("Error")
                                    .setMessage("Ocurrió un error al conectarse con el servidor. Asegúrese de tener conexión a Internet")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert).show();
                            mActivity.hideDummyProcessing();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        // Non-2xx responses are handed to ResponseHelper with the activity; none
                        // of the parsing below runs for them.
                        ResponseHelper.handleMsgResponse(response, mActivity);
                    } else {

                        // Starts empty, so a failed body read falls through to the empty check
                        // below and skips parsing.
                        String jsonData = "";

                        try {
                            // string() consumes the body, which can be read only once per
                            // response.
                            jsonData = response.body().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (!jsonData.equals("")) {
                            try {
                                JSONObject jsonObj = new JSONObject(jsonData);
                                // The expected shape is {"Value":{"BranchChangeRequest":{...}}}; a
                                // missing level throws JSONException, which is only logged, and no
                                // dialog appears.
                                final JSONObject valueObj = jsonObj.getJSONObject("Value").getJSONObject("BranchChangeRequest");
                                // Inner fields are read and the views changed on the UI thread,
                                // which is also where the customer lists are created in
                                // onCreateView.
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The screen may have been left while asking.
                                        if (getView() == null) {
                                            return;
                                        }
                                        try {
                                            final JSONArray customersArray = valueObj.getJSONArray("Customers");
                                            // Replaced on every response, so on the second press
                                            // the checkboxes built from the first response are
                                            // matched against this fresh list by index.
                                            customers.clear();
                                            customers.addAll(Customer.fromJson(customersArray));
                                            // getDouble throws JSONException if ChargeAmount is
                                            // missing or not numeric, which ends this runnable
                                            // before any dialog.
                                            final Double chargeAmount = valueObj.getDouble("ChargeAmount");
                                            // Formatting follows the device's default locale and
                                            // its currency symbol; e.g. 150.0 becomes "$150.00" in
                                            // a US locale, and the message then adds a space and
                                            // the server's Currency value.
                                            final NumberFormat chargeFormat = NumberFormat.getCurrencyInstance();
                                            final String chargeFormatStr = chargeFormat.format(chargeAmount);
                                            final String currency = valueObj.getString("Currency");
                                            // Only a response with extra customers that arrives
                                            // while no checkboxes exist takes this path, and it
                                            // builds them without the confirmation dialog. Once
                                            // checkboxes exist, or when there are no extra
                                            // customers, the else branch asks for confirmation.
                                            if(customers.size() > 0 && customerCheckboxes.size() == 0) {
                                                // Already on the UI thread, so runOnUiThread runs
                                                // this at once; the dialog asks the user to tick the
                                                // extra people before pressing continue again.
                                                mActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        new AlertDialog.Builder(mActivity)
                                                                .setTitle("Atención")
                                                                .setMessage("Por favor, revisa los nombres de las personas que quieras" +
                                                                            " cambiar de sucursal adicional a tu cuenta!")
                                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        dialog.dismiss();
                                                                    }
                                                                })
                                                                .setIcon(android.R.drawable.ic_dialog_alert).show();
                                                    }
                                                });
                                                // getView() is non-null here, checked above.
                                                LinearLayout layout = thisFragment.getView().findViewById(R.id.llOptionsLayout);
                                                // Converts 20 dp to pixels, rounded to nearest:
                                                // density 2.0 gives 40.5, cast to 40; density 1.5
                                                // gives 30.5, cast to 30.
                                                final int pixel_padding = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
                                                TextView textView = new TextView(mActivity);
                                                textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                                                Typeface font = ResourcesCompat.getFont(mActivity, R.font.roboto_regular);
                                                textView.setTypeface(font);
                                                // This branch runs only while customerCheckboxes is
                                                // empty and the loop below fills it, so the heading
                                                // and checkboxes are built once per view.
                                                textView.setText("PERSONAS ADICIONALES");
                                                textView.setTextColor(Color.WHITE);
                                                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                                textView.setPadding(0, pixel_padding, 0, 0);
                                                layout.addView(textView);
                                                // Checkboxes are added in the order of customers,
                                                // which gives the index pairing used when the
                                                // confirmation message is built.
                                                for (Customer customer : customers) {
                                                    CheckBox cb = new CheckBox(mActivity);
                                                    cb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                            LinearLayout.LayoutParams.WRAP_CONTENT));
                                                    cb.setTypeface(font);
                                                    cb.setText(customer.customerName);
                                                    cb.setTextColor(Color.WHITE);
                                                    int colors[] = {Color.WHITE, Color.WHITE};
                                                    // The empty state set matches every state, so it
                                                    // must follow state_checked; both map to white,
                                                    // giving a white box whether ticked or not.
                                                    int states[][] = {{android.R.attr.state_checked}, {}};
                                                    CompoundButtonCompat.setButtonTintList(cb, new ColorStateList(states, colors));
                                                    layout.addView(cb);
                                                    customerCheckboxes.add(cb);
                                                }
                                            }else{
                                                // Also runs at once, because this code is already on
                                                // the UI thread.
                                                mActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // chargeAmount is unboxed for the comparison, and
                                                        // any non-zero value, negative included, takes the
                                                        // wording with the cost; the branch named is the one
                                                        // in selectedBranchLocation at this moment.
                                                        String messageStart = chargeAmount == 0 ?
                                                                "El cambio a la sucursal \"" + selectedBranchLocation.getBranchName().toUpperCase() + "\" no genera ningún costo" :
                                                                "El cambio a la sucursal \"" + selectedBranchLocation.getBranchName().toUpperCase() + "\" generaría un costo de " + chargeFormatStr + " " + currency;
                                                        String message = "Estas seguro/a de la realización de este cambio?";
                                                        // Filled from the ticked checkboxes and handed to
                                                        // confirmBranchChange; stays empty when there are no
                                                        // extra customers or none are ticked.
                                                        ArrayList<Customer> selectedCustomers = new ArrayList<>();
                                                        if(customers.size() > 0){
                                                            Boolean first = true;
                                                            // Walks the checkboxes by index and takes
                                                            // customers.get(x) for each ticked one; with A and B
                                                            // ticked the message ends in ' Este cambio se
                                                            // aplicará también a  "A",  "B"'.
                                                            for(int x=0;x<customerCheckboxes.size();x++){
                                                                if(customerCheckboxes.get(x).isChecked()){
                                                                    selectedCustomers.add(customers.get(x));
                                                                    if(first){
                                                                        first = false;
                                                                        message += " Este cambio se aplicará también a ";
                                                                    }else{
                                                                        message += ", ";
                                                                    }
                                                                    message += " \"" + customers.get(x).customerName.toUpperCase() + "\"";
                                                                }
                                                            }
                                                        }
                                                        // A custom title view lets the branch and cost
                                                        // sentence be centred, bold and larger; the padding
                                                        // values are raw pixels and the text size of 20 is
                                                        // in sp.
                                                        TextView titleView = new TextView(mActivity);
                                                        titleView.setText(messageStart);
                                                        titleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                                        titleView.setPaddingRelative(20, 10, 20, 10);
                                                        // setPadding after setPaddingRelative sets the same
                                                        // values again, as left and right.
                                                        titleView.setPadding(20, 10, 20, 10);
                                                        titleView.setTypeface(null, Typeface.BOLD);
                                                        titleView.setTextColor(Color.BLACK);
                                                        titleView.setTextSize(20);
                                                        // SI starts confirmBranchChange with the branch read
                                                        // when SI is clicked and the customers collected
                                                        // above; NO only closes the dialog.
                                                        new AlertDialog.Builder(mActivity)
                                                                .setCustomTitle(titleView)
                                                                .setMessage(message)
                                                                .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        confirmBranchChange(selectedBranchLocation.getBranchId(), selectedCustomers);
                                                                    }
                                                                })
                                                                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        dialog.dismiss();
                                                                    }
                                                                })
                                                                .setIcon(android.R.drawable.ic_dialog_alert).show();
                                                    }
                                                });
                                            }
                                        } catch (JSONException e) {
                                            // A missing Customers, ChargeAmount or Currency is
                                            // only logged, so the user sees no dialog; the overlay
                                            // is still hidden by the runnable queued after this
                                            // one.
                                            e.printStackTrace();
                                        }

                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Posted from the background thread after the parsing runnable, so it is
                        // queued behind it and the overlay stays until the checkboxes or dialog
                        // exist.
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
            // Covers exceptions thrown while the request is being started; the overlay is removed
            // so the screen stays usable.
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
     * Second step: sends the branch and the ticked customers with the current access key and, on
     * success, receives a new access key that replaces the old one in the activity and in
     * preferences.
     */
    private void confirmBranchChange(String branchId, ArrayList<Customer> customerList){
        mActivity.showDummyProcessing();
        try {
            EuropielApi.getInstance().confirmBranchChangeRequest(branchId, customerList, mActivity.accessKey, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.hideDummyProcessing();
                            // A connection failure here shows a short toast instead of a dialog;
                            // nothing is stored, so the old key stays in use.
                            Toast.makeText(mActivity, "Ocurrió un error al conectarse con el servidor. Asegúrese de tener conexión a Internet",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        ResponseHelper.handleMsgResponse(response, mActivity);
                    } else {

                        String jsonData = "";

                        try {
                            jsonData = response.body().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (!jsonData.equals("")) {
                            try {
                                JSONObject jsonObj = new JSONObject(jsonData);
                                // The expected shape is
                                // {"Value":{"BranchChangeConfirm":{"NewAccessKey":...}}}; a
                                // missing level is logged and no dialog appears.
                                final JSONObject valueObj = jsonObj.getJSONObject("Value").getJSONObject("BranchChangeConfirm");
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            final String newAccessKey = valueObj.getString("NewAccessKey");
                                            // Already on the UI thread, so the dialog is shown at
                                            // once.
                                            mActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    new AlertDialog.Builder(mActivity)
                                                        .setTitle("CONFIRMADO")
                                                        .setMessage("Tu nuevo número de cliente es \"" +
                                                                newAccessKey + "\". FAVOR DE GUARDARLO en un lugar seguro. " +
                                                                "Por lo pronto se aplicará automaticamente a tu aplicación móvil.")
                                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // Every update waits for OK: the activity's key and
                                                                // branch fields change first, then the same values
                                                                // are written to the "shared" preferences so they
                                                                // outlive the process.
                                                                mActivity.accessKey = newAccessKey;
                                                                mActivity.branchId = selectedBranchLocation.getBranchId();
                                                                mActivity.branchName = selectedBranchLocation.branchName;
                                                                // Private preferences file named "shared"; later
                                                                // reads of accessKey or branchId from it see the new
                                                                // values.
                                                                SharedPreferences pref = mActivity.getSharedPreferences("shared", Activity.MODE_PRIVATE);
                                                                SharedPreferences.Editor editor = pref.edit();
                                                                editor.putString("accessKey", mActivity.accessKey);
                                                                editor.putString("branchName", selectedBranchLocation.branchName);
                                                                // The name is written under both "branchName" and
                                                                // "BranchName", so readers of either key get it.
                                                                editor.putString("BranchName", selectedBranchLocation.branchName);
                                                                editor.putString("branchId", selectedBranchLocation.getBranchId());
                                                                // apply updates the in-memory preferences at once
                                                                // and writes to disk in the background.
                                                                editor.apply();
                                                                // The new ProfileFragment is created after the
                                                                // activity fields above are set.
                                                                ProfileFragment newFragment = new ProfileFragment();
                                                                FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
                                                                transaction.replace(R.id.fragment_container, newFragment);
                                                                transaction.commit();
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                        // The server has already replaced the key, so
                                                        // this dialog closes only through OK.
                                                        .setCancelable(false)
                                                        .setIcon(android.R.drawable.ic_dialog_alert).show();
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
                        // Queued behind the runnable that shows the dialog, so the overlay is
                        // hidden once the confirmation is on screen.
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
            // Covers exceptions thrown while the confirm request is being started; nothing is
            // stored and the overlay is removed.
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
     * Builds the country spinner from locations, one entry per countryId in order of first
     * appearance, and wires its listener to rebuild everything below it. It must run while the
     * view exists, since it finds the spinner through thisFragment.getView().
     */
    private void updateCountries(){
        // Filter out unique country entries
        Map<String, RecoveryLocation> uniqueCountries = new LinkedHashMap<>();
        // Keeps the first row per countryId; with rows for countries 1, 1, 2 in that order the
        // spinner shows two entries, the first taken from the first row.
        for (RecoveryLocation loc : locations) {
            if (!uniqueCountries.containsKey(loc.getCountryId())) {
                uniqueCountries.put(loc.getCountryId(), loc);
            }
        }

        // Convert the unique list of locations to an array
        RecoveryLocation[] uniqueCountryArray = uniqueCountries.values().toArray(new RecoveryLocation[0]);

        // Create the adapter
        countryAdapter = new LocationSpinAdapter(mActivity, android.R.layout.simple_spinner_item, uniqueCountryArray, "country");

        // Bind the adapter to the spinner
        Spinner countryDropdown = thisFragment.getView().findViewById(R.id.countrySpinner);
        // Once the adapter is set, the spinner reports its selection to the listener below,
        // including the first entry it selects by itself, so a country is picked without user
        // input.
        countryDropdown.setAdapter(countryAdapter);

        // Set the item selected listener
        countryDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Get the selected item
                selectedCountryLocation = countryAdapter.getItem(position);
                // Cities are rebuilt before states, so for country "1" the city filter still uses
                // the state reported earlier, and updateBranches runs with the city last reported.
                // The state and city listeners later rebuild cities and branches for what they
                // report.
                updateCities();
                updateStates();
                updateBranches();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
    }

    /**
     * Lists the states of the selected country, one entry per stateId, and decides whether the
     * state spinner is visible; selectedCountryLocation must already be set.
     */
    private void updateStates(){
        // Filter out unique states
        Map<String, RecoveryLocation> uniqueStates = new LinkedHashMap<>();
        for (RecoveryLocation loc : locations) {
            // Rows from other countries are skipped, and the first row of each state becomes its
            // entry.
            if (!uniqueStates.containsKey(loc.getStateId()) && selectedCountryLocation.getCountryId().equals(loc.getCountryId())) {
                uniqueStates.put(loc.getStateId(), loc);
            }
        }

        // Convert the unique list of locations to an array
        RecoveryLocation[] uniqueStateArray = uniqueStates.values().toArray(new RecoveryLocation[0]);

        // Create the adapter
        stateAdapter = new LocationSpinAdapter(mActivity, android.R.layout.simple_spinner_item, uniqueStateArray, "state");

        // Bind the adapter to the spinner
        Spinner stateDropdown = thisFragment.getView().findViewById(R.id.stateSpinner);
        stateDropdown.setAdapter(stateAdapter);
        TextView stateLabel = thisFragment.getView().findViewById(R.id.stateLabel);
        // The state selector is only shown for countries "1" and "2"
        if(selectedCountryLocation.getCountryId().equals("1") || selectedCountryLocation.getCountryId().equals("2")){
            stateDropdown.setVisibility(View.VISIBLE);
            stateLabel.setVisibility(View.VISIBLE);
        }else{
            // For any other country both views are GONE; updateCities narrows by state only for
            // country "1", so for "2" the state list is shown without narrowing the cities.
            stateDropdown.setVisibility(View.GONE);
            stateLabel.setVisibility(View.GONE);
        }

        // Set the item selected listener
        stateDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Get the selected item
                selectedStateLocation = stateAdapter.getItem(position);
                // A state pick rebuilds only the cities; the branches follow when the city spinner
                // reports its pick.
                updateCities();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
    }

    /**
     * Lists the cities of the selected country, narrowed to the selected state for country "1",
     * with one entry per city, state and country combination; selectedCountryLocation must already
     * be set.
     */
    private void updateCities(){
        // Filter out unique cities
        Map<String, RecoveryLocation> uniqueCities = new LinkedHashMap<>();
        for (RecoveryLocation loc : locations) {
            if (loc.getCountryId().equals(selectedCountryLocation.getCountryId())) {
                // For country "1" cities must also match the selected state
                try{
                    // If selectedStateLocation is still null the comparison throws, the empty
                    // catch swallows it and the row is kept, so before any state is reported
                    // country "1" lists the cities of every state.
                    if(selectedCountryLocation.getCountryId().equals("1") && !loc.getStateId().equals(selectedStateLocation.getStateId())){
                        continue;
                    }
                }catch (Exception ex){
                }
                // The key joins the three ids as text, e.g. city "5", state "12", country "1" give
                // "5121"; a later row with the same key replaces the stored row but keeps its
                // position in the map.
                uniqueCities.put(loc.getCityId() + loc.getStateId() + loc.getCountryId(), loc);
            }
        }

        // Convert the unique list of locations to an array
        RecoveryLocation[] uniqueCityArray = uniqueCities.values().toArray(new RecoveryLocation[0]);

        // Create the adapter
        cityAdapter = new LocationSpinAdapter(mActivity, android.R.layout.simple_spinner_item, uniqueCityArray, "city");

        // Bind the adapter to the spinner
        Spinner cityDropdown = thisFragment.getView().findViewById(R.id.citySpinner);
        cityDropdown.setAdapter(cityAdapter);

        // Set the item selected listener
        cityDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Get the selected item
                selectedCityLocation = cityAdapter.getItem(position);
                // A city pick rebuilds the branch list.
                updateBranches();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
    }

    /**
     * Lists the branches of the selected city, one per city, state, country and branch id
     * combination, and clears selectedBranchLocation when none match. selectedCountryLocation must
     * be set; a null state or city pick makes the arm that needs it fail.
     */
    private void updateBranches(){
        // Filter out unique branches
        Map<String, RecoveryLocation> uniqueBranches = new LinkedHashMap<>();
        for (RecoveryLocation loc : locations) {
            // For country "1" a row matches when its state equals the chosen state and its city
            // the chosen city. For any country a row also matches when its country is the chosen
            // one and its state and city equal those of the chosen city entry; e.g. with country
            // "3" and a city entry of state "7", city "22", only rows 3/7/22 pass.
            if ((selectedCountryLocation.getCountryId().equals("1") &&
                    selectedStateLocation != null &&
                    loc.getStateId().equals(selectedStateLocation.getStateId()) &&
                    selectedCityLocation != null &&
                    loc.getCityId().equals(selectedCityLocation.getCityId())) || (
                            loc.getCountryId().equals(selectedCountryLocation.getCountryId()) &&
                            selectedCityLocation != null &&
                            loc.getStateId().equals(selectedCityLocation.getStateId()) &&
                            selectedCityLocation != null &&
                            loc.getCityId().equals(selectedCityLocation.getCityId()))
            ){
                // Including the branch id keeps every branch of the city; e.g. city "22", state
                // "7", country "3", branch "105" give the key "2273105".
                uniqueBranches.put(loc.getCityId() + loc.getStateId() + loc.getCountryId() + loc.getBranchId(), loc);
            }
        }

        // Convert the unique list of locations to an array
        RecoveryLocation[] uniqueBranchArray = uniqueBranches.values().toArray(new RecoveryLocation[0]);

        // Create the adapter
        branchAdapter = new LocationSpinAdapter(mActivity, android.R.layout.simple_spinner_item, uniqueBranchArray, "branch");
        // An empty spinner reports no selection, so the branch of another city no longer counts.
        if (uniqueBranchArray.length == 0) {
            selectedBranchLocation = null;
        }

        // Bind the adapter to the spinner
        Spinner branchDropdown = thisFragment.getView().findViewById(R.id.branchSpinner);
        // When branches exist, selectedBranchLocation keeps its old value until the spinner
        // reports one of the new entries.
        branchDropdown.setAdapter(branchAdapter);

        // Set the item selected listener
        branchDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Get the selected item
                selectedBranchLocation = branchAdapter.getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
    }

    /**
     * Loads the branch list for the current access key and hands it to updateCountries, which
     * starts the spinner cascade; onCreateView calls it for each new view.
     */
    private void getRecoveryLocations(){
        mActivity.showDummyProcessing();
        try {
            EuropielApi.getInstance().getLocations(mActivity.accessKey, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On connection failure the spinners stay empty and a toast asks the
                            // user to check their connection.
                            mActivity.hideDummyProcessing();
                            Toast.makeText(mActivity, "Ocurrió un error al conectarse con el servidor. Asegúrese de tener conexión a Internet",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        // Non-2xx responses go to ResponseHelper and the spinners are not built.
                        ResponseHelper.handleMsgResponse(response, mActivity);
                    } else {

                        String jsonData = "";

                        try {
                            jsonData = response.body().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (!jsonData.equals("")) {
                            try {
                                JSONObject jsonObj = new JSONObject(jsonData);
                                // The expected shape is
                                // {"Value":{"BranchChangeList":{"Branches":[...]}}}; the Branches
                                // array is read later, on the UI thread.
                                final JSONObject valueObj = jsonObj.getJSONObject("Value").getJSONObject("BranchChangeList");
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The screen may have been left while loading.
                                        if (getView() == null) {
                                            return;
                                        }
                                        try {
                                            final JSONArray locationsArray = valueObj.getJSONArray("Branches");
                                            // Replaced rather than appended, so every spinner is
                                            // built from this response alone.
                                            locations.clear();
                                            locations.addAll(RecoveryLocation.fromJson(locationsArray));
                                            // Needs the fragment's view, which the check above
                                            // ensures is present.
                                            updateCountries();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Queued behind the parsing runnable, so the overlay is hidden after the
                        // country spinner is built.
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
            // Covers exceptions thrown while the request is being started; the overlay is removed
            // and the spinners stay empty.
            e.printStackTrace();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.hideDummyProcessing();
                }
            });
        }
    }
}
