/*
 * Lets the signed-in user pick treatment areas from their contracted packages, for themselves or
 * for a related person on the account, and then asks the server how long an appointment for those
 * areas takes before moving on to scheduling. On creation it requests the account's people and,
 * when the activity reports packages, the package list. The two answers arrive independently and
 * meet through shared fields such as strAccessToken, darrRelatedCustomers and darrPackageEntry.
 * Area taps, the select-all box and choosing another person update two lists of SelectAreaState:
 * every area of the listed person, and the selected subset. Continue sends the selected subset to
 * the duration endpoint and, once the user confirms, stores the selection on MainActivity and
 * pushes ScheduleAppointmentFragmentV2.
 */
package com.bridavel.europiel.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.adapters.AreaDetailsAdapter;
import com.bridavel.europiel.adapters.ClientsAdapter;
import com.bridavel.europiel.adapters.CustomersAdapter;
import com.bridavel.europiel.adapters.EuropielAreaToPackageAreaAdapter;
import com.bridavel.europiel.adapters.SelectAreaAdapter;
import com.bridavel.europiel.models.EntryItem;
import com.bridavel.europiel.models.EuropielArea;
import com.bridavel.europiel.models.Item;
import com.bridavel.europiel.models.PackageArea;
import com.bridavel.europiel.models.PackageEntry;
import com.bridavel.europiel.models.RelatedCustomer;
import com.bridavel.europiel.models.SectionItem;
import com.bridavel.europiel.models.SelectAreaModel;
import com.bridavel.europiel.models.SelectAreaState;
import com.bridavel.europiel.network.GetAppointmentDurationEndPoint;
import com.bridavel.europiel.network.Retrofit;
import com.bridavel.europiel.network.SelectAreaEndPoints;
import com.bridavel.europiel.retrofit_models.RelatedCustomersModels;
import com.bridavel.europiel.retrofit_request.GetAppointmentDurationRequest;
import com.bridavel.europiel.retrofit_responses.GetAppointmentDurationResponse;
import com.bridavel.europiel.retrofit_responses.GetCustomerResponses;
import com.bridavel.europiel.services.EuropielApi;
import com.bridavel.europiel.viewholder.CustomersViewholder;
import com.bridavel.europiel.viewholder.SelectAreaViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the listener for both the area rows (onSelectArea) and the people picker
 * (onItemSelected), so taps in either list call straight back into this fragment's shared state.
 */
public class SelectAreasFragment extends Fragment implements SelectAreaViewHolder.ISelectAreaViewHolderBehavior, CustomersViewholder.ICustomersViewHolderBehavior {


    /**
     * Filled only by updatePackages, with a sectioned list of area names grouped by appointment
     * interval.
     */
    private ListView listAreas;
    private ArrayList<PackageEntry> currentPackages;
    private ImageView ivBack;
    private Fragment fragment = this;
    private Button btnContinue, btnCustomerRelated;
    /**
     * Every package in the last packages answer, for all people on the account. setDurationText
     * reads it later to attach package ids to the selected areas.
     */
    private ArrayList<PackageEntry> darrPackageEntry;
    /**
     * One entry per area of the currently listed person, rebuilt on each packages answer. The
     * select-all listener and onSelectArea use its positions to reach the matching rows of the
     * adapter's own list.
     */
    private ArrayList<SelectAreaState> darrSelectAreaState = new ArrayList<>();
    /**
     * The areas the user has marked. Continue is refused while it is empty, and setDurationText
     * turns it into the request.
     */
    private ArrayList<SelectAreaState> darrSelectAreaStateSelected = new ArrayList<>();
    private AppCompatSpinner spinner;
    /**
     * Display names built in getCustomer. Each answer appends one name, and only the first is read
     * back.
     */
    private ArrayList<String> darrName = new ArrayList<>();
    private ArrayList<EuropielArea> darrSelectedAreas = new ArrayList<>();
    /**
     * Access key of the customer whose areas are listed. It starts empty, is set in onCreateView
     * to the chosen person's key (the logged-in key when none was chosen), and is replaced when
     * another customer is chosen.
     */
    private String strAccessToken = "";
    private String strName = "";
    private CheckBox cbAllAreas;
    boolean boolIsVisible = false;
    private AreaDetailsAdapter areaDetailsAdapter;
    private ArrayList<Item> sectionList;
    private ArrayList<PackageEntry> originalPackages = new ArrayList<>();
    /**
     * Only currentAreas is created here; areasType1 and areasType2 are created in onCreateView, so
     * updatePackages must not run before the view exists.
     */
    private ArrayList<EuropielArea> areasType1, areasType2, currentAreas = new ArrayList<>();
    private MainActivity mActivity;
    private TextView tvTitle;
    private SelectAreaAdapter selectAreaAdapter;
    private CustomersAdapter customersAdapter;
    private RecyclerView rvSelectAreas, rvCustomers;
    private LinearLayout llRelatedCustomers;
    /**
     * The account's people, empty until getCustomer's answer arrives, which may come after the
     * areas.
     */
    private ArrayList<RelatedCustomersModels> darrRelatedCustomers = new ArrayList<>();
    private RelatedCustomer currentCustomer;
    /**
     * Set from outside before the view is created. When present, the entry at customerIndex
     * decides whose areas are listed first.
     */
    public ArrayList<RelatedCustomer> selectedCustomers;
    private SelectAreaModel selectAreaModel = new SelectAreaModel();
    private CustomersViewholder.ICustomersViewHolderBehavior iBehavior = this;
    /**
     * Position in selectedCustomers of the person to show. Nothing in this class changes it, so it
     * stays at the first entry.
     */
    private Integer customerIndex = 0;
    private boolean boolIsRvCustomersVisible;
    private ClientsAdapter clientsAdapter;

