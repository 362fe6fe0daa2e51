/*
 * Loads the signed-in user's related customers and picks the one whose access key matches the
 * activity's. It then fetches that customer's file records and the shop catalogue. Records are
 * split into lowercase area names and sorted by percentage into two lists, which getAltasBehavior
 * and getContratadosBehavior paint onto the body outline in a colour or erase with transparent.
 * Calls chain in order: getCustomer sets strGender and strAccessToken, getFileAreas reads them and
 * fills the two lists, and only then can the painting methods work. Picking another customer in
 * onItemSelected swaps strAccessToken and repeats the file and catalogue requests.
 */
package com.bridavel.europiel.fragments;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.adapters.ClientsAdapter;
import com.bridavel.europiel.adapters.FilesAreasAdapter;
import com.bridavel.europiel.adapters.ProductAdapterInMyAreasAdapter;
import com.bridavel.europiel.custom_views.ManBodyShapeAreasView;
import com.bridavel.europiel.custom_views.WomanBodyShapeAreasview;
import com.bridavel.europiel.models.EuropielProduct;
import com.bridavel.europiel.network.MyAreasEndPoint;
import com.bridavel.europiel.network.Retrofit;
import com.bridavel.europiel.network.SelectAreaEndPoints;
import com.bridavel.europiel.network.ShopEndPoints;
import com.bridavel.europiel.retrofit_models.FileClient;
import com.bridavel.europiel.retrofit_models.GetFileClientResponse;
import com.bridavel.europiel.retrofit_models.ProductBodyResponse;
import com.bridavel.europiel.retrofit_models.RelatedCustomersModels;
import com.bridavel.europiel.retrofit_responses.GetCustomerResponses;
import com.bridavel.europiel.utils.Utils;
import com.bridavel.europiel.viewholder.CustomersViewholder;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the current user's treatment areas on a body outline matching the customer's gender. It
 * lets the user switch between related customers and offers a product list for adding more areas.
 * Areas from records whose percentage is "100" are painted in one colour, and areas whose
 * percentage is not "100" in another. Each set has its own checkbox toggle.
 */
public class MyAreasFragment extends Fragment implements CustomersViewholder.ICustomersViewHolderBehavior {

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * rvCustomers lists related customers and is shown or hidden by btnCustomers. rvAreas lists
     * the file records whose area string is not empty. rvShoplistfragment holds the catalogue
     * products offered for adding areas.
     */
    private RecyclerView rvCustomers, rvAreas, rvShoplistfragment;
    private ClientsAdapter clientsAdapter;
    private MainActivity mActivity;
    private Button btnCustomers;
    private WomanBodyShapeAreasview womanBodyShapeAreasview;
    private ManBodyShapeAreasView manBodyShapeAreasView;
    /**
     * ivAltas toggles the areas from records at "100", and ivContratados toggles the areas from
     * all other records.
     */
    private ImageView ivAltas, ivContratados, ivBack;
    /**
     * Both toggles start checked, so the first paint after the file records arrive colours both
     * sets. Each click flips its flag and repaints with the current strGender.
     */
    private boolean boolAltas = true;
    private boolean boolContratados = true;
    /**
     * Replaced by every successful file response. It keeps all records, including those with an
     * empty area string that the list leaves out.
     */
    private ArrayList<FileClient> darrFileClient = new ArrayList<FileClient>();
    /**
     * Lowercase area names rebuilt by initializeSelectedAreas from each file response. A name may
     * repeat when several records share it, and the painting methods walk these lists as they
     * stand.
     */
    private ArrayList<String> darrIncompleteAreas = new ArrayList<>();
    private ArrayList<String> darrCompleteAreas = new ArrayList<>();
    boolean boolIsRvVisible = false;
    /**
     * Empty until the customer response arrives. Only "F" and "M" select an outline or cause any
     * painting, so any other value leaves the outlines untouched.
     */
    private String strGender = "";
    /**
     * Display name in the form "First Last", set in getCustomer and shown on btnCustomers.
     */
    private String strName;
    private LinearLayout llIvAltas, lltvAltas, llAddMoreAreas, llIvContratados, lltvContratados;
    private ArrayList<RelatedCustomersModels> darrRelatedCustomers;
    /**
     * The fragment itself, handed to ClientsAdapter so that a tapped row calls onItemSelected.
     */
    private final CustomersViewholder.ICustomersViewHolderBehavior iBehavior = this;
    private String mParam1;
    private String mParam2;
    /**
     * Access key of the customer whose files are shown. It starts as the activity's key, is set to
     * the matching customer in getCustomer, and is set to the tapped one in onItemSelected.
     * getFileAreas sends it as the file request's argument, and getShopList builds its service
     * with it.
     */
    private String strAccessToken;

