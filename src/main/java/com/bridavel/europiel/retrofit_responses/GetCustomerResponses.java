/*
 * Gson target whose Message and Value keys fill a message string and a related-customers value
 * object; the getters return both unchanged, and each is null if its key is absent.
 */
package com.bridavel.europiel.retrofit_responses;

import com.google.gson.annotations.SerializedName;
import com.bridavel.europiel.retrofit_models.RelatedCustomersValue;

public class GetCustomerResponses {

    @SerializedName("Message")
    String strMessage;

    @SerializedName("Value")
    RelatedCustomersValue relatedCustomersValue;

    public String getStrMessage() {
        return strMessage;
    }

    public RelatedCustomersValue getRelatedCustomersValue() {
        return relatedCustomersValue;
    }
}
