/*
 * Shows one FAQ question with a nested list of its answers, which a tap on the question shows or
 * hides. onBind sets the question text and, through setRv, gives the nested RecyclerView a
 * vertical layout manager and a FaqAnswersAdapter for that question's answer. onClick wires the
 * toggle onto the question text only.
 */
package com.bridavel.europiel.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.adapters.FaqAdapter;
import com.bridavel.europiel.adapters.FaqAnswersAdapter;
import com.bridavel.europiel.models.Answer;
import com.bridavel.europiel.models.Question;

public class FaqViewHolder extends RecyclerView.ViewHolder {


    public TextView tvQuestion;
    public RecyclerView rvFaqAnswer;

    public FaqViewHolder(@NonNull View itemView) {
        super(itemView);

        tvQuestion = itemView.findViewById(R.id.tv_faq_question);
        rvFaqAnswer = itemView.findViewById(R.id.rv_faq_question_answers);

    }

    public void onBind(Question question){

        tvQuestion.setText(question.getStrQuestion());

        setRv(question.getAnswer());

    }


    public void onClick(FaqAdapter faqAdapter){

        tvQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only GONE opens the list; VISIBLE or INVISIBLE both change to GONE, so the
                // layout's starting visibility decides what the first tap does.
                if(rvFaqAnswer.getVisibility() == View.GONE){
                    rvFaqAnswer.setVisibility(View.VISIBLE);
                }else{
                    rvFaqAnswer.setVisibility(View.GONE);
                }
            }
        });
    }
    /**
     * Runs on every bind, so a recycled row gets a new adapter and layout manager rather than
     * keeping the previous question's answers.
     */
    public void setRv(Answer answer){

        FaqAnswersAdapter faqAnswersAdapter = new FaqAnswersAdapter(answer);

        rvFaqAnswer.setLayoutManager(new LinearLayoutManager(itemView.getContext(),RecyclerView.VERTICAL,false));
        rvFaqAnswer.setAdapter(faqAnswersAdapter);


    }
}
