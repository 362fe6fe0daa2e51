/*
 * Lists the user's registered cards in a RecyclerView. Each bind fills a CardRegisteredViewholder
 * with the CardRegisteredModel at that position and wires the row's click with the MainActivity.
 * The holder is also told whether this card is the only one in the list.
 */
package com.bridavel.europiel.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.models.CardRegisteredModel;
import com.bridavel.europiel.viewholder.CardRegisteredViewholder;

import java.util.ArrayList;

public class CardRegisteredAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<CardRegisteredModel> darrCardRegisteredModels;
    private MainActivity mActivity;


    public  CardRegisteredAdapter(ArrayList<CardRegisteredModel> res, MainActivity mActivity){
            darrCardRegisteredModels=res;
            this.mActivity = mActivity;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.card_registered_row, parent,false);

        return new CardRegisteredViewholder(view);
    }

    /**
     * The second onBind argument is true only when the list holds exactly one card. Both casts
     * hold because onCreateViewHolder only creates CardRegisteredViewholder instances.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((CardRegisteredViewholder)holder).onBind(darrCardRegisteredModels.get(position), darrCardRegisteredModels.size() == 1);
        ((CardRegisteredViewholder)holder).onClic(darrCardRegisteredModels.get(position), mActivity);

    }

    @Override
    public int getItemCount() {
        return darrCardRegisteredModels.size();
    }
}
