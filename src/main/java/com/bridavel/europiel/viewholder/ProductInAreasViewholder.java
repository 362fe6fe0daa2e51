/*
 * Shows a product's name and circular image, and the add button puts the product into a cart kept
 * as JSON under the "products" key. The click reads the cart from the activity's
 * mSharedPreferences and appends the product unless one with the same strId is already there. It
 * then writes the list through an editor of the "shared" preferences file and pushes the shop list
 * fragment with that list. The product object passed in is itself changed before it is stored.
 */
package com.bridavel.europiel.viewholder;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.custom_views.PicassoCircleTransformation;
import com.bridavel.europiel.fragments.ShopListFragment;
import com.bridavel.europiel.models.EuropielProduct;
import com.bridavel.europiel.models.EuropielProducts;

import java.util.ArrayList;

public class ProductInAreasViewholder extends RecyclerView.ViewHolder {

    ImageView imageView;
    ImageButton imageButton;
    TextView tvProductName;
    CardView cardView;
    ProductViewHolder.IProductViewHolderBehavior iProductViewHolderBehavior;
    private SharedPreferences.Editor sharedEditor;

    public ProductInAreasViewholder(View itemView) {
        super(itemView);

        imageView = itemView.findViewById(R.id.iv_product_row);
        tvProductName = itemView.findViewById(R.id.tv_product_row_product_name);
        imageButton = itemView.findViewById(R.id.btn_product_row_add_card);
        cardView = itemView.findViewById(R.id.cardview_product_row_);
    }


    /**
     * Requires a non-empty product name. The first character is kept and the rest is lowercased.
     * The image is cropped to a circle, with the launcher icon shown while loading and on error.
     * An empty image address loads nothing and shows the launcher icon.
     */
    public void onBind(EuropielProduct europielProduct) {
        String strProductName = europielProduct.strProductName;

        strProductName = strProductName.charAt(0) + strProductName.substring(1).toLowerCase();

        tvProductName.setText(strProductName);

        // Picasso refuses an empty path; a null one just sets the placeholder.
        Picasso.get()
                .load(europielProduct.strUrl.isEmpty() ? null : europielProduct.strUrl)
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .transform(new PicassoCircleTransformation())
                .into(imageView);
    }

    public void onClick(final EuropielProduct europielProduct, final MainActivity mActivity) {
        imageButton.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new editor is taken on each click and kept in the field until the next one.
                sharedEditor = mActivity.getSharedPreferences("shared", Context.MODE_PRIVATE).edit();
                ArrayList<EuropielProduct> darrProducts;
                Gson gson = new Gson();
                // Gson returns null for the empty default string, so a missing cart takes the else
                // branch and starts a new list.
                EuropielProducts fEuropielProducts = gson.fromJson(mActivity.mSharedPreferences.getString("products",""), EuropielProducts.class);
                if (!(fEuropielProducts == null)) {
                    darrProducts = fEuropielProducts.darrProducts;

                    boolean boolIsExist = false;

                    for (EuropielProduct product: fEuropielProducts.darrProducts) {
                        // Duplicates are found by exact strId match; when one is found nothing is
                        // written, and the fragment below gets the stored list unchanged.
                        if (product.strId.compareTo(europielProduct.strId)==0){
                            boolIsExist = true;
                        }
                    }

                    // Only adds the product to the cart once
                    if (!boolIsExist){
                        // The selection flag is set on the caller's object, so any list still
                        // holding that object sees it as selected.
                        europielProduct.boolIsSelected = true;
                        // Costs are stored without their ".00" part, so "450.00" becomes "450".
                        europielProduct.strProductCostWithPromo = europielProduct.strProductCostWithPromo.replace(".00","");
                        europielProduct.strProductCost = europielProduct.strProductCost.replace(".00","");

                        darrProducts.add(europielProduct);

                        EuropielProducts eProducts = new EuropielProducts(darrProducts);

                        // Flags the activity to show its payment alert; this is set only when a
                        // product is actually added.
                        mActivity.boolShowAlertPayment = true;

                        String strJson = gson.toJson(eProducts);
                        sharedEditor.putString("products", strJson);
                        sharedEditor.commit();
                        sharedEditor.apply();
                    }

                } else {
                    // Same steps as the add above, but the cart starts with this product alone.
                    darrProducts = new ArrayList<>();

                    europielProduct.boolIsSelected = true;
                    europielProduct.strProductCostWithPromo = europielProduct.strProductCostWithPromo.replace(".00","");
                    europielProduct.strProductCost = europielProduct.strProductCost.replace(".00","");

                    darrProducts.add(europielProduct);

                    EuropielProducts eProducts = new EuropielProducts(darrProducts);

                    mActivity.boolShowAlertPayment = true;

                    String strJson = gson.toJson(eProducts);
                    sharedEditor.putString("products", strJson);
                    sharedEditor.commit();
                    sharedEditor.apply();
                }

                // Runs in both branches, so the shop list opens even when the product was already
                // in the cart.
                mActivity.pushFragment(ShopListFragment.newInstance(darrProducts),"EshopFragment",R.anim.enter_from_right, R.anim.exit_to_left,R.anim.enter_from_left, R.anim.exit_to_right);
            }
        }));
    }
}
