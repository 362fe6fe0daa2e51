/*
 * Shows a list of body areas grouped under section headers, with a checkbox on each entry row, and
 * keeps the checked states in mChecked. Entry rows are numbered without counting headers, so
 * mChecked has one slot per EntryItem, set up in the constructor. Each checkbox change updates its
 * slot and tells the SelectAreasFragment delegate whether every box is now checked. checkAll and
 * uncheckAll rewrite the array and redraw the rows, which then take their state from it.
 */
package com.bridavel.europiel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.fragments.SelectAreasFragment;
import com.bridavel.europiel.models.EntryItem;
import com.bridavel.europiel.models.Item;
import com.bridavel.europiel.models.SectionItem;

import java.util.ArrayList;

public class AreaDetailsAdapter extends BaseAdapter {
    /**
     * Holds only the checkbox of the entry row bound most recently.
     */
    private CheckBox cbArea;
    private Context context;
    private ArrayList<Item> items;
    /**
     * Recomputed from zero on each entry-row bind, so nothing carries over between calls.
     */
    private int numHeaders = 0;
    /**
     * One flag per EntryItem, in list order with headers skipped.
     */
    public boolean[] mChecked;
    private SelectAreasFragment functDelegate;

    /**
     * Must be called before any box is toggled, because the checkbox listener calls the delegate
     * without a null check.
     */
    public void setFunctionDelegate(SelectAreasFragment function) {
        functDelegate = function;
    }

    public AreaDetailsAdapter(Context context, ArrayList<Item> items) {

        this.context = context;
        this.items = items;

        // Only EntryItem instances get a slot. getView treats every non-section item as an
        // EntryItem, so the list is assumed to hold nothing else.
        int numberCheckboxes = 0;
        for (int i=0; i < items.size(); i++){
            if (items.get(i) instanceof EntryItem) {
                numberCheckboxes++;
            }
        }
        mChecked = new boolean[numberCheckboxes];

        for (int i=0; i < numberCheckboxes; i++){
            mChecked[i] = false;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (items.get(position).isSection()) {
            view = vi.inflate(R.layout.adapter_area_separator, parent, false);
            SectionItem sectionItem = (SectionItem) items.get(position);
            TextView tvSectionTitle = view.findViewById(R.id.tvSectionTitle);
            tvSectionTitle.setText(sectionItem.getTitle());
        } else {
            view = vi.inflate(R.layout.adapter_area, parent, false);
            EntryItem entryItem = (EntryItem) items.get(position);
            String areaName = entryItem.getTitle();
            // The headers above this row are counted each time, so rows may be drawn in any order.
            // For [S, E, E, S, E] the entries get indices 0, 1, 2.
            numHeaders = 0;
            for (int i = 0; i < position; i++) {
                if (items.get(i).isSection()) {
                    ++numHeaders;
                }
            }
            int index = position - numHeaders;
            cbArea = view.findViewById(R.id.cbArea);
            cbArea.setText(areaName);
            cbArea.setTag(Integer.valueOf(index));

            cbArea.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The tag is the header-free index that was set when the row was bound.
                    int id = (Integer) buttonView.getTag();
                    mChecked[id] = isChecked;
                    int selectedBoxes = 0;
                    int unselectedBoxes = 0;
                    for (int i = 0; i < mChecked.length; i++) {
                        if (mChecked[i]) {
                            ++selectedBoxes;
                        } else {
                            ++unselectedBoxes;
                        }
                    }
                    // Exactly one of the two calls below runs for each change. true is sent when
                    // all boxes are checked, and false is sent otherwise; with 3 boxes and 2
                    // checked, false is sent.
                    if (selectedBoxes == mChecked.length) {
                        functDelegate.updateCBAll(true);
                    }

                    if (unselectedBoxes == mChecked.length || selectedBoxes != mChecked.length) {
                        functDelegate.updateCBAll(false);
                    }
                }
            });
            // Restore the stored state for every checkbox
            cbArea.setChecked(mChecked[index]);
        }
        return view;
    }

    /**
     * Returns at the first checked slot; with no entries it returns false.
     */
    public boolean isAnyAreaSelected() {
        for (int i=0; i < mChecked.length; i++){
            if (mChecked[i]){
                return true;
            }
        }
        return false;
    }

    public void checkAll() {
        for (int i=0; i < mChecked.length; i++) {
            mChecked[i] = true;
        }
        // Redrawing makes every visible row read its new state back from mChecked.
        this.notifyDataSetChanged();
    }

    public void uncheckAll() {
        for (int i=0; i < mChecked.length; i++) {
            mChecked[i] = false;
        }
        this.notifyDataSetChanged();
    }
}
