/*
 * Unwraps the RelatedCustomers array and maps each entry to the RelatedCustomer model.
 */
package com.bridavel.europiel.retrofit_models;

import com.google.gson.annotations.SerializedName;
import com.bridavel.europiel.models.RelatedCustomer;

import java.util.ArrayList;

public class RelatedCustomersValue {

    @SerializedName("RelatedCustomers")
    ArrayList<RelatedCustomersModels> darrCustomers;

    public ArrayList<RelatedCustomersModels> getDarrCustomers() {
        return darrCustomers;
    }

    /**
     * Builds a new list in source order from each entry's name, access key, managed flag and
     * all-areas flag, with a literal false as the fourth argument. First name, last name, gender
     * and strName are not carried over. A null array throws NullPointerException.
     */
    public ArrayList<RelatedCustomer> getRelatedCustomers() {
        ArrayList<RelatedCustomer> relatedCustomers = new ArrayList<>();
        for (RelatedCustomersModels curent : darrCustomers) {
            relatedCustomers.add(new RelatedCustomer(curent.getStrCustomerName(), curent.getStrAccessKey(), curent.isBoolIsManagedByMe(), false, curent.isBoolAllMyAreasScheduled()));
        }
        return relatedCustomers;
    }
}
