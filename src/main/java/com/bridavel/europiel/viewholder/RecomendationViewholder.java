/*
 * Fills a recommendation row with an optional title and one or two bullet lines, each with its own
 * drawable.
 */
package com.bridavel.europiel.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.models.Recomendation;

public class RecomendationViewholder extends RecyclerView.ViewHolder {
    ImageView ivRecomendation;
    ImageView ivRecomendation2;
    TextView tvRecomendationTitle;
    TextView tvRecomendation;
    TextView tvRecomendation2;

    public RecomendationViewholder(View itemView) {
        super(itemView);
        tvRecomendationTitle = itemView.findViewById(R.id.tv_recomendation_title);
        tvRecomendation = itemView.findViewById(R.id.tv_recomendation);
        ivRecomendation = itemView.findViewById(R.id.iv_recomendation);
        tvRecomendation2 = itemView.findViewById(R.id.tv_recomendation2);
        ivRecomendation2 = itemView.findViewById(R.id.iv_recomendation2);
    }

    /**
     * The title is shown only when non-empty. The second bullet is filled only when a second
     * drawable exists; otherwise those views are emptied, as a recycled row may still show the
     * earlier item's.
     */
    public void onBind(Recomendation recomendation){
        // getStrRecomendationTitle must not return null, as isEmpty is called on it.
        if (!recomendation.getStrRecomendationTitle().isEmpty()){
            tvRecomendationTitle.setText(recomendation.getStrRecomendationTitle());
        } else {
            tvRecomendationTitle.setText("");
        }

        // The first line is always set, as a bullet, a space and the first text, together with the
        // first drawable.
        String strRecomendation = "\u2022" + " " + recomendation.getStrRecomendation1();
        tvRecomendation.setText(strRecomendation);
        ivRecomendation.setImageDrawable(recomendation.getDrawableRecomendation1());

        // Whether the second line is shown depends only on the second drawable: a second text with
        // a null drawable is not displayed.
        if (recomendation.getDrawableRecomendation2()!=null){
            String strRecomendation2 = "\u2022" + " " + recomendation.getStrRecomendation2();

            tvRecomendation2.setText(strRecomendation2);
            ivRecomendation2.setImageDrawable(recomendation.getDrawableRecomendation2());
        } else {
            tvRecomendation2.setText("");
            // A null drawable clears any image left from the row's earlier item.
            ivRecomendation2.setImageDrawable(null);
        }
    }
}
