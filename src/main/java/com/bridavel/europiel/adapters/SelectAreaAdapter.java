/*
 * Shows areas as area_row rows whose checked state comes from a list of SelectAreaState entries,
 * each pairing an area with a selected flag. Each bind passes the holder the area, its flag and
 * this adapter, plus the listener set through addAreaSelected. boolCheckAll and boolUnCheckedAll
 * rewrite the flags, report each area to that listener and then redraw all rows, so the listener
 * must be set before either is called.
 */
package com.bridavel.europiel.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.models.EuropielArea;
import com.bridavel.europiel.models.SelectAreaState;
import com.bridavel.europiel.viewholder.SelectAreaViewHolder;

import java.util.ArrayList;

public class SelectAreaAdapter extends RecyclerView.Adapter<SelectAreaViewHolder>{

    int intPosition;
    boolean boolIschecked;
    SelectAreaViewHolder.ISelectAreaViewHolderBehavior iSelectAreaViewHolderBehavior;
    MainActivity mActivity;
    ArrayList<EuropielArea> darrEuropielAreas;
    public ArrayList<SelectAreaState> darrSelecAreaState;
    SelectAreaViewHolder holder;
    public SelectAreaAdapter adapter = this;



    /**
     * Only the state list and the activity are taken, and the row count comes from the state list.
     */
    public SelectAreaAdapter(ArrayList<SelectAreaState> pAreas, MainActivity pActivity){
        darrEuropielAreas = darrEuropielAreas;
        darrSelecAreaState = pAreas;
        mActivity = pActivity;
    }

    @Override
    public SelectAreaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.area_row, parent, false);
        SelectAreaViewHolder viewHolder = new SelectAreaViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final SelectAreaViewHolder holder, int position) {
        // The selected flag is read from the state entry, so a redraw after a bulk change shows
        // the new flags.
        holder.onBind(darrSelecAreaState.get(position).getEuropielArea(),darrSelecAreaState.get(position).isBoolIsSeleted());
        holder.onCheckedEuropielArea(darrSelecAreaState.get(position).getEuropielArea(),darrSelecAreaState.get(position).isBoolIsSeleted(),adapter);
        holder.addListener(iSelectAreaViewHolderBehavior);
    }

    /**
     * Acts only when boolChecked is true, setting each entry selected and reporting it to the
     * listener; with false the loop changes nothing, but the redraw still runs.
     */
    public void boolCheckAll(boolean boolChecked){
        for(SelectAreaState obj : darrSelecAreaState){
            if(boolChecked) {
                obj.setBoolIsSeleted(boolChecked);
                iSelectAreaViewHolderBehavior.onSelectArea(obj.getEuropielArea(),boolChecked);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Mirrors boolCheckAll: acts only when boolChecked is false, clearing each flag and reporting
     * it; with true nothing changes before the redraw.
     */
    public void boolUnCheckedAll(boolean boolChecked){
        for(SelectAreaState obj : darrSelecAreaState){
            if(!boolChecked) {
                obj.setBoolIsSeleted(boolChecked);
                iSelectAreaViewHolderBehavior.onSelectArea(obj.getEuropielArea(),boolChecked);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return darrSelecAreaState.size() ;
    }

    /**
     * Stores the listener used by later binds and by the bulk methods, and returns the same
     * object.
     */
    public SelectAreaViewHolder.ISelectAreaViewHolderBehavior addAreaSelected(SelectAreaViewHolder.ISelectAreaViewHolderBehavior iSelectAreaViewHolderBehavior) {
        this.iSelectAreaViewHolderBehavior = iSelectAreaViewHolderBehavior;
        return iSelectAreaViewHolderBehavior;
    }

}
