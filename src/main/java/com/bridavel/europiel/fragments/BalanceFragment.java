/*
 * Shows the balance screen. onCreateView inflates the layout, wires the history and payment
 * buttons, reads payment settings from the activity's shared preferences, then requests the
 * payment balance over OkHttp. The reply arrives on a background thread, where
 * Value.PaymentBalance is parsed and the next-payment text is built; each view change is posted
 * back with runOnUiThread. The settings are read before the request is sent, because the UI
 * runnable checks them to decide whether the payment button is visible. onResume restyles the
 * activity toolbar only when this instance is a MyBalanceFragment.
 */
package com.bridavel.europiel.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.adapters.BalanceMovementAdapter;
import com.bridavel.europiel.helpers.CurrencyHelper;
import com.bridavel.europiel.models.GMTDate;
import com.bridavel.europiel.retrofit_models.PaymentHistoryModel;
import com.bridavel.europiel.services.EuropielApi;

import java.io.IOException;
import java.util.ArrayList;

import mx.com.netpay.netpaysdk.NetpaySDKBuilder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceFragment extends Fragment {

    /**
     * Set in onCreateView; the callbacks and onResume all use it, so nothing here works before the
     * view is created.
     */
    private MainActivity mActivity;
    private Button buttonMakePayment, buttonPaymentDetails;
    private Fragment fragment = this;
    /**
     * Together with apiPublicKey and strCountryCode, this payment setting is copied from shared
     * preferences before the balance request, and all three must pass for the payment button to
     * show.
     */
    private boolean boolPaymentModule;
    private static final String apiKey = "pk_netpay_PLACEHOLDER";
    private String apiPublicKey;
    private String strCountryCode = "";
    private SharedPreferences.Editor sharedEditor;

    /**
     * Assigned only by setRv.
     */
    private RecyclerView rvMyBalance;
    private TextView textCurrentBalance, textBalanceDue, textNextPayment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NetpaySDKBuilder.getNetpaySDK();

        // getActivity() is cast straight to MainActivity, so this fragment must be hosted by that
        // activity or a ClassCastException follows.
        mActivity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_balance, container, false);
        mActivity.fontChangeCrawler.replaceFonts((ViewGroup) view);
        buttonMakePayment = view.findViewById(R.id.buttonMakePayment);
        buttonPaymentDetails = view.findViewById(R.id.buttonPaymentDetails);
        mActivity.boolIsNotInShopList = false;

        buttonPaymentDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.pushFragment(new PaymentsHistoryFragment(), "fragPaymentsHistory");
            }
        });
        textCurrentBalance = view.findViewById(R.id.textCurrentBalance2);
        textBalanceDue = view.findViewById(R.id.textBalanceDue2);
        textNextPayment = view.findViewById(R.id.textNextPayment2);

        buttonMakePayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the payment screen with the fixed amount text "$0", not the loaded
                // balance.
                mActivity.pushFragment(MakePaymentFragment.newInstance("$0"), "fragMakePayments");
            }
        });

        // The overlay shown here is hidden on both outcomes of the request: in onFailure, and at
        // the top of onResponse before parsing.
        mActivity.showDummyProcessing();

        // Each value is read only if its key exists. Otherwise the field keeps its default:
        // apiPublicKey stays null, strCountryCode empty and boolPaymentModule false, which hides
        // the payment button below.
        if(mActivity.mSharedPreferences.contains("ApiKeyPublic")){
            apiPublicKey = mActivity.mSharedPreferences.getString("ApiKeyPublic",null);
        }
        if(mActivity.mSharedPreferences.contains("countryCode")) {
            strCountryCode = mActivity.mSharedPreferences.getString("countryCode", "");
        }
        if(mActivity.mSharedPreferences.contains("boolPaymentModule")){
            boolPaymentModule = mActivity.mSharedPreferences.getBoolean("boolPaymentModule",false);
        }
        // OkHttp runs these callbacks on a worker thread, so every view change below is wrapped in
        // runOnUiThread.
        EuropielApi.getInstance().getPaymentBalance(mActivity.accessKey, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.hideDummyProcessing();
                        mActivity.displaySimpleAlert("Atención","Ocurrió un error al conectarse con el servidor. Asegúrese de tener conexión a Internet.");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Posted before parsing so the overlay goes away even when the body is not valid
                // JSON and the catch below ends the handler.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.hideDummyProcessing();
                    }
                });

                // body().string() reads the whole body into memory and can be consumed only once.
                String responseBody = response.body().string();
                Log.d("BalanceFragment", responseBody);

                JSONObject jResponseData = null;
                try {
                    jResponseData = new JSONObject(responseBody);
                    JSONObject jValue = jResponseData.getJSONObject("Value");
                    JSONObject jPaymentBalance = jValue.getJSONObject("PaymentBalance");

                    final double currentBalance = jPaymentBalance.getDouble("CurrentBalance");
                    final double balanceDue = jPaymentBalance.getDouble("BalanceDue");
                    // org.json returns the text "null" for a JSON null, which is why the next
                    // check compares with that string.
                    final String nextPaymentRaw = jPaymentBalance.getString("NextPayment");
                    String strNextPayment;
                    boolean showFrom;

                    // Three outcomes: no date gives a blank; a date with a nonzero balance gives
                    // "DESDE" plus the date; a date with a zero balance gives "Liquidado". A
                    // negative balance counts as nonzero here.
                    if (nextPaymentRaw.equals("null")) {
                        strNextPayment = " ";
                        showFrom = false;
                    } else {
                        if (currentBalance != 0){
                            showFrom = true;
                            // The converted timestamp is cut at "T" and its date part is reordered
                            // from year-month-day to day/month/year, e.g. "YYYY-MM-DDThh:mm"
                            // becomes "DD/MM/YYYY".
                            String[] nextPaymentArray = (GMTDate.convertFromGMT(nextPaymentRaw)).split("T");
                            String[] nextPaymentArrayDate = nextPaymentArray[0].split("-");
                            strNextPayment = nextPaymentArrayDate[2]+"/"+nextPaymentArrayDate[1]+"/"+nextPaymentArrayDate[0];
                        } else {
                            strNextPayment = "Liquidado";
                            showFrom = false;
                        }
                    }
                    // Copied into final locals so the UI runnable can capture them.
                    final String finalNextPayment = strNextPayment;
                    final boolean showFromFinal = showFrom;

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Amounts are cast to int before formatting, which drops the fraction:
                            // 1234.75 is passed to CurrencyHelper as "1234".
                            textCurrentBalance.setText(new CurrencyHelper().addCurrencyToNumber(String.valueOf((int)currentBalance)));
                            textBalanceDue.setText(new CurrencyHelper().addCurrencyToNumber(String.valueOf((int)balanceDue)));

                            String textString = textCurrentBalance.getText().toString().replace("$","").replace(",","");
                            int intCurrentBalance = (int)currentBalance;

                            // Uses the truncated value, so a balance of 0.5 counts as zero and
                            // hides the button. Showing it also needs a stored public key, country
                            // MX or CO, and the payment-module flag; INVISIBLE keeps the button's
                            // space in the layout.
                            if(intCurrentBalance > 0){
                                if(apiPublicKey != null && (strCountryCode.compareTo("MX") == 0 || strCountryCode.compareTo("CO") == 0) && boolPaymentModule)
                                    buttonMakePayment.setVisibility(View.VISIBLE);
                                else
                                    buttonMakePayment.setVisibility(View.INVISIBLE);
                            } else {
                                buttonMakePayment.setVisibility(View.INVISIBLE);
                            }

                            if (showFromFinal)
                                textNextPayment.setText("DESDE "+finalNextPayment);
                            else
                                textNextPayment.setText(finalNextPayment);
                        }
                    });

                } catch (JSONException e) {
                    // On bad JSON the error is only printed; the text views keep their layout
                    // values and the button keeps its initial visibility.
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        //Change the text of the toolbar
        if (fragment instanceof MyBalanceFragment) {
            // fragment is initialised to this and never reassigned, so this block runs only when
            // the runtime class is MyBalanceFragment or a subclass of it.
            mActivity.textToolbarTitle.setText("");
            mActivity.textToolbarTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.new_colorPrimary));
            mActivity.textToolbarTitle.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.ic_logo_europiel_v2));
            mActivity.textToolbarTitle.setWidth(128);
            int wCurrent = mActivity.textToolbarTitle.getWidth();
            mActivity.textToolbarTitle.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        }
    }

    /**
     * Builds a vertical list with dividers over the given payments; it looks up the list itself,
     * so view must contain rv_fragment_my_balance.
     */
    private void setRv(View view, ArrayList<PaymentHistoryModel> darrPayments) {
        rvMyBalance = view.findViewById(R.id.rv_fragment_my_balance);
        BalanceMovementAdapter balanceMovementAdapter = new BalanceMovementAdapter(darrPayments);
        rvMyBalance.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
        rvMyBalance.addItemDecoration(new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));
        rvMyBalance.setAdapter(balanceMovementAdapter);
    }
}
