/*
 * Lists payment methods as RecyclerView rows from payment_method_row. Each bind gives the
 * PaymentMethodViewholder its method, then the listener last stored with
 * setIPaymenthMethodsBehavior, then the method and this adapter for click handling.
 * darrPaymentMethods is public and held by reference, so other code can change it. getItemCount
 * follows its size, but rows on screen change only after the adapter is notified.
 */
package com.bridavel.europiel.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.models.PaymentMethodModel;
import com.bridavel.europiel.viewholder.PaymentMethodViewholder;

import java.util.ArrayList;

public class PaymentMethodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public String strCustomerSelected = "";
    public ArrayList<PaymentMethodModel> darrPaymentMethods;
    MainActivity mActivity;
    PaymentMethodsAdapter paymentMethodsAdapter = this;
    PaymentMethodViewholder.IMethodPaymentViewHolderBehavior iMethodPaymentViewHolderBehavior;


    public PaymentMethodsAdapter(ArrayList<PaymentMethodModel> darrPaymentMethods) {
        this.darrPaymentMethods = darrPaymentMethods;


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_method_row, parent, false);
        return new PaymentMethodViewholder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder returns a PaymentMethodViewholder for every
        // view type.
        PaymentMethodViewholder paymentMethodViewholder = (PaymentMethodViewholder) holder;

        paymentMethodViewholder.onBind(this.darrPaymentMethods.get(position));
        paymentMethodViewholder.setListener(iMethodPaymentViewHolderBehavior);
        paymentMethodViewholder.onClick(darrPaymentMethods.get(position), paymentMethodsAdapter);
    }

    /**
     * Returns the argument, which is the same object the field now holds. Rows on screen get the
     * listener at their next bind.
     */
    public PaymentMethodViewholder.IMethodPaymentViewHolderBehavior setIPaymenthMethodsBehavior(PaymentMethodViewholder.IMethodPaymentViewHolderBehavior iMethodPaymentViewHolderBehavior) {
        this.iMethodPaymentViewHolderBehavior = iMethodPaymentViewHolderBehavior;
        return iMethodPaymentViewHolderBehavior;
    }

    @Override
    public int getItemCount() {
        // One row per payment method; an empty list gives no rows.
        return darrPaymentMethods.size();
    }

}
