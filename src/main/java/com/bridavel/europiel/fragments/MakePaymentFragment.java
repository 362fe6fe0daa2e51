/*
 * Shows the user's current and due balances, lets them pick an amount to pay and hands that amount
 * to KushkiFormActivity. onCreateView reads stored settings, prefills the amount field and asks
 * the server for the balance; the answer arrives on a background thread and is posted to the UI
 * thread. onResume attaches a currency formatter to the field and refreshes darrGetlastCardUsed,
 * which the continue button reads to decide whether to offer the last card used. onPause resets
 * the stored amount and notification flag. A successful form result pops this fragment.
 */
package com.bridavel.europiel.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.KushkiFormActivity;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.helpers.CurrencyHelper;
import com.bridavel.europiel.helpers.ProgressHUD;
import com.bridavel.europiel.models.AccountHolderInfo;
import com.bridavel.europiel.models.GMTDate;
import com.bridavel.europiel.network.CreditCardsEndPoint;
import com.bridavel.europiel.network.Retrofit;
import com.bridavel.europiel.retrofit_models.GetLastCardUsedModel;
import com.bridavel.europiel.retrofit_responses.GetLastCardUsedResponse;
import com.bridavel.europiel.services.EuropielApi;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import mx.com.netpay.netpaysdk.NetpaySDKBuilder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MakePaymentFragment extends Fragment {
    String strAmountResponse;
    String strResponseCode;
    String strTickerNumberReponse;
    String strDateReponse;
    String strBank;
    /**
     * Only ARG_PARAM2 is written by newInstance and read by onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    Locale locale;
    /**
     * Passed with every launch of KushkiFormActivity and matched in onActivityResult to tell its
     * result apart from others.
     */
    private final static int REQUEST_CODE_KUSHKI_FORM = 101;
    EditText etAmmount;
    private LinearLayout ll;

    private String strKushkiToken = "";

    private String strTitle;
    private String strMessage;
    private String strAmount;
    /**
     * Value passed through newInstance, used to prefill the amount field unless a stored "amount"
     * overrides it.
     */
    private String strAmountForkushki;

    private TextView textViewResult;

    private Button buttonCotinueWithPayment;
    private Button buttonCotinueWithPayment1;
    private MainActivity mActivity;
    private Context context;
    /**
     * boolIsBuying stays null unless the preference exists; the balance callback treats null the
     * same as false.
     */
    private Boolean boolIsBuying,boolIsHolderAccountInfoComplete=false;
    public AccountHolderInfo mAccountHolderInfo;

    /**
     * Api Key of the account
     */
    private static final String apiKey = "YOUR_NETPAY_PUBLIC_KEY";

    /**
     * Writes go to the "shared" preferences file. Reads elsewhere go through
     * mActivity.mSharedPreferences.
     */
    private SharedPreferences.Editor sharedEditor;
    private String accessKey;
    private String countryCode = "";
    private String apiKeyProd = null;
    private TextView tvCurrentBalance, tvDueBalance, tvNextPayment, tvAmountToPayLabel;
    private TextInputLayout tilAmountToPay;
    private ImageView ivBack;
    private ConstraintLayout clNeedHelp;
    /**
     * Both stay empty until the balance response arrives, so tapping a balance option earlier
     * writes an empty amount.
     */
    private String strTotalBalance = "", strDueBalance = "";
    private boolean boolIsComeFromNotification = false;

    private TextView tvCurrentBalanceV2;

    private TextView tvCheckTotalBalance, tvCheckDueBalance, tvCheckAnotherAmmount;
    /**
     * Selection state of the three amount options; the due balance starts selected, matching the
     * due amount written into the field once the balance arrives.
     */
    private boolean boolCheckedTotalBalance = false,
            boolCheckedDueBalance = true,
            boolCheckedAnotherAmmount = false;

    /**
     * Filled by getLastCardUsed and read by the continue button; an empty list skips the card
     * dialog.
     */
    private ArrayList<GetLastCardUsedModel> darrGetlastCardUsed = new ArrayList<>();

    public MakePaymentFragment() {
    }

    /**
     * Stores the single argument under ARG_PARAM2, the key onCreate reads back.
     */
    public static MakePaymentFragment newInstance(String param1) {
        MakePaymentFragment fragment = new MakePaymentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM2, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            strAmountForkushki = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cast requires a MainActivity host; any other host throws ClassCastException here.
        mActivity = (MainActivity) getActivity();

        //code para el funcionamiento de proceso dummy

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.showDummyProcessing();
            }
        });

        // Each contains check keeps the field default when a key is absent, so countryCode stays
        // "" and the comparisons below never see null from a missing key.
        if (mActivity.mSharedPreferences.contains("accessKey")) {
            accessKey = mActivity.mSharedPreferences.getString("accessKey", null);
        }
        if (mActivity.mSharedPreferences.contains("countryCode")) {
            countryCode = mActivity.mSharedPreferences.getString("countryCode", null);
            locale = new Locale("es");
        }
        if (mActivity.mSharedPreferences.contains("boolIsBuying")) {
            boolIsBuying = mActivity.mSharedPreferences.getBoolean("boolIsBuying", false);
        }
        if (mActivity.mSharedPreferences.contains("ApiKeyPublic")) {
            apiKeyProd = mActivity.mSharedPreferences.getString("ApiKeyPublic", null);
        }

        NetpaySDKBuilder.getNetpaySDK();

        final View view = inflater.inflate(R.layout.fragment_make_payment, container, false);
        mActivity.showDummyProcessing();
        clNeedHelp = view.findViewById(R.id.cl_need_help);
        sharedEditor = mActivity.getSharedPreferences("shared", Context.MODE_PRIVATE).edit();
        ll = view.findViewById(R.id.ll_make_payment);
        buttonCotinueWithPayment = view.findViewById(R.id.buttonContinueWithPayment);
        buttonCotinueWithPayment1 = view.findViewById(R.id.buttonContinueWithPayment2);
        tilAmountToPay = view.findViewById(R.id.til_amount_to_pay);
        etAmmount = view.findViewById(R.id.et_amount_to_pay);

        tvCurrentBalanceV2 = view.findViewById(R.id.tv_current_balance);

        tvDueBalance = view.findViewById(R.id.tv_due_balance);
        tvNextPayment = view.findViewById(R.id.tv_next_payment);
        ivBack = view.findViewById(R.id.iv_back_image);

        tvCheckTotalBalance = view.findViewById(R.id.tv_check_total_balance);
        tvCheckDueBalance = view.findViewById(R.id.tv_check_due_balance);
        tvCheckAnotherAmmount = view.findViewById(R.id.tv_check_another_ammount);

        // Every touch empties the field. Returning false lets the EditText still handle the event
        // and take focus and the keyboard.
        tilAmountToPay.getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etAmmount.getText().clear();
                etAmmount.requestFocus();
                //ponemos esto para que profundice al evento y haga lo que tiene que hazer de enfocar el TextInputEditText
                return false;
            }
        });

        textViewResult = view.findViewById(R.id.tvResult);

        tvCurrentBalance = view.findViewById(R.id.tv__make_payment_current_balance);
        tvAmountToPayLabel = view.findViewById(R.id.tv_amount_to_pay_label);

        String strAmountLabel = "Monto a pagar";
        // Only MX and CO add a currency suffix. Any other code, or none stored, leaves the label
        // text from the layout.
        if (countryCode.equals("MX")) {
            tvAmountToPayLabel.setText(strAmountLabel + " (MXN)");
        } else if (countryCode.equals("CO")) {
            tvAmountToPayLabel.setText(strAmountLabel + " (COP)");
        }

        // The argument is written first and a stored "amount" then replaces it. Because onPause
        // stores "0", returning to this screen shows "$0".
        if (strAmountForkushki != null) {
            etAmmount.setText(strAmountForkushki);
        }

        if (mActivity.mSharedPreferences.contains("amount")) {
            strAmount = mActivity.mSharedPreferences.getString("amount", null);
            etAmmount.setText("$" + strAmount);
        }

        // No formatter is attached yet (it is added in onResume), so the text is checked as
        // written. Example: "$0" leaves the button disabled.
        if ((etAmmount.getText().toString().isEmpty()) || (etAmmount.getText().toString().compareTo("$0") == 0)) {
            buttonCotinueWithPayment.setEnabled(false);
        } else {
            buttonCotinueWithPayment.setBackgroundColor(getContext().getColor(R.color.cancel_bolor_for_button));
            buttonCotinueWithPayment.setEnabled(true);
        }

        buttonCotinueWithPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only "$" is stripped, so commas survive. Example: "$12,345" is stored and sent
                // as "12,345".
                strAmount = etAmmount.getText().toString();
                if (strAmount.contains("$")) {
                    strAmount = strAmount.replace("$", "");
                }

                sharedEditor.putString("amount", strAmount);
                sharedEditor.apply();


                // An empty list means either the card request has not answered yet or it returned
                // no cards. In both cases the form opens with no card offered.
                if (darrGetlastCardUsed.size() == 0) {
                    Intent intent = new Intent(getContext(), KushkiFormActivity.class);
                    intent.putExtra("amount", strAmount);
                    intent.putExtra("accesskey", mActivity.accessKey);
                    startActivityForResult(intent, REQUEST_CODE_KUSHKI_FORM);
                } else {
                    // The last four characters of the stored number, whatever its length (15-digit
                    // cards and masked numbers too).
                    String strStoredNumber = darrGetlastCardUsed.get(0).getStrCardNumber();
                    String cardLastFourDigits = "**** " + strStoredNumber.substring(Math.max(0, strStoredNumber.length() - 4));
                    AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
                    alertDialog.setTitle("Atención");
                    alertDialog.setMessage("¿Deseas utilizar esta tarjeta " + cardLastFourDigits + " para pagar?");

                    String strPosBtn = "Si";
                    String strNegBtn = "No";
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, strPosBtn,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent intent = new Intent(getContext(), KushkiFormActivity.class);
                                    intent.putExtra("amount", strAmount);
                                    intent.putExtra("accesskey", mActivity.accessKey);
                                    // Only the "Si" path passes the card list. "No" opens the same
                                    // form without it.
                                    intent.putExtra("cardsUsed", darrGetlastCardUsed);
                                    startActivityForResult(intent, REQUEST_CODE_KUSHKI_FORM);

                                    dialog.dismiss();

                                }
                            });

                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, strNegBtn,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent intent = new Intent(getContext(), KushkiFormActivity.class);
                                    intent.putExtra("amount", strAmount);
                                    intent.putExtra("accesskey", mActivity.accessKey);
                                    startActivityForResult(intent, REQUEST_CODE_KUSHKI_FORM);
                                    dialog.dismiss();

                                }
                            });

                    alertDialog.show();
                }


            }
        });


        if (mActivity.mSharedPreferences.contains("boolIsComeFromNotification")) {
            boolIsComeFromNotification = mActivity.mSharedPreferences.getBoolean("boolIsComeFromNotification", false);
        }

        // OkHttp runs these callbacks on a background thread, which is why every view change below
        // is posted with runOnUiThread.
        EuropielApi.getInstance().getPaymentBalance(mActivity.accessKey, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure hides the overlay and alerts, and leaves the balances and
                // amount as they were.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.hideDummyProcessing();
                        mActivity.displaySimpleAlert("Atención", "Ocurrió un error al conectarse con el servidor. Asegúrese de tener conexión a Internet.");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so the whole text is kept in json for logging
                // and parsing.
                final String json = response.body().string();
                Log.d("BalanceFragment", json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // A missing "Value" or "PaymentBalance" object, or a missing field, throws
                    // JSONException. That hides the overlay and shows an error, and the views keep
                    // their previous text.
                    final JSONObject jsonObjVlueBalance = jsonObject.getJSONObject("Value").getJSONObject("PaymentBalance");
                    final double dbCurrentBalance = jsonObjVlueBalance.getDouble("CurrentBalance");
                    final double dbDueBalance = jsonObjVlueBalance.getDouble("BalanceDue");
                    String strNextPayment = jsonObjVlueBalance.getString("NextPayment");

                    // org.json returns the text "null" for a JSON null. That case shows a blank
                    // next-payment date. A zero current balance shows "Liquidado" instead of a
                    // date.
                    if (strNextPayment.equals("null")) {
                        strNextPayment = " ";
                    } else {
                        if (dbCurrentBalance == 0)
                            strNextPayment = "Liquidado";
                        else {
                            strNextPayment = GMTDate.convertFromGMT(strNextPayment);
                            strNextPayment = strNextPayment.split("T")[0];
                            // yyyy-MM-dd -> dd/MM/yyyy
                            String[] arrwords = strNextPayment.split("-");
                            strNextPayment = arrwords[2] + "/" + arrwords[1] + "/" + arrwords[0];
                        }

                    }
                    String finalStrNextPayment = strNextPayment;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            /**
                             * Si viene de notificaciones solo debe poder pagar solo los vencidos
                             */
                            if(etAmmount.getText().toString() != null) {
                                // Example: "$1,500" becomes "1500" and then 1500. An empty field
                                // counts as 0, and a cents-only amount such as "$0.50" truncates
                                // to 0, so it does not lock the field.
                                String auxAmount = etAmmount.getText().toString().replace("$", "").replace(",", "");
                                if (auxAmount.isEmpty())
                                    auxAmount = "0";

                                int nAmountToPayInt = (int) Float.parseFloat(auxAmount);

                                // The enabled state set here lasts only briefly, because the field
                                // is disabled again further down once the due balance is written
                                // into it.
                                if (boolIsComeFromNotification && nAmountToPayInt > 0) { //cuanto pagares es mayor a 0
                                    etAmmount.setEnabled(false);
                                } else {
                                    etAmmount.setEnabled(true);
                                }
                            }
                            // The overlay and touch block stay only when boolIsBuying is true. A
                            // null or false value hides the overlay and restores touch.
                            mActivity.showDummyProcessing();
                            ProgressHUD.setTouchable(false);
                            if(boolIsBuying == null) {
                                mActivity.hideDummyProcessing();
                                ProgressHUD.setTouchable(true);
                            } else if(boolIsBuying == false){
                                mActivity.hideDummyProcessing();
                                ProgressHUD.setTouchable(true);
                            }

                            // FLAG_NOT_TOUCHABLE makes the whole window ignore touches, so while
                            // buying the user cannot interact until the flag is cleared.
                            if(!ProgressHUD.isTouchable()){
                                mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            }
                            else{
                                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            }

                            // Both balances are truncated to whole units before formatting.
                            // Example: 1234.99 is formatted as 1234.
                            strTotalBalance = new CurrencyHelper().addCurrencyToNumber(String.valueOf((int) dbCurrentBalance));
                            strDueBalance = new CurrencyHelper().addCurrencyToNumber(String.valueOf((int) dbDueBalance));


                            tvCurrentBalance.setText(strTotalBalance);
                            tvCurrentBalanceV2.setText(strTotalBalance);
                            tvDueBalance.setText(strDueBalance);

                            strTotalBalance = tvCurrentBalanceV2.getText().toString();

                            // The due balance becomes the default amount, matching the initially
                            // selected due option. If the formatter is already attached, this text
                            // passes through it.
                            etAmmount.setText(strDueBalance);
                            etAmmount.setEnabled(false);
                            tvNextPayment.setText(finalStrNextPayment);

                        }

                    });
                } catch (JSONException e) {
                    // Only parsing errors are caught here. The alert path runs directly on this
                    // callback thread, without runOnUiThread.
                    e.printStackTrace();
                    mActivity.hideDummyProcessing();
                    mActivity.displaySimpleAlert("Atención", "Ha ocurrido un error.");
                }
            }

        });


        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tapping anywhere on the root view removes focus from the amount field.
        mActivity.showDummyProcessing();

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etAmmount.clearFocus();
            }
        });

    }

    /**
     * Resetting "amount" to "0" and the notification flag keeps a later opening from inheriting
     * this visit's amount or lock. A fresh editor is taken here rather than reusing the one from
     * onCreateView.
     */
    @Override
    public void onPause() {
        super.onPause();
        sharedEditor = mActivity.getSharedPreferences("shared", Context.MODE_PRIVATE).edit();
        sharedEditor.putString("amount", "0");
        sharedEditor.putBoolean("boolIsComeFromNotification", false);
        sharedEditor.apply();

    }

    /**
     * Last text the formatter produced or a balance option wrote. Text equal to it is not
     * reformatted, which lets the option handlers set text that stays untouched.
     */
    private String current = "";

    @Override
    public void onResume() {
        super.onResume();
        // Formats typed input as whole US-dollar-style currency and enables the continue button
        // only for a non-zero amount.
        etAmmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals(current) && s.length() > 0) {
                    // The listener is detached while the field is rewritten so that setText does
                    // not call it again recursively.
                    etAmmount.removeTextChangedListener(this);

                    // The dot is stripped too, so decimals merge into the integer. Example:
                    // "$12.5" becomes 125 and then "$125".
                    String amountString = s.toString().replaceAll("[$,.]", "");
                    if (amountString.length() > 0) {
                        double parsed = Double.parseDouble(amountString);

                        // The format is en_US whatever the device's locale, the form the rest of
                        // the app reads back: "$1,2345" gives 12345, then "$12,345.00", then
                        // "$12,345" once ".00" is removed.
                        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
                        amountString = format.format(parsed).replace(".00", "");
                        current = amountString;
                        etAmmount.setText(amountString);
                        etAmmount.setSelection(amountString.length());
                        etAmmount.addTextChangedListener(this);
                    } else {
                        etAmmount.addTextChangedListener(this);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text, "$0" and a lone "$" all count as no amount.
                if ((etAmmount.getText().toString().isEmpty()) || (etAmmount.getText().toString().compareTo("$0") == 0) || (etAmmount.getText().toString().compareTo("$") == 0)) {
                    buttonCotinueWithPayment.setBackgroundColor(getContext().getColor(R.color.text_gray_color_v2));
                    buttonCotinueWithPayment.setEnabled(false);
                } else {
                    buttonCotinueWithPayment.setEnabled(true);
                    buttonCotinueWithPayment.setBackgroundColor(getContext().getColor(R.color.cancel_bolor_for_button));
                }
            }
        });

        //obtenemos las ultimas tarjetas usadas
        getLastCardUsed();

        ivBack.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                FragmentManager fm = mActivity.getSupportFragmentManager();
                fm.popBackStack();
            }
        });

        clNeedHelp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mActivity.pushFragment(HelpAndSupportFragment.newInstance("",""), "CallFragment",
                        R.anim.slide_up,
                        R.anim.slide_down,
                        R.anim.slide_up,
                        R.anim.slide_down);
            }
        });
        checksBehavior();
        // The toolbar title is cleared only when the fragment at index 1 of the support manager is
        // this type.
        if(mActivity.getSupportFragmentManager().getFragments().get(1) instanceof MakePaymentFragment){
            mActivity.textToolbarTitle.setText("");
        }


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful form result leaves this screen. Cancel or failure keeps the entered
        // amount.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_KUSHKI_FORM) {
            mActivity.getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Lets other code write to the tvResult text view.
     */
    public void setTextViewResult(String strText) {
        textViewResult.setText(strText);
    }

    /**
     * The three options act like radio buttons. A tap flips its own flag and clears the other two,
     * but icons and text change only when the tapped flag turns on. Tapping the selected option
     * again turns its flag off and leaves the icons and amount as they were.
     */
    private void checksBehavior() {
        tvCheckTotalBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolCheckedTotalBalance = !boolCheckedTotalBalance;
                boolCheckedDueBalance = false;
                boolCheckedAnotherAmmount = false;


                etAmmount.setEnabled(false);
                if (boolCheckedTotalBalance) {
                    tvCheckTotalBalance.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(requireContext(), R.drawable.ic_seleccionado), null, null, null);
                    tvCheckDueBalance.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(requireContext(), R.drawable.ic_ellipse), null, null, null);
                    tvCheckAnotherAmmount.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(requireContext(), R.drawable.ic_ellipse), null, null, null);
                    // current is set before setText so the formatter sees matching text and leaves
                    // the total as it is.
                    current = strTotalBalance;
                    etAmmount.setText(strTotalBalance);
                }
            }
        });
        tvCheckDueBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolCheckedDueBalance = !boolCheckedDueBalance;
                boolCheckedTotalBalance = false;
                boolCheckedAnotherAmmount = false;

                etAmmount.setEnabled(false);
                if (boolCheckedDueBalance) {
                    tvCheckDueBalance.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(requireContext(), R.drawable.ic_seleccionado), null, null, null);
                    tvCheckTotalBalance.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(requireContext(), R.drawable.ic_ellipse), null, null, null);
                    tvCheckAnotherAmmount.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(requireContext(), R.drawable.ic_ellipse), null, null, null);
                    // Here current is updated after setText, so the formatter still processes the
                    // due amount once.
                    etAmmount.setText(strDueBalance);
                    current = strDueBalance;
                }
            }
        });
        tvCheckAnotherAmmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolCheckedAnotherAmmount = !boolCheckedAnotherAmmount;
                boolCheckedDueBalance = false;
                boolCheckedTotalBalance = false;

                etAmmount.setEnabled(true);
                if (boolCheckedAnotherAmmount) {
                    tvCheckAnotherAmmount.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(requireContext(), R.drawable.ic_seleccionado), null, null, null);
                    tvCheckDueBalance.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(requireContext(), R.drawable.ic_ellipse), null, null, null);
                    tvCheckTotalBalance.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(requireContext(), R.drawable.ic_ellipse), null, null, null);
                    // A lone "$" is also stored in current, so the formatter skips it and the
                    // button stays disabled until digits are typed.
                    etAmmount.setText("$");
                    current = "$";
                }
                etAmmount.requestFocus();
                // Index 1 places the cursor just after the "$" written above; a field the user
                // emptied takes index 0.
                etAmmount.setSelection(Math.min(1, etAmmount.length()));

            }
        });
    }
    //Pagando con solo una tarjeta
    private void getLastCardUsed() {

        // A new service is built for each call, carrying the activity's access key.
        CreditCardsEndPoint creditCardsEndPoint = Retrofit.buildService(mActivity.accessKey).create(CreditCardsEndPoint.class);

        retrofit2.Call<GetLastCardUsedResponse> getLastCardUsedResponseCall = creditCardsEndPoint.getLastCardUsed();
        getLastCardUsedResponseCall.enqueue(new retrofit2.Callback<GetLastCardUsedResponse>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<GetLastCardUsedResponse> call, @NonNull retrofit2.Response<GetLastCardUsedResponse> response) {
                // Every resume asks again, so each answer replaces the list: it is refilled when
                // the body has at least one card and left empty otherwise. A failure leaves it
                // untouched.
                darrGetlastCardUsed.clear();
                // A null body or an empty card list leaves the cleared list empty, so the next
                // payment opens the form with no card offered.
                if (response.body() != null && !response.body().getDarrLastCardUsedModel().isEmpty()) {
                    darrGetlastCardUsed.addAll(response.body().getDarrLastCardUsedModel());
                }
            }

            // A failed request is ignored, and the list keeps whatever an earlier response put in
            // it.
            @Override
            public void onFailure(@NonNull retrofit2.Call<GetLastCardUsedResponse> call, @NonNull Throwable t) {
            }
        });
    }

}
