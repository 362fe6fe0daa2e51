/*
 * Feeds customer names to an AdapterView, drawing each from customer_row with a status icon that
 * is checked only for the name equal to the stored selection. update replaces that selection and
 * tells the view to redraw, so the check mark moves without building a new adapter.
 */
package com.bridavel.europiel.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridavel.europiel.R;

import java.util.ArrayList;

public class CustomersAdapter extends BaseAdapter {
    private ArrayList<String> darrCustomers;
    private  String strCustomName = "";


    public CustomersAdapter (ArrayList<String> darrCustomers , String strCustomerSelected)
    {
        this.darrCustomers = darrCustomers;
        this.strCustomName = strCustomerSelected;
    }
    @Override
    public int getCount() {

        return darrCustomers.size();
    }

    @Override
    public Object getItem(int position) {
        return darrCustomers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflating with the parent but without attaching it gives the row the parent's layout
        // params; the AdapterView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_row, parent, false);

        ImageView ivStatus = v.findViewById(R.id.iv_spinner_status);
        TextView tvName = v.findViewById(R.id.tv_customer_name);

       // compareTo returns 0 only for identical text, so the match is exact and case-sensitive:
       // with "Ana" selected, "ana" gets the unchecked icon. A null name in the list throws here.
       if ( darrCustomers.get(position).compareTo(strCustomName) == 0 )
       {
           ivStatus.setImageDrawable(ContextCompat.getDrawable(parent.getContext(), R.drawable.ic_spinner_checked));
       }
       else
           ivStatus.setImageDrawable(ContextCompat.getDrawable(parent.getContext(),R.drawable.ic_spinner_check));

        tvName.setText(darrCustomers.get(position));

        return v;
    }


    /**
     * notifyDataSetChanged makes getView run again for visible rows, so each icon is recomputed
     * against the new name.
     */
    public void update(String strCustomerSelected )
    {
        this.strCustomName = strCustomerSelected;
        notifyDataSetChanged();

    }
}
