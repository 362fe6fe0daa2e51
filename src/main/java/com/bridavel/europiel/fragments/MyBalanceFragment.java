/*
 * Shows the user's balance screen: total, overdue and next-payment figures, four shortcut tiles,
 * and a list of past payment movements. onCreateView first binds the views and reads stored
 * settings. It then starts two independent requests: an OkHttp call whose JSON fills the balance
 * texts, and a Retrofit call whose result fills the RecyclerView. Both callbacks run off the main
 * thread, so every view change goes through the activity's runOnUiThread. The balance callback
 * stores the whole-unit balance in intCurrentBalance, and the pay tile reads it on each tap; until
 * that answer arrives it is 0. onResume re-attaches the pay and back listeners and registers this
 * fragment with the host activity.
 */
package com.bridavel.europiel.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.adapters.BalanceMovementAdapter;
import com.bridavel.europiel.custom_views.IbWithText;
import com.bridavel.europiel.helpers.CurrencyHelper;
import com.bridavel.europiel.models.GMTDate;
import com.bridavel.europiel.network.MyBalanceScreenEndPoints;
import com.bridavel.europiel.network.Retrofit;
import com.bridavel.europiel.retrofit_models.PaymentHistoryModel;
import com.bridavel.europiel.retrofit_models.PaymentHistoryResponse;
import com.bridavel.europiel.retrofit_request.HistoryPaymentRequest;
import com.bridavel.europiel.services.EuropielApi;
import com.bridavel.europiel.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyBalanceFragment extends Fragment {

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private RecyclerView rvMyBalance;
    private TextView tvTotalBalance, tvDueBalance, tvNextPaymentDate,tvNextPaymentAmount;
    private MainActivity mActivity;
    private String mParam1;
    private String mParam2;
    /**
     * Filled from shared preferences by setPersistanceVariable; strCountryCode starts as "" so the
     * country comparisons in the pay tile have a non-null value even when no code is stored.
     */
    private boolean boolPaymentModule;
    private String strCountryCode = "";
    private ConstraintLayout clTopStart, clTopEnd, clBottomStart, clBottomEnd;
    private ImageView ivBack;

    /**
     * Stays null unless preferences hold "ApiKeyPublic"; the pay tile opens the payment screen
     * only when it is non-null.
     */
    private String apiPublicKey;
    IbWithText ibwtAccountStatus, ibwtCardsRegistered, ibwtPayBalance, ibwtReportForProblems;
    /**
     * Balance truncated to whole units by the balance callback; it is 0 until that callback has
     * run on the main thread.
     */
    private int intCurrentBalance;
    /**
     * Refers to this instance and is not reassigned here, so the instanceof check in onResume
     * holds on every resume.
     */
    private Fragment fragment = this;


    public MyBalanceFragment() {
        // Required empty public constructor
    }

    public static MyBalanceFragment newInstance(String param1, String param2) {
        // Arguments go in a Bundle rather than fields so they survive the fragment being
        // recreated; onCreate copies them back out.
        MyBalanceFragment fragment = new MyBalanceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built through the empty constructor alone; both
        // params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_balance_new_style, container, false);
        // The cast requires the host to be MainActivity; accessKey, shared preferences, the
        // loading indicator and pushFragment are all read from it below.
        mActivity = (MainActivity) getActivity();

        // Both binding steps must run before onCreateViewListeners and onResume, which attach
        // listeners to the tiles, the four layouts and ivBack found here.
        bindButtons(view);
        initViews(view);

        MyBalanceScreenEndPoints myBalanceScreenEndPoints;
        // The service is built with the activity's access key and handed to setHistoryPayment
        // instead of being kept in a field.
        myBalanceScreenEndPoints = Retrofit.buildService(mActivity.accessKey).create(MyBalanceScreenEndPoints.class);

        onCreateViewListeners();

        // Only setPaymentBalance's callbacks hide this indicator; the history request never
        // touches it.
        mActivity.showDummyProcessing();
        // Runs before any tile can be tapped, so apiPublicKey and strCountryCode are loaded when
        // the pay tile checks them.
        setPersistanceVariable();
        setPaymentBalance();
        setHistoryPayment(view, myBalanceScreenEndPoints);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume sets a new listener on the pay tile's inner view, replacing the previous
        // one; it opens MakePaymentFragment with an empty argument.
        ibwtPayBalance.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.pushFragment(MakePaymentFragment.newInstance(""), "MakePaymentFragment");
            }
        });
        // Tells the activity that back presses now happen on this screen and gives it a reference
        // to this instance.
        if (fragment instanceof MyBalanceFragment) {
            mActivity.ivToolbar.setPadding(0, 0, 0, 0);
            mActivity.isBoolBackPressedInMyBalance = true;
            mActivity.myBalanceFragment = MyBalanceFragment.this;
        }

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses left-to-right animations, the reverse of the right-to-left ones the tiles
                // use to move forward.
                mActivity.pushFragment(WelcomeFragment.newInstance("", ""), "", R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the toolbar title background while this screen is not in the foreground.
        mActivity.textToolbarTitle.setBackground(null);
    }

    private void setHistoryPayment(View view, MyBalanceScreenEndPoints myBalanceScreenEndPoints) {
        HistoryPaymentRequest paymentHistoryRequest = new HistoryPaymentRequest();
        paymentHistoryRequest.setStrFilterType("1");
        Call<PaymentHistoryResponse> myBalanceCall = myBalanceScreenEndPoints.getPaymentHistory(paymentHistoryRequest);
        myBalanceCall.enqueue(new Callback<PaymentHistoryResponse>() {
            @Override
            public void onResponse(Call<PaymentHistoryResponse> call, Response<PaymentHistoryResponse> response) {
                // Retrofit leaves body() null for non-2xx answers, so such a response leaves the
                // list unfilled.
                PaymentHistoryResponse paymentHistoryResponse = response.body();
                // Error responses carry no body
                if (paymentHistoryResponse == null) {
                    return;
                }
                // When a body exists, its value model is read without a null check.
                ArrayList<PaymentHistoryModel> darrPaymentHistoryModel = paymentHistoryResponse.getPaymentHistoryValueModel().getDarrPaymentHistoryModel();
                setRv(view, darrPaymentHistoryModel);
            }

            @Override
            public void onFailure(Call<PaymentHistoryResponse> call, Throwable t) {

            }
        });
    }

    private void initViews(View view) {
        tvTotalBalance = view.findViewById(R.id.tv_balance_amount_v2);
        tvDueBalance = view.findViewById(R.id.tv_due_balance_v2);
        tvNextPaymentDate = view.findViewById(R.id.tv_due_balance_date_v2);
        tvNextPaymentAmount = view.findViewById(R.id.tv_next_payment_amount);
        clTopStart = view.findViewById(R.id.ll_text_horizontal_top_start);
        clTopEnd = view.findViewById(R.id.ll_text_horizontal_top_end);
        clBottomStart = view.findViewById(R.id.ll_text_horizontal_bottom_start);
        clBottomEnd = view.findViewById(R.id.ll_text_horizontal_bottom_end);
        ivBack = view.findViewById(R.id.iv_back_image);
    }

    private void bindButtons(View view) {
        // Four tiles: pay balance, account status, registered cards and the help line; each
        // label's "\n" splits it over two lines.
        ibwtPayBalance = view.findViewById(R.id.ibwt_payment_with_balance);
        ibwtAccountStatus = view.findViewById(R.id.ibwt_account_status);
        ibwtCardsRegistered = view.findViewById(R.id.ibwt_cards_registered);
        ibwtReportForProblems = view.findViewById(R.id.ibwt_call_for_problems);

        ibwtPayBalance.setDrawableInImageButton(ContextCompat.getDrawable(getContext(), R.drawable.ic_monetization));
        ibwtAccountStatus.setDrawableInImageButton(ContextCompat.getDrawable(getContext(), R.drawable.ic_article));
        ibwtCardsRegistered.setDrawableInImageButton(ContextCompat.getDrawable(getContext(), R.drawable.ic_credit_card));
        ibwtReportForProblems.setDrawableInImageButton(ContextCompat.getDrawable(getContext(), R.drawable.ic_bug_report));

        // Only the pay tile gets the white color.
        ibwtPayBalance.setColor(android.R.color.white);

        ibwtPayBalance.setText("Pagar \n Saldo", view.getContext());
        ibwtAccountStatus.setText("Estado de \n Cuenta", view.getContext());
        ibwtCardsRegistered.setText("Tarjetas \n Registradas", view.getContext());
        ibwtReportForProblems.setText("Línea \nEuropiel", view.getContext());
    }

    private void onCreateViewListeners() {
        clTopStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value of 0 covers a zero balance, a balance under one unit (0.75 truncates to
                // 0), and a tap made before the balance answer arrives or after it failed.
                if (intCurrentBalance==0){
                    new AlertDialog.Builder(requireContext())
                            .setTitle("Atención")
                            .setMessage("Actualmente no tienes saldo por pagar")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }else if (apiPublicKey != null && (strCountryCode.compareTo("MX") == 0 || strCountryCode.compareTo("CO") == 0)) {
                    mActivity.pushFragment(MakePaymentFragment.newInstance("$0"), "fragMakePayments", R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                } else {
                    mActivity.displaySimpleAlert("Atención", "La opción seleccionada aún no se encuentra disponible en su zona geográfica");
                }
            }
        });
        clBottomStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status screen is opened whatever the balance, passing "$0" as its second
                // argument.
                mActivity.pushFragment(StatusBalanceFragment.newInstance("", "$0"), "StatusBalancePayments", R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            }
        });
        clTopEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.pushFragment(CardListRegisterFragment.newInstance("", ""), "CardListFragment", R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            }
        });
        clBottomEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without microphone permission the tap only requests it; the user must tap again
                // after granting to reach the call screen.
                if (Utils.isMicrophonePermissionEnable(requireContext())) {
                    if (mActivity.isCallCenterEnabled()) {
                        // Call screen enters with slide-up and leaves with slide-down animations,
                        // unlike the horizontal slides of the other tiles.
                        mActivity.pushFragment(CallScreenFragment.newInstance(false, true), "CallFragment", R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down);
                    } else {
                        mActivity.displaySimpleAlert("Atención", "No tiene activada la línea de atención para su usuario");
                    }
                } else
                    Utils.requestPermissionForMicrophone(mActivity);
            }
        });
    }

    private void setRv(View view, ArrayList<PaymentHistoryModel> darrPaymentHistoryModel) {
        // Called from the history callback with the view passed through from onCreateView, so the
        // RecyclerView is looked up here.
        rvMyBalance = view.findViewById(R.id.rv_fragment_my_balance);
        BalanceMovementAdapter adapter = new BalanceMovementAdapter(darrPaymentHistoryModel);
        rvMyBalance.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false));
        rvMyBalance.addItemDecoration(new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));
        rvMyBalance.setAdapter(adapter);
    }

    public void onBackPressed() {
    }

    public void setBackgroundColor() {
    }

    /**
     * Each field is read only when its key exists. Otherwise it keeps its current value: null for
     * the key, "" for the country code, false for the flag.
     */
    private void setPersistanceVariable() {
        if (mActivity.mSharedPreferences.contains("ApiKeyPublic"))
            apiPublicKey = mActivity.mSharedPreferences.getString("ApiKeyPublic", null);
        if (mActivity.mSharedPreferences.contains("countryCode")) {
            strCountryCode = mActivity.mSharedPreferences.getString("countryCode", "");
        }
        if (mActivity.mSharedPreferences.contains("boolPaymentModule")) {
            boolPaymentModule = mActivity.mSharedPreferences.getBoolean("boolPaymentModule", false);
        }
    }

    private void setPaymentBalance() {
        // OkHttp calls back on a background thread; each view update below is posted with
        // runOnUiThread.
        EuropielApi.getInstance().getPaymentBalance(mActivity.accessKey, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The indicator is hidden before the alert so the alert is not left under
                        // it.
                        mActivity.hideDummyProcessing();
                        mActivity.displaySimpleAlert("Atención", "Ocurrió un error al conectarse con el servidor. Asegúrese de tener conexión a Internet.");
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // The indicator is hidden as soon as any response arrives, error status included,
                // before the body is parsed.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.hideDummyProcessing();
                    }
                });
                // string() reads the whole body on this background thread; the raw text is also
                // written to the debug log.
                String result = response.body().string();
                Log.d("BalanceFragment", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Expects {"Value":{"PaymentBalance":{...}}}; a missing key or wrong type
                    // throws JSONException, caught below, and the balance texts keep their layout
                    // defaults.
                    JSONObject value = jsonObject.getJSONObject("Value");
                    JSONObject paymentBalance = value.getJSONObject("PaymentBalance");
                    final double currentBalance = paymentBalance.getDouble("CurrentBalance");
                    final double balanceDue = paymentBalance.getDouble("BalanceDue");
                    final String nextPayment = paymentBalance.getString("NextPayment");
                    final double nextPaymentAmount= paymentBalance.getDouble("NextPayment2");
                    String nextPaymentDate;
                    boolean showDesde;
                    // org.json returns the text "null" from getString when the field holds JSON
                    // null, so no date is shown then.
                    if (nextPayment.equals("null")) {
                        nextPaymentDate = " ";
                        showDesde = false;
                    } else if (currentBalance!=0){
                        // The converted value is cut at "T" and its "YYYY-MM-DD" part reordered,
                        // so "YYYY-MM-DDThh:mm" becomes "DD/MM/YYYY".
                        String truncatedNextPayment = GMTDate.convertFromGMT(nextPayment).split("T")[0];
                        String[] nextPaymentSplit = truncatedNextPayment.split("-");
                        nextPaymentDate = nextPaymentSplit[2] + "/" + nextPaymentSplit[1] + "/" + nextPaymentSplit[0];
                        showDesde = true;
                    }else{
                        // A date present with a zero balance shows "Liquidado" instead of the
                        // date.
                        nextPaymentDate = "Liquidado";
                        showDesde = false;
                    }
                    // Copies into final locals so the Runnable below can read them.
                    final String finalNextPayment = nextPaymentDate;
                    final boolean finalShowDesde = showDesde;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // getContext is null once the fragment is detached; getResources would
                            // then throw, so nothing is updated.
                            if (getContext() != null) {

                                // The cast truncates toward zero: 1234.99 becomes 1234, which is
                                // what the total text and the pay tile's check use.
                                intCurrentBalance = (int) currentBalance;
                                tvTotalBalance.setText(new CurrencyHelper().strShowTotal(String.valueOf(intCurrentBalance)));

                                // Any overdue amount above 0 gets the highlight color and
                                // drawable; 0 or a negative amount gets the neutral pair.
                                if (balanceDue > 0) {
                                    tvDueBalance.setTextColor(getResources().getColor(R.color.cancel_bolor_for_button));
                                    tvDueBalance.setBackground(getResources().getDrawable(R.drawable.ic_due_balance_rectangle));
                                } else {
                                    tvDueBalance.setBackground(getResources().getDrawable(R.drawable.ic_rectangle_due_balance));
                                    tvDueBalance.setTextColor(getResources().getColor(R.color.new_shadowTextColor_v2));
                                }


                                // Overdue and next-payment amounts are also truncated to whole
                                // units before the currency prefix is added.
                                tvDueBalance.setText(new CurrencyHelper().addCurrencyToNumber(String.valueOf((int) balanceDue)));
                                tvNextPaymentAmount.setText(new CurrencyHelper().addCurrencyToNumber(String.valueOf((int) nextPaymentAmount)));
                                String tempPayment = tvTotalBalance.getText().toString().replace("$", "");
                                tempPayment = tempPayment.replace(",", "");
                                if (finalShowDesde) {
                                    tvNextPaymentDate.setText(finalNextPayment);
                                } else {
                                    tvNextPaymentDate.setText(finalNextPayment);
                                }

                            }
                        }
                    });
                } catch (JSONException e) {
                    // Parsing errors are only logged; the indicator was already hidden above.
                    e.printStackTrace();
                }
            }
        });
    }
}
