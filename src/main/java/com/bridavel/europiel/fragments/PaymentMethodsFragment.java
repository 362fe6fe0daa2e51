package com.bridavel.europiel.fragments;

import com.bridavel.europiel.R;

/**
 * Help screen listing the ways a client can pay (static text in the layout); it works as the privacy
 * notice does, over its own layout.
 */
public class PaymentMethodsFragment extends NoticePrivacyFragment {

    public static PaymentMethodsFragment newInstance(String param1, String param2) {
        return new PaymentMethodsFragment();
    }

    @Override
    protected int layout() {
        return R.layout.fragment_payment_methods;
    }
}
