/*
 * Shows the shopping cart as a full-height bottom sheet, asks a discount service for the price to
 * charge, lets the user remove items and starts payment. onCreate takes the product list from the
 * arguments, and onCreateView binds the views, starts the last-card request, reads keys from
 * preferences, fills the list and posts the cart to the discount service. A "00" reply replaces
 * the locally summed total with the server's price and, for more than one product, shows subtotal
 * and bonus rows. Removing an item saves the remaining cart to preferences and repeats the
 * discount request. The Pay button starts the payment form with strProductCostWithPromo as the
 * amount, and a RESULT_OK from that form notifies the listener and closes the sheet.
 */
package com.bridavel.europiel.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.KushkiFormActivity;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.adapters.CartAdapter;
import com.bridavel.europiel.helpers.CurrencyHelper;
import com.bridavel.europiel.models.EuropielProduct;
import com.bridavel.europiel.models.EuropielProducts;
import com.bridavel.europiel.models.EuropielProductsRequest;
import com.bridavel.europiel.network.CreditCardsEndPoint;
import com.bridavel.europiel.network.Retrofit;
import com.bridavel.europiel.retrofit_models.GetLastCardUsedModel;
import com.bridavel.europiel.retrofit_responses.GetLastCardUsedResponse;
import com.bridavel.europiel.services.EuropielApi;
import com.bridavel.europiel.viewholder.CartViewHolder;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the view holder callback so that the remove button of each row in the list reaches
 * onRemoveTocar.
 */
public class CartFragment extends BottomSheetDialogFragment implements CartViewHolder.ICartViewHolderBehavior {
    private static final String ARG_PRODUCTS = "products";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Matched in onActivityResult, so only results from the payment form started by the Pay button
     * close the sheet.
     */
    private static final int REQUEST_CODE_KUSHKI_FORM = 101;

    /**
     * One request line per product, built in onCreateView and sent to the discount service
     * together with the access key.
     */
    ArrayList<EuropielProductsRequest> darrEuropielProductsRequests;
    private ICartFragmentBehavior iCartFragmentBehavior;
    private RecyclerView rvCartFragment;
    private TextView tvAmount;
    private String apiKeyProd = null;
    private Button btnPay;
    private String mParam2;
    private ArrayList<EuropielProduct> darrProducts;
    private MainActivity
            mActivity;
    private ImageButton ibReturn;

    /**
     * Filled from the data object of a "00" discount reply. strProductCostWithPromo is also the
     * amount handed to the payment form, and it holds the local sum until a reply arrives.
     */
    private String strResponseCode, strMessage, strProductCostWithPromo, strProductCost,
            strDiscountRate, strDiscountAmount, strTypeOfSale;
    private SharedPreferences.Editor sharedEditor;

    private String accessKey;

    /**
     * Running sum of the items' promo prices, used as the base for the bonus. For example, items
     * priced 1200 and 800 give 2000, and a server price of 1700 then shows a bonus of 300.
     */
    private float fAmountWithDiscount = 0;
    private String countryCode;
    private TextView tvSubtotalLabel, tvSubtotal, tvBonus, tvBonusLabel;
    private Fragment fragment = this;
    private LinearLayout llDecorator;
    /**
     * Filled asynchronously by getLastCardUsed. If Pay is tapped before that reply arrives, or the
     * reply is empty or fails, the form opens without offering a stored card.
     */
    private ArrayList<GetLastCardUsedModel> darrGetlastCardUsed = new ArrayList<>();


    public CartFragment() {
        // Required empty public constructor
    }

    /**
     * The listener is stored in a field, not in the arguments bundle. After the system recreates
     * the fragment, only the products and param2 are restored, and the sheet goes on without a
     * listener: the cart it changes is saved to preferences, where the shop screen reads it.
     */
    public static CartFragment newInstance(ArrayList<EuropielProduct> products, String param2, ICartFragmentBehavior iCartFragmentBehavior) {
        CartFragment fragment = new CartFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PRODUCTS, products);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        fragment.setICartFragmentBehavior(iCartFragmentBehavior);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Unchecked cast: the argument must be an ArrayList of products. Without arguments
            // darrProducts stays null, and onCreateView cannot build the list.
            darrProducts = (ArrayList<EuropielProduct>) getArguments().getSerializable(ARG_PRODUCTS);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The host must be MainActivity, because its preferences, accessKey and processing and
        // alert helpers are used throughout.
        mActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View mView = inflater.inflate(R.layout.fragment_cart, container, false);
        rvCartFragment = mView.findViewById(R.id.rv_fragment_cart_rv);
        tvAmount = mView.findViewById(R.id.tv_fragment_cart_amount);
        btnPay = mView.findViewById(R.id.btn_fragment_cart_pay);
        ibReturn = mView.findViewById(R.id.id_fragment_cart_rtn);
        tvSubtotalLabel = mView.findViewById(R.id.tv_fragment_cart_cost_label);
        tvSubtotal = mView.findViewById(R.id.tv_fragment_cart_cost);
        tvBonus = mView.findViewById(R.id.tv_fragment_cart_bonus);
        tvBonusLabel = mView.findViewById(R.id.tv_fragment_cart_bonus_label);
        llDecorator = mView.findViewById(R.id.ll_fragment_cart_decorator);