    /**
     * Each time the fragment becomes visible, the person at customerIndex is taken from the
     * activity's own selection, which can differ from the selectedCustomers field read in
     * onCreateView.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && mActivity.selectedCustomers != null) {
            currentCustomer = mActivity.selectedCustomers.get(customerIndex);
        }

    }

    /**
     * Binds the views, settles whose key to list, and starts the people request. It then either
     * warns that there are no packages or requests the packages.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_areas_select, container, false);
        ivBack = view.findViewById(R.id.iv_select_area_back);
        areasType1 = new ArrayList<>();
        areasType2 = new ArrayList<>();
        btnContinue = view.findViewById(R.id.btnContinue_select_areas);
        rvCustomers = view.findViewById(R.id.rv_customers);
        mActivity = (MainActivity) getActivity();
        // A chosen person takes precedence. Without one, the logged-in account's key is used, so
        // the areas shown are the user's own.
        if (selectedCustomers != null) {
            currentCustomer = selectedCustomers.get(customerIndex);
        }
        strAccessToken = currentCustomer != null ? currentCustomer.accessKey : mActivity.accessKey;
        listAreas = view.findViewById(R.id.listAreas);
        btnCustomerRelated = view.findViewById(R.id.tv_areas_select);
        tvTitle = view.findViewById(R.id.tvTitle);
        llRelatedCustomers = view.findViewById(R.id.ll_related_customers);
        spinner = view.findViewById(R.id.spinner_select_areas_fragment_customer_name);
        sectionList = new ArrayList<>();

        mActivity.fontChangeCrawler.replaceFonts((ViewGroup)view);
        cbAllAreas = view.findViewById(R.id.cbAllAreas);
        // Queued before the packages request, but the answers may come back in either order, which
        // is why later code copes with an empty people list.
        getCustomer();

        // Without packages, the dialog offers the shop or the welcome screen and no areas are
        // requested, so selectAreaAdapter stays null.
        if (!mActivity.hasPackages) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setCancelable(true);
            builder.setTitle("Atención");
            builder.setMessage("Por el momento no tiene áreas contratadas, adquierelas comprando en Tienda. Sino aparecen sus paquetes comuníquese a Línea Europiel");
            builder.setPositiveButton("Ir a tienda",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mActivity.pushFragment(ShopListFragment.newInstance(null),
                                    "EshopFragment", R.anim.enter_from_right,
                                    R.anim.exit_to_left, R.anim.enter_from_left,
                                    R.anim.exit_to_right);
                        }
                    });
            builder.setNeutralButton("Entendido", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mActivity.pushFragment(WelcomeFragment.newInstance("",""),
                            "fragSelectAppointment", R.anim.enter_from_left,
                            R.anim.exit_to_right, R.anim.enter_from_right,
                            R.anim.exit_to_left);
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            getAvailableAreas();
        }


        return view;
    }


    /**
     * Listeners are attached on every resume rather than once in onCreateView; setting a listener
     * again replaces the previous one.
     */
    @Override
    public void onResume() {
        super.onResume();
        mActivity.ivToolbar.setPadding(0,0,0,0);
        ivBack.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                mActivity.getSupportFragmentManager().popBackStack();
            }
        });

        // Shows or hides the people picker. Any other visibility state, such as INVISIBLE, is left
        // unchanged.
        btnCustomerRelated.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (rvCustomers.getVisibility() == View.GONE) {
                    rvCustomers.setVisibility(View.VISIBLE);
                } else if (rvCustomers.getVisibility() == View.VISIBLE) {
                    rvCustomers.setVisibility(View.GONE);
                }

            }
        });


        // With no area marked, a dialog asks for a selection and nothing is sent. Otherwise
        // onContinueTapped starts the duration request.
        btnContinue.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (darrSelectAreaStateSelected.size() < 1) {
                        Log.d( "MyTagGoesHere", "CONTINUE PRESSED!!!!");
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setCancelable(true);
                        builder.setTitle("Atención");
                        builder.setMessage("Debes seleccionar al menos una persona para agendar la cita.");
                        builder.setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                } else {
                        onContinueTapped();
                }
            }
        });

        cbAllAreas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Before the areas have loaded, or without packages, there is nothing to mark.
                if (selectAreaAdapter == null) {
                    return;
                }
                // Checking marks every row and copies all entries into the selection. For example,
                // with 3 areas the selection becomes those 3 states, whatever was marked before.
                if (isChecked) {
                    for (int i = 0; i < darrSelectAreaState.size(); i++) {
                        selectAreaAdapter.darrSelecAreaState.get(i).setBoolIsSeleted(true);
                    }
                    // A new list replaces the selection rather than clearing the old one in place.
                    darrSelectAreaStateSelected = new ArrayList<>();
                    darrSelectAreaStateSelected.addAll(darrSelectAreaState);
                    selectAreaAdapter.notifyDataSetChanged();
                } else {

                    // Unchecking clears every row mark and leaves the selection empty.
                    for (int i = 0; i < darrSelectAreaState.size(); i++) {
                        selectAreaAdapter.darrSelecAreaState.get(i).setBoolIsSeleted(false);
                    }
                    darrSelectAreaStateSelected = new ArrayList<>();
                    selectAreaAdapter.notifyDataSetChanged();
                }
            }
        });
    }





    /**
     * Asks which people share the logged-in account and sets the picker's label, the current
     * display name and, when a match is found, the key whose areas are listed.
     */
    private void getCustomer() {
        mActivity.showDummyProcessing();
        // The request is always authorised with the logged-in key, even when another person's
        // areas are shown.
        SelectAreaEndPoints selectAreaEndPoints = Retrofit.buildService(mActivity.accessKey).create(SelectAreaEndPoints.class);
        selectAreaEndPoints.getRelatedCustomers().enqueue(new Callback<GetCustomerResponses>() {
            @Override
            public void onResponse(Call<GetCustomerResponses> call, Response<GetCustomerResponses> response) {
                if (getContext() != null) {
                    // An error status has no body; it is handled as a failed call.
                    if (!response.isSuccessful()) {
                        onFailure(call, null);
                        return;
                    }
                    Log.d("Select Areas Fragment", "Related Customers " + response.body());
                    // The branch depends on an exact match of the server's message text. When it
                    // matches, the logged-in user becomes the only entry in the people list.
                    if (response.body().getStrMessage().compareTo("No se encontraron paquetes") == 0) { //IF IS NO RELATED CUSTOMERS
                        String strFirstName = mActivity.strFirstName;
                        String strLastName = "";
                        String strFirstNameCap;
                        String strLastNameCap;
                        // Only the first word of the first name is kept. For example, "ABC DEF"
                        // with last name "GHI" gives "Abc Ghi".
                        if (strFirstName.contains(" ")) {
                            strFirstName = strFirstName.substring(0, strFirstName.indexOf(" "));
                        }
                        // An empty first or last name would make charAt or substring throw here,
                        // so both are expected to hold at least one character.
                        strFirstNameCap = strFirstName.charAt(0) + "";
                        strFirstNameCap = strFirstNameCap.toUpperCase()
                                + strFirstName.substring(1).toLowerCase();
                        strLastName = mActivity.strLastName;
                        strLastNameCap = strLastName.substring(0, 1).toUpperCase() +strLastName.substring(1).toLowerCase();
                        strLastNameCap = strFirstNameCap + " " +strLastNameCap;
                        darrName.add(strLastNameCap);
                        strName = strLastNameCap;
                        // The single entry built from the activity's own data keeps
                        // darrRelatedCustomers at size 1, which later hides the "para <name>"
                        // suffix in the duration dialog.
                        darrRelatedCustomers = new ArrayList<>();
                        btnCustomerRelated.setText(darrName.get(0));
                        RelatedCustomersModels customer = new RelatedCustomersModels();
                        customer.setStrAccessKey(mActivity.accessKey);
                        customer.setStrLastName(mActivity.strLastName);
                        customer.setStrFirstName(mActivity.strFirstName);
                        customer.setStrGender(mActivity.strGender);
                        darrRelatedCustomers.add(customer);
                        // A single person gets the plain background and no side icons, and the
                        // picker list is never filled in this branch.
                        btnCustomerRelated.setBackground(getResources().getDrawable(R.drawable.ic_rectangle_customers));
                        btnCustomerRelated.setCompoundDrawables(null, null, null, null);

                    } else {
                        RelatedCustomersModels customer = null;
                        // The whole list is kept for the picker, and the entry whose key equals
                        // the listed customer's key becomes the current customer.
                        for (RelatedCustomersModels model : response.body().getRelatedCustomersValue().getDarrCustomers()) {
                            if (model.getStrAccessKey().compareTo(strAccessToken) == 0) {
                                customer = model;
                            }
                            darrRelatedCustomers = response.body().getRelatedCustomersValue().getDarrCustomers();
                        }

                        // The label is built in the same way as in the branch above, but from the
                        // matched person's names.
                        String strFirstName = customer.getStrFirstName();
                        String strLastName = "";
                        String strFirstNameCap;
                        String strLastNameCap;

                        if (strFirstName.contains(" ")) {
                            strFirstName = strFirstName.substring(0, strFirstName.indexOf(" "));
                        }
                        strFirstNameCap = strFirstName.charAt(0) + "";
                        strFirstNameCap = strFirstNameCap.toUpperCase()
                                + strFirstName.substring(1).toLowerCase();
                        strLastName = customer.getStrLastName();
                        strLastNameCap = strLastName.substring(0, 1).toUpperCase()
                                + strLastName.substring(1).toLowerCase();
                        strLastNameCap = strFirstNameCap + " " + strLastNameCap;
                        darrName.add(strLastNameCap);
                        btnCustomerRelated.setText(strLastNameCap);
                        strName = strLastNameCap;
                        // The key is reassigned from the matched entry, so later package filtering
                        // keeps using that person's areas.
                        strAccessToken = customer.getStrAccessKey();
                        // The picker is filled and shown as selectable only when the account has
                        // more than one person.
                        if (darrRelatedCustomers.size() > 1) {
                            setRvCustomers(getView(), darrRelatedCustomers, btnCustomerRelated.getText().toString());
                            btnCustomerRelated.setBackground(getResources().getDrawable(R.drawable.ic_select_customers_rectangle));
                        } else {
                            btnCustomerRelated.setBackground(getResources().getDrawable(R.drawable.ic_rectangle_customers));
                            btnCustomerRelated.setCompoundDrawables(null, null, null, null);
                        }
                    }

                }


            }

            @Override
            public void onFailure(Call<GetCustomerResponses> call, Throwable t) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.hideDummyProcessing();
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle("Atención");
                        builder.setMessage("Ocurrió Un Error");
                        AlertDialog alert = builder.create();
                        alert.setButton(DialogInterface.BUTTON_POSITIVE, "Entendido", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alert.dismiss();
                                mActivity.getSupportFragmentManager().popBackStack();
                            }
                        });
                        alert.show();
                    }
                });
            }
        });

        // The indicator is hidden right after the call is queued, before the answer comes back.
        mActivity.hideDummyProcessing();
    }

    /**
     * Requests all packages of the account and lists the areas of packages that belong to
     * strAccessToken. It is called again each time another person is chosen.
     */
    private void getAvailableAreas() {

        mActivity.showDummyProcessing();
        EuropielApi europielApi = EuropielApi.getInstance();
            // OkHttp calls back on a background thread, so every view or field change the UI reads
            // is posted with runOnUiThread.
            europielApi.getPackages(mActivity.accessKey, new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, final IOException e) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.hideDummyProcessing();
                            Toast.makeText(mActivity, "Ocurrió un error al conectarse con el servidor. Asegúrese de tener conexión a Internet", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.hideDummyProcessing();
                        }
                    });
                    String responseJson = "";
                    try {
                        // The body must have a "Value" object holding a "Packages" array. Gson
                        // maps each element to a PackageEntry.
                        responseJson = response.body().string();
                        JSONObject myresponse = new JSONObject(responseJson);
                        JSONObject jsonValue = myresponse.getJSONObject("Value");
                         JSONArray jsonPackages = jsonValue.getJSONArray("Packages");
                        PackageEntry[] auxPackageEntry = new Gson().fromJson(String.valueOf(jsonPackages), PackageEntry[].class);
                        ArrayList<PackageEntry> auxList = new ArrayList<>(Arrays.asList(auxPackageEntry));
                        darrPackageEntry = auxList;
                        final ArrayList<EuropielArea> darrEuropielAreas = new ArrayList<>();

                        // Packages with no areas are skipped, and only those whose customer key
                        // equals strAccessToken add their areas, in package order.
                        for(int i= 0; i < darrPackageEntry.size();i++) {
                            if (darrPackageEntry.get(i).getAreas().length > 0) {
                                if (darrPackageEntry.get(i).getCustomerAccessKey().compareTo(strAccessToken) == 0) {
                                    darrEuropielAreas.addAll(Arrays.asList(darrPackageEntry.get(i).areas));
                                    // The id always goes to the first collected area. For example,
                                    // with two matching packages of 2 and 3 areas, element 0 ends
                                    // up with the second package's id and the other four keep
                                    // whatever id they were parsed with.
                                    darrEuropielAreas.get(0).packageId  = darrPackageEntry.get(i).packageId;
                                }
                            }
                        }

                        // The state lists are rebuilt on the UI thread, because the adapter and
                        // listeners read them there.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Both lists are cleared, so marks from the previous person do not
                                // carry over. Every new row starts unmarked.
                                darrSelectAreaState.clear();
                                darrSelectAreaStateSelected.clear();

                                for (EuropielArea europielArea : darrEuropielAreas) {
                                    SelectAreaState selectAreaState = new SelectAreaState(false, europielArea);
                                    darrSelectAreaState.add(selectAreaState);
                                }

                                // getView can be null if the view has gone by the time the answer
                                // lands, and then no adapter is bound.
                                setRvSelectAreas(darrSelectAreaState, getView());

                                mActivity.hideDummyProcessing();
                            }
                        });
                    } catch (JSONException e) {
                        // A malformed body only prints the stack trace. The previous lists and
                        // adapter stay as they were, and the indicator has already been hidden.
                        e.printStackTrace();
                    }
                }
            });

    }

    /**
     * Builds the sectioned, read-only list of area names for the logged-in account. It must run
     * after onCreateView, since it uses the area lists and listAreas created there.
     */
    public void updatePackages(ArrayList<PackageEntry> packageEntries) {

        currentPackages = new ArrayList<>();
        // Only packages of the logged-in key are used here, not strAccessToken.
        for (PackageEntry p : packageEntries) {
            if (p.customerAccessKey.equals(mActivity.accessKey)) {
                currentPackages.add(p);
            }
        }
        // Areas of type 1 and type 2 are sorted into their own lists. Any other type is left out
        // of every list.
        for (PackageEntry entry : currentPackages) {
            for (EuropielArea area : entry.areas) {
                if (area.type == 1) {
                    areasType1.add(area);
                } else if (area.type == 2) {
                    areasType2.add(area);
                }
            }
        }
        // The lists are appended to without being cleared, so a second call adds the same areas
        // again.
        currentAreas.addAll(areasType1);
        currentAreas.addAll(areasType2);
        SelectAreasFragment refThis = this;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A header is added only when its group has areas. For example, two type-1 areas
                // and none of type 2 give one "CITA A 1 MES" header followed by two entries.
                if (areasType1.size() > 0) {
                    sectionList.add(new SectionItem("CITA A 1 MES"));
                    for (EuropielArea area1 : areasType1) {
                        sectionList.add(new EntryItem(area1.description));
                    }
                }

                if (areasType2.size() > 0) {
                    sectionList.add(new SectionItem("CITA A 2 MESES"));
                    for (EuropielArea area2 : areasType2) {
                        sectionList.add(new EntryItem(area2.description));
                    }
                }

                // The adapter gets this fragment as its delegate, which lets it call back, for
                // example through updateCBAll.
                areaDetailsAdapter = new AreaDetailsAdapter(mActivity, sectionList);
                areaDetailsAdapter.setFunctionDelegate(refThis);
                listAreas.setAdapter(areaDetailsAdapter);

            }
        });
    }

    /**
     * Changing the box fires the select-all listener set in onResume, so calling this also marks
     * or clears every row.
     */
    public void updateCBAll(Boolean modify) {
        cbAllAreas.setChecked(modify);
    }

    /**
     * Resets the activity's scheduling progress and area list before the duration request, so no
     * earlier flow's values remain if the request fails.
     */
    private void onContinueTapped() {
        mActivity.scheduleSteps = 0;
        mActivity.selectedAreas = new ArrayList<>();
        setDurationText();



    }

    /**
     * When view is null nothing is bound and selectAreaAdapter keeps its previous value, which may
     * be null.
     */
    private void setRvSelectAreas(ArrayList<SelectAreaState> darrSelectAreaState, View view) {
        if (view != null) {
            rvSelectAreas = view.findViewById(R.id.rv_select_areas);
            selectAreaAdapter = new SelectAreaAdapter(darrSelectAreaState, mActivity);
            // Row taps come back through onSelectArea. The adapter is handed darrSelectAreaState
            // itself, and the positions used by the other methods assume its list keeps the same
            // order.
            selectAreaAdapter.addAreaSelected(this::onSelectArea);
            rvSelectAreas.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            rvSelectAreas.setAdapter(selectAreaAdapter);
        }

    }

    /**
     * Keeps the selection and the row marks in step with a tap. Each area appears at most once in
     * the selection, compared by areaId.
     */
    @Override
    public void onSelectArea(EuropielArea europielArea, boolean isSelected) {

        if (isSelected) {
            // Before storing, the description is normalised to a leading character followed by
            // lower case. For example, "AXILAS" becomes "Axilas".
            Character firstLetter = europielArea.description.charAt(0);
            String restOfDescription = europielArea.description.substring(1).toLowerCase();
            europielArea.description = firstLetter + restOfDescription;
            // On an empty selection the area is added here, and the duplicate check below then
            // finds it, so it is not added a second time.
            if(darrSelectAreaStateSelected.size() == 0){
                darrSelectAreaStateSelected.add(new SelectAreaState(isSelected, europielArea));
            }
            // The flag is true when no entry with this areaId exists yet. Any match turns it false
            // and skips the add.
            boolean areaFound = true;
            for(int i = 0; i < darrSelectAreaStateSelected.size(); i++){
                if(darrSelectAreaStateSelected.get(i).getEuropielArea().areaId.compareTo(europielArea.areaId) == 0){
                    areaFound = false;
                }
            }

            if(areaFound){
                darrSelectAreaStateSelected.add(new SelectAreaState(isSelected, europielArea));
            }

            // Every row with the same areaId is marked through the adapter's list, using the
            // position found in darrSelectAreaState.
            for (int  i = 0; i < darrSelectAreaState.size(); i++) {

                if(darrSelectAreaState.get(i).getEuropielArea().areaId.compareTo(europielArea.areaId) == 0){
                    selectAreaAdapter.darrSelecAreaState.get(i).setBoolIsSeleted(isSelected);
                }

            }
        } else {

            // Entries with this areaId are removed from the selection by position.
            for(int i = 0; i <  darrSelectAreaStateSelected.size(); i++){
                if(darrSelectAreaStateSelected.get(i).getEuropielArea().areaId.compareTo(europielArea.areaId) == 0){
                    darrSelectAreaStateSelected.remove(i);
                }
            }

            // The matching rows are unmarked in the same way as they are marked above.
            for (int  i = 0; i < darrSelectAreaState.size(); i++) {

                if(darrSelectAreaState.get(i).getEuropielArea().areaId.compareTo(europielArea.areaId) == 0){
                    selectAreaAdapter.darrSelecAreaState.get(i).setBoolIsSeleted(isSelected);

                }

            }
        }

    }


    /**
     * Turns the selection into package areas tagged with the listed person's key, fills in their
     * package ids from the packages answer, and asks the server for the appointment duration.
     */
    private void setDurationText(){
        mActivity.showDummyProcessing();
        GetAppointmentDurationRequest getAppointmentDurationRequest = new GetAppointmentDurationRequest();
        ArrayList<PackageArea> darrPackageAreas = new ArrayList<>();

        // The key is written onto the area objects themselves before conversion, so the shared
        // area instances also carry it afterwards.
        for (SelectAreaState selectAreaState : darrSelectAreaStateSelected) {
            selectAreaState.getEuropielArea().accessKey = strAccessToken;
            EuropielAreaToPackageAreaAdapter adapter = new EuropielAreaToPackageAreaAdapter();
            darrPackageAreas.add(adapter.toPackageArea(selectAreaState.getEuropielArea()));

        }

        ArrayList<EuropielArea> assignedEuropielAreas = new ArrayList<>();
        // Before the people have arrived this loop does not run, and each selected area keeps the
        // package id the packages answer gave it.
        for (RelatedCustomersModels relatedCustomer : darrRelatedCustomers) {
            int position = 0;
            // Only packages of the listed person are used. Each of their areas gets its
            // description normalised and is stamped with the key and its package's id.
            for (PackageEntry packageEntry : darrPackageEntry) {
                if (packageEntry.getCustomerAccessKey().compareTo(strAccessToken) == 0) {
                    for (EuropielArea europielArea : packageEntry.getAreas()) {
                        Character firstLetter = europielArea.description.charAt(0);
                        String restOfDescription = europielArea.description.substring(1).toLowerCase();
                        europielArea.description = firstLetter + restOfDescription;
                        assignedEuropielAreas.add(europielArea);
                        assignedEuropielAreas.get(position).accessKey = strAccessToken;
                        assignedEuropielAreas.get(position).packageId  = packageEntry.packageId;
                        // Any selected package area with the same areaId takes that package's id.
                        // For example, a selected area with id "7" found in package "P2" is sent
                        // with package id "P2".
                        for (int i = 0; i < darrPackageAreas.size(); i++) {
                            if (europielArea.areaId.compareTo(darrPackageAreas.get(i).areaId) == 0) {
                                darrPackageAreas.get(i).packageId = europielArea.packageId;
                            }
                        }
                        position++;
                    }
                }

            }
        }

        // The activity keeps this list too, and the confirm button later replaces it with a list
        // rebuilt from the selection.
        mActivity.darrPackageAreas = darrPackageAreas;

        getAppointmentDurationRequest.setPackageArea(mActivity.darrPackageAreas);
        getAppointmentDurationRequest.setStrBranchId("");

        // Authorised with the logged-in key, while each area carries strAccessToken.
        GetAppointmentDurationEndPoint getAppointmentDurationEndPoint = Retrofit.buildService(mActivity.accessKey).create(GetAppointmentDurationEndPoint.class);
        getAppointmentDurationEndPoint.getAPpointmentDuration(getAppointmentDurationRequest).enqueue(new Callback<GetAppointmentDurationResponse>() {
            @Override
            public void onResponse(Call<GetAppointmentDurationResponse> call, Response<GetAppointmentDurationResponse> response) {
                if (getContext() != null) {

                    // The "para <name>" suffix appears only when there is more than one customer
                    // to choose from. With a single customer, or before they have arrived, both the
                    // suffix and strName are emptied.
                    String customerName = "para " + strName;
                    if (darrRelatedCustomers.size() <= 1) {
                        customerName = "";
                        strName = "";
                    }

                    GetAppointmentDurationResponse getAppointmentDurationResponse = response.body();
                    // A response without a duration model, or an error status without a body, shows
                    // an error dialog, and confirming it leaves this screen.
                    if (getAppointmentDurationResponse != null && getAppointmentDurationResponse.getGetAppointmnetDurationModel() != null) {


                        // The duration is shown as minutes in the confirmation. The user must
                        // accept it before the selection is handed on.
                        int intDuration = getAppointmentDurationResponse.getGetAppointmnetDurationModel().getIntDuration();
                        Log.d( "MyTagGoesHere", "CONTINUE PRESSED!!!!");
                        mActivity.hideDummyProcessing();
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setCancelable(true);
                        builder.setTitle("Atención");
                        // With no confirm, the dialog closes and the user stays on this screen
                        // with the selection unchanged.
                        builder.setMessage("La duración de su cita para las áreas seleccionadas es de " + intDuration + " mins " + customerName + " ¿Desea continuar?");
                        builder.setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mActivity.showDummyProcessing();
                                        // The package areas are rebuilt from the current
                                        // selection, and darrSelectedAreas is refilled from it, so
                                        // the activity receives matching lists.
                                        ArrayList<PackageArea> darrPackageAreas = new ArrayList<>();
                                        darrSelectedAreas.clear();

                                        for (SelectAreaState selectAreaState : darrSelectAreaStateSelected) {
                                            selectAreaState.getEuropielArea().accessKey = strAccessToken;
                                            EuropielAreaToPackageAreaAdapter adapter = new EuropielAreaToPackageAreaAdapter();
                                            darrPackageAreas.add(adapter.toPackageArea(selectAreaState.getEuropielArea()));
                                            darrSelectedAreas.add(selectAreaState.getEuropielArea());
                                        }
                                        mActivity.darrPackageAreas = darrPackageAreas;
                                        ScheduleAppointmentFragmentV2 scheduleAppointmentFragmentV2 = new ScheduleAppointmentFragmentV2();
                                        // The appointment type is reset and the name shown during
                                        // date selection is stored, which is empty when there is
                                        // at most one person.
                                        mActivity.selectAppointmentsType = -1;
                                        mActivity.selectedAreas = darrSelectedAreas;
                                        mActivity.hideDummyProcessing();
                                        strName = "" + strName;
                                        mActivity.strNameUsedWhenSelectDate = strName;
                                        mActivity.pushFragment(scheduleAppointmentFragmentV2,
                                                "fragSelectAppointment", R.anim.enter_from_right,
                                                R.anim.exit_to_left, R.anim.enter_from_left,
                                                R.anim.exit_to_right);
                                    }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();


                  } else {
                        mActivity.hideDummyProcessing();
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setCancelable(true);
                        builder.setTitle("Atención");
                        builder.setMessage("Ha ocurrido un error");
                        builder.setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        mActivity.getSupportFragmentManager().popBackStack();
                                    }
                                });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                   }


                }

            }

            // A transport failure only hides the indicator. No message is shown, and the selection
            // stays as it was.
            @Override
            public void onFailure(Call<GetAppointmentDurationResponse> call, Throwable t) {
                mActivity.hideDummyProcessing();
            }
        });



    }

    /**
     * Fills the people picker and marks the entry whose name equals strCustomerSelected. The
     * adapter's taps come back through onItemSelected.
     */
    public void setRvCustomers(View view, ArrayList<RelatedCustomersModels> customersList, String strCustomerSelected) {
        clientsAdapter = new ClientsAdapter(customersList, strCustomerSelected);
        rvCustomers.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rvCustomers.setAdapter(clientsAdapter);
        clientsAdapter.setICustomerBehavior(iBehavior);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Switches the listed person: it closes the picker, drops every area state, builds the new
     * display name, takes the new key, and reloads that person's areas.
     */
    @Override
    public void onItemSelected(RelatedCustomersModels relatedCustomersModels) {
        if (relatedCustomersModels != null) {
            rvCustomers.setVisibility(View.GONE);
            // The selection is cleared before the reload, so areas of the previous person can't be
            // sent with the new key.
            if (darrSelectAreaStateSelected.size() > 0 ) {
                darrSelectAreaStateSelected.clear();
            }
            darrSelectAreaState.clear();
            String strFirstName  = relatedCustomersModels.getStrFirstName();
            String strLastName = "";
            String strFirstNameCap;
            String strLastNameCap;

            // The same first-word, capitalised format as in getCustomer. An empty first or last
            // name would make substring throw.
            if (strFirstName.contains(" ")) {
                strFirstName = strFirstName.substring(0, strFirstName.indexOf(" "));
            }
            strFirstNameCap = strFirstName.substring(0, 1).toUpperCase()
                    + strFirstName.substring(1).toLowerCase();
            strLastName = relatedCustomersModels.getStrLastName();
            strLastNameCap = strLastName.substring(0, 1).toUpperCase()
                    + strLastName.substring(1).toLowerCase();
            strLastNameCap = strFirstNameCap + " " + strLastNameCap;
            // The picker's marked entry follows the new name so it highlights the right person
            // next time it opens.
            clientsAdapter.strCustomerSelected = strLastNameCap;
            strName = strLastNameCap;
            // The key must change before getAvailableAreas runs, because that request's answer is
            // filtered by it.
            strAccessToken = relatedCustomersModels.getStrAccessKey();
            btnCustomerRelated.setText(strLastNameCap);
            // Unchecking runs while darrSelectAreaState is already empty, so the listener marks
            // nothing. The new rows arrive later, all unmarked.
            getAvailableAreas();
            cbAllAreas.setChecked(false);

        }


    }

}
