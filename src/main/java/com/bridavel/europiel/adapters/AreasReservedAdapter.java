/*
 * Shows a list of reserved area names in a RecyclerView, inflating reserved_row_areas for each row
 * and handing the string at that position to ReservedAppointmentViewholder. The row count follows
 * the list passed to the constructor.
 */
package com.bridavel.europiel.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.viewholder.ReservedAppointmentViewholder;

import java.util.ArrayList;

public class AreasReservedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<String> areas;

    public AreasReservedAdapter(ArrayList<String> areas) {
        this.areas = areas;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reserved_row_areas, parent, false);
        return new ReservedAppointmentViewholder(view);
    }

    /**
     * The cast holds because onCreateViewHolder only creates ReservedAppointmentViewholder
     * instances.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ReservedAppointmentViewholder) holder).onBind(areas.get(position));
    }

    @Override
    public int getItemCount() {
        return areas.size();
    }
}
