/*
 * Shows related customers as RecyclerView rows from customer_row and marks which one is selected.
 * Each bind gives the CustomersViewholder the customer and the selected-customer string, then the
 * listener stored by setICustomerBehavior, then the customer and this adapter for click handling.
 * strCustomerSelected is public, so other code can replace it; rows already on screen show the new
 * value only after they are bound again.
 */
package com.bridavel.europiel.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.retrofit_models.RelatedCustomersModels;
import com.bridavel.europiel.viewholder.CustomersViewholder;

import java.util.ArrayList;

public class ClientsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty; the constructor overwrites it with the caller's value.
     */
    public String strCustomerSelected = "";
    private ArrayList<RelatedCustomersModels> darrRelatedCutomers;
    MainActivity mActivity;
    ClientsAdapter clientsAdapter = this;
    CustomersViewholder.ICustomersViewHolderBehavior iCustomersViewHolderBehavior;

    public ClientsAdapter(ArrayList<RelatedCustomersModels> darrRelatedCutomers , String strCustomerSelected) {
        // Held by reference, so later changes to the caller's list affect the row count.
        this.darrRelatedCutomers = darrRelatedCutomers;
        this.strCustomerSelected = strCustomerSelected;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_row, parent, false);


        return new CustomersViewholder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder returns a CustomersViewholder for every view
        // type.
        CustomersViewholder customersViewholder = (CustomersViewholder) holder;

        customersViewholder.onBind(darrRelatedCutomers.get(position), strCustomerSelected);
        customersViewholder.setListener(iCustomersViewHolderBehavior);
        customersViewholder.onClick(darrRelatedCutomers.get(position),clientsAdapter);

    }

    /**
     * Stores the listener for rows bound from now on and returns the same instance; rows on screen
     * get it at their next bind.
     */
    public CustomersViewholder.ICustomersViewHolderBehavior setICustomerBehavior(CustomersViewholder.ICustomersViewHolderBehavior iCustomersViewHolderBehavior) {
        this.iCustomersViewHolderBehavior = iCustomersViewHolderBehavior;
        return this.iCustomersViewHolderBehavior;
    }

    @Override
    public int getItemCount() {
        // One row per related customer; an empty list gives no rows.
        return darrRelatedCutomers.size();
    }
}
