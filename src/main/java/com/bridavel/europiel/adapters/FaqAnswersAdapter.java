/*
 * Shows a single Answer in a RecyclerView row inflated from faq_answer_row.
 */
package com.bridavel.europiel.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.models.Answer;
import com.bridavel.europiel.viewholder.FaqAnswerViewHolder;

public class FaqAnswersAdapter extends RecyclerView.Adapter<FaqAnswerViewHolder> {

    private Answer answer;

    public FaqAnswersAdapter(Answer answer)
    {
        this.answer  = answer;
    }
    @NonNull
    @Override
    public FaqAnswerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.faq_answer_row, parent, false);

        return new FaqAnswerViewHolder(v);

    }

    @Override
    public void onBindViewHolder(@NonNull FaqAnswerViewHolder holder, int position) {
        // With a count of 1, only position 0 is bound, and it always gets the whole answer.
        holder.onBind(answer);
    }

    @Override
    public int getItemCount() {
        // Fixed at one row, whatever the answer holds.
        return 1;
    }
}
