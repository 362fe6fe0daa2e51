/*
 * Lets one adapter class serve four location levels: spinnerType picks whether each
 * RecoveryLocation shows its country, state, city or branch name, in both the closed spinner and
 * its drop-down list. Both views come from ArrayAdapter using the layout id passed to the
 * constructor and are cast to TextView, so that layout's root must be a TextView. Text is set to
 * black in both.
 */
package com.bridavel.europiel.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bridavel.europiel.models.RecoveryLocation;

public class LocationSpinAdapter extends ArrayAdapter<RecoveryLocation> {

    private Context context;
    private RecoveryLocation[] values;
    private String spinnerType;

    public LocationSpinAdapter(Context context, int textViewResourceId,
                       RecoveryLocation[] values,String spinnerType) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
        this.spinnerType = spinnerType;
    }


    /**
     * Count comes from the array passed in; a zero-length array gives an empty spinner.
     */
    public int getCount(){
        return values.length;
    }

    @Override
    public RecoveryLocation getItem(int position){
        return values[position];
    }

    @Override
    public long getItemId(int position){
        // Ids are positions, so an id refers to the same location only while the array order stays
        // the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView label =  (TextView)super.getView(position, convertView, parent);
        label.setTextColor(Color.BLACK);
        // The spinner type decides which location name is shown
        switch(spinnerType){
            case "country":
                label.setText(values[position].getCountryName());
                break;
            case "state":
                label.setText(values[position].getStateName());
                break;
            case "city":
                label.setText(values[position].getCityName());
                break;
            case "branch":
                label.setText(values[position].getBranchName());
                break;
        }


        return label;
    }
    // Same labelling for the drop-down list
    @Override
    public View getDropDownView(int position, View convertView,ViewGroup parent) {
        // super may return the recycled convertView, so color and text are set again on every
        // call.
        TextView label = (TextView) super.getDropDownView(position, convertView, parent);
        label.setTextColor(Color.BLACK);
        // Same cases as getView: a null spinnerType throws, and an unmatched value keeps the
        // toString text.
        switch(spinnerType){
            case "country":
                label.setText(values[position].getCountryName());
                break;
            case "state":
                label.setText(values[position].getStateName());
                break;
            case "city":
                label.setText(values[position].getCityName());
                break;
            case "branch":
                label.setText(values[position].getBranchName());
                break;
        }

        return label;
    }

}
