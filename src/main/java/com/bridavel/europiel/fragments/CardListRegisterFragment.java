/*
 * Lists the credit cards registered for the account, fetched from the server with the activity's
 * access key as soon as the view is inflated. The answer decides what appears: an empty list opens
 * a notice dialog, a non-empty list fills the RecyclerView through setRvCardRegistered, and a
 * missing body or failed call shows an alert. onResume then wires the add-card link, which pushes
 * RegisterCardFragment, and the back arrow, which pops the back stack.
 */
package com.bridavel.europiel.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.adapters.CardRegisteredAdapter;
import com.bridavel.europiel.models.CardRegisteredModel;
import com.bridavel.europiel.network.CreditCardsEndPoint;
import com.bridavel.europiel.network.Retrofit;
import com.bridavel.europiel.retrofit_responses.GetCardRegisteredResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CardListRegisterFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CardListRegisterFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private MainActivity mActivity;

    //Textview
    private TextView tvAddCard;

    //Recycler View
    private RecyclerView rvCardRegistered;

    private ImageView ivBack;

    public CardListRegisterFragment() {
        // Required empty public constructor
    }

    public static CardListRegisterFragment newInstance(String param1, String param2) {
        CardListRegisterFragment fragment = new CardListRegisterFragment();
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
        final View view = inflater.inflate(R.layout.fragment_card_list_register, container, false);
        // Assigned before the request because building the service reads the activity's access
        // key.
        mActivity = (MainActivity) getActivity();

        tvAddCard = view.findViewById(R.id.tv_card_list_add_card);
        ivBack = view.findViewById(R.id.iv_credit_card_used_back);

        // Retrofit runs these callbacks on the main thread on Android, so dialogs and the list can
        // be built directly inside them.
        Retrofit.buildService(mActivity.accessKey).create(CreditCardsEndPoint.class).getCardsRegistered()
                .enqueue(new Callback<GetCardRegisteredResponse>() {
                    @Override
                    public void onResponse(Call<GetCardRegisteredResponse> call, retrofit2.Response<GetCardRegisteredResponse> response) {
                        // resp is tested for null in both branches below before its card list is
                        // read.
                        GetCardRegisteredResponse resp = response.body();

                        /*
                        Si es que no tiene tarjetas registradas
                        */
                        if (resp != null && resp.getDarrCardRegistered().size() == 0) {
                            final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mActivity);
                            builder.setTitle("Atención");
                            builder.setMessage(" Por el momento no hay tarjetas registradas.");

                            // The dialog is created before its button is set, so the listener can
                            // dismiss this same instance.
                            final androidx.appcompat.app.AlertDialog alert = builder.create();
                            alert.setButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE, "Entendido", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Also hides the activity's processing indicator when the
                                    // notice is acknowledged.
                                    mActivity.hideDummyProcessing();
                                    alert.dismiss();
                                }
                            });
                            alert.show();
                        } else {
                            if (resp != null) {
                                // Passes the inflated view because the RecyclerView is looked up
                                // inside it instead of being kept from an earlier step.
                                setRvCardRegistered(view, resp.getDarrCardRegistered());
                            } else {
                                // An error status has no body.
                                mActivity.displaySimpleAlert("Atención", "Ha ocurrido un error.");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<GetCardRegisteredResponse> call, Throwable t) {
                        mActivity.displaySimpleAlert("Atención", "Ocurrió un error al conectarse con el servidor. Asegúrese de tener conexión a Internet.");
                    }
                });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listeners are set again on each resume, replacing earlier ones; the views come from
        // onCreateView, which runs first.
        tvAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.pushFragment(RegisterCardFragment.newInstance(null, ""), "RegisterCard",
                        R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            }
        });

        /*
        Listener for the back arrow
         */
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.getSupportFragmentManager().popBackStack();
            }
        });
    }

    //Method to set the registered cards in the recycler view
    private void setRvCardRegistered(View v, ArrayList<CardRegisteredModel> darrCardRegistered) {
        // Each call creates a new adapter over the given list and a vertical, non-reversed
        // LinearLayoutManager for the RecyclerView.
        rvCardRegistered = v.findViewById(R.id.rv_cardlist_registered);
        CardRegisteredAdapter adapter = new CardRegisteredAdapter(darrCardRegistered, mActivity);
        rvCardRegistered.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        rvCardRegistered.setAdapter(adapter);
    }
}
