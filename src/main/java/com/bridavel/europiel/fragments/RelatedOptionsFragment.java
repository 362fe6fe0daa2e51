/*
 * Lets the user choose who an appointment is for, with one button each for themselves, another
 * related customer, or several. Each button stores the choice in the activity's
 * selectedCustomerMode and pushes the next screen with the tag "fragSelectAreas". The self entry
 * is built from the activity's accessKey and personName and marked as managed by the user. When
 * all areas are already scheduled, the self option is hidden, and so is the multiple option if
 * only one related customer exists.
 */
package com.bridavel.europiel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.enums.CustomerSelectionMode;
import com.bridavel.europiel.models.RelatedCustomer;

import java.util.ArrayList;

public class RelatedOptionsFragment extends Fragment {

    private MainActivity mActivity;

    public RelatedOptionsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mActivity = (MainActivity)getActivity();
        View view = inflater.inflate(R.layout.fragment_related_options, container, false);

        Button btnMyself = view.findViewById(R.id.btnMyself);
        btnMyself.setOnClickListener(v -> {
            mActivity.selectedCustomerMode = CustomerSelectionMode.single;
            // The activity's selection is reset to an empty list, while the next screen receives
            // its own one-item list holding only the user.
            mActivity.selectedCustomers = new ArrayList<>();

            RelatedCustomer myself = new RelatedCustomer();
            myself.accessKey = mActivity.accessKey;
            myself.isManagedByMe = true;
            myself.name = mActivity.personName;
            ArrayList<RelatedCustomer> relatedCustomers = new ArrayList<>();
            relatedCustomers.add(myself);
            SelectAreasFragment fragment = new SelectAreasFragment();
            fragment.selectedCustomers = relatedCustomers;
            mActivity.pushFragment(fragment, "fragSelectAreas");

        });


        Button btnAnother = view.findViewById(R.id.btnAnother);
        btnAnother.setOnClickListener(v -> {
            mActivity.selectedCustomerMode = CustomerSelectionMode.another;
            SelectCustomerFragment fragment = new SelectCustomerFragment();
            // Passes the activity's list object itself, without the user in it.
            fragment.relatedCustomers = mActivity.currentRelatedCustomers;
            mActivity.pushFragment(fragment ,"fragSelectAreas");
        });


        Button btnMultiple = view.findViewById(R.id.btnMultiple);
        btnMultiple.setOnClickListener(v -> {
            mActivity.selectedCustomerMode = CustomerSelectionMode.multiple;

            ArrayList<RelatedCustomer> relatedCustomers = new ArrayList<>();
            // Copies into a new list so that inserting the user at index 0 leaves the activity's
            // list unchanged and lists the user first.
            relatedCustomers.addAll (mActivity.currentRelatedCustomers);
            RelatedCustomer self = new RelatedCustomer();
            self.accessKey = mActivity.accessKey;
            self.isManagedByMe = true;
            self.name = mActivity.personName;
            relatedCustomers.add (0, self);

            SelectCustomerFragment fragment = new SelectCustomerFragment();
            fragment.relatedCustomers = relatedCustomers;
            mActivity.pushFragment(fragment ,"fragSelectAreas");
        });

        if (mActivity.allAreasScheduled)
        {
            btnMyself.setVisibility(View.GONE);
            if (mActivity.currentRelatedCustomers.size() == 1)
                btnMultiple.setVisibility(View.GONE);
        }

        return view;
    }

}
