/*
 * Draws one product card: name, regular price, promo price, image, and a selected or unselected
 * look with a matching cart button icon. The cart button flips the product's selection flag,
 * reports the product to the listener, and refreshes the whole adapter so onBind restyles every
 * row. A row tap reports the product through the same listener. setAddProductSelected must be
 * called before either click, since both handlers call the listener directly.
 */
package com.bridavel.europiel.viewholder;

import android.graphics.Paint;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.bridavel.europiel.R;
import com.bridavel.europiel.adapters.ProductsAdapter;
import com.bridavel.europiel.helpers.CurrencyHelper;
import com.bridavel.europiel.models.EuropielProduct;

import java.util.ArrayList;

public class ProductViewHolder extends RecyclerView.ViewHolder {

    ImageView imageView;
    ImageButton imageButton;
    TextView tvProductName;
    TextView tvProductCost;
    TextView tvProductCostWithPromo;
    FrameLayout frameLayout;
    CardView cardView;
    IProductViewHolderBehavior iProductViewHolderBehavior;


    public ProductViewHolder(View itemView) {
        super(itemView);

        imageView = itemView.findViewById(R.id.iv_product_row);
        tvProductName = itemView.findViewById(R.id.tv_product_row_product_name);
        tvProductCost = itemView.findViewById(R.id.tv_product_row_cost);
        tvProductCostWithPromo = itemView.findViewById(R.id.tv_product_row_cost_with_promo);
        imageButton = itemView.findViewById(R.id.btn_product_row_add_card);
        cardView = itemView.findViewById(R.id.cardview_product_row_);
    }

    public void onBind(EuropielProduct europielProduct) {
        tvProductName.setText(europielProduct.strProductName);

        String strPrice = new CurrencyHelper().addCurrencyToNumber(europielProduct.strProductCost);

        tvProductCost.setText(strPrice);
        // Regular price is shown struck through
        tvProductCost.setPaintFlags(tvProductCost.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        String strPricePromo= new CurrencyHelper().addCurrencyToNumber(europielProduct.strProductCostWithPromo);

        SpannableString spanString = new SpannableString(strPricePromo);
        spanString.setSpan(new UnderlineSpan(), 0, strPricePromo.length(), 0);

        tvProductCostWithPromo.setText(strPricePromo);

        // An empty address loads nothing and leaves the image view as it is.
        if (!europielProduct.strUrl.isEmpty()) {
            Picasso.get()
                    .load(europielProduct.strUrl)
                    .into(imageView);
        }

        // Selected cards get the highlight foreground, a gray button tint and the delete icon.
        // Unselected ones get the plain foreground, a white card, the primary-color tint and the
        // cart icon.
        if(europielProduct.boolIsSelected){
            cardView.setForeground(ContextCompat.getDrawable(itemView.getContext(),R.drawable.item_selected_drawable));
            // Button background tints are applied only on API 21 and above, where
            // View.setBackgroundTintList exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imageButton.setBackgroundTintList(ContextCompat.getColorStateList(itemView.getContext(), android.R.color.darker_gray));
            }
            imageButton.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(),R.drawable.ic_eliminar));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cardView.setForeground(ContextCompat.getDrawable(itemView.getContext(),R.drawable.item_no_selectable));
                imageButton.setBackgroundTintList(ContextCompat.getColorStateList(itemView.getContext(), R.color.ColorPrimary));
            }
            // Set again outside the version check, so the plain foreground is applied on every API
            // level.
            cardView.setForeground(ContextCompat.getDrawable(itemView.getContext(),R.drawable.item_no_selectable));
            cardView.setCardBackgroundColor(ContextCompat.getColor(itemView.getContext(), android.R.color.white));
            imageButton.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(),R.drawable.ic_shopping_cart));
        }

    }

    public void onClickAddToCart(final EuropielProduct product, final ProductsAdapter productsAdapter) {
        imageButton.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flipped before the listener call, so onAddToCar receives the new state: true
                // when adding, false when removing.
                product.boolIsSelected = !product.boolIsSelected;

                iProductViewHolderBehavior.onAddToCar(product);

                // Refreshes every row, not only this one, so all cards redraw from their products'
                // flags.
                update(productsAdapter);
            }
        }));
    }

    private void update(ProductsAdapter productsAdapter) {
        productsAdapter.notifyDataSetChanged();
    }

    public void onClickItemview(final ArrayList<EuropielProduct> darrProducts, final EuropielProduct selectedProduct, final FragmentManager fragmentManager) {
        itemView.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the clicked product is reported.
                iProductViewHolderBehavior.onClickSelectProduct(selectedProduct);
            }
        }));
    }

    public IProductViewHolderBehavior setAddProductSelected(IProductViewHolderBehavior iProductViewHolderBehavior) {
        this.iProductViewHolderBehavior = iProductViewHolderBehavior;
        // Returns the same listener that was passed in.
        return iProductViewHolderBehavior;
    }

    /**
     * Callbacks for a row tap and for a cart button tap; the cart callback fires after the
     * selection flag has been toggled.
     */
    public interface IProductViewHolderBehavior{
        void onClickSelectProduct(EuropielProduct selectedProduct);
        void onAddToCar(EuropielProduct selectedProduct);
    }
}
