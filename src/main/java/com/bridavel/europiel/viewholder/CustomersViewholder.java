/*
 * Shows one related customer as a short display name, with an icon marking whether it is the
 * current selection. onBind trims the first and last names to their first word and recases them,
 * then compares the result with the selected client's name to choose the checked or unchecked
 * icon. onClick makes a tap on the row report the customer through the listener given to
 * setListener, then redraws the adapter so every icon is chosen again. The listener must be set
 * before any tap.
 */
package com.bridavel.europiel.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.adapters.ClientsAdapter;
import com.bridavel.europiel.retrofit_models.RelatedCustomersModels;

public class CustomersViewholder extends RecyclerView.ViewHolder {

    ImageView icon;
    TextView names;
    ICustomersViewHolderBehavior iCustomersListener;
    public CustomersViewholder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.iv_spinner_status);
        names = itemView.findViewById(R.id.tv_customer_name);

    }


    public void onBind(final RelatedCustomersModels relatedCustomer,String selectedClient){

        String strFirstNameCroped = relatedCustomer.getStrFirstName();
        // Keeps only the text before the first space, so "MARIA JOSE" becomes "MARIA"; a name that
        // starts with a space crops to an empty string.
        if(strFirstNameCroped.contains(" ")){
            strFirstNameCroped = strFirstNameCroped.substring(0,strFirstNameCroped.indexOf(" "));
        }

        String strLastNameCroped = relatedCustomer.getStrLastName();
        if(strLastNameCroped.contains(" ")){
            strLastNameCroped = strLastNameCroped.substring(0,strLastNameCroped.indexOf(" "));
        }


        String strSmallFirstName = "";

        // First letter upper case, the rest lower case, so "MARIA" and "LOPEZ" give "Maria Lopez".
        // Each cropped name must be non-empty, because charAt(0) throws on an empty string.
        strSmallFirstName = (""+ strFirstNameCroped.charAt(0)).toUpperCase()+ strFirstNameCroped.substring(1).toLowerCase();
        String strSmallLastName = (""+ strLastNameCroped.charAt(0)).toUpperCase()+ strLastNameCroped.substring(1).toLowerCase();



        final String strNames = strSmallFirstName+" "+strSmallLastName;

        names.setText(strNames);

        // The selection is matched against the formatted display name, exactly and
        // case-sensitively, so selectedClient must be built the same way; two customers with the
        // same short name would both show as checked.
        if(selectedClient.compareTo(strNames) == 0){
            icon.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_spinner_checked));
        }else{
            icon.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_spinner_check));
        }

    }

    public void onClick(final RelatedCustomersModels relatedCustomer, final ClientsAdapter clientsAdapter){


        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iCustomersListener.onItemSelected(relatedCustomer);
                clientsAdapter.notifyDataSetChanged();
            }
        });
    }



    /**
     * Stores the listener and returns the same instance it was given.
     */
    public ICustomersViewHolderBehavior setListener(ICustomersViewHolderBehavior iCustomersListener) {
        this.iCustomersListener = iCustomersListener;
        return iCustomersListener;
    }



    public interface ICustomersViewHolderBehavior{
        public void onItemSelected(RelatedCustomersModels customer);

    }
}
