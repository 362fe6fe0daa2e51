/*
 * Shows the client's branches in a RecyclerView. Each bind passes the BranchesByClientModel at
 * that position to BranchesViewHolder twice: once to fill the row and once to wire its click, both
 * with the MainActivity given to the constructor.
 */
package com.bridavel.europiel.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.retrofit_models.BranchesByClientModel;
import com.bridavel.europiel.viewholder.BranchesViewHolder;

import java.util.ArrayList;

public class BranchesAdapter extends RecyclerView.Adapter<BranchesViewHolder> {
    /**
     * This field is public, and getItemCount reads it on each call, so the row count follows
     * whatever list is currently stored here.
     */
    public ArrayList<BranchesByClientModel> darrBranches;
    private MainActivity mActivity;

    public BranchesAdapter(ArrayList<BranchesByClientModel> darrBranches, MainActivity mActivity) {
        this.darrBranches = darrBranches;
        this.mActivity = mActivity;
    }

    @NonNull
    @Override
    public BranchesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.branches_row, parent, false);
        return new BranchesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BranchesViewHolder holder, int position) {
        // The row is both filled and wired for clicks on every bind, so a recycled holder gets the
        // data and click target of its new position.
        holder.onBind(darrBranches.get(position), mActivity);
        holder.onClick(darrBranches.get(position), mActivity);
    }

    @Override
    public int getItemCount() {
        return darrBranches.size();
    }
}
