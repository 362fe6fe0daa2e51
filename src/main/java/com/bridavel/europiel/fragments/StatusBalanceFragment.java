/*
 * Shows the user's balance screen by starting two independent network requests from onCreateView.
 * A Retrofit payment-history call fills a RecyclerView through setRv. An OkHttp balance call
 * parses JSON into four currency amounts and a next-payment text. Both callbacks reach views found
 * in onCreateView, so those lookups must come before the requests start. The balance callback
 * posts all view work through runOnUiThread. onResume makes the back icon pop the activity's back
 * stack.
 */
package com.bridavel.europiel.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.adapters.BalanceMovementAdapter;
import com.bridavel.europiel.helpers.CurrencyHelper;
import com.bridavel.europiel.models.GMTDate;
import com.bridavel.europiel.network.MyBalanceScreenEndPoints;
import com.bridavel.europiel.network.Retrofit;
import com.bridavel.europiel.retrofit_models.PaymentHistoryModel;
import com.bridavel.europiel.retrofit_models.PaymentHistoryResponse;
import com.bridavel.europiel.retrofit_request.HistoryPaymentRequest;
import com.bridavel.europiel.services.EuropielApi;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link StatusBalanceFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StatusBalanceFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private MainActivity mActivity;
    private RecyclerView rvStatusBalance;
    private ImageView ivBack;
    /**
     * Holds this fragment so the anonymous callbacks can reach it, for its root view in
     * particular.
     */
    private Fragment fragment = this;
    private TextView tvBalance;
    private TextView tvDueBalance;
    private TextView tvTotalPackages;
    private TextView tvTotalPaid;
    private TextView tvNextPayment;

    public StatusBalanceFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment StatusBalanceFragment.
     */
    public static StatusBalanceFragment newInstance(String param1, String param2) {
        StatusBalanceFragment fragment = new StatusBalanceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_status_balance, container, false);
        // The text views are looked up before the two requests below because the callbacks write
        // into them.
        mActivity = (MainActivity) getActivity();
        tvTotalPackages = view.findViewById(R.id.tv_total_packages);
        tvTotalPaid = view.findViewById(R.id.tv_total_paid);
        tvBalance = view.findViewById(R.id.tv_current_balance_status);
        tvDueBalance = view.findViewById(R.id.tv_balance_status_due_balance);
        tvNextPayment = view.findViewById(R.id.tv_next_payment);
        ivBack = view.findViewById(R.id.iv_back_image);
        // Both calls only enqueue work and return at once, so the view is returned before either
        // answer arrives, and the answers can come back in either order.
        getPaymentHistory();
        getBalanceStatus();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fragment instanceof MyBalanceFragment) {
            mActivity.textToolbarTitle.setText("");
        }
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.getSupportFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Function that get the balance history of the user.
     */
    private void getPaymentHistory() {
        // Because enqueue returns without waiting, the hideDummyProcessing call after it runs
        // right away, not when the history arrives.
        mActivity.showDummyProcessing();
        HistoryPaymentRequest history = new HistoryPaymentRequest();
        // The filter code is fixed; this screen always asks for the same history filter.
        history.setStrFilterType("2");
        Retrofit.buildService(mActivity.accessKey).create(MyBalanceScreenEndPoints.class)
                .getPaymentHistory(history).enqueue(new Callback<PaymentHistoryResponse>() {
            @Override
            public void onResponse(Call<PaymentHistoryResponse> call, Response<PaymentHistoryResponse> response) {
                // setRv needs the root view, and getView() returns null once onDestroyView has
                // run, so an answer that comes after the user left is dropped.
                if (fragment.getView() == null) {
                    return;
                }
                // An error status has no body.
                if (!response.isSuccessful() || response.body() == null) {
                    mActivity.displaySimpleAlert("Atención", "Ha ocurrido un error.");
                    return;
                }
                // The rows sit at body, then value model, then list, and setRv receives that list
                // as it is.
                ArrayList<PaymentHistoryModel> darrPaymentHistoryModel = response.body().getPaymentHistoryValueModel().getDarrPaymentHistoryModel();
                setRv(fragment.getView(), darrPaymentHistoryModel);
            }

            @Override
            public void onFailure(Call<PaymentHistoryResponse> call, Throwable t) {

            }
        });
        mActivity.hideDummyProcessing();
    }

    private void getBalanceStatus() {
        // Both callbacks do their UI work through runOnUiThread, so it runs on the main thread
        // whatever thread delivers the callback.
        EuropielApi.getInstance().getPaymentBalance(mActivity.accessKey, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.displaySimpleAlert("Atención", "Ocurrió un error al conectarse con el servidor. " +
                                "Asegúrese de tener conexión a Internet.");
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.hideDummyProcessing();
                    }
                });

                // An OkHttp body can be read only once, so the text is kept in jData and used for
                // both the log and the parsing.
                String jData = response.body().string();
                Log.d("BalanceFragment",jData);

                try {
                    // The expected shape is Value, then PaymentBalance, then the five keys read
                    // below. Any missing key or wrong type throws JSONException, which is caught
                    // at the end and leaves the views unchanged.
                    JSONObject mainObject = new JSONObject(jData);
                    JSONObject jMainData = mainObject.getJSONObject("Value");
                    JSONObject data = jMainData.getJSONObject("PaymentBalance");
                    double currentBalance = data.getDouble("CurrentBalance");
                    double balanceDue = data.getDouble("BalanceDue");
                    double dTotalPackages = data.getDouble("TotalPackages");
                    double dTotalPaid = data.getDouble("TotalPaid");
                    // For a JSON null, getString returns the text "null", and the check below
                    // tests for that text.
                    String nextPaymentTemp = data.getString("NextPayment");
                    String nextPayment = "";
                    // The cases are tested in order. A null date shows a single space. A zero
                    // balance shows "Liquidado" even when a date exists. Otherwise the converted
                    // value, in yyyy-MM-ddTHH:mm:ss form, is cut at 'T' and its yyyy-MM-dd parts
                    // are reversed into dd/MM/yyyy.
                    if (nextPaymentTemp.equals("null")) {
                        nextPayment = " ";
                    } else if (currentBalance == 0.0) {
                        nextPayment = "Liquidado";
                    } else {
                        nextPayment = GMTDate.convertFromGMT(nextPaymentTemp).split("T")[0];
                        // The date part must split into at least three pieces on '-'; fewer pieces
                        // make dateArray[2] throw ArrayIndexOutOfBoundsException.
                        String[] dateArray = nextPayment.split("-");
                        nextPayment = dateArray[2] + "/" + dateArray[1] + "/" + dateArray[0];
                    }
                    // nextPayment is reassigned above, so an effectively final copy is needed for
                    // the Runnable to capture it.
                    String finalNextPayment = nextPayment;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Show and hide run back to back inside the same main-thread task,
                            // around the five text updates.
                            mActivity.showDummyProcessing();
                            // The (int) cast drops the fraction toward zero before formatting, so
                            // 1234.99 is passed to CurrencyHelper as "1234".
                            tvBalance.setText(new CurrencyHelper().addCurrencyToNumber(String.valueOf((int) currentBalance)));
                            tvDueBalance.setText(new CurrencyHelper().addCurrencyToNumber(String.valueOf((int) balanceDue)));
                            tvTotalPackages.setText(new CurrencyHelper().addCurrencyToNumber(String.valueOf((int) dTotalPackages)));
                            tvTotalPaid.setText(new CurrencyHelper().addCurrencyToNumber(String.valueOf((int) dTotalPaid)));
                            tvNextPayment.setText(finalNextPayment);
                            mActivity.hideDummyProcessing();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Function that will set the data to the RecyclerView.
     * @param view Root view that holds the RecyclerView.
     * @param historial ArrayList of PaymentHistoryModel.
     */
    private void setRv(View view, ArrayList<PaymentHistoryModel> historial) {
        // The RecyclerView is looked up in the given root view each time, then set up as a
        // vertical list with a divider between rows, backed by an adapter over the given list.
        rvStatusBalance = view.findViewById(R.id.rv_status_balance);
        BalanceMovementAdapter adapter = new BalanceMovementAdapter(historial);
        rvStatusBalance.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
        rvStatusBalance.addItemDecoration(new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));
        rvStatusBalance.setAdapter(adapter);
    }
}
