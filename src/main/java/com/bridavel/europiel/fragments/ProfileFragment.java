/*
 * Shows the user's current branch name in upper case, read from the activity's shared preferences,
 * and a button that replaces this screen with SelectBranchFragment. The host must be a
 * MainActivity.
 */
package com.bridavel.europiel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;

public class ProfileFragment extends Fragment {

    private MainActivity mActivity;
    private TextView textView;
    private String htmlText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mActivity = (MainActivity) getActivity();
        View v= inflater.inflate(R.layout.fragment_profile, container, false);
        // The font replacement walks the whole inflated tree, so it runs before any view is read
        // from it.
        mActivity.fontChangeCrawler.replaceFonts((ViewGroup)v);
        TextView tvCurrBranch=v.findViewById(R.id.tvCurrentBranch);
        // Clears the activity's shop-list flag whenever this screen's view is created.
        mActivity.boolIsNotInShopList=false;
        // Only a stored branch name is shown; otherwise the layout's own text stays.
        if(mActivity.mSharedPreferences.contains("branchName")){
            tvCurrBranch.setText(mActivity.mSharedPreferences.getString("branchName", "").toUpperCase());
        }
        Button btnChangeBranch=v.findViewById(R.id.btnChangeBranch);

        btnChangeBranch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectBranchFragment fragment = new SelectBranchFragment();
                FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Because the transaction is not added to the back stack, back navigation does not
                // return here through it.
                transaction.replace(R.id.fragment_container, fragment);
                transaction.commit();

            }
        });
        return v;
    }
}