    /**
     * Packs the two strings into the arguments bundle, which the framework keeps across recreation
     * so onCreate can read them back.
     */
    public static MyAreasFragment newInstance(String param1, String param2) {
        MyAreasFragment fragment = new MyAreasFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was created without newInstance; the two fields
        // then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Binds every view before getCustomer starts, because the response callbacks write to these
     * fields. The cast requires the host to be a MainActivity, whose accessKey seeds
     * strAccessToken. Click listeners are attached later, in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_areas, container, false);
        rvCustomers = view.findViewById(R.id.rv_appointment_areas_customers);
        rvAreas = view.findViewById(R.id.rv_areas);
        mActivity = (MainActivity) getActivity();
        btnCustomers = view.findViewById(R.id.btn_customer_select_areas);
        womanBodyShapeAreasview = view.findViewById(R.id.my_area_woman);
        manBodyShapeAreasView = view.findViewById(R.id.my_area_man);
        ivAltas = view.findViewById(R.id.iv_altas);
        ivContratados = view.findViewById(R.id.iv_contratados);
        strAccessToken = mActivity.accessKey;
        llIvAltas = view.findViewById(R.id.ll_iv_altas);
        lltvAltas = view.findViewById(R.id.ll_tv_altas);
        llAddMoreAreas = view.findViewById(R.id.ll_add_more_areas_label);
        llIvContratados = view.findViewById(R.id.ll_iv_contratados);
        lltvContratados = view.findViewById(R.id.ll_tv_contratados);
        rvShoplistfragment = view.findViewById(R.id.rv_areas_shoplist);
        ivBack = view.findViewById(R.id.iv_back_image);

        // Starts the request chain: the customer response leads on to getFileAreas and
        // getShopList.
        getCustomer();

