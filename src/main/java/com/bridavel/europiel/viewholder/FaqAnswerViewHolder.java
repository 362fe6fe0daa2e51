/*
 * Row holder that shows the text of one FAQ answer, set through onBind.
 */
package com.bridavel.europiel.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.models.Answer;

public class FaqAnswerViewHolder extends RecyclerView.ViewHolder {

    private TextView tvAnswer;

    public FaqAnswerViewHolder(@NonNull View itemView) {
        super(itemView);


        tvAnswer = itemView.findViewById(R.id.tv_faq_answer_row);
    }


    /**
     * Only the answer text is bound; the holder has no listeners or other state.
     */
    public void onBind(Answer answer){

        tvAnswer.setText(answer.getStrAnswer());
    }
}
