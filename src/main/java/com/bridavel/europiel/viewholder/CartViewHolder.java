/*
 * Shows one cart product row, with its name, its promotional price formatted by CurrencyHelper,
 * and its image, and lets its minus button remove the product. The removal callback is stored
 * through setRemoveProductSelecte. onClickButtonDelete wires the button to pass the row's product
 * to that callback and then redraw the whole adapter. The callback must be set before the button
 * is tapped, since the click calls it with no null check.
 */
package com.bridavel.europiel.viewholder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.bridavel.europiel.R;
import com.bridavel.europiel.adapters.CartAdapter;
import com.bridavel.europiel.helpers.CurrencyHelper;
import com.bridavel.europiel.models.EuropielProduct;

import java.util.ArrayList;

public class CartViewHolder extends RecyclerView.ViewHolder {

    private ImageView imageView;
    private TextView tvTitle;
    private TextView tvCost;
    private ImageButton ibLess;
    private ICartViewHolderBehavior iCartViewHolderBehavior;

    public CartViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.iv_cart_row);
        tvTitle = itemView.findViewById(R.id.tv_cart_row_title);
        tvCost = itemView.findViewById(R.id.tv_cart_row_cost);
        ibLess = itemView.findViewById(R.id.ib_cart_row_less);
    }


    public void onBind(EuropielProduct product){

        tvTitle.setText(product.strProductName);
        // The promotional price, strProductCostWithPromo, is the one displayed.
        tvCost.setText(new CurrencyHelper().addCurrencyToNumber(product.strProductCostWithPromo));
        // Picasso refuses an empty path; a null one loads nothing.
        Picasso.get().load(product.strUrl.isEmpty() ? null : product.strUrl).into(imageView);
    }


    public void onClickButtonDelete(final ArrayList<EuropielProduct> lstProducts, final EuropielProduct product, final CartAdapter adapter){

        ibLess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                iCartViewHolderBehavior.onRemoveTocar(product);
                // Redraws every row of the adapter once the callback has run, not just this
                // position.
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Stores the callback and returns the same instance it was given.
     */
    public ICartViewHolderBehavior setRemoveProductSelecte(ICartViewHolderBehavior iCartViewHolderBehavior) {
        this.iCartViewHolderBehavior = iCartViewHolderBehavior;
        return iCartViewHolderBehavior;
    }



    public interface ICartViewHolderBehavior{
        public void onRemoveTocar(EuropielProduct product);
    }
}
