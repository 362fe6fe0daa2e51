/*
 * Shows one branch name in a bottom-sheet list and reports taps on it. onBind rewrites the name so
 * each word starts with a capital. onClick attaches a listener that passes the bound model to the
 * IBranchesCityLister and then dismisses the sheet. setIbranchesCityListener must be called before
 * any tap, because the listener field is read only when the click happens.
 */
package com.bridavel.europiel.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.bridavel.europiel.R;
import com.bridavel.europiel.retrofit_models.BranchesByClientModel;

public class BranchesCityViewholder extends RecyclerView.ViewHolder {


    TextView tvBranchesLocationsName;

    /**
     * Null until setIbranchesCityListener assigns it.
     */
    IBranchesCityLister iBranchesCityBehavior;
    public BranchesCityViewholder(@NonNull View itemView) {
        super(itemView);
        tvBranchesLocationsName = itemView.findViewById(R.id.tv_branch_city_name);
    }

    public void onBind(BranchesByClientModel branchesByClientModel){
        String strBranches = branchesByClientModel.getStrBranchName();
        String lastString = "";
        // Capitalize the first letter of each word, lower-case the rest.
        if(strBranches.contains(" ")){
            // Index 0 is upper-cased. A space before the last position is kept, the character
            // after it is upper-cased and i skips past it, and every other character is
            // lower-cased. For example, "SAN JUAN" becomes "San Juan".
            for(int i=0;i<strBranches.length();i++){
                if(i==0){
                    lastString = lastString+strBranches.substring(0,1).toUpperCase();
                }else{
                    if((""+strBranches.charAt(i)).contains(" ")&&i<strBranches.length()-1){
                        lastString = lastString+("" + strBranches.charAt(i)).toUpperCase();
                        i++;
                        lastString = lastString+("" + strBranches.charAt(i)).toUpperCase();
                    }else{
                        lastString = lastString+("" + strBranches.charAt(i)).toLowerCase();
                    }
                }
            }
            tvBranchesLocationsName.setText(lastString);
        }else{
            // A single word gets an upper-case first letter with the rest lower-cased, so "CENTRO"
            // becomes "Centro".
            lastString = strBranches.substring(0,1).toUpperCase()+strBranches.substring(1).toLowerCase();
            tvBranchesLocationsName.setText(lastString);
        }
    }


    /**
     * Each call replaces the text view's click listener, which captures this model and sheet for
     * the next tap.
     */
    public void onClick(final BranchesByClientModel recoveryLocation, final BottomSheetDialogFragment bottomSheetDialogFragment){
        tvBranchesLocationsName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iBranchesCityBehavior.onClickBranchName(recoveryLocation);
                bottomSheetDialogFragment.dismiss();
            }
        });
    }

    /**
     * Stores the listener and returns the same instance it was given.
     */
    public IBranchesCityLister setIbranchesCityListener(IBranchesCityLister iBranchesCityBehavior){
        this.iBranchesCityBehavior = iBranchesCityBehavior;
        return iBranchesCityBehavior;
    }


    public interface  IBranchesCityLister{
        void onClickBranchName(BranchesByClientModel branchesByClientModel);
    }
}
