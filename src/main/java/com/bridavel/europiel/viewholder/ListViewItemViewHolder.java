/*
 * Keeps references to a row's checkbox and text view so an adapter can reach them again without
 * searching the row. Both fields start null until the setters are called, so whoever creates the
 * holder must set them before the getters are used.
 */
package com.bridavel.europiel.viewholder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the checkbox and text of one ListViewItemCheckboxBaseAdapter row (kept in the row's tag).
 */
public class ListViewItemViewHolder extends RecyclerView.ViewHolder {

    private CheckBox itemCheckbox;
    private TextView itemTextView;

    public ListViewItemViewHolder(View itemView) {
        super(itemView);
    }

    public CheckBox getItemCheckbox() {
        return itemCheckbox;
    }

    public void setItemCheckbox(CheckBox itemCheckbox) {
        this.itemCheckbox = itemCheckbox;
    }

    public TextView getItemTextView() {
        return itemTextView;
    }

    public void setItemTextView(TextView itemTextView) {
        this.itemTextView = itemTextView;
    }
}
