/*
 * Feeds a list of ListViewItemDTO entries to an Android list, one row per entry with a checkbox
 * and a text label. getView inflates a row layout only when no recycled view is offered, and it
 * keeps a view holder in the row's tag. On every call it then copies the entry's checked state and
 * text into that row.
 */
package com.bridavel.europiel.models;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.viewholder.ListViewItemViewHolder;

import java.util.List;

public class ListViewItemCheckboxBaseAdapter extends BaseAdapter
{
    // ListViewItemDTO list.
    private List<ListViewItemDTO> listViewItemDtoList;

    /**
     * Used only to inflate new rows in getView.
     */
    private Context ctx;

    public ListViewItemCheckboxBaseAdapter(Context ctx, List<ListViewItemDTO> listViewItemDtoList)
    {
        this.ctx = ctx;
        this.listViewItemDtoList = listViewItemDtoList;
    }


    @Override
    public int getCount()
    {
        // A null list counts as zero rows, so the list view requests no rows from getView.
        int ret = 0;

        if (listViewItemDtoList != null)
        {
            ret = listViewItemDtoList.size();
        }
        return ret;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns null instead of throwing when no list was given.
        Object ret = null;

        if (listViewItemDtoList != null)
        {
            ret = listViewItemDtoList.get(position);
        }
        return ret;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        ListViewItemViewHolder listViewItemViewHolder;
        if (convertView != null)
        {
            // A recycled row already carries its holder in the tag, so the two view lookups are
            // skipped.
            listViewItemViewHolder = (ListViewItemViewHolder) convertView.getTag();
        }else
        {
            convertView = View.inflate(ctx, R.layout.activity_list_view_with_checkbox_item, null);

            CheckBox listViewItemCheckbox = convertView.findViewById(R.id.list_view_item_checkbox);

            TextView listViewItemTextView = convertView.findViewById(R.id.list_view_item_text);

            listViewItemViewHolder = new ListViewItemViewHolder(convertView);

            listViewItemViewHolder.setItemCheckbox(listViewItemCheckbox);

            listViewItemViewHolder.setItemTextView(listViewItemTextView);

            convertView.setTag(listViewItemViewHolder);
        }

        ListViewItemDTO itemDTO = listViewItemDtoList.get(position);

        // Both values are set on every call because a recycled row still shows whatever entry it
        // displayed before.
        listViewItemViewHolder.getItemCheckbox().setChecked(itemDTO.isChecked());

        listViewItemViewHolder.getItemTextView().setText(itemDTO.getItemText());

        return convertView;
    }
}
