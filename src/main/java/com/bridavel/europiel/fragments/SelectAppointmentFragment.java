/*
 * A screen where the user picks a time slot to book the areas chosen earlier at one branch.
 * onCreateView builds the area text and the package-area request list from the activity's shared
 * state, then getFilteredSchedules loads slots into the list, while onResume fetches the duration
 * shown in the header and used in the confirmation text. Tapping a slot opens a confirmation
 * dialog; "Si" saves through onScheduleConfirm when no branch was picked explicitly, or through
 * scheduleConfirmTest when one was. After a successful save, the flow either opens the
 * appointments list or pushes a fresh instance of this screen for the next pending appointment.
 * Almost all state is shared through fields of the host MainActivity, so the order in which
 * screens set those fields matters.
 */
package com.bridavel.europiel.fragments;

import android.content.DialogInterface;
import android.icu.util.Calendar;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.adapters.AppointmentAdapter;
import com.bridavel.europiel.models.Appointment;
import com.bridavel.europiel.models.AreaSchedule;
import com.bridavel.europiel.models.EuropielArea;
import com.bridavel.europiel.models.PackageArea;
import com.bridavel.europiel.models.PackageEntry;
import com.bridavel.europiel.models.Schedule;
import com.bridavel.europiel.network.BranchScreenEndPoints;
import com.bridavel.europiel.network.DateAppointmentEndPoints;
import com.bridavel.europiel.network.GetAppointmentDurationEndPoint;
import com.bridavel.europiel.network.Retrofit;
import com.bridavel.europiel.network.SaveAppointmentTestResponse;
import com.bridavel.europiel.retrofit_request.GetAppointmentDurationRequest;
import com.bridavel.europiel.retrofit_request.GetAvailableScheduleTestRequest;
import com.bridavel.europiel.retrofit_request.SaveAppointmentTestRequest;
import com.bridavel.europiel.retrofit_responses.GetAppointmentDurationResponse;
import com.bridavel.europiel.retrofit_responses.GetAvailableScheduleTestResponse;
import com.bridavel.europiel.services.EuropielApi;
import com.bridavel.europiel.utils.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectAppointmentFragment extends Fragment {

    /**
     * Host activity, assigned in onCreateView. Every method reads or writes its shared fields:
     * selected areas, pending appointments, branch, filter type, step counters, the request area
     * list and the stored schedules.
     */
    private MainActivity mActivity;
    private View view;
    /**
     * Shows the slots from an AppointmentAdapter. Tapping a row opens the confirmation dialog set
     * up in setListViewClickListener.
     */
    private ListView mListView;
    /**
     * Areas for the tapped slot, taken from selectedAreas or from areas1/areas2 depending on the
     * step. Its size gives the number in the "N Área(s)" label.
     */
    private ArrayList<EuropielArea> areas;
    /**
     * The slot last tapped. Both save paths send its startDate and endDate, and they are only
     * reached from a dialog that opens after this field is assigned.
     */
    private Schedule schedule;
    /**
     * Set to this and never reassigned, so the instanceof check in onResume always passes.
     */
    private Fragment fragment = this;
    private TextView textAreas, tvDuration, tvBranch;
    /**
     * Area text for the header. It starts empty so the comma-joining loop in onCreateView can
     * append to it.
     */
    private String strAreas ="";
    private ImageView ivBack;
    public String strBranchId ="";
    /**
     * Capitalized branch name, shown in the header and embedded in the confirmation sentence.
     */
    private String strBranchName;
    private String durationString;
    /**
     * Appointment length in minutes, filled by setDurationText. It stays 0 until that response
     * arrives, so a dialog opened before then reads "0 Mins.".
     */
    private int intDuration;
    /**
     * Area text of the second area schedule, set in getSchedules. A save hands it to the next
     * instance of this screen.
     */
    public String scheduledAreas2;
    private long longMin =0;
    /**
     * Packages whose selected areas are gathered when selectAppointmentsType is not 0. A save
     * hands it on to the next instance.
     */
    public ArrayList<PackageEntry> currentPackages =new ArrayList<>();
    private GetAvailableScheduleTestResponse getAvailableScheduleTestResponse;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_schedule_select_v2, container, false);
        // The cast requires the host to be MainActivity; any other activity throws
        // ClassCastException here.
        mActivity = (MainActivity) getActivity();
        mActivity.textToolbarTitle.setText("CITAS");

        mActivity.fontChangeCrawler.replaceFonts((ViewGroup) view);

        mListView = view.findViewById(R.id.listView);
        ivBack = view.findViewById(R.id.imageView14);

        textAreas = view.findViewById(R.id.tv_areas_selected_make_appointment);
        tvDuration = view.findViewById(R.id.tv_duration_date);
        tvBranch = view.findViewById(R.id.tv_make_apointment_header_info);

        // Makes sure the list exists so the size check below cannot hit null.
        if(mActivity.selectedAppointments == null){
            mActivity.selectedAppointments = new ArrayList<Appointment>();
        }
        // When pending appointments exist, the first one drives this screen. Its areas become both
        // darrPackageAreas (the payload of every request here) and selectedAreas. After a save,
        // the head of the list is removed, so the next instance picks up the following
        // appointment.
        if(mActivity.selectedAppointments.size() > 0){
            final Appointment appointment = mActivity.selectedAppointments.get(0);
            String capitalizedAreas = Utils.getWordsCapitalizeCorrectly(appointment.areas);
            mActivity.darrPackageAreas = new ArrayList<PackageArea>();

            // Each area becomes a PackageArea carrying its own area id, access key and package id.
            for(EuropielArea area : appointment.appointmentAreas){
                PackageArea packageArea = new PackageArea();
                packageArea.areaId = area.areaId;
               packageArea.accessKey = area.accessKey;
                packageArea.packageId = area.packageId;
                mActivity.darrPackageAreas.add(packageArea);
            }
            this.strAreas =capitalizedAreas;
            textAreas.setText(this.strAreas);
            this.strAreas = capitalizedAreas;
            mActivity.selectedAreas = appointment.appointmentAreas;
            // Every area gets the same joined text as its description. The tap handler groups
            // areas by description, so here it collects a single entry, which contains commas
            // whenever there is more than one area.
            for(EuropielArea area : mActivity.selectedAreas){
                area.description = this.strAreas;
            }
        }
        else {
            // Joins descriptions with a trailing comma, then cuts at the last comma. For example,
            // "Axila" and "Bigote" give "Axila,Bigote," and then "Axila,Bigote". If selectedAreas
            // is empty no comma exists, lastIndexOf gives -1 and substring throws. This branch
            // keeps whatever darrPackageAreas the activity already holds.
            for (EuropielArea area : mActivity.selectedAreas) {
                this.strAreas += area.description + ",";
            }
            this.strAreas = strAreas.substring(0, strAreas.lastIndexOf(","));
            textAreas.setText(this.strAreas);
        }

        // Without a branch picked on the branch screen, the activity's own branch name and id are
        // used; otherwise the picked model supplies them. The same null check later decides which
        // save path the dialog calls.
        if ( mActivity.branchesByClientModel ==  null) {
            this.strBranchName =  mActivity.branchName;
            this.strBranchName = Utils.getWordsCapitalizeCorrectly(strBranchName);
            tvBranch.setText(this.strBranchName);
            getFilteredSchedules( mActivity.branchId);
        }
        else{
            this.strBranchName =  mActivity.branchesByClientModel.getStrBranchName();
            this.strBranchName = Utils.getWordsCapitalizeCorrectly(strBranchName);
            tvBranch.setText(this.strBranchName);
            getFilteredSchedules( mActivity.branchesByClientModel.getStrBranchId());
        }


        // Registered before any slots load; rows only exist once a response sets an adapter.
        setListViewClickListener();
        return view;
    }


    /**
     * Asks the Retrofit endpoint for free slots, sending the filter type, branch id, a start date
     * and darrPackageAreas. On success it lists the slots of the first area schedule; an empty
     * result or HTTP 500 offers only a way back.
     */
    private void getFilteredSchedules(String branchId){

        GetAvailableScheduleTestRequest getAvailableScheduleTestRequest = new GetAvailableScheduleTestRequest();
        getAvailableScheduleTestRequest.setStrFilterType(mActivity.selectedFilterType);
        getAvailableScheduleTestRequest.setStrBranchId(branchId);
        // Only the calendar filter "5" searches from the date chosen on the calendar.
        if (mActivity.strDateSelected != null && "5".equals(mActivity.selectedFilterType)) {
            getAvailableScheduleTestRequest.setStrDate(mActivity.strDateSelected);
        } else {
            // The other filters search from the current moment, formatted without a time zone in
            // the same pattern the server receives for a calendar date.
            Date date = Calendar.getInstance().getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            String strDate = sdf.format(date);
            getAvailableScheduleTestRequest.setStrDate(strDate);

        }
        getAvailableScheduleTestRequest.setDarrPackageAreas(mActivity.darrPackageAreas);

        // The client is built with the activity's access key, which the request needs to be
        // authorized.
        retrofit2.Retrofit retrofit = Retrofit.buildService(mActivity.accessKey);
        DateAppointmentEndPoints endPoints = retrofit.create(DateAppointmentEndPoints.class);
        Call<GetAvailableScheduleTestResponse> call = endPoints.getAvailableScheduleTest(getAvailableScheduleTestRequest);
        // On Android, Retrofit delivers these callbacks on the main thread, so the dialogs and
        // adapter below touch views directly.
        call.enqueue(new Callback<GetAvailableScheduleTestResponse>() {
            @Override
            public void onResponse(Call<GetAvailableScheduleTestResponse> call, Response<GetAvailableScheduleTestResponse> response) {
                // HTTP 500 is shown as "no slots" and returns to the previous screen. Any other
                // unsuccessful code shows an error, because the branches after it read
                // response.body(), which Retrofit leaves null for unsuccessful codes.
                if (response.code()== 500) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle("Atención");
                    builder.setMessage("Por el momento no hay citas disponibles en la fecha seleccionada");

                    final AlertDialog alert = builder.create();
                    alert.setButton(AlertDialog.BUTTON_POSITIVE, "Entendido", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mActivity.hideDummyProcessing();
                            alert.dismiss();
                             // Clears the picked branch before going back, so the previous screen
                             // and the next search fall back to the activity's default branch.
                             mActivity.branchesByClientModel =null;
                             mActivity.getSupportFragmentManager().popBackStack();


                        }
                    });
                    alert.show();
                }
                else if (!response.isSuccessful()) {
                    mActivity.hideDummyProcessing();
                    mActivity.displaySimpleAlert("Atención", "Ha ocurrido un error.");
                }
                else if (response.body().getGetAvailableScheduleTestModel().getScheduleAreaValue().isEmpty()) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle("Atención");
                    builder.setMessage("Por el momento no hay citas disponibles en la fecha seleccionada");

                    AlertDialog alert;
                    alert = builder.create();
                    alert.setButton(AlertDialog.BUTTON_POSITIVE, "Entendido", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mActivity.hideDummyProcessing();
                            alert.dismiss();

                            mActivity.branchesByClientModel =null;
                            mActivity.getSupportFragmentManager().popBackStack();
                        }
                    });
                    alert.show();
                }
                 else {

                    // Only the slots of the first AreaSchedule entry are listed; any later entries
                    // are not shown.
                    AppointmentAdapter appointmentAdapter = new AppointmentAdapter(mActivity, response.body().getGetAvailableScheduleTestModel().getScheduleAreaValue().get(0).schedule);
                    mListView.setAdapter(appointmentAdapter);
                    if (mActivity.scheduleSteps == 0 || mActivity.selectAppointmentsType == 0) {
                        mActivity.showDummyProcessing();
                        ArrayList<PackageArea> packageAreas = new ArrayList<>();
                        // Type 0 takes every area of every pending appointment, with that area's
                        // own package and key. Otherwise it takes only areas marked selected in
                        // currentPackages, using the package id and the package's customer key.
                        if (mActivity.selectAppointmentsType == 0) {
                            for (Appointment a : mActivity.selectedAppointments) {
                                for (EuropielArea europielArea : a.appointmentAreas) {
                                    PackageArea pa = new PackageArea();
                                    pa.packageId = europielArea.packageId;
                                    pa.areaId = europielArea.areaId;
                                    pa.accessKey = europielArea.accessKey;
                                    packageAreas.add(pa);
                                }
                            }
                        } else {
                            for (PackageEntry packageEntry : currentPackages) {
                                for (EuropielArea europielArea : packageEntry.areas) {
                                    if (!europielArea.selected) continue;
                                    PackageArea pa = new PackageArea();
                                    pa.packageId = packageEntry.packageId;
                                    pa.areaId = europielArea.areaId;
                                    pa.accessKey = packageEntry.customerAccessKey;
                                    packageAreas.add(pa);
                                }
                            }
                        }
                    }

                    // Closes the processing indicator, including the one opened at the start of
                    // the block above.
                    mActivity.hideDummyProcessing();
                }

            }




            // A network failure leaves the list empty and shows no message.
            @Override
            public void onFailure(Call<GetAvailableScheduleTestResponse> call, Throwable t) {

            }
        });

    }






    /**
     * Loads slots through the OkHttp client on the first step or for type 0, storing the first two
     * area schedules on the activity. On any later step it reuses schedules2 from that earlier
     * load instead of calling the server.
     */
    private void getSchedules(String strbranchid) {
        // Fresh request for the areas to schedule
        if (mActivity.scheduleSteps == 0 || mActivity.selectAppointmentsType == 0 ) {
            mActivity.showDummyProcessing();
            ArrayList<PackageArea> packageAreas = new ArrayList<>();
            if (mActivity.selectAppointmentsType == 0) {
                for (Appointment a: mActivity.selectedAppointments) {
                    for (EuropielArea europielArea: a.appointmentAreas) {
                        PackageArea pa = new PackageArea();
                        pa.packageId = europielArea.packageId;
                        pa.areaId = europielArea.areaId;
                        pa.accessKey = europielArea.accessKey;
                        packageAreas.add(pa);
                    }
                }
            } else {
                for (PackageEntry packageEntry: currentPackages) {
                    for (EuropielArea europielArea : packageEntry.areas) {
                        if (!europielArea.selected) continue;
                        PackageArea pa = new PackageArea();
                        pa.packageId = packageEntry.packageId;
                        pa.areaId = europielArea.areaId;
                        pa.accessKey = packageEntry.customerAccessKey;
                        packageAreas.add(pa);
                    }
                }
            }

            mActivity.showDummyProcessing();
            // The request sends darrPackageAreas and the filter type. OkHttp runs these callbacks
            // on a background thread, so every view change is wrapped in runOnUiThread.
            EuropielApi.getInstance().getAvailableSchedules(mActivity.accessKey, mActivity.darrPackageAreas, mActivity.selectedFilterType, new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.hideDummyProcessing();
                            Toast.makeText(mActivity, "Ocurrió un error al conectarse con el servidor. Asegúrese de tener conexión a Internet.", Toast.LENGTH_SHORT).show();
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
                    // The body can be read only once, so it is kept in json for parsing.
                    final String json = response.body().string();
                    Log.d("Selectappointmentfrag",json);

                    try {
                        JSONObject responseObject = new JSONObject(json);
                        // Expects the array at Value.AreaSchedule; a missing key throws
                        // JSONException, which is caught below.
                        JSONArray array = responseObject.getJSONObject("Value").getJSONArray("AreaSchedule");
                        Gson g = new Gson();
                        AreaSchedule[] areaSchedules = g.fromJson(String.valueOf(array), AreaSchedule[].class);

                        // Stored on the activity because the save paths compare scheduleSteps with
                        // numberSchedules - 1 to decide whether booking is finished. For example,
                        // with 2 schedules, step 0 goes on to another screen and step 1 finishes.
                        mActivity.numberSchedules = areaSchedules.length;
                        // No schedules available
                        if (mActivity.numberSchedules == 0) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mActivity.hideDummyProcessing();
                                    new AlertDialog.Builder(mActivity)
                                            .setTitle("Atención")
                                            .setMessage("Por el momento no hay citas disponibles en la fecha seleccionada")
                                            .setPositiveButton("Entendido", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Popping with a null name and the inclusive flag
                                                    // clears the whole back stack, not just this screen.
                                                    mActivity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                }
                                            })
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .show();

                                }
                            });

                            return;
                        }

                        // Index 0 fills schedules1 and reads the duration of its first slot; it
                        // also records index 1's area text when there are exactly two entries.
                        // Index 1 fills schedules2, and later indices are ignored. If the first
                        // schedule is empty, get(0) throws.
                        for (int i = 0; i < areaSchedules.length; i++) {
                            if (i == 0) {
                                mActivity.schedules1 = areaSchedules[i].schedule;
                                durationString =  areaSchedules[0].schedule.get(0).getDurationInMinutes();
                                if(areaSchedules.length == 2){
                                    scheduledAreas2 = areaSchedules[1].getScheduledAreasString();
                                }
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mActivity.hideDummyProcessing();
                                        textAreas.setText(strAreas);
                                        mListView.setAdapter(new AppointmentAdapter(mActivity, mActivity.schedules1));
                                    }
                                });
                               } else if (i == 1) {
                                mActivity.schedules2 = areaSchedules[i].schedule;
                             }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        mActivity.hideDummyProcessing();
                      }
                }
            });


        } // New offerings from previous selections
        else {
            // A later step shows the area text and slots stored by the first step. schedules2 must
            // already hold at least one slot, or get(0) throws.
            textAreas.setText(scheduledAreas2);
             durationString= mActivity.schedules2.get(0).getDurationInMinutes();


            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                      // Uses whatever intDuration holds at that moment, which is 0 if
                      // setDurationText has not answered yet.
                      tvDuration.setText("(" + intDuration + " MINS.)");
                    mActivity.hideDummyProcessing();
                }
            });

            AppointmentAdapter appointmentAdapter = new AppointmentAdapter(mActivity, mActivity.schedules2);
            mListView.setAdapter(appointmentAdapter);
        }
    }

    /**
     * Handles row taps. A goToOtherBranch row opens the branch bottom sheet. Filter "5" confirms
     * with selectedAreas, and the other filters choose areas1 or areas2 by step. Every
     * confirmation ends in the same yes/no dialog.
     */
    private void setListViewClickListener() {
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (((Schedule) parent.getItemAtPosition(position)).goToOtherBranch) {
                                BranchesCityFragment bottomSheetFragment = BranchesCityFragment.newInstance("", "");
                                bottomSheetFragment.show(getFragmentManager(), "BranchesCityFragment");
                            } else if (mActivity.selectedFilterType.compareTo("5") == 0) {
                               SelectAppointmentFragment. this.schedule = (Schedule) parent.getItemAtPosition(position);
                        areas =  mActivity.selectedAreas;
                        String availableAreasText = "";
                        // The singular or plural word follows selectedAreas while the number comes
                        // from areas; for example, 3 areas give "3 Áreas".
                        if ( mActivity.selectedAreas.size() > 1) {
                            availableAreasText = areas.size() + " Áreas";
                        } else {
                            availableAreasText = areas.size() + " Área";
                        }

                        // Collects the first description plus each description that differs from
                        // the first. Only the first is compared, so descriptions A, B, B give A,
                        // B, B.
                        ArrayList<String> strings = new ArrayList<>();
                        String areaType = mActivity.selectedAreas.get(0).description;
                        strings.add(areaType);
                        for (EuropielArea area1 : mActivity.selectedAreas) {
                            if (areaType.compareTo(area1.description) == 0) continue;
                            strings.add(area1.description);
                        }

                        String totalAreas = "";
                        // A comma in the first entry means it is the joined text written in
                        // onCreateView for a pending appointment, which needs the all-packages
                        // formatter.
                        if (!strings.get(0).contains(",")) {
                            // Single package selection
                            totalAreas = Utils.strGetAreas(strings);
                        } else {
                            // All packages selection
                            totalAreas = Utils.strGetAreasFromAllPackage(strings);
                        }

                        // The question embeds the fetched duration, the area summary, the slot's
                        // toString and the branch name.
                        String dialogString = "¿Está seguro/a de querer agendar su cita de "+ intDuration + " Mins. con " + totalAreas + ", el " + schedule.toString() + " en " + strBranchName + "?";
                        final String strAreaNames = totalAreas;

                        // Tapping the span opens an alert with the full area list.
                        ClickableSpan span = new ClickableSpan() {
                            @Override
                            public void onClick(View v) {
                                mActivity.displaySimpleAlert("Área(s):", strAreaNames);
                            }
                        };
                        SpannableString spannableString = new SpannableString(dialogString);
                        spannableString.setSpan(span, 57, 57 + availableAreasText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // The message is a plain TextView with LinkMovementMethod so clickable
                        // spans in its text receive taps.
                        TextView myMsg = new TextView( mActivity);
                        myMsg.setTextColor(getResources().getColor(android.R.color.black));
                        myMsg.setText(dialogString);
                        myMsg.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
                        myMsg.setMovementMethod(LinkMovementMethod.getInstance());
                        myMsg.setPadding(75, 0, 40, 0);

                        new AlertDialog.Builder( mActivity)
                                .setCustomTitle(Utils.tvAlertTitle("Atención", mActivity))
                                .setView(myMsg)

                                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        // A branch picked explicitly is saved through the Retrofit
                                        // path, which sends its id; otherwise the OkHttp path is
                                        // used.
                                        if ( mActivity.branchesByClientModel == null) {
                                            onScheduleConfirm();
                                        }
                                        else  {
                                         scheduleConfirmTest();
                                        }
                                    }})
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }})
                                .show();
                            }
                            else {
                            // The first step of a new booking (type -1) and type 0 use areas1;
                            // every later step of other types uses areas2.
                            if ((mActivity.scheduleSteps == 0 && mActivity.selectAppointmentsType == -1) || mActivity.selectAppointmentsType == 0) {
                                schedule = (Schedule) parent.getItemAtPosition(position);
                                areas = mActivity.areas1;
                             } else {
                                schedule = (Schedule) parent.getItemAtPosition(position);
                                areas = mActivity.areas2;
                            }

                            String availableAreasText = "";
                            if (mActivity.selectedAreas.size() > 1) {
                                availableAreasText = areas.size() + " Áreas";
                            } else {
                                availableAreasText = areas.size() + " Área";
                            }

                            ArrayList<String> strings = new ArrayList<>();
                            String areaType = mActivity.selectedAreas.get(0).description;
                            strings.add(areaType);
                            for (EuropielArea area1 : mActivity.selectedAreas) {
                                if (areaType.compareTo(area1.description) == 0) continue;
                                strings.add(area1.description);
                            }

                            String totalAreas = "";
                            if (!strings.get(0).contains(",")) {
                                // Single package selection
                                totalAreas = Utils.strGetAreas(strings);
                            } else {
                                // All packages selection
                                totalAreas = Utils.strGetAreasFromAllPackage(strings);
                            }

                            String dialogString = "¿Está seguro/a de querer agendar su cita de "+ intDuration + " Mins. con " + totalAreas + ", el " + schedule.toString() + " en " + strBranchName + "?";
                            final String strAreaNames = totalAreas;

                            ClickableSpan span = new ClickableSpan() {
                                @Override
                                public void onClick(View v) {
                                    mActivity.displaySimpleAlert("Área(s):", strAreaNames);
                                }
                            };

                            TextView myMsg = new TextView(mActivity);
                            myMsg.setTextColor(getResources().getColor(android.R.color.black));
                            myMsg.setText(dialogString);
                            myMsg.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
                            myMsg.setMovementMethod(LinkMovementMethod.getInstance());
                            myMsg.setPadding(75, 0, 40, 0);

                            new AlertDialog.Builder(mActivity)
                                    .setCustomTitle(Utils.tvAlertTitle("Atención", mActivity))
                                    .setView(myMsg)

                                    .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            if ( mActivity.branchesByClientModel == null) {
                                                onScheduleConfirm();
                                            }
                                            else  {
                                                scheduleConfirmTest();
                                            }
                                        }})
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }})
                                    .show();


                        }
                        }
                    });



        // Handles row taps. A goToOtherBranch row clears the picked branch, pops this screen and
        // shows the branch bottom sheet. Any other row confirms with selectedAreas whatever the
        // filter type, using the same dialog as above.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (((Schedule) parent.getItemAtPosition(position)).goToOtherBranch) {
                    mActivity.branchesByClientModel = null;
                   getFragmentManager().popBackStack();

                    BranchesCityFragment bottomSheetFragment = BranchesCityFragment.newInstance("", "");
                    bottomSheetFragment.show(getFragmentManager(), "BranchesCityFragment");
                }
                else{
                    schedule = (Schedule) parent.getItemAtPosition(position);
                    // Every area of the current selection is booked together in this slot.
                    areas =  mActivity.selectedAreas;
                    String availableAreasText = "";
                    if ( mActivity.selectedAreas.size() > 1) {
                        availableAreasText = areas.size() + " Áreas";
                    } else {
                        availableAreasText = areas.size() + " Área";
                    }

                    ArrayList<String> strings = new ArrayList<>();
                    String areaType = mActivity.selectedAreas.get(0).description;
                    strings.add(areaType);
                    for (EuropielArea area1 : mActivity.selectedAreas) {
                        if (areaType.compareTo(area1.description) == 0) continue;
                        strings.add(area1.description);
                    }

                    String totalAreas = "";
                    if (!strings.get(0).contains(",")) {
                        // Single package selection
                        totalAreas = Utils.strGetAreas(strings);
                    } else {
                        // All packages selection
                        totalAreas = Utils.strGetAreasFromAllPackage(strings);
                    }

                    String dialogString = "¿Está seguro/a de querer agendar su cita de "+ intDuration + " Mins. con " + totalAreas + ", el " + schedule.toString() + " en " + strBranchName + "?";
                    final String strAreaNames = totalAreas;

                    ClickableSpan span = new ClickableSpan() {
                        @Override
                        public void onClick(View v) {
                            mActivity.displaySimpleAlert("Área(s):", strAreaNames);
                        }
                    };
                    SpannableString spannableString = new SpannableString(dialogString);
                    spannableString.setSpan(span, 57, 57 + availableAreasText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    TextView myMsg = new TextView( mActivity);
                    myMsg.setTextColor(getResources().getColor(android.R.color.black));
                    myMsg.setText(dialogString);
                    myMsg.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
                    myMsg.setMovementMethod(LinkMovementMethod.getInstance());
                    myMsg.setPadding(75, 0, 40, 0);

                    new AlertDialog.Builder( mActivity)
                            .setCustomTitle(Utils.tvAlertTitle("Atención", mActivity))
                            .setView(myMsg)

                            .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // The same branch rule as in the dialogs above picks the save
                                    // call.
                                    if ( mActivity.branchesByClientModel == null) {
                                        onScheduleConfirm();
                                    }
                                    else  {
                                        scheduleConfirmTest();
                                    }
                                }})
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }})
                            .show();
                }
            }
        });
    }

    /**
     * Builds the areas for the current step. For type 0 it takes all areas of the pending
     * appointments. Otherwise it takes selected areas: all of them when there is a single schedule
     * at step 0, type 1 areas at step 0, and type 2 areas at step 1. For example, with two
     * schedules, step 0 yields only the selected type 1 areas.
     */
    private ArrayList<PackageArea> getCurrentAreas() {
        ArrayList<PackageArea> packageAreas = new ArrayList<>();
        if ( mActivity.selectAppointmentsType == 0) {
            for (Appointment a: mActivity.selectedAppointments) {
                for (EuropielArea europielArea: a.appointmentAreas) {
                    PackageArea pa = new PackageArea();
                    pa.packageId = europielArea.packageId;
                    pa.areaId = europielArea.areaId;
                    pa.accessKey = europielArea.accessKey;
                    packageAreas.add(pa);
                }
            }
        } else {
            for (PackageEntry packageEntry: currentPackages) {
                for (EuropielArea europielArea : packageEntry.areas) {
                    // Selected areas that belong to the current scheduling step
                    if (( mActivity.numberSchedules == 1 && mActivity.scheduleSteps == 0 && europielArea.selected) ||
                            ( mActivity.scheduleSteps == 0 && europielArea.type == 1 && europielArea.selected) ||
                            ( mActivity.scheduleSteps == 1 && europielArea.type == 2 && europielArea.selected)) {
                        PackageArea pa = new PackageArea();
                        pa.packageId = packageEntry.packageId;
                        pa.areaId = europielArea.areaId;
                        pa.accessKey = packageEntry.customerAccessKey;
                        packageAreas.add(pa);
                    }
                }
            }
        }
        return packageAreas;
    }


    private void onScheduleConfirm() {
        // "0" is sent for a new appointment. When selectAppointmentsType is 0 or more, the id of
        // the pending appointment at index scheduleSteps is used, and the list must be long enough
        // for that index.
        String appointmentId = "0";
        if ( mActivity.selectAppointmentsType >= 0) {
            appointmentId =  mActivity.selectedAppointments.get( mActivity.scheduleSteps).appointmentId;
        }


        mActivity.showDummyProcessing();
        getCurrentAreas();
        // The save sends darrPackageAreas, the same list used to fetch the slots, under either
        // filter type.
        ArrayList<PackageArea> packageAreas;
        if ( mActivity.selectedFilterType.compareTo("5") == 0) {
            packageAreas =  mActivity.darrPackageAreas;

        }
        else{
            packageAreas =  mActivity.darrPackageAreas;
        }



        // Store the data
        mActivity.showDummyProcessing();
        // The OkHttp save sends the access key, the tapped slot's start and end, the appointment
        // id and the areas. Its callbacks run off the main thread.
        EuropielApi.getInstance().saveAppointment(mActivity.accessKey, schedule.startDate, schedule.endDate, appointmentId, packageAreas, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, final IOException e) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.hideDummyProcessing();
                        Toast.makeText(mActivity, "Ocurrió un error al conectarse con el servidor. Asegurese de tener conexión a Internet", Toast.LENGTH_SHORT).show();
                    }
                });

                android.util.Log.d("SelectAppointmentFrag", "Fail");
                e.printStackTrace();
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                // Read once because both the error and success branches may need the body.
                final String json = response.body().string();
                // Any unsuccessful status is a rejection, and the server's "Message" field is
                // shown. Only a successful one is handled as a saved appointment.
                if (!response.isSuccessful()) {
                    JSONObject objectResponse = null;
                    try {
                        // The server's error JSON is expected to carry "Message"; if it cannot be
                        // parsed, a generic error alert is shown instead.
                        objectResponse = new JSONObject(json);
                        final String message = objectResponse.getString("Message");

                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                mActivity.hideDummyProcessing();
                                // An error occurred
                                mActivity.displaySimpleAlert("Atención", message);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mActivity.hideDummyProcessing();
                        mActivity.displaySimpleAlert("Atención", "Ha ocurrido un error.");
                    }
                }
                else {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.hideDummyProcessing();
                            // Booking is finished when the step reaches the last schedule, or for
                            // type 0 the last pending appointment. For example, with two pending
                            // appointments at step 0, 0 >= 1 fails, so the head is removed and a
                            // new screen pushed; that screen sees one appointment, 0 >= 0 holds,
                            // and it finishes.
                            if (( mActivity.scheduleSteps >=  mActivity.numberSchedules - 1 &&  mActivity.selectAppointmentsType != 0) || ( mActivity.scheduleSteps >=  mActivity.selectedAppointments.size() - 1 &&  mActivity.selectAppointmentsType == 0)) {
                                // Done scheduling all appointments
                                mActivity.selectedAppointments =  new ArrayList<Appointment>();
                                 mActivity.boolIsBackIspressedInMyAppointment  = true;
                                 mActivity.recoveryLocation =null;
                                 mActivity.selectAppointmentsType = 3;
                                mActivity.pushFragment(MyAppointmentFragment.newInstance("",""), "fragSelectAppointment", R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);

                            } else {
                                // The next instance receives scheduledAreas2 and currentPackages
                                // before it is pushed. Removing the head makes the next pending
                                // appointment index 0, which its onCreateView reads.
                                SelectAppointmentFragment selectAppointmentsFragment = new SelectAppointmentFragment();
                                mActivity.selectedAppointments.remove(0);
                                selectAppointmentsFragment.scheduledAreas2= scheduledAreas2;
                                selectAppointmentsFragment.currentPackages =  currentPackages;
                                mActivity.pushFragment(selectAppointmentsFragment, "fragSelectAppointment");
                            }
                        }
                    });

                }
            }
        });
    }
    /**
     * Runs on every return to this screen: it refetches the duration, blanks the toolbar title set
     * in onCreateView with white text, and wires the back arrow.
     */
    @Override
    public void onResume() {
        super.onResume();



        setDurationText();


        if (fragment instanceof SelectAppointmentFragment) {
            mActivity.textToolbarTitle.setText("");
            mActivity.textToolbarTitle.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        }
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The back arrow pops only this screen and leaves the activity's shared state
                    // as it is.
                    mActivity. getSupportFragmentManager().popBackStack();

            }
        });
    }



    /**
     * Saves through the Retrofit endpoint with the explicitly picked branch id. A successful
     * response advances the flow the same way as onScheduleConfirm; an error status or a failure
     * keeps the user here with a message, as there.
     */
    private void scheduleConfirmTest() {
        // Called only when branchesByClientModel is non-null, so its branch id can be read for the
        // request.
        getCurrentAreas();
        String appointmentId = "0";
        if ( mActivity.selectAppointmentsType >= 0) {
            // Same id rule as onScheduleConfirm: index scheduleSteps must exist in
            // selectedAppointments.
            appointmentId =  mActivity.selectedAppointments.get( mActivity.scheduleSteps).appointmentId;
        }
        ArrayList<PackageArea> packageAreas = mActivity.darrPackageAreas;


        SaveAppointmentTestRequest saveAppointmentTestRequest = new SaveAppointmentTestRequest(schedule.startDate, schedule.endDate,  mActivity.branchesByClientModel.getStrBranchId(), packageAreas,appointmentId);

        retrofit2.Retrofit retrofit = Retrofit.buildService( mActivity.accessKey);
        BranchScreenEndPoints endPoints = retrofit.create(BranchScreenEndPoints.class);
        Call<SaveAppointmentTestResponse> call = endPoints.saveAppointmentTest(saveAppointmentTestRequest);
        // Retrofit delivers these callbacks on the main thread, so alerts and fragment pushes
        // happen directly.
        call.enqueue(new Callback<SaveAppointmentTestResponse>() {
            @Override
            public void onResponse(Call<SaveAppointmentTestResponse> call, Response<SaveAppointmentTestResponse> response) {
                if (!response.isSuccessful()) {
                    String message = "Ha ocurrido un error.";
                    try {
                        // An error response's JSON "Message" replaces the generic text; if reading
                        // or parsing fails, the generic text stays.
                        message = new JSONObject(response.errorBody().string()).getString("Message");
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                    mActivity.hideDummyProcessing();
                    mActivity.displaySimpleAlert("Atención", message);
                    return;
                }
                SaveAppointmentTestResponse saveAppointmentTestResponse = response.body();
                // The same finish rule as onScheduleConfirm. On finishing, this path also clears
                // the picked branch and sets type -1 rather than 3.
                if (( mActivity.scheduleSteps >=  mActivity.numberSchedules - 1 &&  mActivity.selectAppointmentsType != 0) || ( mActivity.scheduleSteps >=  mActivity.selectedAppointments.size() - 1 &&  mActivity.selectAppointmentsType == 0)) {
                    // Done scheduling all appointments
                    mActivity.selectedAppointments =  new ArrayList<Appointment>();
                     mActivity.recoveryLocation =null;
                     mActivity.boolIsBackIspressedInMyAppointment  = true;
                     mActivity.branchesByClientModel =null;
                     mActivity.selectAppointmentsType = -1;

                    mActivity.pushFragment(MyAppointmentFragment.newInstance("",""), "fragSelectAppointment", R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);

                } else {
                    // Hands the same state to the next instance and removes the finished
                    // appointment, as the OkHttp path does.
                    SelectAppointmentFragment selectAppointmentFragment = new SelectAppointmentFragment();
                    mActivity.selectedAppointments.remove(0);
                    selectAppointmentFragment.scheduledAreas2= scheduledAreas2;
                    selectAppointmentFragment.currentPackages =  currentPackages;
                    mActivity.pushFragment(selectAppointmentFragment, "fragSelectAppointment");
                }

            }

            @Override
            public void onFailure(Call<SaveAppointmentTestResponse> call, Throwable t) {
                mActivity.hideDummyProcessing();
                Toast.makeText(mActivity, "Ocurrió un error al conectarse con el servidor. Asegurese de tener conexión a Internet", Toast.LENGTH_SHORT).show();
            }
        });
    }




    /**
     * Asks the duration endpoint how long the appointment for darrPackageAreas takes, with an
     * empty branch id. A successful reply stores the minutes in intDuration and shows them, for
     * example 45 becomes "45 mins".
     */
    private void setDurationText() {
        GetAppointmentDurationRequest getAppointmentDurationRequest = new GetAppointmentDurationRequest();
        getAppointmentDurationRequest.setPackageArea(mActivity.darrPackageAreas);
        getAppointmentDurationRequest.setStrBranchId("");
        retrofit2.Retrofit retrofit = Retrofit.buildService( mActivity.accessKey);
        GetAppointmentDurationEndPoint endPoints = retrofit.create(GetAppointmentDurationEndPoint.class);
        Call<GetAppointmentDurationResponse> call = endPoints.getAPpointmentDuration(getAppointmentDurationRequest);
        call.enqueue(new retrofit2.Callback<GetAppointmentDurationResponse>() {
            @Override
            public void onResponse(Call<GetAppointmentDurationResponse> call, Response<GetAppointmentDurationResponse> response) {
                // An error status has no body; the label keeps its text, as on a failed call.
                if (!response.isSuccessful()) {
                    return;
                }
                GetAppointmentDurationResponse getAppointmentDurationResponse = response.body();
                // Stored in the field because the confirmation dialogs read intDuration when they
                // build their sentence.
                intDuration = getAppointmentDurationResponse.getGetAppointmnetDurationModel().getIntDuration();
                tvDuration.setText(intDuration + " mins");

            }

            // On failure both intDuration and the label keep their previous values.
            @Override
            public void onFailure(Call<GetAppointmentDurationResponse> call, Throwable t) {




            }
        });


    }

    /**
     * Clears the picked branch and recovery location on the activity when this screen leaves its
     * host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
         mActivity.branchesByClientModel = null;
         mActivity.recoveryLocation =null;

    }
}
