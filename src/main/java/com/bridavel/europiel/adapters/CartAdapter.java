/*
 * Binds a list of cart products into RecyclerView rows inflated from cart_row. Each bind gives the
 * CartViewHolder its product, then the removal listener stored by setRemoveProductSelecte, then
 * the shared product list, that product and this adapter for its delete button. A row picks up a
 * newly set listener only when it is bound again.
 */
package com.bridavel.europiel.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.models.EuropielProduct;
import com.bridavel.europiel.viewholder.CartViewHolder;

import java.util.ArrayList;

public class CartAdapter extends RecyclerView.Adapter<CartViewHolder> {
    private ArrayList<EuropielProduct> darrProducts;
    CartViewHolder.ICartViewHolderBehavior iCartViewHolderBehavior;
    /**
     * Self-reference handed to every holder on bind, so holder code can reach this adapter.
     */
    CartAdapter cartAdapter = this;

    public  CartAdapter(ArrayList<EuropielProduct> darrProducts )
    {

        // The list is kept by reference, so changes made to it elsewhere change what getItemCount
        // and onBindViewHolder see.
        this.darrProducts = darrProducts;
    }

    @NonNull
    @Override
    public CartViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_row,parent,false);


        return new CartViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CartViewHolder holder, int position) {
        // Position indexes the live list; a position past its end throws
        // IndexOutOfBoundsException.
        holder.onBind(darrProducts.get(position));
        holder.setRemoveProductSelecte(iCartViewHolderBehavior);
        holder.onClickButtonDelete(darrProducts,darrProducts.get(position),cartAdapter);
    }

    @Override
    public int getItemCount() {
        return darrProducts.size();
    }

    /**
     * Stores the listener for later binds and returns the same instance.
     */
    public CartViewHolder.ICartViewHolderBehavior setRemoveProductSelecte (CartViewHolder.ICartViewHolderBehavior iCartViewHolderBehavior)
    {
        this.iCartViewHolderBehavior = iCartViewHolderBehavior;
        return this.iCartViewHolderBehavior;
    }
}
