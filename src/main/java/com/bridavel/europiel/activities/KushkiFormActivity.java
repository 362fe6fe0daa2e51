/*
 * Collects card details for a card payment and sends them through a two-step flow: first a card
 * token is requested, then the payment is posted with that token. onCreate reads the amount, the
 * selected products, the access key and any saved cards from the intent. It reads the API key,
 * person name and country code from the "shared" preferences and fills the form from the first
 * saved card. Once six card digits are known, getCardType and setMonths look up the card's BIN
 * and, if the backend offers deferred months, add payment option "2" and fill the months spinner.
 * Continue runs validateFields, then createCardForm, then getKushkiToken, and onTokenSuccessfully
 * hands the token to makePayment. makePayment shows the outcome, empties the stored product list
 * and sets RESULT_OK. The shared state is strAmount, strMonthsForPayment, paymentMethodSelected
 * and darrPaymentOptions, a list the adapter also holds.
 */
package com.bridavel.europiel.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.bridavel.europiel.R;
import com.bridavel.europiel.adapters.PaymentMethodsAdapter;
import com.bridavel.europiel.helpers.CurrencyHelper;
import com.bridavel.europiel.kushki.BinInfoTask;
import com.bridavel.europiel.kushki.TokenAsyncTask;
import com.bridavel.europiel.models.CardData;
import com.bridavel.europiel.models.EuropielProduct;
import com.bridavel.europiel.models.EuropielProducts;
import com.bridavel.europiel.models.EuropielProductsRequest;
import com.bridavel.europiel.models.Months;
import com.bridavel.europiel.models.PaymentMethodModel;
import com.bridavel.europiel.retrofit_models.GetLastCardUsedModel;
import com.bridavel.europiel.services.EuropielApi;
import com.bridavel.europiel.utils.Utils;
import com.bridavel.europiel.viewholder.PaymentMethodViewholder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for three things: the months spinner (onItemSelected with an AdapterView),
 * the token task (onTokenSuccessfully and onTokenFailure), and the payment-method list
 * (onItemSelected with a PaymentMethodModel).
 */
public class KushkiFormActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, TokenAsyncTask.ITokenAsynTaskBehavior, PaymentMethodViewholder.IMethodPaymentViewHolderBehavior {

    private ConstraintLayout clMonthsDefereth;
    private EditText etExpiryDate;
    private EditText etCardName;
    private EditText etCardNumber;
    private EditText etNumberPassword;
    public static final int REQUEST_CODE_PAYMENTS = 101;
    private TextInputLayout tilCardName;
    private TextInputLayout tilCardNumber;
    private TextInputLayout tilNumberPassword;
    private TextInputLayout tilExpiryDate;
    private TextInputLayout tilMonths;
    private Button btnContinuar;
    private TextView tvAmount;
    private TextView tvMonthsLabel;
    private ImageView ivClose;
    private Spinner spinner;
    /**
     * strMonthsForPayment is the number of deferred months sent with the payment. It is null
     * unless option "2" or the deferred radio button is selected, and it is also appended to the
     * success message.
     */
    private String strTitle, strMessage,strResponseCode, strMonthsForPayment;
    public String accessKey, strCardType;
    /**
     * Index of the spinner's last selected row. Choosing option "2" again reads the months back
     * from this row instead of resetting the choice.
     */
    private int intCurrentPosition;
    private String apiKeyProd;
    private SharedPreferences.Editor sharedEditor;
    private Date currentDate;
    private RadioButton rbPaymentDeferred;
    public RadioButton rbPaymentBiweekly;
    public RadioButton rbPaymentTotal;
    private String fullName;
    private String countryCode;
    private TextView tvPayWithAnotherCard;
    private CheckBox checkBoxSaveData;
    /**
     * This field is never read or written anywhere in this class.
     */
    private boolean boolICompleteDataSaved;
    /**
     * mActivity and iBehavior both point to this instance. Anonymous callbacks use mActivity to
     * get back to the activity, and iBehavior is passed to TokenAsyncTask as its listener.
     */
    public KushkiFormActivity mActivity = this;
    public TokenAsyncTask.ITokenAsynTaskBehavior iBehavior = this;
    String strAmount, strAmountResponse,strTickerNumberReponse,strDateReponse;
    String strCurrency ="";
    /**
     * Saved cards come from the "cardsUsed" intent extra; only element 0 is ever used. While this
     * list is empty, the masked-number branches in setMonths and createCardForm are never taken.
     */
    private ArrayList<GetLastCardUsedModel> darrCardsUsed = new ArrayList<GetLastCardUsedModel>();
    /**
     * These are the products being paid for. They are sent with the payment, their count tells
     * BinInfoTask whether any were selected, and the list is cleared after any server response.
     */
    public ArrayList<EuropielProduct> darrProductsSelected =new ArrayList<EuropielProduct>();
    private LinearLayout llSelectorPaymentMetdhod;
    /**
     * Holds the advance-payment amount for option "3". It has no assignment in this class. When
     * option "3" is chosen and this value is non-empty, createCardForm copies it into strAmount.
     */
    public String strPaymentBiweekly = "";
    /**
     * This same list object is handed to PaymentMethodsAdapter, so adding or removing an entry
     * here changes the rows shown once notifyDataSetChanged runs. Entry "1" is added in onCreate
     * and entry "2" in setMonths.
     */
    public ArrayList<PaymentMethodModel> darrPaymentOptions = new ArrayList<>();
    /**
     * A new option "2" is built on each months response that has data. It is only added when no
     * entry with id "2" exists yet.
     */
    private PaymentMethodModel paymentMethodMonthDeferred = null;
    /**
     * This percentage appears only in the advance-payment success message; this class never sets
     * it.
     */
    public float fPercentagePayment;
    boolean boolIsVisible = false;

