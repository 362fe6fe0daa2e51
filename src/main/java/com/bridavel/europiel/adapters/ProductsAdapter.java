/*
 * Binds a product list to product_row rows through ProductViewHolder. Each bind hands the holder
 * four things: the product for display, this adapter for the add-to-cart action, the full list
 * plus the fragment manager for a tap on the row, and the listener stored by
 * setAddProductSelected. The list field is public and held by reference, so callers that change it
 * must notify the adapter.
 */
package com.bridavel.europiel.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.models.EuropielProduct;
import com.bridavel.europiel.viewholder.ProductViewHolder;

import java.util.ArrayList;

public class ProductsAdapter extends RecyclerView.Adapter<ProductViewHolder> {

    private FragmentManager fragmentManager;
    public ArrayList<EuropielProduct> products;
    public ProductsAdapter productsAdapter = this;
    private ProductViewHolder.IProductViewHolderBehavior iProductViewHolderBehavior;

    public ArrayList<EuropielProduct> darrProductsSelected;

    public ProductsAdapter(ArrayList<EuropielProduct> pProducts, FragmentManager pFragmentManager) {
        products = pProducts;
        fragmentManager = pFragmentManager;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.product_row, parent, false);
        ProductViewHolder productViewHolder = new ProductViewHolder(view);
        return productViewHolder;
    }

    @Override
    public void onBindViewHolder(ProductViewHolder productViewHolder, final int pintPosition) {
        productViewHolder.onBind(products.get(pintPosition));
        // Passes this adapter through the self-reference field so the holder's cart action can
        // reach it.
        productViewHolder.onClickAddToCart(products.get(pintPosition),productsAdapter);
        // The whole list goes along with the tapped product, and it is not copied.
        productViewHolder.onClickItemview(products,products.get(pintPosition),fragmentManager);
        // Hands over whatever listener is stored when the row binds, so rows bound before
        // setAddProductSelected get null until they are rebound.
        productViewHolder.setAddProductSelected(iProductViewHolderBehavior);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Stores the listener used by later binds and returns the same object it received.
     */
    public ProductViewHolder.IProductViewHolderBehavior setAddProductSelected(ProductViewHolder.IProductViewHolderBehavior iProductViewHolderBehavior) {
        this.iProductViewHolderBehavior = iProductViewHolderBehavior;
        return iProductViewHolderBehavior;
    }
}
