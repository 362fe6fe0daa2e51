/*
 * Shows the related customers in a checkable list and, when the continue button is tapped, moves
 * only the checked ones to the next screen. The caller must set relatedCustomers before the view
 * is created, because the adapter is built from it and the click handler reads and updates the
 * same items. On continue, the adapter's check states are copied onto each customer's selected
 * flag. The flagged customers are then collected into a new fragment, which is pushed through the
 * main activity.
 */
package com.bridavel.europiel.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.adapters.SelectCustomerAdapter;
import com.bridavel.europiel.models.RelatedCustomer;

import java.util.ArrayList;

public class SelectCustomerFragment extends Fragment {

  // Atributes
  SelectCustomerAdapter adapter;
  MainActivity mActivity;

  // Structures
  ArrayList<RelatedCustomer> relatedCustomers;

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Setting to main activity
    mActivity = (MainActivity) this.getActivity();

    // Inflating the view
    View inflatedView = inflater.inflate(R.layout.fragment_select_customer, container, false);

    // Trying to set to the adapter related customers.
    adapter = new SelectCustomerAdapter(mActivity, this.relatedCustomers, false);

    // catching ListView associated to adapter.
    ListView lvCustomers = inflatedView.findViewById(R.id.lvCustomers);
    lvCustomers.setAdapter(adapter);

    // Catching button.
    Button btContinue = inflatedView.findViewById(R.id.btContinue);
    btContinue.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {

        if (!adapter.isAnyCustomerSelected()) {

          // With nothing checked, only a dialog appears and no navigation happens, so the user
          // stays on this list.
          mActivity.runOnUiThread(new Runnable() {
            public void run() {
              try {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

                builder.setCancelable(true);
                builder.setTitle("Atención");
                builder.setMessage("Debes seleccionar al menos una persona para agendar la cita.");

                builder.setPositiveButton(android.R.string.yes, null);

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
              } catch (Error ex) {
                Log.v("Exception", ex.getLocalizedMessage());
              }
            }
          });

        } else {

          // The loop runs by the adapter's array length, so mChecked must not be longer than
          // relatedCustomers.
          for (int i = 0; i < adapter.mChecked.length; i++) {
            relatedCustomers.get(i).selected = adapter.mChecked[i];
          }

          SelectAreasFragment fragment = new SelectAreasFragment();
          // For checks [true, false, true], the next fragment receives customers 0 and 2.
          fragment.selectedCustomers = getSelectedCustomers();
          mActivity.pushFragment(fragment, "fragSelectAreas");
        }
      }
    });

    return inflatedView;
  }

  // Get the customers marked as selected.
  ArrayList<RelatedCustomer> getSelectedCustomers() {
    ArrayList<RelatedCustomer> list = new ArrayList<RelatedCustomer>();
    for (RelatedCustomer customer: this.relatedCustomers) {
      if (customer.selected) {
        list.add(customer);
      }
    }
    return list;
  }
}