    // RECYCLERVIEW PARA SELECCION DE METODOS DE PAGO

    public Button btnPaymentMethod;
    /**
     * Set up by setRvPaymentMethods. Other methods read its darrPaymentMethods list directly, and
     * that is the same list as darrPaymentOptions.
     */
    public PaymentMethodsAdapter paymentMethodsAdapter;
    public RecyclerView rvPaymentMethod;

    /**
     * Wires up the form. The order matters: the views and the payment-method adapter must exist
     * before setDataUserFromLastCard runs, because that method starts setMonths, whose callback
     * touches both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kushki_form);
        adjustFontScale(getResources().getConfiguration());

        // Each extra is copied only when present, so the defaults stay otherwise: a null amount,
        // empty product and card lists, and a null access key.
        if (getIntent().getStringExtra("amount") != null ) {
            strAmount = this.getIntent().getStringExtra("amount");
        }
        if (getIntent().getSerializableExtra("products") != null ) {
            darrProductsSelected = (ArrayList<EuropielProduct>) getIntent().getSerializableExtra("products");
        }
        if (getIntent().getStringExtra("accesskey") != null ) {
            accessKey = this.getIntent().getStringExtra("accesskey");
        }
        if (getIntent().getSerializableExtra("cardsUsed") != null ) {
            darrCardsUsed = (ArrayList<GetLastCardUsedModel>) getIntent().getSerializableExtra("cardsUsed");
        }

        // Antes de inicializar variables
        llSelectorPaymentMetdhod = findViewById(R.id.ll_selector_payment_methods);

        // inicializacion de variables

        tvAmount = findViewById(R.id.tv_kushki_form_amount);
        etCardName = findViewById(R.id.et_kushki_form_cardname);
        tilCardName = findViewById(R.id.til_kushki_form_cardname);
        etCardNumber = findViewById(R.id.et_kushki_form_cardnumber);
        tilCardNumber = findViewById(R.id.til_kushki_form_cardnumber);
        etNumberPassword = findViewById(R.id.et_kushki_form_cvv);
        tilNumberPassword = findViewById(R.id.til_kushki_form_cvv);
        etExpiryDate = findViewById(R.id.et_kushki_form_expiry_date);
        tilExpiryDate = findViewById(R.id.til_kushki_form_exp_date);
        btnContinuar = findViewById(R.id.btn_kushki_form_continue);
        checkBoxSaveData = findViewById(R.id.checkbox_kushki_form_save_data);
        rbPaymentBiweekly = findViewById(R.id.rb_activity_kushki_form_payment_biweekly);
        rbPaymentDeferred = findViewById(R.id.rb_activity_kushki_form_payment_deferred);
        rbPaymentTotal = findViewById(R.id.rb_activity_kushki_form_payment_total);
        spinner = findViewById(R.id.spinner_kushki_form);
        tilMonths = findViewById(R.id.til_spinnerKuskiForm);
        tvMonthsLabel = findViewById(R.id.tv_kushki_form_months_label);
        tvPayWithAnotherCard = findViewById(R.id.tv_kushki_form_pay_with_another_card);
        ivClose = findViewById(R.id.iv_kushki_form_close);
        clMonthsDefereth = findViewById(R.id.cl_kushki_form_months_label);

        btnPaymentMethod = findViewById(R.id.btn_payment_method_select);
        rvPaymentMethod = findViewById(R.id.rv_payment_methods);

        // cagar metodos de pagos iniciales
        this.darrPaymentOptions.add(new PaymentMethodModel("1", "Pago en una sola exhibición", false));
        // The list starts with only the single-payment option "1". setMonths may add option "2"
        // later.
        setRvPaymentMethods(darrPaymentOptions);

        this.btnPaymentMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the options list between GONE and VISIBLE. If the list is in any other
                // visibility state, a click does nothing.
                if (rvPaymentMethod.getVisibility() == View.GONE)
                    rvPaymentMethod.setVisibility(View.VISIBLE);
                else if (rvPaymentMethod.getVisibility() == View.VISIBLE)
                    rvPaymentMethod.setVisibility(View.GONE);

            }
        });

        // The API key and country code stay null if they are missing from preferences. Both are
        // passed to BinInfoTask, TokenAsyncTask and the months request, and countryCode is
        // compared directly in setMonths and makePayment.
        this.sharedEditor = this.mActivity.getSharedPreferences("shared", MODE_PRIVATE).edit();
        if(this.mActivity.getSharedPreferences("shared", MODE_PRIVATE).contains("ApiKeyPublic")) {
            this.apiKeyProd = this.mActivity.getSharedPreferences("shared", MODE_PRIVATE).getString("ApiKeyPublic", null);
        }
        if (this.mActivity.getSharedPreferences("shared", MODE_PRIVATE).contains("personName")) {
            this.fullName = this.mActivity.getSharedPreferences("shared", MODE_PRIVATE).getString("personName", "");
            this.fullName = fullName.toLowerCase();
            // Title-cases the stored name. The name is lowercased first, then the first character
            // and each character right after a space are uppercased. For "JUAN PEREZ" this gives
            // "Juan Perez". For "ana  luz" the second space is uppercased in place of the "l",
            // giving "Ana  luz".
            String fin = "";
            for (int i = 0; i < this.fullName.length(); i++) {
                if (i == 0) {
                    fin += ("" + this.fullName.charAt(i)).toUpperCase();
                }else {
                    // The check i < length-1 stops a trailing space from reading past the end. The
                    // i++ skips the character that was just appended in uppercase.
                    if ((""+this.fullName.charAt(i)).compareTo(" ") == 0 && i < this.fullName.length()-1) {
                        fin += this.fullName.charAt(i) + ("" + this.fullName.charAt(i+1)).toUpperCase();
                        i++;
                    } else {
                        fin += this.fullName.charAt(i);
                    }
                }
            }
            this.etCardName.setText(fin);


        }
        // RECUPERAR CODIGO DE PAIS DE USUARIO
        if(this.mActivity.getSharedPreferences("shared", MODE_PRIVATE).contains("countryCode")) {
            this.countryCode = this.mActivity.getSharedPreferences("shared", MODE_PRIVATE).getString("countryCode", null);
        }

        // Runs after the name from preferences has been set. When a saved card exists, its holder
        // name replaces that name.
        setDataUserFromLastCard();

        /**
         * Escucha de envento para cuando se completan los 16 deigitos de la tarjeta
         */
        this.etCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Inserts a space after each group of four digits as the user types. For example,
                // typing the fourth digit makes the text "1234", and the space is appended to give
                // "1234 ". The same happens at lengths 9 and 14, where start is 8 and 13.
                if (charSequence.length() == 4 && i == 3) {
                    etCardNumber.getText().append(" ");
                }else if (charSequence.length() == 9 && i == 8)
                    etCardNumber.getText().append(" ");
                else if (charSequence.length() == 14 && i == 13) {
                    etCardNumber.getText().append(" ");
                } else if (charSequence.length() == 16 && i == 0) {

                    // This branch handles a change that starts at index 0 and leaves 16
                    // characters, such as text pasted into the empty field. It takes the first six
                    // characters as the BIN and starts the BIN and months lookups.
                    String binNumber = charSequence.toString().substring(0,6);

                    getCardType(binNumber);

                    showDummyProcessing();
                    setMonths();

                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Spaces are removed before measuring. When the sixth digit is typed, "1234 56"
                // becomes "123456" and starts the BIN and months lookups. Any shorter number hides
                // the payment-method selector until the lookup runs again.
                String strCardNumber = editable.toString().replace(" ", "");

                // A masked saved number such as "**** **** **** 1234" is 16 characters once spaces
                // are removed, so setting it does not start this lookup.
                if (strCardNumber.length() == 6) {
                    getCardType(strCardNumber);
                    showDummyProcessing();
                    setMonths();
                }
                else if (strCardNumber.length()< 6)
                    llSelectorPaymentMetdhod.setVisibility(View.INVISIBLE);

            }
        });

        this.etExpiryDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Appends "/" when a character added to an empty field makes it two long, so "12"
                // becomes "12/". Deleting back to two characters has before != 0, so no slash is
                // added again.
                if (s.length() == 2 && before == 0) {
                    etExpiryDate.getText().append("/");
                } else if (count == 2 && before == 3) {
                    etExpiryDate.setText(etExpiryDate.getText().toString().replace("/", ""));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //Armar el monto total
        this.tvAmount.setText(new CurrencyHelper().strShowTotal(this.strAmount));

        // Limpiar el numero de cuota cuando se deshabilita el radio button de a meses
        this.rbPaymentDeferred.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // When deferred payment is checked, the months controls are shown and the months
                // are read from the current spinner row. When it is unchecked, the months are
                // cleared, so makePayment sends no period. The months container is hidden in both
                // branches.
                if (b) {

                    tilMonths.setVisibility(View.VISIBLE);
                    spinner.setVisibility(View.VISIBLE);
                    tvMonthsLabel.setVisibility(View.VISIBLE);
                    strMonthsForPayment = (String) spinner.getItemAtPosition(intCurrentPosition);
                    clMonthsDefereth.setVisibility(View.GONE);

                }
                else {

                    strMonthsForPayment = null;
                    clMonthsDefereth.setVisibility(View.GONE);
                    spinner.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Validacion de campos cuando se presiona siguiente

        this.btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateFields shows errors on every failing field at once and returns false if
                // any fail. Only a fully valid form moves on to tokenizing.
                if (validateFields()) {
                    mActivity.showDummyProcessing();
                    // Disabled to stop a second submission while the token and payment are
                    // pending. onTokenFailure and a failed payment request enable it again.
                    btnContinuar.setEnabled(false);
                    // createCardForm must run before getKushkiToken. For option "3" it swaps
                    // strAmount to the advance amount, and getKushkiToken reads strAmount for the
                    // token request.
                    CardData cardData = createCardForm();
                    getKushkiToken(cardData);
                }
            }
        });
        // FINAL DE ONCLICLISTNER DEL BOTON DE SIGUIENTE

        spinner.setOnItemSelectedListener(this);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }




    /**
     * Solicitar token a kushki con los datos proporcionados por el usuario
     * @param cardData los datos de la tarjeta de credito del usuario
     */

    private void getKushkiToken(CardData cardData){

        // The amount is converted by Utils.parseAmount before the task is built. iBehavior, which
        // is this activity, is passed as the listener that receives the token result in
        // onTokenSuccessfully or onTokenFailure.
        new TokenAsyncTask(cardData, Utils.parseAmount(this.strAmount), this.mActivity,
                this.apiKeyProd, this.countryCode, 103, null, null, null,
                this.darrProductsSelected, this.iBehavior)
                .execute();

    }

    /**
     * Logica para validar el mes de expiracion ingresado por el usuario
     * @param strMonth
     * @return true o false
     */

    private Boolean boolIsInValidMonth(String strMonth, String strYear) {
        // Returns true when the expiry month is invalid. That happens if the month is outside 1 to
        // 12, or if the card expires this year and the month is below date.getMonth(), which
        // counts January as 0.
        Boolean boolIsValid = true;
        int intMonth = Integer.parseInt(strMonth);
        if (intMonth > 0 && intMonth < 13)
            boolIsValid = false;

        int intYear = Integer.parseInt(strYear);
        Date date =  new Date(System.currentTimeMillis());
        int intCurrentYear = date.getYear()+1900;
        int intCurrentMonth = date.getMonth();

        // The two-digit year is treated as 20YY. For example, "26" is compared as 2026.
        if (intYear+2000 == intCurrentYear) {
            if (intMonth < intCurrentMonth)
                boolIsValid = true;
        }
        return boolIsValid;

    }

    private Boolean boolIsInvalidYear(String strYear) {
        // Returns true when 20YY is before the current year. A year equal to the current one is
        // accepted here, and boolIsInValidMonth then checks the month for it.
        Boolean boolIsValid = true;
        int intYear = Integer.parseInt(strYear);
        Date date =  new Date(System.currentTimeMillis());
        int intCurrentYear = date.getYear()+1900;

        if (intYear+2000 >= intCurrentYear) {
            boolIsValid = false;
        }
        return boolIsValid;
    }


    /**
     * VALIDACION DE CVV CON MINIMO 3 DIGITOS
     * @param strCvv
     * @return TRUE SI TIENE 3 DIGITOS O MAS, FALSE SI NO LO CUMPLE
     */

    private Boolean boolIsValidateMinCvv(String strCvv) {
        // Only a minimum length of three is enforced; longer values pass. This method is called
        // only after the empty check in validateFields.
        Boolean boolIsValid = true;
        if (strCvv.length() <3) {
            boolIsValid = false;
        }

        return boolIsValid;



    }


    //Verificar si algun radiobutton ha sido seleccionado
    private Boolean boolIsAnyRadioSelected() {

        Boolean boolIsRadioSelected = true;

        // This is false only when none of the three radio buttons is checked. It is not called in
        // this class.
        if (!rbPaymentDeferred.isChecked() && !rbPaymentBiweekly.isChecked() && !rbPaymentTotal.isChecked()) {
            boolIsRadioSelected = false;
        }

        return boolIsRadioSelected;


    }


    private void setSpinner(List<String> arrMonth) {

        // Replaces the spinner's adapter with a new one holding the filtered months list. After
        // the swap the spinner selects its first row, and onItemSelected updates
        // strMonthsForPayment.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.simple_list_kushki, arrMonth);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spinner.setAdapter(adapter);
    }

    /**
     * METODO PARA IMPLEMENTAR: AdapterView.OnItemSelectedListener
     * @param adapterView
     * @param view
     * @param i
     * @param l
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The position is kept so option "2", or the deferred radio button, can read the months
        // again after the user switches away and back.
        this.intCurrentPosition = i;
        this.strMonthsForPayment = (String) adapterView.getItemAtPosition(i);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Ejecutar AsyncTask para obtener la informacion del BIN de la tarjeta
     * @param strCardNumber
     */
    private void getCardType(String strCardNumber) {

        // Starts the BIN lookup. The last argument tells the task whether any products were
        // selected, and the task is given strAmount as it stands at this moment.
        new BinInfoTask(strCardNumber, this.apiKeyProd, this.countryCode, this, strAmount, !darrProductsSelected.isEmpty(), null ).execute();

    }

    private void setMonths() {

        // Works out the six-digit BIN for the months request. A masked field uses the saved card's
        // stored number. A spaced field such as "1234 5678" takes "1234 56" and removes the space
        // to give "123456". Otherwise the first six characters are used.
        String strBinNumber = "";
        String strCardNumber = this.etCardNumber.getText().toString();

        if (strCardNumber.contains("*")) {
            strBinNumber = this.darrCardsUsed.get(0).getStrCardNumber().substring(0,6);
        }
        else if (strCardNumber.contains(" ")) {
            strBinNumber = this.etCardNumber.getText().toString().substring(0,7).replace(" ", "");
        }
        else {
            strBinNumber = strCardNumber.substring(0,6);
        }

        // The callback runs on an OkHttp background thread, so every view change is posted with
        // runOnUiThread. A network failure only hides the progress view.
        EuropielApi.getInstance().getMonthDeferred(strBinNumber, this.apiKeyProd, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideDummyProcessing();

                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is expected to be a JSON array whose first object maps onto Months. A
                // JSONException skips the UI update in this block, but the runnable after the
                // catch still hides the progress and shows the selector.
                final String strJsonResponse = response.body().string();
                Log.d("Kushkiform", strJsonResponse);
                try {
                    JSONArray jarrMonths = new JSONArray(strJsonResponse);
                    JSONObject jsonObject = jarrMonths.getJSONObject(0);
                    Gson gsonMonth = new Gson();
                    Months monthsResponse = gsonMonth.fromJson(String.valueOf(jsonObject), Months.class);
                    final ArrayList<String> darrMonths = new ArrayList<String>(monthsResponse.darrMonths);
                    final ArrayList<String> darrMonthsFiltered = new ArrayList<>();

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideDummyProcessing();

                            // A non-empty months list adds option "2" if it is missing and fills
                            // the spinner. An empty list removes option "2", so a card without
                            // deferred months cannot keep it.
                            if (!darrMonths.isEmpty()) {
                                rbPaymentDeferred.setVisibility(View.GONE);
                                rbPaymentTotal.setVisibility(View.GONE);
                                paymentMethodMonthDeferred = new PaymentMethodModel("2", "Pagar a meses sin intereses", false);
                                if (countryCode.compareTo("MX") == 0)
                                    rbPaymentDeferred.setText("Pagar a meses sin intereses");
                                else if (countryCode.compareTo("CO") == 0)
                                    rbPaymentDeferred.setText("Pagar a coutas");

                                // Keeps only multiples of three and stops after the first value
                                // above 11. For example, ["1","3","6","9","12","18"] becomes
                                // ["3","6","9","12"]. The value 12 is kept because the modulus
                                // check runs before the break.
                                for (String strMonth: darrMonths) {
                                    int intMonth = Integer.parseInt(strMonth);
                                    if (intMonth %3 == 0)
                                        darrMonthsFiltered.add(strMonth);
                                    if(intMonth > 11)
                                        break;
                                }
                                // This check stops repeated BIN lookups, such as retyping the
                                // sixth digit, from adding option "2" more than once.
                                if (!boolIsCreatedPaymentMethod("2")) {
                                    darrPaymentOptions.add(paymentMethodMonthDeferred);
                                    paymentMethodsAdapter.notifyDataSetChanged();
                                }
                                setSpinner(darrMonthsFiltered);
                            } else {
                                rbPaymentDeferred.setVisibility(View.GONE);
                                rbPaymentTotal.setVisibility(View.GONE);
                                clMonthsDefereth.setVisibility(View.GONE);
                                spinner.setVisibility(View.INVISIBLE);
                                removePaymentMethod("2");

                            }

                            llSelectorPaymentMetdhod.setVisibility(View.VISIBLE);

                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Posted on every successful HTTP response, including one whose body failed to
                // parse, so the progress view never stays up after a response.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideDummyProcessing();
                        llSelectorPaymentMetdhod.setVisibility(View.VISIBLE);
                    }
                });
            }
        });


    }


    public void showDummyProcessing() {
        // The progress view is looked up again on each call. INVISIBLE keeps its layout space,
        // where GONE would not.
        final LinearLayout llProccess = findViewById(R.id.viewProgress);
        llProccess.setVisibility(View.VISIBLE);
    }
    public void hideDummyProcessing() {
        final LinearLayout llProccess = findViewById(R.id.viewProgress);
        llProccess.setVisibility(View.INVISIBLE);
    }

    /** necessito este metodo para que ete activity la fuente sea fija y no se acomode.. se debe applicar en cada un que se tening un texview en toda la app */

    public void adjustFontScale(Configuration c) {
        // Fixes the font scale at 1.0 and sets scaledDensity equal to density. Text sized in sp
        // then ignores the system font-size setting for this activity's resources.
        c.fontScale = 1.0f;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        displayMetrics.scaledDensity = c.fontScale * displayMetrics.density;
        getBaseContext().getResources().updateConfiguration(c, displayMetrics);
    }

    private void makePayment(String token, CardData cardData) {

        // The payment request is sent only with a non-empty token and a country code of "CO" or
        // "MX". Otherwise the method returns without sending any request.
        if ((!token.isEmpty() && this.countryCode.compareTo("CO") == 0) || (!token.isEmpty() && this.countryCode.compareTo("MX") == 0)) {

            ArrayList<EuropielProductsRequest> europielProductsRequests = new ArrayList<>();
            for (EuropielProduct europielProduct: darrProductsSelected) {
                // The product id must be an integer string; the cost is sent in whole units, so
                // "1500.50" is sent as 1500.
                europielProductsRequests.add(new EuropielProductsRequest(Integer.parseInt(europielProduct.strId),
                                                                                                        europielProduct.strProductName,
                                                                                                        (int) Double.parseDouble(europielProduct.strProductCost)));
            }

            // The amount is parsed again from strAmount. For option "3", createCardForm has
            // already replaced strAmount with the advance amount.
            String strParsedAmount = String.valueOf(Utils.parseAmount(this.strAmount));
            EuropielApi.getInstance().tryMakeKushkiPayment(
                    token,
                    this.accessKey,
                    strParsedAmount,
                    this.strMonthsForPayment,
                    europielProductsRequests,
                    cardData,
                    new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // strTitle and strMessage are fields shared with the UI runnable, so they are
                    // set before the runnable is posted.
                    strTitle = "Europiel Transacción Fallida";
                    strMessage = e.getMessage();

                    // No answer came back: the progress is hidden, the user is told, and the
                    // button is enabled again so the payment can be retried.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideDummyProcessing();
                            displaySimpleAlert(strTitle, "Ocurrió un error al conectarse con el servidor. Asegúrese de tener conexión a Internet.");
                            btnContinuar.setEnabled(true);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // Reads responseCode and the "reponseMsg" key as it is spelled here. The
                    // ticket, amount, date and currency are read from "data" only when the code is
                    // "00".
                    strTitle = "Europiel Transacción Exitosa";
                    strMessage = response.body().string();



                    try {

                        JSONObject jobjRespose = new JSONObject(strMessage);
                        strResponseCode = jobjRespose.getString("responseCode");
                        strMessage = jobjRespose.getString("reponseMsg");

                        if (strResponseCode.compareTo("00") == 0) {

                            JSONObject jobjDataResponse = jobjRespose.getJSONObject("data");
                            strDateReponse = jobjDataResponse.getString("Created");
                            strAmountResponse = jobjDataResponse.getString("ApprovedTransactionAmount");
                            strTickerNumberReponse = jobjDataResponse.getString("TicketNumber");
                            strCurrency = jobjDataResponse.getString("Currency");
                        }



                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Success requires both the body code "00" and a 2xx HTTP status. Any
                            // other result shows the server message in a simple alert, which
                            // leaves the form open.
                            if ("00".equals(strResponseCode) && response.isSuccessful()) {

                                if (strMonthsForPayment != null) {

                                    hideDummyProcessing();

                                    displayAlert(strMessage, "Ticket: " + strTickerNumberReponse + "\n" +
                                            "Monto: " + new CurrencyHelper().addCurrencyToNumber(strAmountResponse) + " " + strCurrency + "\n" +
                                            "Período: " + strMonthsForPayment +" meses" + "\n" +
                                            "Fecha: " + strDateReponse.replace("/", "/") + "\n" +
                                            "Su estado de cuenta se actualizará en unos minutos");
                                }
                                else {
                                    hideDummyProcessing();
                                    // strAmount equals strPaymentBiweekly only when createCardForm
                                    // swapped in the advance amount for option "3". In that case
                                    // the message adds the advance percentage.
                                    if (strPaymentBiweekly.compareTo(strAmount) == 0)
                                        displayAlert(strMessage, "Ticket: " + strTickerNumberReponse + "\n" +
                                                "Monto: " + new CurrencyHelper().addCurrencyToNumber(strAmountResponse) + " " + strCurrency +  " anticipo del " + fPercentagePayment + "%\n" +
                                                "Fecha: " + strDateReponse.replace("/", "/") + "\n" +
                                                "Su estado de cuenta se actualizará en unos minutos");
                                    else
                                        displayAlert(strMessage, "Ticket: " + strTickerNumberReponse + "\n" +
                                                "Monto: " + new CurrencyHelper().addCurrencyToNumber(strAmountResponse) + " " + strCurrency + "\n" +
                                                "Fecha: " + strDateReponse.replace("/", "/") + "\n" +
                                                "Su estado de cuenta se actualizará en unos minutos");


                                }
                            }
                            else {
                                displaySimpleAlert("Error", strMessage);
                            }

                            // After any parsed response, successful or not, the stored "products"
                            // entry is overwritten with an empty list, and the in-memory selection
                            // is cleared too.
                            sharedEditor = mActivity.getSharedPreferences("shared", MODE_PRIVATE).edit();
                            Gson gson = new Gson();
                            darrProductsSelected.clear();
                            String json = gson.toJson(new EuropielProducts(darrProductsSelected));

                            sharedEditor.putString("products", json);
                            sharedEditor.commit();
                            sharedEditor.apply();

                            // The starting intent is returned with RESULT_OK. It reaches the
                            // caller when displayAlert's OK button finishes the activity.
                            Intent result = getIntent();

                            setResult(RESULT_OK, result);//aqui se manda el resultado a la actividad anterior

                            mActivity.hideDummyProcessing();

                        }
                    });
                }
            });
        }
    }

    private boolean validateFields() {

       // Every field is checked, even after an earlier one fails, so all errors show together; any
       // failure makes the result false.
       Boolean isInvalidMonth = false;
       Boolean isInvalidYear = false;
       Boolean boolIsValidateMinCvv = false;
       Boolean boolIsValidation = true;

        if (this.etCardName.getText().toString().isEmpty()) {
            this.tilCardName.setError("Campo Requerido");
            boolIsValidation = false;
        } else {
            this.tilCardName.setError(null);
        }

        if (this.etCardNumber.getText().toString().isEmpty()) {
            this.tilCardNumber.setError("Campo Requerido");
            boolIsValidation = false;
        } else if (this.etCardNumber.getText().toString().replace(" ", "").length() >= 14) {
            this.tilCardNumber.setError(null);
        } else {
            this.tilCardNumber.setError("Tarjeta no válida - mínimo de 14 dígitos");
            boolIsValidation = false;
        }

        if (this.etNumberPassword.getText().toString().isEmpty()) {
            this.tilNumberPassword.setError("Campo Requerido");
            boolIsValidation = false;
        } else {
            this.etNumberPassword.setError(null);
            boolIsValidateMinCvv = boolIsValidateMinCvv(this.etNumberPassword.getText().toString());
            if (boolIsValidateMinCvv)
                this.tilNumberPassword.setError(null);
            else {
                this.tilNumberPassword.setError("El cvv es minimo de 3 digitos");
                boolIsValidation = false;
            }
        }

        // The expiry must be at least five characters in "MM/YY" form. Characters 0–1 are the
        // month and 3–4 are the year.
        if (this.etExpiryDate.getText().length() < 5) {
            this.tilExpiryDate.setError("Fecha invalida");
            boolIsValidation = false;
        } else {

            String strMonth = this.etExpiryDate.getText().toString().substring(0,2);
            String strYear = this.etExpiryDate.getText().toString().substring(3,5);
            isInvalidMonth = boolIsInValidMonth(strMonth, strYear);
            isInvalidYear = boolIsInvalidYear(strYear);

            if (isInvalidMonth ||  isInvalidYear) {
                this.tilExpiryDate.setError("Fecha Invalida");
                boolIsValidation = false;
            } else {
                this.tilExpiryDate.setError(null);
            }
        }

        if (this.etExpiryDate.getText().toString().isEmpty()) {
            this.tilExpiryDate.setError("Campo Requerido");
            boolIsValidation = false;
        }

        // Until the user picks an option, paymentMethodSelected is the placeholder with id "0" and
        // an unset flag, so this check shows the "choose a payment type" alert.
        if (!this.paymentMethodSelected.isBoolIsPaymentMethodSelected()) {
            if (this.paymentMethodSelected.getStrPaymentMethodId().compareTo("0") == 0) {
                this.mActivity.displaySimpleAlert("Atención", "Selecciona un tipo de pago");
                boolIsValidation = false;
            }
        }


        return boolIsValidation;

    }

    /**
     * Obetner monto a pagar en la compra sin simbolos
     * Ej: 1usd =  1 - 250mxd = 250
     * @param  darrProducts
     * @return
     */

    private String getAmountToPayWithouthSimbols(ArrayList<EuropielProduct>  darrProducts) {

        // Adds up the promotional prices as floats and returns the total as text. For example,
        // "250" and "99.5" give "349.5", and an empty list gives "0.0". This method is not called
        // in this class.
        Float fltAmount = 0f;

        if (darrProducts.size() > 0) {
            for (EuropielProduct europielProduct: darrProducts) {
                fltAmount = fltAmount + Float.parseFloat(europielProduct.strProductCostWithPromo);
            }
        }
        return fltAmount.toString();
    }

    public void displaySimpleAlert(String strTitle, String strMessage) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // The alert can be dismissed and its button has no action, so the activity stays open.
        dialogBuilder.setCancelable(true);
        dialogBuilder.setTitle(strTitle);
        dialogBuilder.setMessage(strMessage);
        dialogBuilder.setPositiveButton(android.R.string.yes, null);
        dialogBuilder.create().show();
    }

    public void displayAlert(String strTitle, String strMessage) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so the user has to press OK, and pressing OK closes the
        // activity.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(strTitle);
        dialogBuilder.setMessage(strMessage);
        dialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * Al tener el token correctamente se procede a realizar la transaccion de pago.
     * @param strToken
     * @param cardData
     */
    @Override
    public void onTokenSuccessfully(String strToken, CardData cardData) {
        // Receives the token from TokenAsyncTask together with the card data that was tokenized,
        // then posts the payment.
        makePayment(strToken, cardData);
    }

    @Override
    public void onTokenFailure(String strToken, String strErrorMessage) {

        // Shows the error and turns Continue back on so the user can correct the card and try
        // again.
        this.mActivity.displaySimpleAlert("Atención", strErrorMessage);
        this.btnContinuar.setEnabled(true);

    }

    /**
     * Crear objeto CardData con la informacion de la tarjeta
     * @return cardData
     */
    private CardData createCardForm() {
        // The month and year are cut from "MM/YY" by position; validateFields has already checked
        // that it is at least five characters long.
        String month = this.etExpiryDate.getText().toString().substring(0,2);
        String year = this.etExpiryDate.getText().toString().substring(3,5);
        String strCardname = this.etCardName.getText().toString().replace("+", " ");
        String strCardNumber = "";
        // While the field still shows a saved card's masked number, that card's stored full number
        // is used; a number typed over it is used as typed. The holder name has "+" replaced by
        // spaces.
        if (this.darrCardsUsed.isEmpty() || !this.etCardNumber.getText().toString().contains("*")) {
            strCardNumber = this.etCardNumber.getText().toString().replace(" ", "");
        } else {
            strCardNumber = this.darrCardsUsed.get(0).getStrCardNumber();
        }
        String strCVV = this.etNumberPassword.getText().toString();

        // Only option "3" with a non-empty advance amount changes strAmount. The change lasts for
        // this activity, so the token and payment requests that follow use the advance amount.
        if (this.paymentMethodSelected.getStrPaymentMethodId().compareTo("3") == 0)
            if (!this.strPaymentBiweekly.isEmpty()) {
                this.strAmount = this.strPaymentBiweekly;
            }


        CardData cardData = new CardData(strCardname, strCardNumber, strCVV, month, year,strCardType);
        return cardData;
    }

    private void setDataFromFields() {

    }

    /**
     * Fills the form from the first saved card and starts its BIN and months lookups right away,
     * since its masked number never trips the six-digit watcher.
     */
    private void setDataUserFromLastCard() {

        if (this.darrCardsUsed.size() > 0){

            GetLastCardUsedModel getLastCardUsedModel = this.darrCardsUsed.get(0);
            String strFirstName = getLastCardUsedModel.getStrFirstName();
            // Only the first word of the first name is kept, and both names are title-cased. For
            // example, "MARIA JOSE" and "LOPEZ" become "Maria Lopez".
            if (strFirstName.contains(" ")) {
                int indSpace = strFirstName.indexOf(" ");
                strFirstName = strFirstName.substring(0,indSpace);
            }
            strFirstName = strFirstName.substring(0, 1).toUpperCase() + strFirstName.substring(1).toLowerCase();
            String strLastName = getLastCardUsedModel.getStrLastName();
            strLastName = strLastName.substring(0, 1).toUpperCase() + strLastName.substring(1).toLowerCase();

            this.etCardName.setText(strFirstName + " " +strLastName);
            // The last four characters of the stored number are shown, whatever its length.
            String strStoredNumber = getLastCardUsedModel.getStrCardNumber();
            this.etCardNumber.setText("**** **** **** " + strStoredNumber.substring(Math.max(0, strStoredNumber.length() - 4)) );
            this.etExpiryDate.setText( getLastCardUsedModel.getStrDateExpiration() );

            // The BIN comes from the stored full number, because the field now holds only the
            // masked form.
            getCardType(this.darrCardsUsed.get(0).getStrCardNumber().substring(0, 6));
            showDummyProcessing();
            setMonths();

        }
    }


    public void setRvPaymentMethods(ArrayList<PaymentMethodModel> darrPaymentMethodModels) {

        // A new adapter is built around the given list, which is kept rather than copied, and this
        // activity is registered to receive row selections.
        this.paymentMethodsAdapter = new PaymentMethodsAdapter(darrPaymentMethodModels);
        this.rvPaymentMethod.setLayoutManager(new LinearLayoutManager(this.mActivity, LinearLayoutManager.VERTICAL, false));
        this.rvPaymentMethod.setAdapter(this.paymentMethodsAdapter);
        this.paymentMethodsAdapter.setIPaymenthMethodsBehavior(this);

    }

    /**
     * This placeholder is read by validateFields and createCardForm until the first selection
     * replaces it.
     */
    private PaymentMethodModel paymentMethodSelected = new PaymentMethodModel("0", "", false);
    @Override
    public void onItemSelected(PaymentMethodModel paymentMethodModel) {

        // Hides the list after a pick. The picked id keeps the flag that came from the row and
        // every other row is cleared, so at most one stays marked.
        this.rvPaymentMethod.setVisibility(View.GONE);
        int index = 0;
        for (PaymentMethodModel paymentMethodModelItem: this.paymentMethodsAdapter.darrPaymentMethods) {
            if (paymentMethodModelItem.getStrPaymentMethodId().compareTo(paymentMethodModel.getStrPaymentMethodId()) == 0) {
                this.paymentMethodsAdapter.darrPaymentMethods.get(index).setBoolIsPaymentMethodSelected(paymentMethodModel.isBoolIsPaymentMethodSelected());
            } else {
                this.paymentMethodsAdapter.darrPaymentMethods.get(index).setBoolIsPaymentMethodSelected(false);
            }
            index = index + 1;
        }

        // Option "2" shows the months controls and reads the current spinner row. Any other option
        // clears the months, so makePayment sends a null period for it.
        if (paymentMethodModel.getStrPaymentMethodId().compareTo("2") == 0) {
            tilMonths.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.VISIBLE);
            tvMonthsLabel.setVisibility(View.VISIBLE);
            strMonthsForPayment = (String) spinner.getItemAtPosition(intCurrentPosition);
            clMonthsDefereth.setVisibility(View.VISIBLE);
         }
        else {

            strMonthsForPayment = null;
            clMonthsDefereth.setVisibility(View.GONE);
            spinner.setVisibility(View.INVISIBLE);
        }

        // The button shows the chosen option's name in place of a separate label.
        this.btnPaymentMethod.setText(paymentMethodModel.getStrPaymentMethodName());

        this.paymentMethodSelected = paymentMethodModel;
        paymentMethodsAdapter.notifyDataSetChanged();

    }


    public boolean boolIsCreatedPaymentMethod(String strPaymentMethodId) {

        boolean boolIsCreated = false;

        // Scans the whole list without stopping early. Any entry with a matching id, including
        // duplicates, makes the result true.
        for (PaymentMethodModel paymentMethodModel: this.darrPaymentOptions) {

            if (paymentMethodModel.getStrPaymentMethodId().compareTo(strPaymentMethodId) == 0) {

                boolIsCreated = true;
            }
        }

        return boolIsCreated;
    }

    public void removePaymentMethod(String strPaymentMethodId) {

        // Removes the first entry whose id matches. The index is counted over darrPaymentOptions
        // and applied to the adapter's list, which is the same list.
        if (boolIsCreatedPaymentMethod(strPaymentMethodId)) {

            int index = 0;
            for (PaymentMethodModel paymentMethodModel: this.darrPaymentOptions) {

                if (paymentMethodModel.getStrPaymentMethodId().compareTo(strPaymentMethodId) == 0) {

                    // The adapter holds this same list, so the loop stops at the removal.
                    this.paymentMethodsAdapter.darrPaymentMethods.remove(index);
                    paymentMethodsAdapter.notifyDataSetChanged();
                    break;
                }
                index = index +1;
            }
        }

    }


}
