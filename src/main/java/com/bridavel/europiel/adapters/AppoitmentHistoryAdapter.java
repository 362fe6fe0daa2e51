/*
 * Shows payment history entries in a RecyclerView, inflating history_appoitment_row for each row
 * and letting HistoryAppoitmentViewholder fill it from the PaymentHistory at that position. The
 * row count is the size of the list passed in.
 */
package com.bridavel.europiel.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.retrofit_models.PaymentHistory;
import com.bridavel.europiel.viewholder.HistoryAppoitmentViewholder;

import java.util.ArrayList;

public class AppoitmentHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<PaymentHistory> darrPaymentHistory;

    public AppoitmentHistoryAdapter(ArrayList<PaymentHistory> res){
        darrPaymentHistory=res;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_appoitment_row, parent, false);
        return new HistoryAppoitmentViewholder(view);
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates HistoryAppoitmentViewholder
     * instances.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((HistoryAppoitmentViewholder)holder).onBind(darrPaymentHistory.get(position));
    }

    @Override
    public int getItemCount() {
        return darrPaymentHistory.size();
    }
}
