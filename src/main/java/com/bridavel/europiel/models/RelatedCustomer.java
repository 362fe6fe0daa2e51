/*
 * Gson-mapped related customer with a name, an access key and two flags, plus a local selected
 * flag.
 */
package com.bridavel.europiel.models;

import com.google.gson.annotations.SerializedName;

public class RelatedCustomer {
    /**
     * Has no annotation, so Gson reads and writes it under the key "selected"; it starts false.
     */
    public boolean selected = false;

    @SerializedName("CustomerName")
    public String name;

    @SerializedName("CustomerAccessKey")
    public String accessKey;

    @SerializedName("IsManagedByMe")
    public boolean isManagedByMe;

    /**
     * Gson builds objects through the no-argument constructor, so this false default remains when
     * the key is absent.
     */
    @SerializedName("AllMyAreasScheduled")
    public boolean allMyAreasScheduled = false;

    public RelatedCustomer() {

    }

    public RelatedCustomer(String name, String accessKey, boolean isManagedByMe, boolean selected, boolean allMyAreasScheduled) {
        this.name = name;
        this.accessKey = accessKey;
        this.isManagedByMe = isManagedByMe;
        this.selected = selected;
        this.allMyAreasScheduled = allMyAreasScheduled;
    }

    @Override
    public String toString() {
        // Lists the name, the access key and both flags, but not selected.
        return "FeebackQuestion [name=" + name + ", accessKey=" + accessKey
                + ", " + "isManagedByMe=" + isManagedByMe + ", allMyAreasScheduled=" + allMyAreasScheduled + "]";
    }
}
