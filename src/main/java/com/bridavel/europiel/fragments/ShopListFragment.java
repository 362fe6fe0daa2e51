/*
 * Shows a product catalogue loaded from the server and keeps the user's chosen products in a cart
 * list, darrProductsSelected, that drives the bottom total bar, the toolbar badge and a server
 * discount request. onCreateView starts two asynchronous loads: the last used card through
 * Retrofit and the catalogue through an OkHttp callback. The catalogue answer is merged with a
 * cart read as JSON from the "products" key of the activity's preferences. Adding or removing a
 * product, or coming back from the detail sheet, recomputes the totals, requests a discount when
 * more than one item is chosen, saves the cart as JSON and redraws the badge. Paying starts a form
 * activity for a result, and its return reloads the catalogue.
 */
package com.bridavel.europiel.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.KushkiFormActivity;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.adapters.ProductsAdapter;
import com.bridavel.europiel.helpers.CurrencyHelper;
import com.bridavel.europiel.models.AccountHolderData;
import com.bridavel.europiel.models.EuropielProduct;
import com.bridavel.europiel.models.EuropielProducts;
import com.bridavel.europiel.models.EuropielProductsRequest;
import com.bridavel.europiel.network.CreditCardsEndPoint;
import com.bridavel.europiel.network.Retrofit;
import com.bridavel.europiel.retrofit_models.GetLastCardUsedModel;
import com.bridavel.europiel.retrofit_responses.GetLastCardUsedResponse;
import com.bridavel.europiel.services.EuropielApi;
import com.bridavel.europiel.view.BadgeDrawable;
import com.bridavel.europiel.viewholder.ProductViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment passes itself as the callback to the products adapter, the detail sheet and the
 * cart sheet. Cart changes made in any of those views come back to the handlers here, and all of
 * them act on the one list darrProductsSelected.
 */
