/*
 * Base fragment whose onBackPressed returns false unless a subclass overrides it.
 */
package com.bridavel.europiel.fragments;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    public boolean onBackPressed() {
        return false;
    }
}
