/*
 * Builds a checkbox list of related customers from adapter_related_customer and keeps each row's
 * checked state in mChecked by position rather than in the views. getView draws each row from that
 * array and updates the array when the box changes. In single-choice mode, checking one box clears
 * every other flag and redraws the list. checkAll, uncheckAll and isAnyCustomerSelected work only
 * on the array, so callers read the selection from mChecked together with getItem.
 */
package com.bridavel.europiel.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.models.RelatedCustomer;

import java.util.List;

public class SelectCustomerAdapter  extends ArrayAdapter<RelatedCustomer> {
    private final Context context;
    private final List<RelatedCustomer> items;
    /**
     * Holds one flag per item, sized once in the constructor from the list as it was then, and it
     * is not resized if the list changes.
     */
    public boolean[] mChecked;

    private boolean selectOnlyOne;

    public SelectCustomerAdapter(Context context, List<RelatedCustomer> items , boolean selectOnlyOne) {
        super(context, R.layout.adapter_related_customer, items);
        this.context = context;
        this.items = items;

        // A new Java boolean array is already all false, so this loop only restates that every row
        // starts unchecked.
        mChecked = new boolean[items.size()];
        for(int i = 0 ; i < items.size() ; ++i){
            mChecked[i] = false;
        }

        this.selectOnlyOne = selectOnlyOne;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The context must be a MainActivity or this cast throws.
        MainActivity mActivity = (MainActivity) getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call, and convertView is not reused.
        View projectView = inflater.inflate(R.layout.adapter_related_customer, parent, false);

        RelatedCustomer relatedCustomerObj = items.get(position);

        final CheckBox checkBox = projectView.findViewById(R.id.checkBox);
        // Expects a non-null name, which is shown in upper case.
        checkBox.setText(relatedCustomerObj.name.toUpperCase());

        projectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Set before the listener is attached, so restoring the saved state does not fire
        // onCheckedChanged.
        checkBox.setChecked(mChecked[position]);

        //set listener
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d("ContentValues", "onCheckedChanged: ");
                mChecked[position] = isChecked;

                if(isChecked){

                    // Example: with flags [true, false, false], checking row 2 gives [false,
                    // false, true], and the redraw unticks row 0.
                    if(selectOnlyOne){ // make sure only one is check
                        for(int i = 0 ; i < mChecked.length ; ++i) {

                            if(i != position)
                                mChecked[i] = false;
                        }

                        notifyDataSetChanged();
                    }
                }
            }
        });

        return projectView;
    }

    /**
     * Returns true at the first set flag; an empty list gives false.
     */
    public boolean isAnyCustomerSelected(){

        for(int i = 0 ; i < mChecked.length ; ++i) {
            if(mChecked[i])
                return true;
        }

        return false;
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
    public RelatedCustomer getItem(int position) {
        return items.get(position);
    }
}
