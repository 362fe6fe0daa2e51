/*
 * Lists the questions of one Faq as RecyclerView rows from faq_questions_row. Each bind gives the
 * holder its question and then this adapter, for its click handling.
 */
package com.bridavel.europiel.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.models.Faq;
import com.bridavel.europiel.viewholder.FaqViewHolder;

public class FaqAdapter extends RecyclerView.Adapter<FaqViewHolder> {

    private Faq faq;

    public FaqAdapter(Faq faq)
    {
        // Held by reference; questions added to it later change getItemCount, but rows show them
        // only after the adapter is notified.
        this.faq = faq;
    }
    @NonNull
    @Override
    public FaqViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.faq_questions_row, parent, false);

        return new FaqViewHolder(v);

    }

    @Override
    public void onBindViewHolder(@NonNull FaqViewHolder holder, int position) {

        holder.onBind(faq.darrQuestions.get(position));
        holder.onClick(this);



    }



    @Override
    public int getItemCount() {
        // One row per question; an empty question list gives no rows.
        return faq.darrQuestions.size();
    }



}
