package com.bridavel.europiel.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.bridavel.europiel.R;
import com.bridavel.europiel.retrofit_models.BranchesByClientModel;
import com.bridavel.europiel.viewholder.BranchesCityViewholder;

import java.util.ArrayList;

/**
 * Lists branches for a city inside a bottom sheet. Each bind fills the row from the
 * BranchesByClientModel, wires its click with the BottomSheetDialogFragment passed in, and hands
 * the holder the current IBranchesCityLister. The listener is supplied later through
 * setIbranchesCityListener, so only rows bound after that call receive it.
 */
public class BranchesInCityAdapter extends RecyclerView.Adapter<BranchesCityViewholder>  {

    private ArrayList<BranchesByClientModel> locations;
    BottomSheetDialogFragment bottomSheetDialogFragment;
    /**
     * Null until setIbranchesCityListener is called; rows bound before then receive null.
     */
    BranchesCityViewholder.IBranchesCityLister iBranchesCityBehavior;

    public BranchesInCityAdapter(ArrayList<BranchesByClientModel> res, BottomSheetDialogFragment bottomSheetDialogFragment){
        locations = res;
        this.bottomSheetDialogFragment = bottomSheetDialogFragment;
    }

    @NonNull
    @Override
    public BranchesCityViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.branches_city_row, parent, false);
        return new BranchesCityViewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BranchesCityViewholder holder, int position) {
        holder.onBind(locations.get(position));
        holder.onClick(locations.get(position), bottomSheetDialogFragment);
        // The listener is read at bind time, so a listener set later reaches a row only when that
        // row is bound again.
        holder.setIbranchesCityListener(iBranchesCityBehavior);
    }

    /**
     * Stores the listener and returns the same object it was given.
     */
    public BranchesCityViewholder.IBranchesCityLister setIbranchesCityListener(
            BranchesCityViewholder.IBranchesCityLister iBranchesCityBehavior){
        this.iBranchesCityBehavior = iBranchesCityBehavior;
        return iBranchesCityBehavior;
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }
}
