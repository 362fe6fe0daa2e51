/*
 * Fills a RecyclerView with recomendation_row rows, one per Recomendation in the list given to the
 * constructor, each drawn by a RecomendationViewholder. The list is held by reference, and its
 * size sets the row count.
 */
package com.bridavel.europiel.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.models.Recomendation;
import com.bridavel.europiel.viewholder.RecomendationViewholder;

import java.util.ArrayList;

public class RecomendationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<Recomendation> darrRecomendations;

    /**
     * The list must not be null, since getItemCount reads its size.
     */
    public RecomendationAdapter(ArrayList<Recomendation> pRecomendations){
        darrRecomendations = pRecomendations;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.recomendation_row, parent, false);
        RecomendationViewholder recomendationViewholder = new RecomendationViewholder(view);
        return recomendationViewholder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pintPosition) {

        // The cast holds because onCreateViewHolder only creates RecomendationViewholder.
        RecomendationViewholder recomendationViewholder = (RecomendationViewholder) holder;
        recomendationViewholder.onBind(darrRecomendations.get(pintPosition));
    }

    @Override
    public int getItemCount() {
        return darrRecomendations.size();
    }

}
