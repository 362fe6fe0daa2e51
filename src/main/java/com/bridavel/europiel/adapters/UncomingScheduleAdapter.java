/*
 * Shows appointments in a RecyclerView, choosing one of two row layouts by how many appointments
 * there are rather than by which row is being drawn. A single appointment uses
 * uncoming_schedule_row with UncomingScheduleViewholder, and two or more use
 * adapter_upcoming_appointment with UncomingSchedulesViewholder. Either holder receives the
 * appointment and the activity for display and clicks.
 */
package com.bridavel.europiel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.models.Appointment;
import com.bridavel.europiel.viewholder.UncomingScheduleViewholder;
import com.bridavel.europiel.viewholder.UncomingSchedulesViewholder;

import java.util.List;

public class UncomingScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Appointment> items;
    private MainActivity mActivity;

    public UncomingScheduleAdapter(Context pContext, List<Appointment> pItems, MainActivity pActivit){
        context = pContext;
        items = pItems;
        mActivity = pActivit;
    }


    /**
     * Every row gets the same type: 1 item gives 0, and 3 items give 1 for each row; an empty list
     * gives 5, but then no row is built.
     */
    @Override
    public int getItemViewType(int position) {
       int intView = 5;
        if (items.size() == 1)
            intView = 0;
        else if (items.size() > 1)
           intView = 1;

        return intView;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        // Any type other than 0 falls through to the multi-row layout.
        if (viewType == 0) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.uncoming_schedule_row, parent, false);
            viewHolder = new UncomingScheduleViewholder(view);

        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.adapter_upcoming_appointment, parent, false);
            viewHolder = new UncomingSchedulesViewholder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class, which matches the layout chosen in onCreateViewHolder.
        if (holder instanceof UncomingScheduleViewholder) {
            UncomingScheduleViewholder viewholder = (UncomingScheduleViewholder) holder;
            viewholder.onBind(items.get(position));
            viewholder.onClick(items.get(position),mActivity);
        } else {
            UncomingSchedulesViewholder viewholder = (UncomingSchedulesViewholder) holder;
            viewholder.onBind(items.get(position));
            viewholder.onClick(items.get(position), mActivity);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
