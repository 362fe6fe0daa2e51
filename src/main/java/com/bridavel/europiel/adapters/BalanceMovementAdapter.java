/*
 * Shows balance movements in a RecyclerView, inflating balance_movement_row for each row and
 * binding the PaymentHistoryModel at that position through a typed BalanceMovementViewholder, so
 * no cast is needed. The row count is the list's size.
 */
package com.bridavel.europiel.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.retrofit_models.PaymentHistoryModel;
import com.bridavel.europiel.viewholder.BalanceMovementViewholder;

import java.util.ArrayList;

public class BalanceMovementAdapter extends RecyclerView.Adapter<BalanceMovementViewholder> {

    /**
     * The empty list is always replaced by the one passed to the constructor.
     */
    private ArrayList<PaymentHistoryModel> darrPaymentHistory = new ArrayList<>();

    public BalanceMovementAdapter(ArrayList<PaymentHistoryModel> res){
        darrPaymentHistory=res;
    }
    @NonNull
    @Override
    public BalanceMovementViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.balance_movement_row, parent, false);
        return new BalanceMovementViewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BalanceMovementViewholder holder, int position) {
        holder.onBind(darrPaymentHistory.get(position));
    }

    @Override
    public int getItemCount() {
        return darrPaymentHistory.size();
    }
}
