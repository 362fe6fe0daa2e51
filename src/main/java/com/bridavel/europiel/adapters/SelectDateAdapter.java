/*
 * Draws each adapter_date row with the appointment's start day and time, its areas, and the
 * customer's first and last name, each recased so only its first letter is upper case. Because
 * selection lives in mChecked rather than in the views, getView restores each box from it, and
 * checkAll and uncheckAll rewrite the whole array and redraw. In single-choice mode both click
 * paths call the listener set through setSelectDateBehavior, so it must be set before the user
 * taps a row.
 */
package com.bridavel.europiel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.models.Appointment;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkbox list of appointments, with selection kept in mChecked by position. In single-choice
 * mode a tap on a row or on its box also reports the whole list and the tapped position to the
 * listener.
 */
public class SelectDateAdapter extends ArrayAdapter<Appointment> {

    private final Context context;
    private final List<Appointment> items;
    /**
     * Holds one flag per appointment, sized once from the list given to the constructor.
     */
    public boolean[] mChecked;

    private boolean selectOnlyOne;

    private IselectDateAdapterBehavior iBehavior;

    public SelectDateAdapter(Context context, List<Appointment> items , boolean selectOnlyOne) {
        super(context, R.layout.adapter_date, items);
        this.context = context;
        this.items = items;

        mChecked = new boolean[items.size()];
        for(int i = 0 ; i < items.size() ; ++i){
            mChecked[i] = false;
        }

        this.selectOnlyOne = selectOnlyOne;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The context must be a MainActivity, whose Roboto typeface is applied to the text views.
        MainActivity mActivity = (MainActivity) getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View projectView = inflater.inflate(R.layout.adapter_date, parent, false);

        Appointment appointmentObj = items.get(position);

        TextView textDate = projectView.findViewById(R.id.textDate);
        textDate.setTypeface(mActivity.tfRoboto);
        String strDate = appointmentObj.getAppointmentStartDay() + " " + appointmentObj.getAppointmentStartTime();
        // Example: "MONDAY 9:00 AM" becomes "Monday 9:00 am". The joined string always holds the
        // space, so substring(0,1) stays in range.
        strDate = strDate.substring(0,1).toUpperCase() + strDate.substring(1).toLowerCase();
        textDate.setText(strDate);

        // Expects a non-empty areas string; after the spacing and recasing, "LEGS,ARMS" becomes
        // "Legs, arms".
        String strAreas = appointmentObj.areas.replace(",",", ");
        strAreas = strAreas.substring(0,1).toUpperCase() + strAreas.substring(1).toLowerCase();

        TextView textAreas = projectView.findViewById(R.id.textAreas);
        textAreas.setTypeface(mActivity.tfRoboto);
        textAreas.setText(strAreas);
        textAreas.setTextColor(ContextCompat.getColor(context, R.color.new_shadowTextColor_v2));

        textDate.setTextColor(ContextCompat.getColor(context, R.color.new_shadowTextColor_v2));

        final CheckBox checkBox = projectView.findViewById(R.id.checkBox);


        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // By the time onClick runs, the box has already toggled itself, so isChecked gives
                // the new state.
                CheckBox checkBox = (CheckBox) v;

                mChecked[position] = checkBox.isChecked();

                if(checkBox.isChecked()){

                    if(selectOnlyOne){ // make sure only one is check
                        for(int i = 0 ; i < mChecked.length ; ++i) {

                            if(i != position)
                                mChecked[i] = false;
                        }

                        // Redraws so the other rows show their cleared flags.
                        notifyDataSetChanged();
                    }
                }

                // In single-choice mode the box reports its row the same way a row tap does.
                if(selectOnlyOne) {
                    // In this mode the listener is called on every tap, including one that clears
                    // the box, and it gets a fresh copy of the list.
                    iBehavior.onSelectAppointmentForQueue(new ArrayList<>(items), position);
                }
            }
        });

        projectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes the row root is a LinearLayout whose first child is the checkbox.
                LinearLayout ll = (LinearLayout) v;
                CheckBox checkBox = (CheckBox) ll.getChildAt(0);

                // A tap on the row does not toggle the box, so it is flipped here by hand;
                // setChecked does not fire the box's click listener, so the logic below runs only
                // once.
                checkBox.setChecked(!checkBox.isChecked());

                mChecked[position] = checkBox.isChecked();

                if(checkBox.isChecked()){

                    if(selectOnlyOne){ // make sure only one is check
                        for(int i = 0 ; i < mChecked.length ; ++i) {

                            if(i != position)
                                mChecked[i] = false;
                        }

                        notifyDataSetChanged();
                    }
                }

                // pass a copy of all appointments and the selected position to the listener
                if(selectOnlyOne) {
                    ArrayList<Appointment> darrAppointmentTemps = new ArrayList<>(items);
                    iBehavior.onSelectAppointmentForQueue(darrAppointmentTemps, position);
                }
            }
        });


        TextView tvCustomer = projectView.findViewById(R.id.tvCustomer);

        String strFirstName = appointmentObj.strFirstName;
        // Keeps only the first word of the first name, so "ABC DEF" becomes "Abc".
        if(strFirstName.contains(" ")){

            strFirstName = strFirstName.substring(0,1).toUpperCase() + strFirstName.substring(1, strFirstName.indexOf(" ")).toLowerCase();
        }

        // Recases again, and names without a space are handled only here; an empty first or last
        // name would make substring throw.
        strFirstName = strFirstName.substring(0,1).toUpperCase() + strFirstName.substring(1).toLowerCase();

        String strLastname = appointmentObj.strLastName;

        strLastname = strLastname.substring(0,1).toUpperCase() + strLastname.substring(1).toLowerCase();

        tvCustomer.setText(strFirstName + " " + strLastname);
        tvCustomer.setTextColor(ContextCompat.getColor(context, R.color.new_shadowTextColor_v2));

        // Restores the saved state last; setChecked does not trigger the click listener, so this
        // reports no selection.
        checkBox.setChecked(mChecked[position]);

        return projectView;
    }

    public void checkAll(){

        for(int i = 0 ; i < mChecked.length ; ++i) {
            mChecked[i] = true;

        }

        notifyDataSetChanged();
    }

    public void uncheckAll(){

        for(int i = 0 ; i < mChecked.length ; ++i) {
            mChecked[i] = false;

        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Appointment getItem(int position) {
        return items.get(position);
    }

    /**
     * Replaces any earlier listener, and it must be called before any tap in single-choice mode
     * because both click paths call it without a null check.
     */
    public void setSelectDateBehavior(IselectDateAdapterBehavior pBehavior){

        iBehavior = pBehavior;
    }

    /**
     * Receives a copy of every appointment in the list and the index of the tapped row.
     */
    public interface IselectDateAdapterBehavior{

        public void onSelectAppointmentForQueue(ArrayList<Appointment> pAppointments , int pPosition);
    }
}