        return view;
    }

    /**
     * Builds a fresh adapter from the related customers and the current display name. It registers
     * this fragment as the adapter's row-tap behaviour so that a choice reaches onItemSelected.
     */
    public void setRvCustomers(View view, ArrayList<RelatedCustomersModels> darrRelatedCustomers, String strName) {
        clientsAdapter = new ClientsAdapter(darrRelatedCustomers, strName);
        rvCustomers.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rvCustomers.setAdapter(clientsAdapter);
        clientsAdapter.setICustomerBehavior(iBehavior);
    }

    /**
     * Requests the catalogue with a service built on strAccessToken. The product list is offered
     * only when the response has products, the activity's country code is exactly "MX" or "CO",
     * and strAccessToken still equals the activity's own key. For example, after onItemSelected
     * switches to another related customer, strAccessToken differs and the next response hides
     * llAddMoreAreas.
     */
    private void getShopList() {

        ShopEndPoints endPoints = Retrofit.buildService(strAccessToken).create(ShopEndPoints.class);
        Call<ProductBodyResponse> call = endPoints.getCatalogueEcommerce();
        call.enqueue(new Callback<ProductBodyResponse>() {
            @Override
            public void onResponse(Call<ProductBodyResponse> call, Response<ProductBodyResponse> response) {

                ProductBodyResponse productBody = response.body();
                // An error status has no body; as with no products, nothing is offered then.
                if (productBody == null) {
                    llAddMoreAreas.setVisibility(View.GONE);
                    return;
                }
                productBody.toString();
                if (response.body().getDarrProducts() != null) {
                    // compareTo returns 0 only for an exact, case-sensitive match, so "mx" would
                    // hide the list.
                    if (mActivity.strCountryCode.compareTo("MX") == 0
                            || mActivity.strCountryCode.compareTo("CO") == 0) {
                        // True only while the shown customer is the signed-in one.
                        if (strAccessToken.compareTo(mActivity.accessKey) == 0) {
                            llAddMoreAreas.setVisibility(View.VISIBLE);
                            subLoadRecyclerView(productBody.getDarrProducts());
                        } else {
                            llAddMoreAreas.setVisibility(View.GONE);
                        }
                    } else {
                        llAddMoreAreas.setVisibility(View.GONE);
                    }
                } else {
                    llAddMoreAreas.setVisibility(View.GONE);
                }
            }

            // On a network failure the label keeps whatever visibility it had before.
            @Override
            public void onFailure(Call<ProductBodyResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Installs a new adapter for the products each time the catalogue arrives, replacing any
     * earlier one.
     */
    private void subLoadRecyclerView(ArrayList<EuropielProduct> darrProducts) {

        ProductAdapterInMyAreasAdapter productAdapter = new ProductAdapterInMyAreasAdapter(darrProducts, getFragmentManager(), mActivity);
        rvShoplistfragment.setAdapter(productAdapter);
        // Lets the pool keep up to 8 unused holders of view type 0, the default type, for reuse
        // while scrolling.
        rvShoplistfragment.getRecycledViewPool().setMaxRecycledViews(0, 8);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvShoplistfragment.setLayoutManager(linearLayoutManager);
    }

    /**
     * Shows the processing indicator and asks, with the activity's key, for the customers related
     * to the signed-in user. The response fixes strGender, strName and strAccessToken, which the
     * later requests depend on.
     */
    private void getCustomer() {

        mActivity.showDummyProcessing();

        SelectAreaEndPoints selectAreaEndPoints = Retrofit.buildService(mActivity.accessKey).create(SelectAreaEndPoints.class);

        Call<GetCustomerResponses> call = selectAreaEndPoints.getRelatedCustomers();
        call.enqueue(new Callback<GetCustomerResponses>() {
            @Override
            public void onResponse(Call<GetCustomerResponses> call, Response<GetCustomerResponses> response) {

                // A null context means the fragment has been detached, so the views are not
                // touched. An error status has no body, and then there is nothing to show.
                if (getContext() != null && response.body() != null) {
                    Log.d("Select Areas Fragment", "Related Customers " + String.valueOf(response.body()));
                    ArrayList<String> customerNames = new ArrayList<String>();
                    // The exact message text "No se encontraron paquetes" marks the case without
                    // related customers. The list is then built from the activity's own profile
                    // alone, with its name and gender.
                    if (response.body().getStrMessage().compareTo("No se encontraron paquetes") == 0) {
                        strGender = mActivity.strGender;
                        darrRelatedCustomers = new ArrayList<>();
                        RelatedCustomersModels customer = new RelatedCustomersModels();
                        customer.setStrGender(mActivity.strGender);
                        customer.setStrFirstName(mActivity.strFirstName);
                        customer.setStrLastName(mActivity.strLastName);
                        darrRelatedCustomers.add(customer);
                        // A single customer gets the plain background and no compound drawables,
                        // as there is nobody to choose between.
                        btnCustomers.setBackground(getResources().getDrawable(R.drawable.ic_rectangle_customers));
                        btnCustomers.setCompoundDrawables(null, null, null, null);

                        // Keeps the first word of the first name and capitalises each part. For
                        // example, "MARIA JOSE" and "LOPEZ" become "Maria" and "Lopez", giving
                        // strName "Maria Lopez".
                        String strFirstName = customer.getStrFirstName();
                        if (strFirstName.contains(" ")) {
                            int intIndex = strFirstName.indexOf(" ");
                            strFirstName = strFirstName.substring(0, intIndex);
                        }
                        String strLastName = customer.getStrLastName();
                        strFirstName = strFirstName.substring(0, 1).toUpperCase() + strFirstName.substring(1).toLowerCase();
                        strLastName = strLastName.substring(0, 1).toUpperCase() + strLastName.substring(1).toLowerCase();
                        strName = strFirstName + " " + strLastName;
                        customerNames.add(strName);
                    } else {
                        // Walks all related customers and keeps the one whose access key equals
                        // the activity's; if several match, the last one wins.
                        RelatedCustomersModels customer = null;
                        for (RelatedCustomersModels customerModel : response.body().getRelatedCustomersValue().getDarrCustomers()) {
                            if (customerModel.getStrAccessKey().compareTo(mActivity.accessKey) == 0) {
                                customer = customerModel;
                            }
                        }
                        strGender = customer.getStrGender();
                        // Names in this branch are formatted by Utils helpers rather than by the
                        // inline code of the other branch.
                        String strFirstName = Utils.strFirstName(customer.getStrFirstName());
                        String strLastName = Utils.strLastName(customer.getStrLastName());
                        strName = strFirstName + " " + strLastName;
                        getFileAreas();
                        // After these lines, strAccessToken and strGender hold the matched
                        // customer's values, which the getFileAreas call below and getShopList
                        // use.
                        darrRelatedCustomers = response.body().getRelatedCustomersValue().getDarrCustomers();
                        strAccessToken = customer.getStrAccessKey();
                        strGender = customer.getStrGender();
                        // The selector background and the list adapter are set up only when there
                        // is more than one customer. Otherwise the button looks plain and
                        // rvCustomers gets no adapter.
                        if (darrRelatedCustomers.size() > 1) {
                            btnCustomers.setBackground(getResources().getDrawable(R.drawable.ic_select_customers_rectangle));
                            setRvCustomers(getView(), darrRelatedCustomers, strName);
                        } else {
                            btnCustomers.setCompoundDrawables(null, null, null, null);
                            btnCustomers.setBackground(getResources().getDrawable(R.drawable.ic_rectangle_customers));
                        }
                    }
                    btnCustomers.setText(strName);
                    // Runs for both branches, with strAccessToken and strGender already set for
                    // the chosen customer.
                    getFileAreas();
                    // The gender picks which outline shows; a value other than "F" or "M" leaves
                    // both outlines as they are.
                    if (strGender.compareTo("F") == 0) {
                        womanBodyShapeAreasview.setVisibility(View.VISIBLE);
                        manBodyShapeAreasView.setVisibility(View.GONE);
                    } else if (strGender.compareTo("M") == 0) {
                        manBodyShapeAreasView.setVisibility(View.VISIBLE);
                        womanBodyShapeAreasview.setVisibility(View.GONE);
                    }
                    getShopList();
                }
            }

            // Hides the indicator on the UI thread after a network failure; no views are changed.
            @Override
            public void onFailure(Call<GetCustomerResponses> call, Throwable t) {

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.hideDummyProcessing();
                    }
                });
            }
        });
        // Runs as soon as the call is queued, without waiting for the response.
        mActivity.hideDummyProcessing();
    }

    /**
     * Attaches the click listeners each time the fragment resumes. setOnClickListener replaces any
     * earlier listener, so they do not pile up.
     */
    @Override
    public void onResume() {
        super.onResume();

        btnCustomers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the customer list. A list in the INVISIBLE state matches neither branch
                // and stays as it is.
                if (rvCustomers.getVisibility() == View.GONE) {
                    rvCustomers.setVisibility(View.VISIBLE);
                } else if (rvCustomers.getVisibility() == View.VISIBLE) {
                    rvCustomers.setVisibility(View.GONE);
                }
            }
        });

        ivAltas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the field first, then repaints the completed set in the new state for the
                // current gender.
                boolAltas = !boolAltas;
                getAltasBehavior(boolAltas, strGender);
            }
        });

        ivContratados.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolContratados = !boolContratados;
                getContratadosBehavior(boolContratados, strGender);
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves this screen by popping the activity's fragment back stack.
                mActivity.getSupportFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Shows the processing indicator, which is hidden on success, on an error status, on failure
     * and on a response after detach.
     */
    private void getFileAreas() {

        mActivity.showDummyProcessing();

        // The service is built with the activity's key, while strAccessToken is passed as the
        // request argument, so the files asked for are those of the shown customer.
        MyAreasEndPoint myAreasEndPoint = Retrofit.buildService(mActivity.accessKey).create(MyAreasEndPoint.class);

        Call<GetFileClientResponse> call = myAreasEndPoint.getFileClient(strAccessToken);
        call.enqueue(new Callback<GetFileClientResponse>() {
            @Override
            public void onResponse(Call<GetFileClientResponse> call, Response<GetFileClientResponse> response) {

                if (getContext() == null || response.body() == null) {
                    mActivity.hideDummyProcessing();
                } else {
                    Log.d("Select Areas Fragment", "Related Customers " + String.valueOf(response.body()));
                    // For example, records ("Axila,Bozo", "100") and ("Pierna", "50") give
                    // darrCompleteAreas [axila, bozo] and darrIncompleteAreas [pierna], so both
                    // legend rows below become visible.
                    darrFileClient = response.body().getDarrFileClient();
                    ArrayList<FileClient> darrFinalFileClients = new ArrayList<>();
                    for (FileClient client : darrFileClient) {
                        // Records with an empty area string are kept out of the list but still go
                        // to initializeSelectedAreas, where each contributes one empty name.
                        if (!client.getStrAreas().isEmpty()) {
                            darrFinalFileClients.add(client);
                        }
                    }
                    setRvFileAreas(darrFinalFileClients);
                    // Passes the current strGender, so the areas land on the outline chosen by the
                    // last customer response or selection.
                    initializeSelectedAreas(darrFileClient, strGender);
                    mActivity.hideDummyProcessing();

                    // Read after initializeSelectedAreas so the legend rows reflect this response.
                    // A set with no names hides its checkbox and label.
                    if (darrCompleteAreas.size() > 0) {
                        llIvAltas.setVisibility(View.VISIBLE);
                        lltvAltas.setVisibility(View.VISIBLE);
                    } else {
                        llIvAltas.setVisibility(View.GONE);
                        lltvAltas.setVisibility(View.GONE);
                    }
                    if (darrIncompleteAreas.size() > 0) {
                        llIvContratados.setVisibility(View.VISIBLE);
                        lltvContratados.setVisibility(View.VISIBLE);
                    } else {
                        llIvContratados.setVisibility(View.GONE);
                        lltvContratados.setVisibility(View.GONE);
                    }
                }
            }

            // A network failure leaves the previous lists, legend rows and painting in place.
            @Override
            public void onFailure(Call<GetFileClientResponse> call, Throwable t) {

                mActivity.hideDummyProcessing();
            }
        });
    }

    /**
     * Installs a new adapter and layout manager on each response, replacing the previous
     * customer's rows.
     */
    private void setRvFileAreas(ArrayList<FileClient> darrFileClient) {
        FilesAreasAdapter filesAreasAdapter = new FilesAreasAdapter(darrFileClient);
        rvAreas.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rvAreas.setAdapter(filesAreasAdapter);
    }

    private ArrayList<String> getAllAreas(ArrayList<FileClient> darrFileClient) {

        ArrayList<String> darrAllAreas = new ArrayList<>();
        for (FileClient fileClient : darrFileClient) {
            if (fileClient.getStrAreas().contains(",")) {
                String strAreas = fileClient.getStrAreas();
                String strFinalArea = "";
                for (int i = 0; i < strAreas.length(); i++) {
                    String strChar = String.valueOf(strAreas.charAt(i));
                    if (strChar.compareTo(",") == 0) {
                        darrAllAreas.add(strFinalArea.toLowerCase());
                        strFinalArea = "";
                    } else {
                        strFinalArea += strChar;
                    }
                }
            } else {
                darrAllAreas.add(fileClient.getStrAreas().toLowerCase());
            }
        }
        return darrAllAreas;
    }

    /**
     * Returns the areas of records whose percentage is "100". These are painted with the completed
     * colour.
     */
    private ArrayList<String> getCompletedAreas(ArrayList<FileClient> darrFileClient) {

        ArrayList<String> darrFinalAreas = new ArrayList<>();
        for (FileClient fileClient : darrFileClient) {

            // Only this record's own areas.
            ArrayList<String> darrAllAreas = new ArrayList<>();
            // A string without a comma is one area, lowercased whole; an empty string gives one
            // empty name.
            if (fileClient.getStrAreas().contains(",")) {
                String strAreas = fileClient.getStrAreas();
                String strFinalArea = "";
                for (int i = 0; i < strAreas.length(); i++) {
                    String strChar = String.valueOf(strAreas.charAt(i));
                    // Each comma closes the segment built so far. A leading comma or two commas in
                    // a row add an empty name, and a trailing comma adds nothing after it. Spaces
                    // around a comma stay, so "Axila, Bozo" yields "axila" and " bozo".
                    if (strChar.compareTo(",") == 0) {
                        darrAllAreas.add(strFinalArea.toLowerCase());
                        strFinalArea = "";
                    } else {

                        // When the string does not end with a comma, the last segment is added
                        // here, lowercased as the others. For "Axila,Bozo" the list gains "axila"
                        // and then "bozo".
                        strFinalArea += strChar;
                        if (i + 1 == strAreas.length()) {
                            darrAllAreas.add(strFinalArea.toLowerCase());
                        }
                    }
                }
            } else {
                darrAllAreas.add(fileClient.getStrAreas().toLowerCase());
            }
            // The percentage is compared as the exact string "100".
            if ("100".equals(fileClient.getStrPercentage())) {
                // A null percentage fails the equals test, so such a record is never counted as
                // complete.
                darrFinalAreas.addAll(darrAllAreas);
            }
        }

        return darrFinalAreas;
    }

    /**
     * Returns the areas of every record whose percentage is null or anything but exactly "100",
     * such as "99" or "100%". Together with getCompletedAreas this splits the records into two
     * sets, with each record landing in exactly one.
     */
    private ArrayList<String> getIncompletedAreas(ArrayList<FileClient> darrFileClient) {

        ArrayList<String> darrFinalAreas = new ArrayList<>();
        for (FileClient fileClient : darrFileClient) {

            // Only this record's own areas.
            ArrayList<String> darrAllAreas = new ArrayList<>();
            if (fileClient.getStrAreas().contains(",")) {
                String strAreas = fileClient.getStrAreas();
                String strFinalArea = "";
                for (int i = 0; i < strAreas.length(); i++) {
                    String strChar = String.valueOf(strAreas.charAt(i));
                    if (strChar.compareTo(",") == 0) {
                        // In comma-separated strings, a "1/2 pierna" segment in any case is
                        // renamed "media pierna" before lowercasing. A record holding only that
                        // one area is not renamed here, though the painting methods rename it
                        // later.
                        if (strFinalArea.toLowerCase().compareTo("1/2 pierna") == 0){
                            strFinalArea = "media pierna";
                        }
                        darrAllAreas.add(strFinalArea.toLowerCase());
                        strFinalArea = "";
                    } else {
                        strFinalArea += strChar;
                        // The last segment, with no comma after it, is renamed and added here, as
                        // in getCompletedAreas.
                        if (i+1 == strAreas.length()) {
                            if (strFinalArea.toLowerCase().compareTo("1/2 pierna") == 0){
                                strFinalArea = "media pierna";
                            }
                            darrAllAreas.add(strFinalArea.toLowerCase());
                        }
                    }
                }

            } else {
                darrAllAreas.add(fileClient.getStrAreas().toLowerCase());
            }
            // A null percentage is checked first, since calling compareTo on it would throw.
            if (fileClient.getStrPercentage() == null) {
                darrFinalAreas.addAll(darrAllAreas);
            } else if (fileClient.getStrPercentage().compareTo("100") != 0) {
                darrFinalAreas.addAll(darrAllAreas);
            }
        }
        return darrFinalAreas;
    }

    /**
     * Handles a tapped customer row: it hides the list, switches the outline and strGender for "F"
     * or "M", and formats the name as getCustomer does. It then makes this customer's key the one
     * that later requests use.
     */
    @Override
    public void onItemSelected(RelatedCustomersModels customer) {

        rvCustomers.setVisibility(View.GONE);
        if (customer.getStrGender().compareTo("F") == 0) {
            womanBodyShapeAreasview.setVisibility(View.VISIBLE);
            manBodyShapeAreasView.setVisibility(View.GONE);
            strGender = customer.getStrGender();
        } else if (customer.getStrGender().compareTo("M") == 0) {
            womanBodyShapeAreasview.setVisibility(View.GONE);
            manBodyShapeAreasView.setVisibility(View.VISIBLE);
            strGender = customer.getStrGender();
        }

        String strFirstName = customer.getStrFirstName();
        if (strFirstName.contains(" ")) {
            int intIndex = strFirstName.indexOf(" ");
            strFirstName = strFirstName.substring(0, intIndex);
        }

        String strLastName = customer.getStrLastName();

        strFirstName = strFirstName.substring(0, 1).toUpperCase() + strFirstName.substring(1).toLowerCase();
        strLastName = strLastName.substring(0, 1).toUpperCase() + strLastName.substring(1).toLowerCase();

        String strName = strFirstName + " " + strLastName;

        clientsAdapter.strCustomerSelected = strName;
        // Must be set before getFileAreas and getShopList, which both read strAccessToken for this
        // customer.
        this.strAccessToken = customer.getStrAccessKey();
        btnCustomers.setText(strName);
        getFileAreas();
        getShopList();
        // These four calls run before the file request answers, so they erase the previous
        // customer's areas from both outlines and show both checkboxes unchecked. The fields
        // boolAltas and boolContratados are not changed, so when the response arrives,
        // initializeSelectedAreas repaints the new areas by those fields and resets the icons to
        // match.
        getContratadosBehavior(false, "M");
        getAltasBehavior(false, "M");
        getContratadosBehavior(false, "F");
        getAltasBehavior(false, "F");
    }

    /**
     * Rebuilds both area lists from all records, then paints each set with the current toggle
     * state. getFileAreas calls it once the records arrive.
     */
    private void initializeSelectedAreas(ArrayList<FileClient> darrFileClient, String strGender) {

        this.darrCompleteAreas = getCompletedAreas(darrFileClient);
        this.darrIncompleteAreas = getIncompletedAreas(darrFileClient);

        getAltasBehavior(boolAltas, strGender);

        getContratadosBehavior(boolContratados, strGender);
    }

    /**
     * Paints or erases the completed set on the outline for strGender. The parameter shadows the
     * field, so the caller chooses the state and the field is left as it is. Checked uses the
     * green tick and the green_area_selected colour; unchecked uses the plain checkbox and
     * transparent, which clears the areas.
     */
    private void getAltasBehavior(boolean boolAltas, String strGender) {
        if (boolAltas) {
            ivAltas.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_palomita_verde));
            ColorStateList colorStateList;
            colorStateList = ContextCompat.getColorStateList(requireContext(), R.color.green_area_selected);
            for (String strArea : darrCompleteAreas) {
                if (strGender.compareTo("F") == 0) {
                    // Names of the form "1/2 x" are rewritten to spelled-out names, such as "1/2
                    // brazo" to "medio brazo". Names not in this chain pass unchanged.
                    if (strArea.toLowerCase().compareTo("1/2 pierna") == 0) {
                        strArea = "media pierna";
                    } else if (strArea.toLowerCase().compareTo("1/2 axila") == 0) {
                        strArea = "media axila";
                    } else if (strArea.toLowerCase().compareTo("1/2 brazo") == 0) {
                        strArea = "medio brazo";
                    } else if (strArea.toLowerCase().compareTo("1/2 espalda") == 0) {
                        strArea = "media espalda";
                    } else if (strArea.toLowerCase().compareTo("1/2 cara") == 0) {
                        strArea = "media cara";
                    } else if (strArea.toLowerCase().compareTo("1/2 abdomen") == 0) {
                        strArea = "medio abdomen";
                    }
                    // A combined name is split at the first "+", dropping one character on each
                    // side. For "axila + bozo" the plus is at index 6, so the parts are
                    // substring(0, 5), "axila", and substring(8), "bozo". With a second plus, "a +
                    // b + c" gives "a" and "b + c". The half-area renaming above applies only to a
                    // whole name, not to these parts.
                    if (strArea.contains("+")) {
                        int intIndex = strArea.indexOf("+");
                        String strAreaPart = strArea.substring(0, intIndex - 1);
                        womanBodyShapeAreasview.reservedArea(strAreaPart.toLowerCase(), colorStateList);
                        strAreaPart = strArea.substring(intIndex + 2);
                        womanBodyShapeAreasview.reservedArea(strAreaPart.toLowerCase(), colorStateList);
                    } else {
                        womanBodyShapeAreasview.reservedArea(strArea, colorStateList);
                    }
                } else if (strGender.compareTo("M") == 0) {
                    // Same steps as the "F" branch, drawn on the man outline.
                    if (strArea.toLowerCase().compareTo("1/2 pierna") == 0) {
                        strArea = "media pierna";
                    } else if (strArea.toLowerCase().compareTo("1/2 axila") == 0) {
                        strArea = "media axila";
                    } else if (strArea.toLowerCase().compareTo("1/2 brazo") == 0) {
                        strArea = "medio brazo";
                    } else if (strArea.toLowerCase().compareTo("1/2 espalda") == 0) {
                        strArea = "media espalda";
                    } else if (strArea.toLowerCase().compareTo("1/2 cara") == 0) {
                        strArea = "media cara";
                    } else if (strArea.toLowerCase().compareTo("1/2 abdomen") == 0) {
                        strArea = "medio abdomen";
                    }
                    if (strArea.contains("+")) {
                        int intIndex = strArea.indexOf("+");
                        String strAreaPart = strArea.substring(0, intIndex - 1);
                        manBodyShapeAreasView.reservedArea(strAreaPart.toLowerCase(), colorStateList);
                        strAreaPart = strArea.substring(intIndex + 2);
                        manBodyShapeAreasView.reservedArea(strAreaPart.toLowerCase(), colorStateList);
                    } else {
                        manBodyShapeAreasView.reservedArea(strArea, colorStateList);
                    }
                }
            }
        } else {
            // When unchecked, the same names are walked again and painted transparent, so the view
            // shows none of the completed set.
            ivAltas.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_checkbox_altas_unchecked));
            ColorStateList colorStateList = ContextCompat.getColorStateList(requireContext(), android.R.color.transparent);
            for (String strArea : darrCompleteAreas) {
                if (strGender.compareTo("F") == 0) {
                    if (strArea.toLowerCase().compareTo("1/2 pierna") == 0) {
                        strArea = "media pierna";
                    } else if (strArea.toLowerCase().compareTo("1/2 axila") == 0) {
                        strArea = "media axila";
                    } else if (strArea.toLowerCase().compareTo("1/2 brazo") == 0) {
                        strArea = "medio brazo";
                    } else if (strArea.toLowerCase().compareTo("1/2 espalda") == 0) {
                        strArea = "media espalda";
                    } else if (strArea.toLowerCase().compareTo("1/2 cara") == 0) {
                        strArea = "media cara";
                    } else if (strArea.toLowerCase().compareTo("1/2 abdomen") == 0) {
                        strArea = "medio abdomen";
                    }
                    if (strArea.contains("+")) {
                        int intIndex = strArea.indexOf("+");
                        String strAreaPart = strArea.substring(0, intIndex - 1);
                        womanBodyShapeAreasview.reservedArea(strAreaPart.toLowerCase(), colorStateList);
                        strAreaPart = strArea.substring(intIndex + 2);
                        womanBodyShapeAreasview.reservedArea(strAreaPart.toLowerCase(), colorStateList);
                    } else {
                        womanBodyShapeAreasview.reservedArea(strArea, colorStateList);
                    }
                } else if (strGender.compareTo("M") == 0) {
                    if (strArea.toLowerCase().compareTo("1/2 pierna") == 0) {
                        strArea = "media pierna";
                    } else if (strArea.toLowerCase().compareTo("1/2 axila") == 0) {
                        strArea = "media axila";
                    } else if (strArea.toLowerCase().compareTo("1/2 brazo") == 0) {
                        strArea = "medio brazo";
                    } else if (strArea.toLowerCase().compareTo("1/2 espalda") == 0) {
                        strArea = "media espalda";
                    } else if (strArea.toLowerCase().compareTo("1/2 cara") == 0) {
                        strArea = "media cara";
                    } else if (strArea.toLowerCase().compareTo("1/2 abdomen") == 0) {
                        strArea = "medio abdomen";
                    }

                    if (strArea.contains("+")) {
                        int intIndex = strArea.indexOf("+");
                        String strAreaPart = strArea.substring(0, intIndex - 1);
                        manBodyShapeAreasView.reservedArea(strAreaPart.toLowerCase(), colorStateList);
                        strAreaPart = strArea.substring(intIndex + 2);
                        manBodyShapeAreasView.reservedArea(strAreaPart.toLowerCase(), colorStateList);
                    } else {
                        manBodyShapeAreasView.reservedArea(strArea, colorStateList);
                    }
                }
            }
        }
    }

    /**
     * Same scheme as getAltasBehavior, for the set from records not at "100". It uses the blue
     * tick and new_colorPrimary_v2 when checked, and the unchecked blue icon and transparent
     * otherwise. The parameter again shadows the field.
     */
    private void getContratadosBehavior(boolean boolContratados, String strGender) {

        if (boolContratados) {

            ivContratados.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_palomita_azul));
            ColorStateList colorStateList = ContextCompat.getColorStateList(requireContext(), R.color.new_colorPrimary_v2);

            for (String strArea : darrIncompleteAreas) {
                // Renaming and splitting follow getAltasBehavior. A name already renamed to "media
                // pierna" in getIncompletedAreas matches no rule and passes unchanged.
                if (strGender.compareTo("F") == 0) {
                    if (strArea.toLowerCase().compareTo("1/2 pierna") == 0) {
                        strArea = "media pierna";
                    } else if (strArea.toLowerCase().compareTo("1/2 axila") == 0) {
                        strArea = "media axila";
                    } else if (strArea.toLowerCase().compareTo("1/2 brazo") == 0) {
                        strArea = "medio brazo";
                    } else if (strArea.toLowerCase().compareTo("1/2 espalda") == 0) {
                        strArea = "media espalda";
                    } else if (strArea.toLowerCase().compareTo("1/2 cara") == 0) {
                        strArea = "media cara";
                    } else if (strArea.toLowerCase().compareTo("1/2 abdomen") == 0) {
                        strArea = "medio abdomen";
                    }
                    // Split at the first "+" with one character dropped on each side, as in
                    // getAltasBehavior.
                    if (strArea.contains("+")) {
                        int intIndex = strArea.indexOf("+");
                        String strAreaPart = strArea.substring(0, intIndex - 1);
                        womanBodyShapeAreasview.reservedArea(strAreaPart.toLowerCase(), colorStateList);
                        strAreaPart = strArea.substring(intIndex + 2);
                        womanBodyShapeAreasview.reservedArea(strAreaPart.toLowerCase(), colorStateList);
                    } else {
                        womanBodyShapeAreasview.reservedArea(strArea, colorStateList);
                    }

                } else if (strGender.compareTo("M") == 0) {
                    // Same steps as the "F" branch, on the man outline.
                    if (strArea.toLowerCase().compareTo("1/2 pierna") == 0) {
                        strArea = "media pierna";
                    } else if (strArea.toLowerCase().compareTo("1/2 axila") == 0) {
                        strArea = "media axila";
                    } else if (strArea.toLowerCase().compareTo("1/2 brazo") == 0) {
                        strArea = "medio brazo";
                    } else if (strArea.toLowerCase().compareTo("1/2 espalda") == 0) {
                        strArea = "media espalda";
                    } else if (strArea.toLowerCase().compareTo("1/2 cara") == 0) {
                        strArea = "media cara";
                    } else if (strArea.toLowerCase().compareTo("1/2 abdomen") == 0) {
                        strArea = "medio abdomen";
                    }
                    if (strArea.contains("+")) {
                        int intIndex = strArea.indexOf("+");
                        String strAreaPart = strArea.substring(0, intIndex - 1);
                        manBodyShapeAreasView.reservedArea(strAreaPart.toLowerCase(), colorStateList);
                        strAreaPart = strArea.substring(intIndex + 2);
                        manBodyShapeAreasView.reservedArea(strAreaPart.toLowerCase(), colorStateList);
                    } else {
                        manBodyShapeAreasView.reservedArea(strArea, colorStateList);
                    }
                }
            }
        } else {
            // When unchecked, every incomplete name is painted transparent on the current outline.
            ivContratados.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_palomita_azul_unchecked));
            ColorStateList colorStateList = ContextCompat.getColorStateList(requireContext(), android.R.color.transparent);
            for (String strArea : darrIncompleteAreas) {
                // With neither "F" nor "M" in strGender, only the icon changes and no area is
                // touched.
                if (strGender.compareTo("F") == 0) {
                    if (strArea.toLowerCase().compareTo("1/2 pierna") == 0) {
                        strArea = "media pierna";
                    } else if (strArea.toLowerCase().compareTo("1/2 axila") == 0) {
                        strArea = "media axila";
                    } else if (strArea.toLowerCase().compareTo("1/2 brazo") == 0) {
                        strArea = "medio brazo";
                    } else if (strArea.toLowerCase().compareTo("1/2 espalda") == 0) {
                        strArea = "media espalda";
                    } else if (strArea.toLowerCase().compareTo("1/2 cara") == 0) {
                        strArea = "media cara";
                    } else if (strArea.toLowerCase().compareTo("1/2 abdomen") == 0) {
                        strArea = "medio abdomen";
                    }
                    if (strArea.contains("+")) {
                        int intIndex = strArea.indexOf("+");
                        String strAreaPart = strArea.substring(0, intIndex - 1);
                        womanBodyShapeAreasview.reservedArea(strAreaPart.toLowerCase(), colorStateList);
                        strAreaPart = strArea.substring(intIndex + 2);
                        womanBodyShapeAreasview.reservedArea(strAreaPart.toLowerCase(), colorStateList);
                    } else {
                        womanBodyShapeAreasview.reservedArea(strArea, colorStateList);
                    }
                } else if (strGender.compareTo("M") == 0) {
                    if (strArea.toLowerCase().compareTo("1/2 pierna") == 0) {
                        strArea = "media pierna";
                    } else if (strArea.toLowerCase().compareTo("1/2 axila") == 0) {
                        strArea = "media axila";
                    } else if (strArea.toLowerCase().compareTo("1/2 brazo") == 0) {
                        strArea = "medio brazo";
                    } else if (strArea.toLowerCase().compareTo("1/2 espalda") == 0) {
                        strArea = "media espalda";
                    } else if (strArea.toLowerCase().compareTo("1/2 cara") == 0) {
                        strArea = "media cara";
                    } else if (strArea.toLowerCase().compareTo("1/2 abdomen") == 0) {
                        strArea = "medio abdomen";
                    }
                    if (strArea.contains("+")) {
                        int intIndex = strArea.indexOf("+");
                        String strAreaPart = strArea.substring(0, intIndex - 1);
                        manBodyShapeAreasView.reservedArea(strAreaPart.toLowerCase(), colorStateList);
                        strAreaPart = strArea.substring(intIndex + 2);
                        manBodyShapeAreasView.reservedArea(strAreaPart.toLowerCase(), colorStateList);
                    } else {
                        manBodyShapeAreasView.reservedArea(strArea, colorStateList);
                    }
                }
            }
        }
    }
}
