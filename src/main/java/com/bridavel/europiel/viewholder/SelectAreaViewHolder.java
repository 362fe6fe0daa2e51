/*
 * Shows one area on a checkbox and reports clicks to a listener set through addListener, which
 * must be set before the first click. The click passes the opposite of the checked state given at
 * bind time. It then refreshes the whole adapter so every row rebinds.
 */
package com.bridavel.europiel.viewholder;

import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.adapters.SelectAreaAdapter;
import com.bridavel.europiel.models.EuropielArea;

public class SelectAreaViewHolder extends RecyclerView.ViewHolder{

    private CheckBox checkBox;
    private boolean boolCheckAll;
    public boolean[] mChecked;
    ISelectAreaViewHolderBehavior iSelectAreaViewHolderBehavior;

    public SelectAreaViewHolder(View itemView) {
        super(itemView);

        checkBox = itemView.findViewById(R.id.checkbox_area_selected);
    }

    public void onBind(EuropielArea europielArea, boolean boolIsChecked) {
        Character cTemp = europielArea.description.charAt(0);
        String strTemp = europielArea.description.substring(1).toLowerCase();

        strTemp = cTemp + strTemp;

        checkBox.setText(strTemp);

        // The comparison ignores case, so for plain letters the label built above matches the
        // description and the checked state is applied.
        if (europielArea.description.toUpperCase().compareTo(checkBox.getText().toString().toUpperCase())==0){
            checkBox.setChecked(boolIsChecked);
        }

    }

    public void onCheckedEuropielArea(final EuropielArea europielArea, final boolean boolIschecked,
                                      final SelectAreaAdapter areaAdapter) {
        checkBox.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the value captured when the click listener was attached, not the checkbox's
                // current state.
                iSelectAreaViewHolderBehavior.onSelectArea(europielArea,!boolIschecked);

                update(areaAdapter);
            }
        }));
    }

    private void update(SelectAreaAdapter areaAdapter) {
        areaAdapter.notifyDataSetChanged();
    }

    public boolean isAnyAreaSelected() {
        // mChecked must be assigned before this is called. The loop returns true as soon as one
        // entry is set, and false for an empty array.
        for (int i = 0; i < mChecked.length; i++) {
            if (mChecked[i]) {
                return true;
            }
        }
        return false;
    }

    public ISelectAreaViewHolderBehavior addListener(ISelectAreaViewHolderBehavior iSelectAreaViewHolderBehavior) {
        this.iSelectAreaViewHolderBehavior = iSelectAreaViewHolderBehavior;
        return iSelectAreaViewHolderBehavior;
    }

    public interface ISelectAreaViewHolderBehavior{
        void onSelectArea(EuropielArea europielArea, boolean boolIschecked);
    }
}
