/*
 * Shows products as cart_areas_row rows in a RecyclerView, one row per entry of the list handed to
 * the constructor. The adapter builds ProductInAreasViewholder instances, and on each bind it
 * passes the product at that position to the holder for display and again, with the main activity,
 * for click handling. The list is held by reference, so changes to it appear only after the owner
 * notifies the adapter.
 */
package com.bridavel.europiel.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.models.EuropielProduct;
import com.bridavel.europiel.viewholder.ProductInAreasViewholder;
import com.bridavel.europiel.viewholder.ProductViewHolder;

import java.util.ArrayList;

public class ProductAdapterInMyAreasAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private FragmentManager fragmentManager;
    private ArrayList<EuropielProduct> products;
    MainActivity mActivity;
    private ProductAdapterInMyAreasAdapter productAdapterInMyAreasAdapter = this;
    private ProductViewHolder.IProductViewHolderBehavior iProductViewHolderBehavior;

    public ArrayList<EuropielProduct> darrProductsSelected;

    /**
     * Keeps the list by reference, and its size drives getItemCount, so it must not be null.
     */
    public ProductAdapterInMyAreasAdapter(ArrayList<EuropielProduct> pProducts
            , FragmentManager pFragmentManager, MainActivity pActivity) {
        products = pProducts;
        fragmentManager = pFragmentManager;
        mActivity = pActivity;
    }

    @Override
    public ProductInAreasViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.cart_areas_row, parent, false);
        ProductInAreasViewholder productViewHolder = new ProductInAreasViewholder(view);
        return productViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pintPosition) {
        // The cast holds because onCreateViewHolder only ever builds ProductInAreasViewholder.
        ProductInAreasViewholder productViewHolder = (ProductInAreasViewholder) holder;
        productViewHolder.onBind(products.get(pintPosition));
        // The activity goes along so the holder's click handling can act on it.
        productViewHolder.onClick(products.get(pintPosition),mActivity);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

}
