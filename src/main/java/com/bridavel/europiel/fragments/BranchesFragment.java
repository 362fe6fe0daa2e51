/*
 * Shows a branch list with a header branch and a city search field. onCreateView binds the views
 * and starts the branch request with code "3" behind the processing overlay. The reply fills three
 * things from the same data: the header from the branch whose id equals the activity's branchId,
 * the autocomplete with distinct capitalised city names, and the list with every branch. Picking a
 * suggested city swaps the adapter's data for the branches in that city. The listeners for the
 * back icon and the field are attached in onResume.
 */
package com.bridavel.europiel.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.adapters.BranchesAdapter;
import com.bridavel.europiel.models.RecoveryLocation;
import com.bridavel.europiel.network.BranchScreenEndPoints;
import com.bridavel.europiel.network.Retrofit;
import com.bridavel.europiel.retrofit_models.BranchesByClientModel;
import com.bridavel.europiel.retrofit_models.BranchesByClientResponse;
import com.bridavel.europiel.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BranchesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BranchesFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private MainActivity mActivity;
    private RecyclerView rvBranches;
    private TextView tvMyAddress, tvMyBranchName;
    private ImageView ivBack;
    private AutoCompleteTextView autoCompleteTextView;
    private BranchesAdapter branchesAdapter;
    private ArrayList<RecoveryLocation> locations = new ArrayList<>();
    /**
     * The full branch list from the last reply. City filters build a new list from it rather than
     * changing it, so each city pick starts again from all branches.
     */
    private ArrayList<BranchesByClientModel> darrBranches = new ArrayList<>();

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BranchesFragment.
     */
    public static BranchesFragment newInstance(String param1, String param2) {
        BranchesFragment fragment = new BranchesFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_branches, container, false);
        tvMyAddress = v.findViewById(R.id.tv_my_branch_adress);
        tvMyBranchName = v.findViewById(R.id.tv_my_branch_name);
        rvBranches = v.findViewById(R.id.rv_branches);
        ivBack = v.findViewById(R.id.iv_back_image);
        // Assigned before getBranches, which uses it for the overlay and the access key.
        mActivity = (MainActivity) getActivity();
        autoCompleteTextView = v.findViewById(R.id.autoComplete);
        getBranches();
        return v;
    }

    private void getBranches() {
        // Each normal exit of the callback below hides this overlay again.
        mActivity.showDummyProcessing();

        Retrofit.buildService(mActivity.accessKey).create(BranchScreenEndPoints.class).getBranchInfo("3").enqueue(new Callback<BranchesByClientResponse>() {
            @Override
            public void onResponse(Call<BranchesByClientResponse> call, Response<BranchesByClientResponse> response) {

                // A reply after the fragment detaches has no context; returning here avoids
                // getResources() throwing IllegalStateException below. Both early returns hide the
                // processing overlay first.
                if (getContext() == null) {
                    mActivity.hideDummyProcessing();
                    return;
                }

                BranchesByClientResponse bResponse = response.body();
                if (bResponse == null) {
                    mActivity.hideDummyProcessing();
                    return;
                }

                // Fallback header source: if no branch id matches, the header shows the fields of
                // a freshly constructed model; if several match, the last one wins.
                BranchesByClientModel model = new BranchesByClientModel();
                // The set removes repeats after capitalising, e.g. "CITY" and "city" both become
                // "City"; a HashSet gives the dropdown no fixed order.
                Set<String> citiesOfClient = new HashSet<>();
                ArrayList<String> darrCities = new ArrayList<>();

                darrBranches = bResponse.getData();

                for (BranchesByClientModel m : bResponse.getData()) {
                    Log.d("sucursales", "onResponse: " + m.getStrBranchName());

                    // compareTo == 0 is an exact, case-sensitive equality test on the ids.
                    if (mActivity.branchId.compareTo(m.getStrBranchId()) == 0) {
                        model = m;
                    }

                    String strCityName = m.getStrCityName();
                    // Upper-cases the first letter and lower-cases the rest; an empty city name
                    // throws StringIndexOutOfBoundsException.
                    String strCityCapitalized = strCityName.substring(0, 1).toUpperCase() + strCityName.substring(1).toLowerCase();
                    citiesOfClient.add(strCityCapitalized);

                }
                darrCities.addAll(citiesOfClient);
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mActivity, R.layout.autocomplete_layout, darrCities);
                // Suggestions appear after one typed character.
                autoCompleteTextView.setThreshold(1);
                autoCompleteTextView.setAdapter(arrayAdapter);
                autoCompleteTextView.setTextColor(getResources().getColor(android.R.color.white));
                tvMyBranchName.setText(Utils.getWordsCapitalizeCorrectly(model.getStrBranchName()));
                tvMyAddress.setText(model.getStrBranchAddress());

                // The list starts with every branch, not only those in a chosen city.
                subSetRv(bResponse.getData());
                mActivity.hideDummyProcessing();
            }

            @Override
            public void onFailure(Call<BranchesByClientResponse> call, Throwable t) {
                mActivity.hideDummyProcessing();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listeners are set in onResume, after the views exist; setting them again on each
        // resume replaces the same handlers.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.getSupportFragmentManager().popBackStack();
            }
        });

        autoCompleteTextView.setOnItemSelectedListener(BranchesFragment.this);
        autoCompleteTextView.setOnItemClickListener(BranchesFragment.this);
    }

    private void subSetRv(ArrayList<BranchesByClientModel> darrBranches) {
        branchesAdapter = new BranchesAdapter(darrBranches, mActivity);
        rvBranches.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rvBranches.setAdapter(branchesAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (adapterView.getItemAtPosition(position) != null) {
            String cityName = (String) adapterView.getItemAtPosition(position);
            // Suggestions are capitalised, so the pick is upper-cased before it is compared with
            // the raw city name: "City" becomes "CITY", and a branch matches only when its stored
            // name is all upper case.
            cityName = cityName.toUpperCase();
            ArrayList<BranchesByClientModel> darrFiltered = new ArrayList<>();

            // With no loaded branches, or before the reply has created the adapter, the click
            // leaves the list unchanged.
            if (darrBranches.size() > 0) {

                for (BranchesByClientModel m : darrBranches) {
                    if (m.getStrCityName().compareTo(cityName) == 0) {
                        darrFiltered.add(m);
                    }
                }

                if (branchesAdapter != null) {
                    // Replaces the adapter's list directly and redraws it; darrBranches itself
                    // stays whole.
                    branchesAdapter.darrBranches = darrFiltered;
                    branchesAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Only reads the item; a selection changes no state, and filtering happens in onItemClick.
        if (adapterView.getItemAtPosition(position) != null) {
            String mItem = (String) adapterView.getItemAtPosition(position);

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
