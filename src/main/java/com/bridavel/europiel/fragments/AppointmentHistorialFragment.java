/*
 * Shows a payment/appointment history list and a dropdown to switch between customers related to
 * the logged-in account. onCreateView binds the views and fires two asynchronous requests: related
 * customers through getCustomer, and history through getHistorialAppointment. strAccessToken holds
 * the key of the customer whose history is shown. It starts as the logged-in key, getCustomer sets
 * it to the customer whose key matches the logged-in one, and onItemSelected sets it to the tapped
 * customer before reloading the history. Click listeners for the customer button and back arrow
 * are attached in onResume.
 */
package com.bridavel.europiel.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.adapters.AppoitmentHistoryAdapter;
import com.bridavel.europiel.adapters.ClientsAdapter;
import com.bridavel.europiel.models.EuropielArea;
import com.bridavel.europiel.network.MyAreasEndPoint;
import com.bridavel.europiel.network.Retrofit;
import com.bridavel.europiel.network.SelectAreaEndPoints;
import com.bridavel.europiel.retrofit_models.GetPaymentHistoryAreasResponse;
import com.bridavel.europiel.retrofit_models.PaymentHistory;
import com.bridavel.europiel.retrofit_models.RelatedCustomersModels;
import com.bridavel.europiel.retrofit_responses.GetCustomerResponses;
import com.bridavel.europiel.utils.Utils;
import com.bridavel.europiel.viewholder.CustomersViewholder;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AppointmentHistorialFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AppointmentHistorialFragment extends Fragment implements CustomersViewholder.ICustomersViewHolderBehavior {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private MainActivity mActivity;
    private ArrayList<EuropielArea> darrSelectedArea = new ArrayList<>();
    private boolean boolIsRvVisible;
    private RecyclerView rvCustomers, rvAreas;
    private ArrayList<RelatedCustomersModels> darrRelatedCustomers;
    private String strName;
    private String strAccessToken;
    private Button btnCustomers;
    private ImageView ivBack;
    private ClientsAdapter clientsAdapter;
    /**
     * The fragment itself is handed to ClientsAdapter as its listener, so a tap on a customer row
     * reaches onItemSelected below.
     */
    private final CustomersViewholder.ICustomersViewHolderBehavior iBehavior = this;
    private LinearLayout llSelectCustomer;

    public AppointmentHistorialFragment() {
        // Required empty public constructor
    }

    /**
     * The two strings are stored in the arguments Bundle rather than in fields, so onCreate can
     * read them back after the fragment is recreated.
     */
    public static AppointmentHistorialFragment newInstance(String param1, String param2) {
        AppointmentHistorialFragment fragment = new AppointmentHistorialFragment();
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
        View view = inflater.inflate(R.layout.fragment_appointment_history, container, false);
        llSelectCustomer = view.findViewById(R.id.ll_history_related_customers);
        rvCustomers = view.findViewById(R.id.rv_appointment_history_customers);
        rvAreas = view.findViewById(R.id.rv_appotment_history);
        // The cast requires the host to be MainActivity. Its accessKey, profile fields and
        // processing overlay are used throughout.
        mActivity = (MainActivity) getActivity();
        btnCustomers = view.findViewById(R.id.btn_customer_select);
        ivBack = view.findViewById(R.id.iv_back_image);

        // Must be set before getHistorialAppointment. Both requests are only enqueued here, so the
        // first history load always uses the logged-in key, whatever getCustomer later chooses.
        strAccessToken = mActivity.accessKey;

        getCustomer();

        getHistorialAppointment();

        return view;
    }

    /**
     * Loads payment history for the customer whose key is in strAccessToken and replaces the list.
     * The service is built with the logged-in key, while the argument selects the customer. On
     * failure or an error status the previous list stays.
     */
    private void getHistorialAppointment() {
        mActivity.showDummyProcessing();
        Retrofit.buildService(mActivity.accessKey).create(MyAreasEndPoint.class).getAppointmentHistory(strAccessToken).enqueue(new Callback<GetPaymentHistoryAreasResponse>() {
            @Override
            public void onResponse(Call<GetPaymentHistoryAreasResponse> call, Response<GetPaymentHistoryAreasResponse> response) {
                Log.d("Select Areas Fragment", "Related Customers " + response.body());
                if (!response.isSuccessful()) {
                    mActivity.hideDummyProcessing();
                    return;
                }
                // Each load builds a fresh AppoitmentHistoryAdapter, replacing the list rather
                // than merging with earlier results.
                setRvAReas(response.body().getDarrPaymentHistory());
                mActivity.hideDummyProcessing();
            }

            @Override
            public void onFailure(Call<GetPaymentHistoryAreasResponse> call, Throwable t) {
                mActivity.hideDummyProcessing();
            }
        });
    }

    private void setRvAReas(ArrayList<PaymentHistory> darr) {
        AppoitmentHistoryAdapter areasAdapter = new AppoitmentHistoryAdapter(darr);
        rvAreas.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rvAreas.setAdapter(areasAdapter);
    }

    /**
     * The adapter gets the list and the currently selected display name, and is kept in
     * clientsAdapter so onItemSelected can update its selected name. It is only built when there
     * is more than one customer, which is also the only case where rows exist to be tapped.
     */
    public void setRvCustomers(View convertView, ArrayList<RelatedCustomersModels> darrCustomers, String strFullName) {
        clientsAdapter = new ClientsAdapter(darrCustomers, strFullName);
        rvCustomers.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rvCustomers.setAdapter(clientsAdapter);
        clientsAdapter.setICustomerBehavior(iBehavior);
    }

    private void getCustomer() {
        mActivity.showDummyProcessing();
        Retrofit.buildService(mActivity.accessKey).create(SelectAreaEndPoints.class).getRelatedCustomers().enqueue(new Callback<GetCustomerResponses>() {
            @Override
            public void onResponse(Call<GetCustomerResponses> call, Response<GetCustomerResponses> response) {
                Log.d("Select Areas Fragment", "Related Customers " + response.body());
                // The user may have left before the answer came (the code below needs the
                // fragment's resources), and an error status has no body: both are handled as a
                // failed call.
                if (!isAdded() || !response.isSuccessful()) {
                    // Reuses the callback's own onFailure so that both early exits only hide the
                    // processing overlay.
                    onFailure(call, null);
                    return;
                }
                ArrayList<String> custoarr = new ArrayList<>();
                RelatedCustomersModels selectedCustomer = null;
                String strSelectedCustomerName = "";
                // When the message equals this exact text, the account is treated as having no
                // related customers. A single entry is then built from the logged-in user's gender
                // and names held in MainActivity.
                if (response.body().getStrMessage().compareTo("No se encontraron paquetes") == 0) {
                    darrRelatedCustomers = new ArrayList<>();
                    RelatedCustomersModels myself = new RelatedCustomersModels();
                    myself.setStrGender(mActivity.strGender);
                    myself.setStrFirstName(mActivity.strFirstName);
                    myself.setStrLastName(mActivity.strLastName);
                    darrRelatedCustomers.add(myself);

                    String strFirstName = myself.getStrFirstName();
                    // Keeps only the first word of a multi-word first name. For example, "aNA LUZ"
                    // becomes "aNA" before capitalization.
                    if (strFirstName.contains(" ")) {
                        strFirstName = strFirstName.substring(0, strFirstName.indexOf(" "));
                    }
                    String strLastName = myself.getStrLastName();
                    // Upper-cases the first character and lower-cases the rest, so "aNA" turns
                    // into "Ana". Both names must be non-empty, because charAt(0) is read.
                    String strCapitalizeFirstName = (strFirstName.charAt(0) + "").toUpperCase() + strFirstName.substring(1).toLowerCase();
                    String strCapitalizeLastName = (strLastName.charAt(0) + "").toUpperCase() + strLastName.substring(1).toLowerCase();

                    custoarr.add(strCapitalizeFirstName + " " + strCapitalizeLastName);
                    if (custoarr.size() > 0) {
                        String strSelectedCustomer = custoarr.get(0);
                        btnCustomers.setText(custoarr.get(0));
                        strAccessToken = mActivity.accessKey;
                        btnCustomers.setText(custoarr.get(0));
                        myself.setStrAccessKey(mActivity.accessKey);
                        darrRelatedCustomers.add(myself);
                        // With only the user, the button gets the plain rectangle and its compound
                        // drawables are cleared, so it no longer looks like a dropdown.
                        btnCustomers.setBackground(getResources().getDrawable(R.drawable.ic_rectangle_customers));
                        btnCustomers.setCompoundDrawables(null, null, null, null);
                    }
                } else {
                    // Finds the entry whose key equals the logged-in key. The last match wins, and
                    // the lines after the loop need at least one match to exist.
                    for (RelatedCustomersModels customer : response.body().getRelatedCustomersValue().getDarrCustomers()) {
                        if (customer.getStrAccessKey().compareTo(mActivity.accessKey) == 0) {
                            selectedCustomer = customer;
                        }
                    }
                    String strSelectedCustomerFirstName = selectedCustomer.getStrFirstName();
                    String strSelectedCustomerLastName = selectedCustomer.getStrLastName();
                    strSelectedCustomerName = Utils.strFirstName(strSelectedCustomerFirstName) + " " + Utils.strLastName(strSelectedCustomerLastName);
                    btnCustomers.setText(strSelectedCustomerName);
                    darrRelatedCustomers = response.body().getRelatedCustomersValue().getDarrCustomers();
                    strAccessToken = selectedCustomer.getStrAccessKey();
                    // The dropdown background and the customer list are set up only when there are
                    // several customers. With one customer, the button is shown plain and
                    // rvCustomers gets no adapter.
                    if (darrRelatedCustomers.size() > 1) {
                        btnCustomers.setBackground(getResources().getDrawable(R.drawable.ic_select_customers_rectangle));
                        setRvCustomers(getView(), darrRelatedCustomers, strSelectedCustomerName);
                    } else {
                        btnCustomers.setBackground(getResources().getDrawable(R.drawable.ic_rectangle_customers));
                        btnCustomers.setCompoundDrawables(null, null, null, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<GetCustomerResponses> call, final Throwable t) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.hideDummyProcessing();
                    }
                });
            }
        });
        mActivity.hideDummyProcessing();
    }

    @Override
    public void onItemSelected(RelatedCustomersModels relatedCustomersModels) {
        rvCustomers.setVisibility(View.GONE);
        String strSelectedCustomerFirstName = relatedCustomersModels.getStrFirstName();
        String strSelectedCustomerLastName = relatedCustomersModels.getStrLastName();
        String strSelectedCustomerName = Utils.strFirstName(strSelectedCustomerFirstName) + " " + Utils.strLastName(strSelectedCustomerLastName);
        clientsAdapter.strCustomerSelected = strSelectedCustomerName;
        strAccessToken = relatedCustomersModels.getStrAccessKey();
        btnCustomers.setText(strSelectedCustomerName);
        getHistorialAppointment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are set here rather than in onCreateView, so they are attached again on every
        // resume. Each tap toggles the customer list between GONE and VISIBLE, and any other
        // visibility state is left unchanged.
        btnCustomers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rvCustomers.getVisibility() == View.GONE) {
                    rvCustomers.setVisibility(View.VISIBLE);
                } else if (rvCustomers.getVisibility() == View.VISIBLE) {
                    rvCustomers.setVisibility(View.GONE);
                }
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the previous fragment by popping the activity's back stack.
                mActivity.getSupportFragmentManager().popBackStack();
            }
        });
    }
}