        mActivity = (MainActivity) getActivity();
        // Started before the keys below are read, so it authenticates with the activity's
        // accessKey field, not the value read from preferences.
        getLastCardUsed();
        // A key that is absent leaves its field null. A null accessKey is passed as it is to the
        // discount request.
        if (mActivity.mSharedPreferences.contains("accessKey")) {
            accessKey = mActivity.mSharedPreferences.getString("accessKey", null);
        }
        if (mActivity.mSharedPreferences.contains("countryCode")) {
            countryCode = mActivity.mSharedPreferences.getString("countryCode", null);
        }

        if (mActivity.mSharedPreferences.contains("ApiKeyPublic")) {
            apiKeyProd = mActivity.mSharedPreferences.getString("ApiKeyPublic", null);
        }

        subLoadRecyclerView(darrProducts);

        darrEuropielProductsRequests = new ArrayList<>();


        for (EuropielProduct ep : darrProducts) {
            // A trailing ".00" is stripped, "1500.00" becomes "1500", and the stripped value is
            // written back into the product. The request takes the cost in whole units, so
            // "1500.50" is sent as 1500.
            ep.strProductCost = ep.strProductCost.replace(".00", "");
            // A non-numeric id or cost throws NumberFormatException here, and the view is never
            // returned.
            EuropielProductsRequest epr = new EuropielProductsRequest(Integer.parseInt(ep.strId), ep.strProductName, (int) Double.parseDouble(ep.strProductCost));
            darrEuropielProductsRequests.add(epr);
            // The promo price is not rounded: "799.50" adds 799.5 to the sum, even though the
            // request carries whole units.
            fAmountWithDiscount = fAmountWithDiscount + Float.parseFloat(ep.strProductCostWithPromo);
        }
        // Until the server's price arrives (or when it fails) the amount to pay is the sum of the
        // items' own promo prices.
        strProductCostWithPromo = getAmountToPayWithouthSimbols(darrProducts);