public class ShopListFragment extends Fragment
        implements ProductViewHolder.IProductViewHolderBehavior,
        ProductDetailFragment.IProductDetailFragmentBehavior,
        CartFragment.ICartFragmentBehavior{

    /**
     * Bundle key under which newInstance stores the product list and from which onCreate reads it
     * back.
     */
    private static final String ARG_PRODUCTS = "products";
    private static final String ARG_PARAM2 = "param2";
    private static final boolean USE_BUNDLED_EMOJI = true;

    /**
     * List taken from the arguments in onCreate. It starts out as the same object as
     * darrProductsSelected, because that assignment shares the reference and does not copy the
     * list.
     */
    private ArrayList<EuropielProduct> darrProducts;
    /**
     * The cart. Views keep no copy of it: the adapter gets the reference through
     * productsAdapter.darrProductsSelected, and the cart and detail sheets and the form intents
     * receive it at the moment they open. The catalogue callback replaces it with the list decoded
     * from preferences.
     */
    public ArrayList<EuropielProduct> darrProductsSelected = new ArrayList<>();
    /**
     * Cards returned by getLastCardUsed. When the list is empty, the pay flow opens the form
     * directly. Otherwise the first entry's number is used to ask whether to pay with that card.
     */
    private ArrayList<GetLastCardUsedModel> darrGetlastCardUsed = new ArrayList<>();
    /**
     * Host activity, set by a cast in onCreateView. Every callback goes through it for
     * preferences, the processing indicator, alerts and posting work to the UI thread.
     */
    private MainActivity mActivity;
    /**
     * Set to this instance in the constructor and tested in onResume before the toolbar is
     * changed.
     */
    private Fragment fragment;
    private RecyclerView rvShoplistfragment;
    private CardView cardViewBottom;
    private TextView tvAmountBottom;
    private TextView tvSubTotalLabel,tvSubTotal,tvBonusLabel,tvBonus;
    private LinearLayout llDecorator;
    /**
     * Results of the discount request, written on the OkHttp thread and read later inside
     * runOnUiThread. strResponseCode and strMessage are shared with the catalogue callback, so the
     * last answer to arrive decides their values.
     */
    private String strResponseCode, strMessage, strSubtotal, strDiscountAmount, strProductCost, strDiscountRate, strTypeOfSale,
            strTitle, strProductCostWithPromo,strMonths;
    /**
     * Catalogue items decoded by Gson from the "data" array. When "data" is JSON null, the field
     * keeps whatever an earlier load stored in it.
     */
    private EuropielProduct[] inputItemsArray;
    /**
     * accessKey comes from the "accessKey" preference and is sent with every discount request. The
     * catalogue and card requests use mActivity.accessKey instead.
     */
    private String accessKey, apiKeyProd=null,countryCode;
    private AccountHolderData accountHolderData;
    String strTickerNumberReponse,strDateReponse,strAmountResponse,strBank;
    /**
     * A fresh editor is taken each time the cart is saved, from the "shared" preferences file.
     */
    private SharedPreferences.Editor sharedEditor;
    private static int itemsInCart = 0;
    /**
     * Holds the detail sheet that onClickSelectProduct opened most recently.
     */
    private ProductDetailFragment bottomSheetFragment;
    private LinearLayout llShadow;
    /**
     * Menu handed to onPrepareOptionsMenu. createCartBadge looks up the cart item in it, so that
     * method depends on the menu having been prepared first.
     */
    private Menu mToolbarMenu;
    /**
     * Request code passed to startActivityForResult for the form. onActivityResult reloads the
     * catalogue when this code comes back, whatever the result code is.
     */
    private static final int REQUEST_CODE_KUSHKI_FORM = 101;

    /**
     * Created anew by each subLoadRecyclerView call. The add, remove and detail-return handlers
     * write its darrProductsSelected field and call notifyDataSetChanged on it.
     */
    ProductsAdapter productsAdapter;
    /**
     * Holds this fragment so the anonymous click listeners can pass it to
     * CartFragment.newInstance. Inside those listeners, the keyword this refers to the listener,
     * not to the fragment.
     */
    private CartFragment.ICartFragmentBehavior iCartFragmentBehavior;

    /**
     * Android rebuilds fragments through this no-argument constructor, so the product list has to
     * arrive through the arguments set in newInstance and not through constructor parameters.
     */
    public ShopListFragment() {
        // Required empty public constructor
        fragment = ShopListFragment.this;
        iCartFragmentBehavior=this;
    }

    /**
     * The list goes into the arguments Bundle as a Serializable. onCreate then reads it both on
     * first creation and when the framework recreates the fragment.
     */
    public static ShopListFragment newInstance(ArrayList<EuropielProduct> dArrProducts) {
        ShopListFragment fragment = new ShopListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PRODUCTS, dArrProducts);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Restores the product list from the arguments and turns on the options menu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A Bundle without the key returns null here, which leaves both lists at their
            // defaults: darrProducts null and the cart empty.
            if(getArguments().getSerializable(ARG_PRODUCTS) != null){
                darrProducts = (ArrayList<EuropielProduct>) getArguments().getSerializable(ARG_PRODUCTS);
                darrProductsSelected=darrProducts;
            }
        }

        // Without this call, the framework never calls onCreateOptionsMenu or
        // onPrepareOptionsMenu, so mToolbarMenu would stay null and createCartBadge could not find
        // the cart item.
        setHasOptionsMenu(true);
    }


    /**
     * Finds every view before starting the two network loads, because the catalogue callback
     * writes into those views. The card list and the catalogue load independently of each other,
     * and nothing orders their answers. If the user reaches the pay step before the card answer
     * arrives, darrGetlastCardUsed is still empty and the form opens without the card question.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_shop_list, container, false);

        // The host must be a MainActivity: the cast fails for any other activity, and the fragment
        // uses its fields mSharedPreferences, accessKey, ivMenu and ivBurger.
        mActivity = (MainActivity) getActivity();
        rvShoplistfragment = view.findViewById(R.id.rv_fragment_shop_products);
        cardViewBottom = view.findViewById(R.id.cardview_product_bottom);
        tvAmountBottom = view.findViewById(R.id.tv_fragment_cart_row_amount);
        llShadow = view.findViewById(R.id.ll_shadow);
        tvSubTotalLabel = view.findViewById(R.id.tv_fragment_shop_list_subtotal_label);
        tvSubTotal = view.findViewById(R.id.tv_fragment_shop_list_subtotal);
        tvBonusLabel = view.findViewById(R.id.tv_fragment_shop_list_bonus_label);
        tvBonus = view.findViewById(R.id.tv_fragment_shop_list_bonus);
        llDecorator = view.findViewById(R.id.ll_fragment_shop_list_decorator);

        getLastCardUsed();

        // Each of these three keys is read only if present. A missing key leaves its field at its
        // initial value, which is null for all three.
        if(mActivity.mSharedPreferences.contains("accessKey")){
            accessKey=mActivity.mSharedPreferences.getString("accessKey", null);
        }

        if(mActivity.mSharedPreferences.contains("countryCode")){
            countryCode= mActivity.mSharedPreferences.getString("countryCode", null);
        }

        if(mActivity.mSharedPreferences.contains("ApiKeyPublic")){
            apiKeyProd=mActivity.mSharedPreferences.getString("ApiKeyPublic", null);
        }

        // The catalogue is requested on every view creation, so coming back to this screen reloads
        // the catalogue and re-reads the saved cart.
        getCatalogCommerce();

        return view;
    }

    /**
     * Sets up the pay button and the bottom total card, which both open the cart sheet.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button btnGoToPay = view.findViewById(R.id.btn_go_to_pay);

        btnGoToPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is read when the button is clicked, not when the listener is created,
                // so the sheet always gets the current cart, even after the catalogue callback has
                // replaced the list.
                CartFragment addFragment = CartFragment.newInstance(darrProductsSelected, "",iCartFragmentBehavior);
                // The cart sheet reuses the tag "fragProductDetail", the same tag the detail sheet
                // is shown with.
                addFragment.show(getFragmentManager(), "fragProductDetail");
            }
        });


        // The bottom total card works as a second way to open the cart sheet and behaves exactly
        // like the pay button.
        cardViewBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CartFragment addFragment = CartFragment.newInstance(darrProductsSelected, "",iCartFragmentBehavior);

                addFragment.show(getFragmentManager(), "fragProductDetail");

            }
        });
    }

    /**
     * Shows the processing indicator and asks the server for the catalogue. OkHttp runs both
     * callbacks off the UI thread, so every view change below is posted through runOnUiThread.
     * Besides onCreateView, this method is called after the form returns and after the cart sheet
     * reports a finished purchase.
     */
    private void getCatalogCommerce() {
        mActivity.showDummyProcessing();
        EuropielApi.getInstance().getCatalogueEcommerce(mActivity.accessKey, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.hideDummyProcessing();
                        mActivity.displaySimpleAlert("Atención", "Ocurrió un error al conectarse con el servidor. " +
                                "Asegúrese de tener conexión a Internet.");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body at once, and the body can be consumed only once,
                // so the text is kept in a local variable for parsing.
                String strResponse = response.body().string();
                Log.d("ShopListFragment", strResponse);

                try {
                    JSONObject jsonObject = new JSONObject(strResponse);

                    // The key "reponseMsg" is read with that exact spelling; a response that lacks
                    // either key throws JSONException and falls into the catch below.
                    strResponseCode = jsonObject.getString("responseCode");
                    strMessage = jsonObject.getString("reponseMsg");

                    if (!jsonObject.isNull("data")) {
                        JSONArray itemsJsonArray = jsonObject.getJSONArray("data");
                        Gson gson = new Gson();
                        // Gson maps each object in the array to an EuropielProduct by field name,
                        // through the array's JSON text.
                        inputItemsArray = gson.fromJson(String.valueOf(itemsJsonArray), EuropielProduct[].class);
                    }

                    // The decision on the code and all view updates run on the UI thread, where
                    // strResponseCode and inputItemsArray are read as they stand when the Runnable
                    // runs.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // "00" is the only code treated as success. Any other code shows
                            // "Datos no disponibles" and leaves the list and cart as they are.
                            if (strResponseCode.compareTo("00") == 0) {
                                ArrayList<EuropielProduct> products = new ArrayList<>();
                                // The first empty list is thrown away at once. The catalogue shown
                                // is a fresh ArrayList copied from the decoded array.
                                products = new ArrayList<>(Arrays.asList(inputItemsArray));

                                // A saved cart takes the restore path: show the totals, copy
                                // selection flags onto the catalogue and ask for a discount.
                                // Without a saved cart, the catalogue is shown as it came.
                                if(mActivity.mSharedPreferences.contains("products")){

                                    Gson gson = new Gson();
                                    String json = mActivity.mSharedPreferences.getString("products", "");

                                    // The saved JSON is an EuropielProducts wrapper, the same
                                    // shape the handlers write. Its darrProducts list becomes the
                                    // new cart, a different object from the one in the arguments.
                                    EuropielProducts europielProducts = gson.fromJson(json, EuropielProducts.class);

                                    darrProductsSelected = europielProducts.darrProducts;
                                    // A cart with items shows the total card and its shadow. An
                                    // empty cart hides them with INVISIBLE, which keeps their
                                    // layout space.
                                    if (darrProductsSelected.size() > 0) {
                                        cardViewBottom.setVisibility(View.VISIBLE);
                                        llShadow.setVisibility(View.VISIBLE);
                                        tvAmountBottom.setText(getAmountToPay(darrProductsSelected));
                                        if (darrProductsSelected.size() == 1){
                                            // The activity flag gates a one-time prompt: the
                                            // prompt appears only for a one-item cart, and the
                                            // flag is cleared after it is shown, so later loads
                                            // skip it until the activity sets it again.
                                            if (mActivity.boolShowAlertPayment){
                                                LayoutInflater inflaterAPP = LayoutInflater.from(getContext());
                                                View v = inflaterAPP.inflate(R.layout.dialog_cart_custom, null);
                                                TextView tvBonusEmoji = v.findViewById(R.id.tv_dialog_cart_custom_bonus_emoji);
                                                Button btnDialogBtnKeepBuying = v.findViewById(R.id.btn_dialog_custom_keep_buying);
                                                Button btnDialogBtnGoToPay = v.findViewById(R.id.btn_dialog_custom_go_to_pay);

                                                TextView tvMessage = v.findViewById(R.id.tv_dialog_cart_custom_bonus);
                                                tvMessage.setText(getString(R.string.cart_message_add_1_product));

                                                // Builds the dialog's emoji text from a code point
                                                // through getEmojiByUnicode.
                                                tvBonusEmoji.setText(getEmojiByUnicode(0x1F911));
                                                // requireContext throws if the fragment is no longer
                                                // attached when this Runnable runs.
                                                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                                                final AlertDialog dialogCustom = builder.setView(v).create();
                                                dialogCustom.show();

                                                btnDialogBtnKeepBuying.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // Keep buying only closes the prompt and leaves the
                                                        // cart as it is.
                                                        dialogCustom.dismiss();
                                                    }
                                                });

                                                btnDialogBtnGoToPay.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        dialogCustom.dismiss();
                                                        // On the UI thread, runOnUiThread runs the action at
                                                        // once, so the indicator shows before the form
                                                        // activity starts.
                                                        mActivity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                mActivity.showDummyProcessing();
                                                            }
                                                        });


                                                        // With no stored card, the form opens straight away.
                                                        // The amount is the first item's promo price, which
                                                        // is the whole total because this path runs only for
                                                        // a one-item cart.
                                                        if (darrGetlastCardUsed.size() == 0) {
                                                            Intent intent = new Intent(getContext(), KushkiFormActivity.class);
                                                            intent.putExtra("amount", darrProductsSelected.get(0).strProductCostWithPromo);
                                                            intent.putExtra("products", darrProductsSelected);
                                                            intent.putExtra("accesskey", mActivity.accessKey);
                                                            startActivityForResult(intent, REQUEST_CODE_KUSHKI_FORM);
                                                        }else {
                                                            // The last four characters of the stored card
                                                            // number, whatever its length: 4111111111111111
                                                            // shows as "**** 1111", a 15-digit card too.
                                                            String strStoredNumber = darrGetlastCardUsed.get(0).getStrCardNumber();
                                                            String lastFourDigits = strStoredNumber.substring(Math.max(0, strStoredNumber.length() - 4));

                                                            // This question uses the platform
                                                            // android.app.AlertDialog, not the androidx builder
                                                            // used for the prompt above.
                                                            android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(mActivity).create();
                                                            alertDialog.setTitle("Atención");
                                                            alertDialog.setMessage("¿Deseas utilizar esta tarjeta **** "+ lastFourDigits + " para pagar?");

                                                            // "Si" also puts the stored cards in the intent
                                                            // under "cardsUsed". "No" sends the same amount,
                                                            // products and key without them.
                                                            alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "Si",
                                                                    new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                            Intent intent = new Intent(getContext(), KushkiFormActivity.class);
                                                                            intent.putExtra("amount", darrProductsSelected.get(0).strProductCostWithPromo);
                                                                            intent.putExtra("products", darrProductsSelected);
                                                                            intent.putExtra("accesskey", mActivity.accessKey);
                                                                            intent.putExtra("cardsUsed", darrGetlastCardUsed);
                                                                            startActivityForResult(intent, REQUEST_CODE_KUSHKI_FORM);
                                                                            dialog.dismiss();
                                                                            dialog.dismiss();
                                                                        }
                                                                    });

                                                            alertDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "No",
                                                                    new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                            Intent intent = new Intent(getContext(), KushkiFormActivity.class);
                                                                            intent.putExtra("amount", darrProductsSelected.get(0).strProductCostWithPromo);
                                                                            intent.putExtra("products", darrProductsSelected);
                                                                            intent.putExtra("accesskey", mActivity.accessKey);
                                                                            startActivityForResult(intent, REQUEST_CODE_KUSHKI_FORM);
                                                                            dialog.dismiss();
                                                                        }
                                                                    });

                                                            alertDialog.show();
                                                        }



                                                    }
                                                });

                                                // The flag is cleared as soon as the prompt is
                                                // shown, before any button is pressed.
                                                mActivity.boolShowAlertPayment = false;
                                            }
                                        }
                                    }else {
                                        cardViewBottom.setVisibility(View.INVISIBLE);
                                        llShadow.setVisibility(View.INVISIBLE);
                                    }

                                    // Draws the badge with the restored cart size. This needs
                                    // mToolbarMenu, which onPrepareOptionsMenu sets.
                                    createCartBadge(darrProductsSelected.size());

                                    // Products are matched by exact name, and every catalogue
                                    // entry with that name takes the saved flag. With 3 saved and
                                    // 20 listed products, this makes 60 comparisons.
                                    for (int i = 0; i < darrProductsSelected.size(); i++) {
                                        for (int j = 0; j < products.size(); j++) {
                                            if (darrProductsSelected.get(i).strProductName.compareTo(products.get(j).strProductName) == 0) {
                                                products.get(j).boolIsSelected = darrProductsSelected.get(i).boolIsSelected;
                                            }
                                        }
                                    }

                                    // The adapter is built from the catalogue after the flags are
                                    // copied, so selected rows render as selected from the start.
                                    subLoadRecyclerView(products);

                                    // The discount request is made only for two or more items. A
                                    // single item shows its own promo price and no subtotal or
                                    // bonus rows.
                                    if (darrProductsSelected.size() > 1){
                                        tvBonusLabel.setVisibility(View.VISIBLE);
                                        tvBonus.setVisibility(View.VISIBLE);
                                        llDecorator.setVisibility(View.VISIBLE);
                                        tvSubTotalLabel.setVisibility(View.VISIBLE);
                                        tvSubTotal.setVisibility(View.VISIBLE);
                                        // The subtotal row shows the sum of the items' own promo
                                        // prices, before the server's combined price replaces the
                                        // bottom total.
                                        tvSubTotal.setText(getAmountToPayWithoutCurrency(darrProductsSelected));
                                        ArrayList<EuropielProductsRequest> productsRequest = new ArrayList<>();

                                        for (EuropielProduct item:darrProductsSelected){
                                            // Each selected item needs strId to be a plain integer
                                            // string. The cost is sent in whole units, so "12.5"
                                            // goes as 12.
                                            productsRequest.add(new EuropielProductsRequest(Integer.parseInt(item.strId), item.strProductName, (int) Double.parseDouble(item.strProductCost)));
                                        }

                                        // This request sends the accessKey field read from
                                        // preferences in onCreateView.
                                        EuropielApi.getInstance().getDiscount(productsRequest, accessKey, new Callback() {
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
                                                    JSONObject jsonObject = new JSONObject(strResponse);

                                                    strResponseCode = jsonObject.getString("responseCode");
                                                    strMessage = jsonObject.getString("reponseMsg");

                                                    // Only "00" fills the five discount fields. On any
                                                    // other code they keep their previous values and an
                                                    // error alert is shown.
                                                    if (strResponseCode.compareTo("00") == 0) {

                                                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");

                                                        strProductCostWithPromo = jsonObjectData.getString("ProductCostWithPromo");
                                                        strProductCost = jsonObjectData.getString("ProductCost");
                                                        strDiscountRate = jsonObjectData.getString("DiscountRate");
                                                        strDiscountAmount = jsonObjectData.getString("DiscountAmount");
                                                        strTypeOfSale = jsonObjectData.getString("TypeOfSale");


                                                        mActivity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                mActivity.hideDummyProcessing();
                                                                // Bonus is the sum of the items' promo prices minus
                                                                // the server's combined promo price. For items at
                                                                // 100 and 150 with a server answer of 200, total is
                                                                // 250 and fBonus is 50. This restore path formats it
                                                                // with addCurrencyWithMinusOperator; the handlers
                                                                // use addCurrencyToNumber.
                                                                float total = 0;
                                                                for (EuropielProduct item : darrProductsSelected)
                                                                    total += Float.parseFloat(item.strProductCostWithPromo);

                                                                float fBonus = total - (Float.parseFloat(strProductCostWithPromo));

                                                                // The "$" is stripped from strDiscountAmount and the
                                                                // result is stored, but this Runnable displays only
                                                                // fBonus and the combined total.
                                                                strDiscountAmount = strDiscountAmount.replace("$", "");
                                                                tvBonus.setText(new CurrencyHelper().addCurrencyWithMinusOperator(String.valueOf(fBonus)));
                                                                // The bottom total switches from the plain sum to
                                                                // the server's combined promo price.
                                                                tvAmountBottom.setText(new CurrencyHelper().strShowTotal(strProductCostWithPromo));
                                                            }
                                                        });

                                                    } else {
                                                        mActivity.displaySimpleAlert("Atención", "Ha ocurrido un error.");
                                                        mActivity.hideDummyProcessing();
                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    mActivity.displaySimpleAlert("Atención", "Ha ocurrido un error.");
                                                    mActivity.hideDummyProcessing();
                                                }


                                            }
                                        });

                                    }
                                }else {
                                    // With no saved cart, the catalogue shows unchanged, and the
                                    // badge counts whatever list darrProductsSelected holds: the
                                    // argument list, or the empty initial list.
                                    subLoadRecyclerView(products);
                                    createCartBadge(darrProductsSelected.size());
                                }

                            }else {
                                // A code other than "00" gets a generic unavailable-data alert.
                                // The indicator is hidden by the call after the try block.
                                mActivity.displaySimpleAlert("Error", "Datos no disponibles");
                            }
                        }
                    });
                } catch (JSONException e) {
                    // A body that is not valid JSON, or lacks "responseCode" or "reponseMsg", ends
                    // here. The Runnable above is never posted, so nothing on screen changes.
                    e.printStackTrace();
                    mActivity.hideDummyProcessing();
                    mActivity.displaySimpleAlert("Atención", "Ha ocurrido un error.");
                }
                // Runs after the try block for every answer that reaches onResponse, parsed or
                // not. Only the Runnable's own work is still pending when it runs.
                mActivity.hideDummyProcessing();
            }
        });
    }

    /**
     * Replaces the adapter with a new one over the given list and registers this fragment for row
     * callbacks. The previous adapter's reference to the cart is dropped with it.
     */
    private void subLoadRecyclerView(ArrayList<EuropielProduct> products) {


        productsAdapter = new ProductsAdapter(products, getFragmentManager());
        productsAdapter.setAddProductSelected(this);
        rvShoplistfragment.setAdapter(productsAdapter);
        // Lets the shared pool keep up to 8 spare views of view type 0 instead of the default.
        rvShoplistfragment.getRecycledViewPool().setMaxRecycledViews(0, 8);
        // Predictive item animations are turned off, so a full data-set change redraws the rows
        // without animating them.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        rvShoplistfragment.setLayoutManager(layoutManager);

    }

    /**
     * Puts the item count on the cart icon, a LayerDrawable inflated from menu_cart.
     */
    private void createCartBadge(int pItemsInCart) {
        // the badge is only drawn on API 16 or higher
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return;
        }
        // The lookup needs mToolbarMenu to have been set by onPrepareOptionsMenu. The cart item's
        // icon must be a LayerDrawable, or the cast throws ClassCastException.
        MenuItem menuItem = mToolbarMenu.findItem(R.id.cart);
        LayerDrawable layerDrawable = (LayerDrawable) menuItem.getIcon();

        BadgeDrawable bd;
        // Reuse drawable if possible
        Drawable drawable = layerDrawable.findDrawableByLayerId(R.id.cart);
        // An existing badge drawable is reused only when the count is below 10. With 10 or more
        // items, a new BadgeDrawable is created and set.
        if (drawable != null && drawable instanceof BadgeDrawable && pItemsInCart < 10) {
            bd = (BadgeDrawable) drawable;
        } else {
            bd = new BadgeDrawable(getContext());
        }

        bd.setCount(pItemsInCart);
        // mutate gives the layer list its own state, so changing its badge layer does not alter
        // other drawables built from the same resource.
        layerDrawable.mutate();
        layerDrawable.setDrawableByLayerId(R.id.ic_badge, bd);

        // Setting the icon again makes the menu item pick up the changed layer.
        menuItem.setIcon(layerDrawable);
    }

    /**
     * Inflates menu_cart, which holds the R.id.cart item used by the badge and the click listener.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_cart, menu);
    }

    /**
     * Stores the menu for createCartBadge and attaches the cart click handler each time the menu
     * is prepared.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);


        mToolbarMenu = menu;
        MenuItem myMenuItem = menu.findItem(R.id.cart);
        myMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // A non-empty cart opens the cart sheet. An empty one shows a short toast, which
                // is the only other case a size can take.
                if (darrProductsSelected.size() >= 1){
                    CartFragment addFragment = CartFragment.newInstance(darrProductsSelected, "",iCartFragmentBehavior);
                    addFragment.show(getFragmentManager(), "fragProductDetail");
                }else if(darrProductsSelected.size() == 0){
                    Toast.makeText(getContext(), "No has agregado nada a tu carrito", Toast.LENGTH_SHORT).show();
                }
                // Returning false tells the menu the click was not consumed here, so the usual
                // item selection callbacks still run.
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * When the screen becomes visible again, it hides the activity's ivMenu image and turns
     * ivBurger into a back arrow that pops the fragment back stack.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(fragment instanceof ShopListFragment) {
            darrProductsSelected.size();
            mActivity.ivMenu.setVisibility(View.GONE);
            mActivity.ivBurger.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_europiel));
            mActivity.ivBurger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActivity.getSupportFragmentManager().popBackStack();
                }
            });
        }
    }

    /**
     * Called with the product's flag already set to the new state. True appends the product and
     * may show a prompt. False removes matching entries. Both paths then refresh the bottom bar,
     * ask for a discount when there are two or more items, save the cart and redraw the badge.
     */
    @Override
    public void onAddToCar(EuropielProduct product) {
        if (product.boolIsSelected ) {
            // A selected product is added without a duplicate check. The cart can hold the same
            // product more than once if this is called twice with it selected.
            darrProductsSelected.add(product);
            // The first item shows the pay prompt with its card question. The same flow is used on
            // restore, except that here the activity flag is not consulted.
            if (darrProductsSelected.size() == 1) {

                LayoutInflater inflaterAPP = LayoutInflater.from(getContext());
                View v = inflaterAPP.inflate(R.layout.dialog_cart_custom, null);
                TextView tvBonusEmoji = v.findViewById(R.id.tv_dialog_cart_custom_bonus_emoji);
                Button btnDialogBtnKeepBuying = v.findViewById(R.id.btn_dialog_custom_keep_buying);
                Button btnDialogBtnGoToPay = v.findViewById(R.id.btn_dialog_custom_go_to_pay);

                TextView tvMessage = v.findViewById(R.id.tv_dialog_cart_custom_bonus);
                tvMessage.setText(getString(R.string.cart_message_add_1_product));

                tvBonusEmoji.setText(getEmojiByUnicode(0x1F911));
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                final AlertDialog dialogCustom = builder.setView(v).create();
                dialogCustom.show();

                btnDialogBtnKeepBuying.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogCustom.dismiss();
                    }
                });

                btnDialogBtnGoToPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogCustom.dismiss();
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.showDummyProcessing();
                            }
                        });

                        if (darrGetlastCardUsed.size() == 0) {
                            Intent intent = new Intent(getContext(), KushkiFormActivity.class);
                            intent.putExtra("amount", darrProductsSelected.get(0).strProductCostWithPromo);
                            intent.putExtra("products", darrProductsSelected);
                            intent.putExtra("accesskey", mActivity.accessKey);
                            startActivityForResult(intent, REQUEST_CODE_KUSHKI_FORM);
                        }else {
                            // This reads the same last four characters as the restore path.
                            String strStoredNumber = darrGetlastCardUsed.get(0).getStrCardNumber();
                            String lastFourDigits = strStoredNumber.substring(Math.max(0, strStoredNumber.length() - 4));

                            android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(mActivity).create();
                            alertDialog.setTitle("Atención");
                            alertDialog.setMessage("¿Deseas utilizar esta tarjeta **** "+ lastFourDigits + " para pagar?");

                            alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "Si",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(getContext(), KushkiFormActivity.class);
                                            intent.putExtra("amount", darrProductsSelected.get(0).strProductCostWithPromo);
                                            intent.putExtra("products", darrProductsSelected);
                                            intent.putExtra("accesskey", mActivity.accessKey);
                                            intent.putExtra("cardsUsed", darrGetlastCardUsed);
                                            startActivityForResult(intent, REQUEST_CODE_KUSHKI_FORM);
                                            dialog.dismiss();
                                            dialog.dismiss();
                                        }
                                    });

                            alertDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(getContext(), KushkiFormActivity.class);
                                            intent.putExtra("amount", darrProductsSelected.get(0).strProductCostWithPromo);
                                            intent.putExtra("products", darrProductsSelected);
                                            intent.putExtra("accesskey", mActivity.accessKey);
                                            startActivityForResult(intent, REQUEST_CODE_KUSHKI_FORM);
                                            dialog.dismiss();
                                        }
                                    });

                            alertDialog.show();
                        }


                    }
                });
            }

            // The second item shows a different message whose pay button opens the cart sheet
            // instead of the form.
            if (darrProductsSelected.size() == 2) {
                LayoutInflater inflaterAPP = LayoutInflater.from(getContext());
                View v = inflaterAPP.inflate(R.layout.dialog_cart_custom, null);

                TextView tvMessage = v.findViewById(R.id.tv_dialog_cart_custom_bonus);
                tvMessage.setText(getString(R.string.cart_message_add_2_product));

                TextView tvBonusEmoji = v.findViewById(R.id.tv_dialog_cart_custom_bonus_emoji);
                Button btnDialogBtnKeepBuying = v.findViewById(R.id.btn_dialog_custom_keep_buying);
                Button btnDialogBtnGoToPay = v.findViewById(R.id.btn_dialog_custom_go_to_pay);

                tvBonusEmoji.setText(getEmojiByUnicode(0x1F911));
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                final AlertDialog dialogCustom = builder.setView(v).create();
                dialogCustom.show();

                btnDialogBtnKeepBuying.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogCustom.dismiss();
                    }
                });

                btnDialogBtnGoToPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogCustom.dismiss();
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.showDummyProcessing();
                            }
                        });
                        CartFragment addFragment = CartFragment.newInstance(darrProductsSelected, "",iCartFragmentBehavior);
                        addFragment.show(getFragmentManager(), "fragProductDetail");
                    }
                });

            }

        } else {
            // Removes by exact product name, then removes the passed object by equals, so the
            // entry goes even when the stored copy has a different name.
            for (int i = 0; i < darrProductsSelected.size(); i++) {
                if (darrProductsSelected.get(i).strProductName
                        .compareTo(product.strProductName) == 0) {
                    darrProductsSelected.remove(i);
                }
            }
            darrProductsSelected.remove(product);
        }

        // With items left, the bottom card shows the plain sum first. For two or more items, the
        // discount answer later replaces it with the server price.
        if (darrProductsSelected.size() > 0) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The adapter is pointed at the current cart list so its rows read the same
                    // selection state.
                    productsAdapter.darrProductsSelected=darrProductsSelected;
                    cardViewBottom.setVisibility(View.VISIBLE);
                    llShadow.setVisibility(View.VISIBLE);
                    tvAmountBottom.setText(getAmountToPay(darrProductsSelected));

                    if (darrProductsSelected.size() > 1){
                        tvBonusLabel.setVisibility(View.VISIBLE);
                        tvBonus.setVisibility(View.VISIBLE);
                        llDecorator.setVisibility(View.VISIBLE);
                        tvSubTotalLabel.setVisibility(View.VISIBLE);
                        tvSubTotal.setVisibility(View.VISIBLE);
                        tvSubTotal.setText(getAmountToPayWithoutCurrency(darrProductsSelected));
                        ArrayList<EuropielProductsRequest> products = new ArrayList<>();
                        // The indicator is shown here and hidden by either discount callback or
                        // the error branches.
                        mActivity.showDummyProcessing();

                        for (EuropielProduct item:darrProductsSelected){
                            // This builds the same discount request as the restore path, with the
                            // cost in whole units.
                            products.add(new EuropielProductsRequest(Integer.parseInt(item.strId), item.strProductName, (int) Double.parseDouble(item.strProductCost)));
                        }

                        // Same request and bonus computation as the restore path. Each handler
                        // starts its own request, so two quick changes can leave two answers in
                        // flight, and the one that arrives last sets the shown totals.
                        EuropielApi.getInstance().getDiscount(products, accessKey, new Callback() {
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
                                    JSONObject jsonObject = new JSONObject(strResponse);

                                    strResponseCode = jsonObject.getString("responseCode");
                                    strMessage = jsonObject.getString("reponseMsg");

                                    if (strResponseCode.compareTo("00") == 0) {

                                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");

                                        strProductCostWithPromo = jsonObjectData.getString("ProductCostWithPromo");
                                        strProductCost = jsonObjectData.getString("ProductCost");
                                        strDiscountRate = jsonObjectData.getString("DiscountRate");
                                        strDiscountAmount = jsonObjectData.getString("DiscountAmount");
                                        strTypeOfSale = jsonObjectData.getString("TypeOfSale");


                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mActivity.hideDummyProcessing();
                                                float total = 0;
                                                for (EuropielProduct item : darrProductsSelected)
                                                    total += Float.parseFloat(item.strProductCostWithPromo);

                                                // Same bonus formula as on restore: 100 plus 150
                                                // against a server price of 200 gives 50, formatted
                                                // here with addCurrencyToNumber.
                                                float fBonus = total - (Float.parseFloat(strProductCostWithPromo));

                                                strDiscountAmount = strDiscountAmount.replace("$", "");
                                                tvBonus.setText(new CurrencyHelper().addCurrencyToNumber(String.valueOf(fBonus)));
                                                tvAmountBottom.setText(new CurrencyHelper().strShowTotal(strProductCostWithPromo));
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

                    }else {
                        // A single item hides the subtotal, bonus and decorator rows with GONE, so
                        // they take no space.
                        tvBonusLabel.setVisibility(View.GONE);
                        tvBonus.setVisibility(View.GONE);
                        llDecorator.setVisibility(View.GONE);
                        tvSubTotalLabel.setVisibility(View.GONE);
                        tvSubTotal.setVisibility(View.GONE);
                    }
                }
            });

        } else {
            // An empty cart hides the total card. getAmountToPay over an empty list formats a
            // total of "0.0".
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cardViewBottom.setVisibility(View.INVISIBLE);
                    llShadow.setVisibility(View.INVISIBLE);
                    tvAmountBottom.setText(getAmountToPay(darrProductsSelected));
                }
            });
            cardViewBottom.setVisibility(View.INVISIBLE);
            llShadow.setVisibility(View.INVISIBLE);
            tvAmountBottom.setText(getAmountToPay(darrProductsSelected));

        }
        // Saves the cart under "products" in the "shared" preferences file. The catalogue load
        // reads that key back through mActivity.mSharedPreferences when it next runs.
        sharedEditor = mActivity.getSharedPreferences("shared", Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        EuropielProducts europielProducts = new EuropielProducts(darrProductsSelected);
        String json = gson.toJson(europielProducts);

        sharedEditor.putString("products", json);
        sharedEditor.commit();
        sharedEditor.apply();
        // Redraws the badge with the new cart size once the list has changed.
        createCartBadge(darrProductsSelected.size());
    }

    /**
     * Opens the detail sheet for the tapped product, passing the cart and this fragment so the
     * sheet can report back through onGoShopList. requireFragmentManager throws if the fragment is
     * not attached.
     */
    @Override
    public void onClickSelectProduct(EuropielProduct item) {
        bottomSheetFragment = ProductDetailFragment.newInstance(item, darrProductsSelected, this);
        bottomSheetFragment.show(requireFragmentManager(), "fragProductDetail");

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Any return from the form, paid or cancelled, reloads the catalogue. The reload also re-reads
     * the saved cart from preferences.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_KUSHKI_FORM){
            getCatalogCommerce();
        }
    }

    /**
     * Sums each item's strProductCostWithPromo as a Float and returns Float.toString of the sum:
     * 100 and 50 give "150.0", and 100 and 49.5 give "149.5". A price that does not parse throws
     * NumberFormatException.
     */
    private String getAmountToPayWithouthSimbols(ArrayList<EuropielProduct> products) {
        Float total=0F;
        for (EuropielProduct item:products){
            total+=Float.parseFloat(item.strProductCostWithPromo);
        }
        return total.toString();
    }

    /**
     * The same sum as above, passed to CurrencyHelper.addCurrencyToNumber. It fills the subtotal
     * row.
     */
    private String getAmountToPayWithoutCurrency(ArrayList<EuropielProduct> products) {
        Float total=0F;
        for (EuropielProduct item:products){
            total+=Float.parseFloat(item.strProductCostWithPromo);
        }
        return new CurrencyHelper().addCurrencyToNumber(total.toString());
    }

    /**
     * The same sum, formatted by CurrencyHelper.strShowTotal for the bottom total. An empty list
     * passes "0.0".
     */
    private String getAmountToPay(ArrayList<EuropielProduct> darrProductsSelected) {
        Float total=0F;
        for (EuropielProduct item:darrProductsSelected){
            total+=Float.parseFloat(item.strProductCostWithPromo);
        }
        return new CurrencyHelper().strShowTotal(total.toString());
    }

    /**
     * Character.toChars returns one char for a code point up to 0xFFFF and a surrogate pair above
     * it. A value that is not a valid code point throws IllegalArgumentException.
     */
    public String getEmojiByUnicode(int unicode){
        return new String(Character.toChars(unicode));
    }

    /**
     * Fills darrGetlastCardUsed asynchronously. Each answer replaces the list, since the view (and
     * this request) is created again when the screen comes back. Failures are ignored, which
     * leaves the list as it was.
     */
    private void getLastCardUsed() {

        // The card service is built with mActivity.accessKey, and the call runs in the background
        // through enqueue.
        Retrofit.buildService(mActivity.accessKey).create(CreditCardsEndPoint.class).getLastCardUsed().enqueue(new retrofit2.Callback<GetLastCardUsedResponse>() {
            @Override
            public void onResponse(retrofit2.Call<GetLastCardUsedResponse> call, retrofit2.Response<GetLastCardUsedResponse> response) {

                // The list is cleared before checking the body, so a null body or an empty card
                // list also leaves it empty, and the next payment skips the card question.
                darrGetlastCardUsed.clear();
                if (response.body() != null && !(response.body().getDarrLastCardUsedModel().isEmpty())) {

                    darrGetlastCardUsed.addAll(response.body().getDarrLastCardUsedModel());
                }
            }

            @Override
            public void onFailure(retrofit2.Call<GetLastCardUsedResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Called with a product to drop. It removes the first cart entry with the same strId, clears
     * that product's flag in the adapter, then refreshes, saves and redraws as onAddToCar does.
     */
    @Override
    public void onRemoveProduct(EuropielProduct product) {
        int iPosition = 0;
        for (EuropielProduct prodSelected : darrProductsSelected) {
            if (product.strId.compareTo(prodSelected.strId) == 0) {
                // Removing by the index counted so far is what makes the break needed. A for-each
                // loop that kept going after a removal would throw ConcurrentModificationException
                // on its next step.
                darrProductsSelected.remove(iPosition);

                productsAdapter.darrProductsSelected=darrProductsSelected;
                break;
            }

            iPosition++;
        }

        // Every adapter product with the same strId is marked unselected, so its row no longer
        // shows as chosen. The adapter is redrawn for each match.
        for (EuropielProduct item : productsAdapter.products) {
            if (product.strId.compareTo(item.strId) == 0){
                item.boolIsSelected = false;
                productsAdapter.notifyDataSetChanged();
            }
        }


        // From here on, the code matches onAddToCar: the bottom bar is shown or hidden, a discount
        // is requested for two or more items, the cart is saved and the badge is redrawn.
        if (darrProductsSelected.size() > 0) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    productsAdapter.darrProductsSelected=darrProductsSelected;
                    cardViewBottom.setVisibility(View.VISIBLE);
                    llShadow.setVisibility(View.VISIBLE);
                    tvAmountBottom.setText(getAmountToPay(darrProductsSelected));
                    if (darrProductsSelected.size() > 1){
                        tvBonusLabel.setVisibility(View.VISIBLE);
                        tvBonus.setVisibility(View.VISIBLE);
                        llDecorator.setVisibility(View.VISIBLE);
                        tvSubTotalLabel.setVisibility(View.VISIBLE);
                        tvSubTotal.setVisibility(View.VISIBLE);
                        tvSubTotal.setText(getAmountToPayWithoutCurrency(darrProductsSelected));
                        ArrayList<EuropielProductsRequest> products = new ArrayList<>();
                        mActivity.showDummyProcessing();

                        for (EuropielProduct item:darrProductsSelected){
                            // This is the same parsing rule for the discount request built after a
                            // removal.
                            products.add(new EuropielProductsRequest(Integer.parseInt(item.strId), item.strProductName, (int) Double.parseDouble(item.strProductCost)));
                        }

                        // A failed request only hides the indicator. The subtotal and bonus rows
                        // keep the values they had before.
                        EuropielApi.getInstance().getDiscount(products, accessKey, new Callback() {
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
                                    JSONObject jsonObject = new JSONObject(strResponse);

                                    strResponseCode = jsonObject.getString("responseCode");
                                    strMessage = jsonObject.getString("reponseMsg");

                                    if (strResponseCode.compareTo("00") == 0) {

                                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");

                                        strProductCostWithPromo = jsonObjectData.getString("ProductCostWithPromo");
                                        strProductCost = jsonObjectData.getString("ProductCost");
                                        strDiscountRate = jsonObjectData.getString("DiscountRate");
                                        strDiscountAmount = jsonObjectData.getString("DiscountAmount");
                                        strTypeOfSale = jsonObjectData.getString("TypeOfSale");


                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mActivity.hideDummyProcessing();
                                                float total = 0;
                                                for (EuropielProduct item : darrProductsSelected)
                                                    total += Float.parseFloat(item.strProductCostWithPromo);

                                                float fBonus = total - (Float.parseFloat(strProductCostWithPromo));

                                                strDiscountAmount = strDiscountAmount.replace("$", "");
                                                tvBonus.setText(new CurrencyHelper().addCurrencyToNumber(String.valueOf(fBonus)));
                                                tvAmountBottom.setText(new CurrencyHelper().strShowTotal(strProductCostWithPromo));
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

                    }else {
                        tvBonusLabel.setVisibility(View.GONE);
                        tvBonus.setVisibility(View.GONE);
                        llDecorator.setVisibility(View.GONE);
                        tvSubTotalLabel.setVisibility(View.GONE);
                        tvSubTotal.setVisibility(View.GONE);
                    }
                }
            });

        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cardViewBottom.setVisibility(View.INVISIBLE);
                    llShadow.setVisibility(View.INVISIBLE);
                    tvAmountBottom.setText(getAmountToPay(darrProductsSelected));
                }
            });
            cardViewBottom.setVisibility(View.INVISIBLE);
            llShadow.setVisibility(View.INVISIBLE);
            tvAmountBottom.setText(getAmountToPay(darrProductsSelected));

        }
        // The shortened cart is written under "products", so a catalogue reload restores it
        // without the removed product.
        sharedEditor = mActivity.getSharedPreferences("shared", Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        EuropielProducts europielProducts = new EuropielProducts(darrProductsSelected);
        String json = gson.toJson(europielProducts);

        sharedEditor.putString("products", json);
        sharedEditor.commit();
        sharedEditor.apply();
        createCartBadge(darrProductsSelected.size());
    }

    /**
     * Reloads the catalogue, which in turn re-reads the cart saved in preferences and redraws the
     * list, totals and badge.
     */
    @Override
    public void onFinishShopSucessFully() {
        getCatalogCommerce();
    }

    /**
     * Called when the detail sheet returns. It adds and removes nothing itself: it redraws the
     * rows, shows the two-item prompt when the product is selected and the cart holds exactly two,
     * then refreshes the totals, discount, saved cart and badge from the list as it now stands.
     */
    @Override
    public void onGoShopList(EuropielProduct product) {
        productsAdapter.notifyDataSetChanged();
        // The two-item message opens the cart sheet from its pay button, like the second-item
        // prompt in onAddToCar.
        if (product.boolIsSelected && darrProductsSelected.size() == 2) {
            LayoutInflater inflaterAPP = LayoutInflater.from(getContext());
            View v = inflaterAPP.inflate(R.layout.dialog_cart_custom, null);

            TextView tvMessage = v.findViewById(R.id.tv_dialog_cart_custom_bonus);
            tvMessage.setText(getString(R.string.cart_message_add_2_product));

            TextView tvBonusEmoji = v.findViewById(R.id.tv_dialog_cart_custom_bonus_emoji);
            Button btnDialogBtnKeepBuying = v.findViewById(R.id.btn_dialog_custom_keep_buying);
            Button btnDialogBtnGoToPay = v.findViewById(R.id.btn_dialog_custom_go_to_pay);

            tvBonusEmoji.setText(getEmojiByUnicode(0x1F911));
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            final AlertDialog dialogCustom = builder.setView(v).create();
            dialogCustom.show();

            btnDialogBtnKeepBuying.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCustom.dismiss();
                }
            });

            btnDialogBtnGoToPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCustom.dismiss();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.showDummyProcessing();
                        }
                    });
                    CartFragment addFragment = CartFragment.newInstance(darrProductsSelected, "",iCartFragmentBehavior);
                    addFragment.show(getFragmentManager(), "fragProductDetail");
                }
            });

        }

        // The same refresh as the other handlers: the bottom bar, the discount request for two or
        // more items and the bonus computed from the server's combined price.
        if (darrProductsSelected.size() > 0) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    productsAdapter.darrProductsSelected=darrProductsSelected;
                    cardViewBottom.setVisibility(View.VISIBLE);
                    llShadow.setVisibility(View.VISIBLE);
                    tvAmountBottom.setText(getAmountToPay(darrProductsSelected));

                    if (darrProductsSelected.size() > 1){
                        tvBonusLabel.setVisibility(View.VISIBLE);
                        tvBonus.setVisibility(View.VISIBLE);
                        llDecorator.setVisibility(View.VISIBLE);
                        tvSubTotalLabel.setVisibility(View.VISIBLE);
                        tvSubTotal.setVisibility(View.VISIBLE);
                        tvSubTotal.setText(getAmountToPayWithoutCurrency(darrProductsSelected));
                        ArrayList<EuropielProductsRequest> products = new ArrayList<>();
                        mActivity.showDummyProcessing();

                        for (EuropielProduct item:darrProductsSelected){
                            // This is the same parsing rule for the discount request built when
                            // returning from the detail sheet.
                            products.add(new EuropielProductsRequest(Integer.parseInt(item.strId), item.strProductName, (int) Double.parseDouble(item.strProductCost)));
                        }

                        EuropielApi.getInstance().getDiscount(products, accessKey, new Callback() {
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
                                    JSONObject jsonObject = new JSONObject(strResponse);

                                    strResponseCode = jsonObject.getString("responseCode");
                                    strMessage = jsonObject.getString("reponseMsg");

                                    if (strResponseCode.compareTo("00") == 0) {

                                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");

                                        strProductCostWithPromo = jsonObjectData.getString("ProductCostWithPromo");
                                        strProductCost = jsonObjectData.getString("ProductCost");
                                        strDiscountRate = jsonObjectData.getString("DiscountRate");
                                        strDiscountAmount = jsonObjectData.getString("DiscountAmount");
                                        strTypeOfSale = jsonObjectData.getString("TypeOfSale");


                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mActivity.hideDummyProcessing();
                                                float total = 0;
                                                for (EuropielProduct item : darrProductsSelected)
                                                    total += Float.parseFloat(item.strProductCostWithPromo);

                                                float fBonus = total - (Float.parseFloat(strProductCostWithPromo));

                                                strDiscountAmount = strDiscountAmount.replace("$", "");
                                                tvBonus.setText(new CurrencyHelper().addCurrencyToNumber(String.valueOf(fBonus)));
                                                tvAmountBottom.setText(new CurrencyHelper().strShowTotal(strProductCostWithPromo));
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

                    }else {
                        tvBonusLabel.setVisibility(View.GONE);
                        tvBonus.setVisibility(View.GONE);
                        llDecorator.setVisibility(View.GONE);
                        tvSubTotalLabel.setVisibility(View.GONE);
                        tvSubTotal.setVisibility(View.GONE);
                    }
                }
            });

        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cardViewBottom.setVisibility(View.INVISIBLE);
                    llShadow.setVisibility(View.INVISIBLE);
                    tvAmountBottom.setText(getAmountToPay(darrProductsSelected));
                }
            });
            cardViewBottom.setVisibility(View.INVISIBLE);
            llShadow.setVisibility(View.INVISIBLE);
            tvAmountBottom.setText(getAmountToPay(darrProductsSelected));

        }
        // Saves the cart under "products" in the "shared" file, so the next catalogue load
        // restores the detail sheet's changes.
        sharedEditor = mActivity.getSharedPreferences("shared", Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        EuropielProducts europielProducts = new EuropielProducts(darrProductsSelected);
        String json = gson.toJson(europielProducts);

        sharedEditor.putString("products", json);
        sharedEditor.commit();
        sharedEditor.apply();
        createCartBadge(darrProductsSelected.size());
    }
}
