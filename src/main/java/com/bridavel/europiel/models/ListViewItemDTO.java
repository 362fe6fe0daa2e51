/*
 * Mutable row state for a checkbox list: the label text, starting empty, and whether it is ticked,
 * starting false.
 */
package com.bridavel.europiel.models;

/**
 * A checkbox row of ListViewItemCheckboxBaseAdapter.
 */
public class ListViewItemDTO {
    private boolean checked = false;
    private String itemText = "";

    public ListViewItemDTO() {
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getItemText() {
        return itemText;
    }

    public void setItemText(String itemText) {
        this.itemText = itemText;
    }
}