        // OkHttp runs these callbacks off the main thread, which is why view updates go through
        // runOnUiThread. A network failure only hides the processing indicator, so the total stays
        // at the local sum.
        EuropielApi.getInstance().getDiscount(darrEuropielProductsRequests, accessKey, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.hideDummyProcessing();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept as a string for JSON parsing.
                String strResponse = response.body().string();
                Log.d("BalanceFragment", strResponse);
                try {
                    JSONObject jsonResponse = new JSONObject(strResponse);
                    strResponseCode = jsonResponse.getString("responseCode");
                    strMessage = jsonResponse.getString("reponseMsg");
                    // Only response code "00" updates the totals and views. Any other code, or a
                    // body that is not the expected JSON, leaves the previous values in place,
                    // hides the processing indicator and shows an error.
                    if (strResponseCode.compareTo("00") == 0) {
                        JSONObject jsonData = jsonResponse.getJSONObject("data");
                        // The server price replaces the local sum. It is both the displayed total
                        // and the amount the Pay button sends.
                        strProductCostWithPromo = jsonData.getString("ProductCostWithPromo");
                        strProductCost = jsonData.getString("ProductCost");
                        strDiscountRate = jsonData.getString("DiscountRate");
                        strDiscountAmount = jsonData.getString("DiscountAmount");
                        strTypeOfSale = jsonData.getString("TypeOfSale");
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                mActivity.hideDummyProcessing();

                                // With two or more products the subtotal, bonus and divider are
                                // shown. A single product shows only the total, which is the
                                // server price.
                                if (darrProducts.size() > 1) {
                                    tvBonusLabel.setVisibility(View.VISIBLE);
                                    tvBonus.setVisibility(View.VISIBLE);
                                    llDecorator.setVisibility(View.VISIBLE);
                                    tvSubtotalLabel.setVisibility(View.VISIBLE);
                                    tvSubtotal.setVisibility(View.VISIBLE);
                                    // The subtotal is the sum of the items' promo prices,
                                    // formatted with the currency symbol.
                                    String strAmountWithouthDiscount = getAmountToPay(darrProducts);
                                    tvSubtotal.setText(strAmountWithouthDiscount);

                                    for (EuropielProduct ep : darrProducts) {
                                        EuropielProductsRequest epr = new EuropielProductsRequest(Integer.parseInt(ep.strId), ep.strProductName, (int) Double.parseDouble(ep.strProductCost));
                                        darrEuropielProductsRequests.add(epr);
                                    }

                                    // The bonus is the local promo sum minus the server price. For
                                    // example, 2000 − 1700 = 300, which is shown with a minus
                                    // sign.
                                    float bonus = fAmountWithDiscount - Float.parseFloat(strProductCostWithPromo);

                                    strDiscountAmount = strDiscountAmount.replace("$", "");
                                    tvBonus.setText(new CurrencyHelper().addCurrencyWithMinusOperator(String.valueOf(bonus)));
                                    tvAmount.setText(new CurrencyHelper().strShowTotal(strProductCostWithPromo));
                                } else {
                                    tvBonusLabel.setVisibility(View.GONE);
                                    tvBonus.setVisibility(View.GONE);
                                    llDecorator.setVisibility(View.GONE);
                                    tvSubtotalLabel.setVisibility(View.GONE);
                                    tvSubtotal.setVisibility(View.GONE);

                                    tvAmount.setText(new CurrencyHelper().strShowTotal(strProductCostWithPromo));
                                }
                            }
                        });
                    } else {
                        mActivity.hideDummyProcessing();
                        mActivity.displaySimpleAlert("Atención", "Ha ocurrido un error.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mActivity.hideDummyProcessing();
                    mActivity.displaySimpleAlert("Atención", "Ha ocurrido un error.");
                }
            }
        });

        return mView;
    }

    /**
     * The adapter reports removals back to this fragment. A vertical LinearLayoutManager stacks
     * one row per product.
     */
    private void subLoadRecyclerView(ArrayList<EuropielProduct> darrProduct) {
        CartAdapter cartAdapter = new CartAdapter(darrProduct);
        cartAdapter.setRemoveProductSelecte(this);//poner una interfaz en la clase del Viewholder
        rvCartFragment.setAdapter(cartAdapter);
        rvCartFragment.setLayoutManager(new LinearLayoutManager(getContext()));

    }

    /**
     * Set only by newInstance, so it is null after the system recreates the fragment, and every
     * call through it is null-checked.
     */
    private void setICartFragmentBehavior(ICartFragmentBehavior iCartFragmentBehavior) {
        this.iCartFragmentBehavior = iCartFragmentBehavior;
    }

    @Override
    public void onRemoveTocar(EuropielProduct product) {
        // The listener hears of the removal before the item leaves darrProducts and before the new
        // price is requested.
        if (iCartFragmentBehavior != null) {
            iCartFragmentBehavior.onRemoveProduct(product);
        }
        //Al momento de eliminar un producto asi sea la totalidad debemos de hacer uso del servicio Getpromo para saber cuanto vamos a cobrar en caso de que exista un double beneficio
//1-Eliminamos el producto seleccionado por el usuario
        darrProducts.remove(product);

//2-Consumimos el servicio de Get Promo dependiendo de la cantidad de productos que se eliminen
        sharedEditor = mActivity.getSharedPreferences("shared", Context.MODE_PRIVATE).edit();
        // The remaining cart is stored as JSON under "products" in the "shared" preferences file,
        // wrapped in the products model. An empty cart is saved too.
        Gson g = new Gson();
        EuropielProducts europielProducts = new EuropielProducts(darrProducts);
        String strJsonProducts = g.toJson(europielProducts);
        sharedEditor.putString("products", strJsonProducts);
        sharedEditor.commit();
        sharedEditor.apply();

        // The amount to pay is the remaining items' own sum until the new price arrives.
        strProductCostWithPromo = getAmountToPayWithouthSimbols(darrProducts);
        // A local list that shadows the field; the request is built only from the items that are
        // left.
        ArrayList<EuropielProductsRequest> darrEuropielProductsRequests = new ArrayList<>();
        for (EuropielProduct ep : darrProducts) {
            EuropielProductsRequest epr = new EuropielProductsRequest(Integer.parseInt(ep.strId), ep.strProductName, (int) Double.parseDouble(ep.strProductCost));
            darrEuropielProductsRequests.add(epr);
        }

        // The response is handled the same way as in onCreateView, except that an error alert is
        // skipped once the cart is empty.
        EuropielApi.getInstance().getDiscount(darrEuropielProductsRequests, accessKey, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.hideDummyProcessing();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String strResponse = response.body().string();
                Log.d("BalanceFragment", strResponse);
                try {
                    JSONObject jsonResponse = new JSONObject(strResponse);
                    strResponseCode = jsonResponse.getString("responseCode");
                    strMessage = jsonResponse.getString("reponseMsg");
                    if (strResponseCode.compareTo("00") == 0) {
                        JSONObject jsonData = jsonResponse.getJSONObject("data");
                        strProductCostWithPromo = jsonData.getString("ProductCostWithPromo");
                        strProductCost = jsonData.getString("ProductCost");
                        strDiscountRate = jsonData.getString("DiscountRate");
                        strDiscountAmount = jsonData.getString("DiscountAmount");
                        strTypeOfSale = jsonData.getString("TypeOfSale");
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                mActivity.hideDummyProcessing();


                                if (darrProducts.size() > 1) {
                                    tvBonusLabel.setVisibility(View.VISIBLE);
                                    tvBonus.setVisibility(View.VISIBLE);
                                    llDecorator.setVisibility(View.VISIBLE);
                                    tvSubtotalLabel.setVisibility(View.VISIBLE);
                                    tvSubtotal.setVisibility(View.VISIBLE);
                                    String strAmountWithouthDiscount = getAmountToPay(darrProducts);
                                    tvSubtotal.setText(strAmountWithouthDiscount);
                                    // Reset before re-summing, so the bonus is based only on the
                                    // items that remain and not on the original cart.
                                    fAmountWithDiscount = 0;
                                    for (EuropielProduct ep : darrProducts) {
                                        EuropielProductsRequest epr = new EuropielProductsRequest(Integer.parseInt(product.strId), product.strProductName, (int) Double.parseDouble(product.strProductCost));
                                        darrEuropielProductsRequests.add(epr);
                                        fAmountWithDiscount = fAmountWithDiscount + Float.parseFloat(ep.strProductCostWithPromo);
                                    }
                                    float bonus = fAmountWithDiscount - Float.parseFloat(strProductCostWithPromo);

                                    strDiscountAmount = strDiscountAmount.replace("$", "");
                                    tvBonus.setText(new CurrencyHelper().addCurrencyWithMinusOperator(String.valueOf(bonus)));
                                    tvAmount.setText(new CurrencyHelper().strShowTotal(strProductCostWithPromo));
                                } else {
                                    tvBonusLabel.setVisibility(View.GONE);
                                    tvBonus.setVisibility(View.GONE);
                                    llDecorator.setVisibility(View.GONE);
                                    tvSubtotalLabel.setVisibility(View.GONE);
                                    tvSubtotal.setVisibility(View.GONE);

                                    tvAmount.setText(new CurrencyHelper().strShowTotal(strProductCostWithPromo));
                                }
                            }
                        });
                    } else if (!darrProducts.isEmpty()) {
                        // An emptied cart is answered with a non-success code; its sheet has closed.
                        mActivity.hideDummyProcessing();
                        mActivity.displaySimpleAlert("Atención", "Ha ocurrido un error.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mActivity.hideDummyProcessing();
                    mActivity.displaySimpleAlert("Atención", "Ha ocurrido un error.");
                }
            }
        });

        // Dismissed right after the request is queued, so the reply for an emptied cart arrives
        // after the sheet has closed.
        if (darrProducts.size() == 0) {
            dismiss();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are attached here rather than in onCreateView, so they are set again on each
        // resume and replace the earlier ones.
        ibReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty list means no stored card is known, so the form opens directly with the
                // amount, the products and the activity's access key.
                if (darrGetlastCardUsed.size() == 0) {
                    Intent mIntent = new Intent(getContext(), KushkiFormActivity.class);
                    mIntent.putExtra("amount", strProductCostWithPromo);
                    mIntent.putExtra("products", darrProducts);
                    mIntent.putExtra("accesskey", mActivity.accessKey);
                    startActivityForResult(mIntent, REQUEST_CODE_KUSHKI_FORM);
                } else {
                    // "**** " plus the last four characters of the stored card number, whatever
                    // its length.
                    String strStoredNumber = darrGetlastCardUsed.get(0).getStrCardNumber();
                    String strLastCardUsed = "**** " + strStoredNumber.substring(Math.max(0, strStoredNumber.length() - 4));
                    AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
                    dialog.setTitle("Atención");
                    dialog.setMessage("¿Deseas utilizar esta tarjeta " + strLastCardUsed + " para pagar?");
                    // "Si" also passes the stored card list as "cardsUsed". "No" opens the same
                    // form without it, so the user enters a new card.
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Si", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            Intent mIntent = new Intent(getContext(), KushkiFormActivity.class);
                            mIntent.putExtra("amount", strProductCostWithPromo);
                            mIntent.putExtra("products", darrProducts);
                            mIntent.putExtra("accesskey", mActivity.accessKey);
                            mIntent.putExtra("cardsUsed", darrGetlastCardUsed);
                            startActivityForResult(mIntent, REQUEST_CODE_KUSHKI_FORM);
                            dialogInterface.dismiss();
                            dialog.dismiss();

                        }
                    });
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent mIntent = new Intent(getContext(), KushkiFormActivity.class);
                            mIntent.putExtra("amount", strProductCostWithPromo);
                            mIntent.putExtra("products", darrProducts);
                            mIntent.putExtra("accesskey", mActivity.accessKey);
                            startActivityForResult(mIntent, REQUEST_CODE_KUSHKI_FORM);
                            dialog.dismiss();

                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    /**
     * Sums the promo prices as floats, for example 1200 + 800 gives "2000.0", and formats the
     * result with CurrencyHelper's currency symbol.
     */
    private String getAmountToPay(ArrayList<EuropielProduct> darrProductsOnCart) {
        Float fTotalToPay = 0F;

        for (EuropielProduct europielProduct : darrProductsOnCart) {
            fTotalToPay += Float.parseFloat(europielProduct.strProductCostWithPromo);
        }
        CurrencyHelper ch = new CurrencyHelper();
        String strAmountWithSimbols = ch.addCurrencyToNumber(fTotalToPay.toString());
        return strAmountWithSimbols;
    }

    /**
     * The same sum without formatting. An empty cart gives "0.0". A float keeps about seven
     * significant digits, so large totals can lose cents.
     */
    private String getAmountToPayWithouthSimbols(ArrayList<EuropielProduct> darrProductsOnCart) {
        Float fTotalToPay = 0F;

        for (EuropielProduct europielProduct : darrProductsOnCart) {
            fTotalToPay += Float.parseFloat(europielProduct.strProductCostWithPromo);
        }
        return fTotalToPay.toString();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The sheet can be measured only once it is showing, so its height and state are set from
        // the show listener.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                setupFullHeight(d);
            }
        });
        return dialog;
    }

    private void setupFullHeight(BottomSheetDialog bottomSheetDialog) {
        // design_bottom_sheet is the Material library's container for the sheet content. If it has
        // no layout params, its height is left unchanged.
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behaviour = BottomSheetBehavior.from(bottomSheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        int windowHeight = getWindowHeight();
        if (layoutParams != null) {
            layoutParams.height = windowHeight;
        }
        bottomSheet.setLayoutParams(layoutParams);
        // Expanded so that the full-height sheet opens completely instead of at its peek height.
        behaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * The context must be an Activity. heightPixels from the default display is the height that
     * setupFullHeight uses for the sheet.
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
        // Any other result, such as the user backing out of the form, leaves the sheet open with
        // the cart unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_KUSHKI_FORM) {
            if (iCartFragmentBehavior != null) {
                iCartFragmentBehavior.onFinishShopSucessFully();
            }
            dismiss();
        }
    }

    /**
     * Called once from onCreateView. A non-empty reply appends its cards, and only the first is
     * shown in the Pay prompt; a failure leaves the list empty.
     */
    private void getLastCardUsed() {
        Retrofit.buildService(mActivity.accessKey).create(CreditCardsEndPoint.class).getLastCardUsed().enqueue(new retrofit2.Callback<GetLastCardUsedResponse>() {
            @Override
            public void onResponse(retrofit2.Call<GetLastCardUsedResponse> call, retrofit2.Response<GetLastCardUsedResponse> response) {
                if (response.body() != null && !response.body().getDarrLastCardUsedModel().isEmpty()) {
                    darrGetlastCardUsed.addAll(response.body().getDarrLastCardUsedModel());
                }
            }

            @Override
            public void onFailure(retrofit2.Call<GetLastCardUsedResponse> call, Throwable t) {
                //Error al tratar de consumir el servicio de las tarjetas del usuario.
            }
        });
    }

    /**
     * Implemented by the screen that opens the cart: onRemoveProduct fires on each removal, and
     * onFinishShopSucessFully fires after a successful payment result.
     */
    public interface ICartFragmentBehavior {
        void onFinishShopSucessFully();

        void onRemoveProduct(EuropielProduct product);
    }
}
