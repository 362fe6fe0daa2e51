/*
 * Shows one product in a bottom sheet that opens at full window height, with its name, a
 * struck-through regular price, an underlined promo price, two descriptions and an image, and lets
 * the user add the product to the shop list. An add marks the product selected, appends it to
 * darrProducts and reports it through the behavior callback. If that product was the first one in
 * the list, a dialog offers to keep buying or go to pay. Paying reads the selection from the
 * ShopListFragment at index 1 of the host's fragment manager and starts KushkiFormActivity for a
 * result. When the last-card request started in onCreateView has returned a card, the user is
 * first asked whether to use it. A RESULT_OK from the form closes the sheet. The host must be a
 * MainActivity.
 */
package com.bridavel.europiel.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.squareup.picasso.Picasso;
import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.KushkiFormActivity;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.helpers.CurrencyHelper;
import com.bridavel.europiel.kushki.TokenAsyncTask;
import com.bridavel.europiel.models.EuropielProduct;
import com.bridavel.europiel.models.EuropielProductsRequest;
import com.bridavel.europiel.network.CreditCardsEndPoint;
import com.bridavel.europiel.network.Retrofit;
import com.bridavel.europiel.retrofit_models.GetLastCardUsedModel;
import com.bridavel.europiel.retrofit_responses.GetLastCardUsedResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductDetailFragment extends BottomSheetDialogFragment {

    /**
     * The product on display, read from the arguments in onCreate; setViews and the add button
     * both depend on it.
     */
    private EuropielProduct product;
    /**
     * Products already chosen, passed in by newInstance. The add button appends to this list, and
     * onResume hides the button when an entry has the same name as the product shown.
     */
    private ArrayList<EuropielProduct> darrProducts;


    /**
     * Told of every add; it is set only through newInstance.
     */
    private IProductDetailFragmentBehavior iProductDetailFragmentBehavior;
    /**
     * Matched in onActivityResult to recognise the payment form's result.
     */
    private static final int REQUEST_CODE_KUSHKI_FORM = 101;
    private MainActivity mActivity;
    /**
     * A name for this fragment that the anonymous listeners below can use, since inside them
     * "this" is the listener.
     */
    private ProductDetailFragment productDetailFragment=this;

    private TokenAsyncTask.ITokenAsynTaskBehavior iBehavior;

    /**
     * Of these, only strAcessKey, countryCode and apiKeyProd are assigned here. onCreateView
     * copies them from the activity's preferences, and only when the key is present, so otherwise
     * they stay null.
     */
    private String strMessage, strResponseCode, strTypeOfSale, strAcessKey, countryCode, strProductCostWithPromo, strProductCost, strDiscountAmount, strDiscountRate, apiKeyProd;



    private SharedPreferences.Editor sharedEditor;

    /**
     * Filled asynchronously by getLastCardUsed. If the user goes to pay before the response
     * arrives, the list is still empty and the form opens without the stored-card question.
     */
    private ArrayList<GetLastCardUsedModel> darrGetlastCardUsed = new ArrayList<>();


    private static final String ARG_PRODUCT = "product",ARG_PRODUCTS="products";
    private ArrayList<EuropielProduct> darrProductSelected;
    private ImageView imageViewProduct;
    private ImageButton ibReturn;
    private TextView tvProductName,tvProductCost,tvProductCostWithPromo,tvProductDescriptionShort,tvProductDescriptionLong;
    private Button button;


    /**
     * The products travel in the arguments bundle, so they survive recreation. The behavior
     * callback is set only on this instance and is not part of the bundle, so a sheet the system
     * recreates closes (see onCreate).
     */
    public static ProductDetailFragment newInstance(EuropielProduct product,ArrayList<EuropielProduct>products, IProductDetailFragmentBehavior iProductDetailFragmentBehavior) {
        ProductDetailFragment fragment = new ProductDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PRODUCT, product);
        args.putSerializable(ARG_PRODUCTS, products);
        fragment.setIProductDetailFragmentBehavior(iProductDetailFragmentBehavior);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            product = (EuropielProduct) getArguments().getSerializable(ARG_PRODUCT);
            // A missing products entry becomes an empty list, so the add button can always append.
            if(getArguments().getSerializable(ARG_PRODUCTS)!=null)
            {
                darrProducts=(ArrayList<EuropielProduct>) getArguments().getSerializable(ARG_PRODUCTS);
            }
            else {
                darrProducts=new ArrayList<>();
            }
        }
        // A recreated sheet has no callback, and the shop screen it would add to is not the one
        // shown any more, so it is closed instead of offering an add it cannot report.
        if (iProductDetailFragmentBehavior == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_product_detail, container, false);
        // The views are found before setViews fills them, and mActivity is set before
        // getLastCardUsed, which reads mActivity.accessKey to build its service.
        findByIdViews(v);
        setViews(product);
        mActivity=(MainActivity) getActivity();
        getLastCardUsed();

        if(mActivity.mSharedPreferences.contains("accessKey")){
            strAcessKey = mActivity.mSharedPreferences.getString("accessKey", null);
        }

        if(mActivity.mSharedPreferences.contains("countryCode")){
            countryCode = mActivity.mSharedPreferences.getString("countryCode", null);
        }

        if(mActivity.mSharedPreferences.contains("ApiKeyPublic")){
            apiKeyProd = mActivity.mSharedPreferences.getString("ApiKeyPublic", null);
        }

        // Only looked up here; onResume attaches its click listener.
        ibReturn=v.findViewById(R.id.id_fragment_product_detail_rtn);


        // Shown every time the view is created; onResume may then hide it when the product is
        // already chosen.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MainActivity mActivity = (MainActivity) getActivity();
                // The click needs the fragment at index 1 to be a ShopListFragment; any other type
                // there makes this cast throw ClassCastException.
                final ShopListFragment shopListFragment=(ShopListFragment)
                        mActivity.getSupportFragmentManager().getFragments().get(1);
                product.boolIsSelected=true;
                darrProducts.add(product);
                iProductDetailFragmentBehavior.onGoShopList(product);

                // Size is checked after the add, so below two means the list was empty. With an
                // empty list passed in, the size becomes 1 and the cart dialog opens. With one
                // product passed in, it becomes 2 and the sheet simply closes.
                if(darrProducts.size()<2) {

                    View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_cart_custom, null);

                    final Button btnKeepBuying = dialogView.findViewById(R.id.btn_dialog_custom_keep_buying);
                    final Button btnGoToPay = dialogView.findViewById(R.id.btn_dialog_custom_go_to_pay);

                    // The dialog is shown first; its two buttons come from the inflated custom
                    // view and are wired afterwards.
                    final androidx.appcompat.app.AlertDialog alert = new androidx.appcompat.app.AlertDialog.Builder(requireContext()).setView(dialogView).create();
                    alert.show();

                    btnKeepBuying.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                            // Keep buying closes both the cart dialog and this sheet.
                            productDetailFragment.dismiss();
                        }
                    });
                    btnGoToPay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();

                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });

                            // With no stored card, the form opens directly, without the card
                            // question.
                            if (darrGetlastCardUsed.size() == 0) {
                                ArrayList<EuropielProductsRequest> products=new ArrayList<>();
                                // Each selected product's id must parse as an int and its promo
                                // cost as a double, or this loop throws NumberFormatException.
                                for (EuropielProduct o:shopListFragment.darrProductsSelected) {
                                    products.add(new EuropielProductsRequest(Integer.parseInt(o.strId),o.strProductName,(int) Double.parseDouble(o.strProductCostWithPromo)));

                                }
                                Intent intentPrueba = new Intent(ProductDetailFragment.this.getContext(), KushkiFormActivity.class);

                                // get(0) requires the shop list's selection to hold at least one
                                // product.
                                intentPrueba.putExtra("amount",shopListFragment.darrProductsSelected.get(0).strProductCostWithPromo);
                                intentPrueba.putExtra("products",shopListFragment.darrProductsSelected);
                                intentPrueba.putExtra("accesskey", mActivity.accessKey);

                                // Started from the fragment rather than the activity, so the
                                // result comes back to this fragment's onActivityResult.
                                ProductDetailFragment.this.startActivityForResult(intentPrueba, REQUEST_CODE_KUSHKI_FORM);
                                alert.dismiss();

                            } else {
                                // Show only the last four digits of the stored card, whatever its
                                // length
                                String strStoredNumber=darrGetlastCardUsed.get(0).getStrCardNumber();
                                String strCardNumber="**** "+strStoredNumber.substring(Math.max(0,strStoredNumber.length()-4));

                                // Both answers open the form; only Si also passes the stored card
                                // list under "cardsUsed".
                                final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(mActivity).create();
                                dialog.setTitle("Atención");
                                dialog.setMessage("¿Deseas utilizar esta tarjeta "+strCardNumber+" para pagar?");
                                dialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "Si", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        ArrayList<EuropielProductsRequest> products=new ArrayList<>();
                                        for (EuropielProduct o:shopListFragment.darrProductsSelected) {
                                            products.add(new EuropielProductsRequest(Integer.parseInt(o.strId),o.strProductName,(int) Double.parseDouble(o.strProductCostWithPromo)));

                                        }
                                        Intent intentPrueba = new Intent(ProductDetailFragment.this.getContext(), KushkiFormActivity.class);

                                        intentPrueba.putExtra("amount",shopListFragment.darrProductsSelected.get(0).strProductCostWithPromo);
                                        intentPrueba.putExtra("products",shopListFragment.darrProductsSelected);
                                        intentPrueba.putExtra("accesskey", mActivity.accessKey);
                                        intentPrueba.putExtra("cardsUsed",darrGetlastCardUsed);

                                        ProductDetailFragment.this.startActivityForResult(intentPrueba, REQUEST_CODE_KUSHKI_FORM);
                                        alert.dismiss();
                                        dialogInterface.dismiss();
                                    }
                                });
                                dialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        ArrayList<EuropielProductsRequest> products=new ArrayList<>();
                                        for (EuropielProduct o:shopListFragment.darrProductsSelected) {
                                            products.add(new EuropielProductsRequest(Integer.parseInt(o.strId),o.strProductName,(int) Double.parseDouble(o.strProductCostWithPromo)));

                                        }

                                        Intent intentPrueba = new Intent(ProductDetailFragment.this.getContext(), KushkiFormActivity.class);
                                        intentPrueba.putExtra("amount",shopListFragment.darrProductsSelected.get(0).strProductCostWithPromo);
                                        intentPrueba.putExtra("products",shopListFragment.darrProductsSelected);
                                        intentPrueba.putExtra("accesskey", mActivity.accessKey);
                                        ProductDetailFragment.this.startActivityForResult(intentPrueba, REQUEST_CODE_KUSHKI_FORM);
                                        alert.dismiss();

                                    }
                                });
                                dialog.show();
                            }

                        }
                    });
                }
                else {
                    // For any add after the first, the sheet just closes without the cart dialog.
                    productDetailFragment.dismiss();
                }
            }
        });
        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
        MainActivity mActivity= (MainActivity) getActivity();

        // The name check runs only while a ShopListFragment sits at index 1. A product whose name
        // exactly matches an entry in darrProducts, by compareTo returning 0, gets its add button
        // hidden.
        if(mActivity.getSupportFragmentManager().getFragments().get(1) instanceof  ShopListFragment)
        {
            ShopListFragment shopListFragment=(ShopListFragment) mActivity.
                    getSupportFragmentManager().getFragments().get(1);
            for (EuropielProduct p:darrProducts) {
                if(p.strProductName.compareTo(product.strProductName)==0)
                {
                    button.setVisibility(View.INVISIBLE);
                }
            }
        }
        // Attached on every resume; it closes the sheet.
        ibReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    /**
     * Called only by newInstance, before the arguments are set.
     */
    private void setIProductDetailFragmentBehavior(IProductDetailFragmentBehavior iProductDetailFragmentBehavior)
    {
        this.iProductDetailFragmentBehavior=iProductDetailFragmentBehavior;
    }

    private void setITokenBehavior(TokenAsyncTask.ITokenAsynTaskBehavior iBehavior)
    {
        this.iBehavior=iBehavior;
    }


    /**
     * Every id must exist in fragment_product_detail, otherwise the fields stay null and setViews
     * throws.
     */
    private void findByIdViews(View v)
    {
        imageViewProduct=v.findViewById(R.id.iv_product_detail);
        tvProductName=v.findViewById(R.id.tv_product_detail_product_name);
        tvProductCost=v.findViewById(R.id.tv_product_detail_cost);
        tvProductCostWithPromo=v.findViewById(R.id.tv_product_detail_cost_with_promo);
        tvProductDescriptionShort=v.findViewById(R.id.tv_product_detail_description_short);
        tvProductDescriptionLong=v.findViewById(R.id.tv_product_detail_description_long);
        button=v.findViewById(R.id.ibtn_product_row_add_card);
    }



    /**
     * Both prices are formatted by CurrencyHelper. The regular price gets the strike-through paint
     * flag, and the promo price gets an underline span over its whole length. strUrl must be
     * non-null, since isEmpty is called on it.
     */
    private void setViews(EuropielProduct product)
    {
        tvProductName.setText(product.strProductName);
        String cost=new CurrencyHelper().addCurrencyToNumber(product.strProductCost);
        tvProductCost.setText(cost);
        tvProductCost.setPaintFlags(tvProductCost.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
        String costPromo=new CurrencyHelper().addCurrencyToNumber(product.strProductCostWithPromo);
        SpannableString content = new SpannableString(costPromo);
        content.setSpan(new UnderlineSpan(), 0, costPromo.length(), 0);
        tvProductCostWithPromo.setText(content);
        tvProductDescriptionShort.setText(product.strDescriptionShort);
        tvProductDescriptionLong.setText(product.strDescriptionLong);
        // Picasso loads the image asynchronously into the view.
        // Picasso refuses an empty path; a null one loads nothing.
        Picasso.get().load(product.strUrl.isEmpty() ? null : product.strUrl).into(imageViewProduct);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The resize waits for the show listener so that it works on the shown dialog's sheet
        // container.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
                setupFullHeight(dialog);
            }
        });
        return dialog;
    }


    /**
     * Sets the sheet's height to the full window height in pixels and forces the expanded state,
     * so it opens at full height rather than peeking. If the layout params are null the height is
     * left alone, but the state is still set to expanded.
     */
    private void setupFullHeight(BottomSheetDialog bottomSheetDialog) {
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

        int windowHeight = getWindowHeight();
        if (layoutParams != null) {
            layoutParams.height = windowHeight;
        }
        bottomSheet.setLayoutParams(layoutParams);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Reads the default display's metrics through the host activity, so getContext() must be an
     * Activity. On a 1920-pixel-tall display it returns 1920.
     */
    private int getWindowHeight() {
        // Calculate window height for fullscreen use
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the payment form closes the sheet; a cancelled form leaves
        // it open.
        if(resultCode==Activity.RESULT_OK&&requestCode==REQUEST_CODE_KUSHKI_FORM)
        {
            productDetailFragment.dismiss();
        }
    }

    /**
     * Adds up the promo costs as floats and returns the sum through string concatenation. For
     * example, "500" and "300.5" give "800.5", "500" and "300" give "800.0", and an empty list
     * gives "0.0". A cost that is not a number throws NumberFormatException.
     */
    private String  getAmountToPayWithouthSimbols(ArrayList<EuropielProduct> products)
    {
        Float total=0f;
        for (EuropielProduct p:products) {
            total+= Float.parseFloat(p.strProductCostWithPromo);
        }
        return total+"";
    }

    /**
     * Builds the credit-card service with the activity's access key and queues the request. Only a
     * non-null body with a non-empty list adds cards; an empty reply or a failure leaves
     * darrGetlastCardUsed empty.
     */
    private void getLastCardUsed(){

        CreditCardsEndPoint endPoint = Retrofit.buildService(mActivity.accessKey).create(CreditCardsEndPoint.class);

        Call<GetLastCardUsedResponse> getLastCardUsedResponseCall = endPoint.getLastCardUsed();


        getLastCardUsedResponseCall.enqueue(new Callback<GetLastCardUsedResponse>() {
            @Override
            public void onResponse(Call<GetLastCardUsedResponse> call, Response<GetLastCardUsedResponse> response) {
                if(response.body()!=null && !response.body().getDarrLastCardUsedModel().isEmpty())
                {
                    darrGetlastCardUsed.addAll(response.body().getDarrLastCardUsedModel());
                }

            }

            @Override
            public void onFailure(Call<GetLastCardUsedResponse> call, Throwable t) {

            }
        });

    }

    /**
     * Implemented by whoever opens the sheet, to receive each product the user adds.
     */
    public interface IProductDetailFragmentBehavior
    {
        void onGoShopList(EuropielProduct product);
    }
}
