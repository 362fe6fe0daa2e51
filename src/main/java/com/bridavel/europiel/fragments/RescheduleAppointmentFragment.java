/*
 * Shows the appointment held in the activity's citaReagendar, with its text form, branch and
 * package id, and offers new dates and hours in two spinners filled from the activity's
 * available-date and available-hour arrays. reagendar writes the chosen day and hour back into
 * that same shared appointment, pops the back stack through the "fragCambiarCita" entry and shows
 * a success alert. The activity must have citaReagendar and both arrays set before this view is
 * created.
 */
package com.bridavel.europiel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;

public class RescheduleAppointmentFragment extends Fragment {

    private View view;
    private MainActivity      mActivity;
    Button buttonContinuar;
    private TextView textFechaAntigua;
    private TextView textSucursal;
    private TextView textTratamiento;
    private Spinner  spinnerNuevaFecha;
    private Spinner  spinnerNuevaHora;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState)
    {
        mActivity = (MainActivity)getActivity();
        view = inflater.inflate (R.layout.fragment_reschedule_appointment, container, false);
        textFechaAntigua = view.findViewById(R.id.textFechaACambiar);
        textSucursal = view.findViewById(R.id.textSucursal);
        textTratamiento = view.findViewById(R.id.textTratamiento);
        spinnerNuevaFecha = view.findViewById(R.id.spinnerNuevaFecha);
        spinnerNuevaHora  = view.findViewById(R.id.spinnerNuevaHora);

        textFechaAntigua.setText (mActivity.citaReagendar.toString());
        textSucursal.setText (mActivity.citaReagendar.branch);
        textTratamiento.setText (mActivity.citaReagendar.packageId);

        // ArrayAdapter shows each item by its toString, so the arrays can hold any element type.
        ArrayAdapter<?> adapter = new ArrayAdapter<>(this.getContext(),
                android.R.layout.simple_spinner_item, mActivity.fechasDisponiblesArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerNuevaFecha.setAdapter(adapter);

        ArrayAdapter<?> adapterH = new ArrayAdapter<>(this.getContext(),
                android.R.layout.simple_spinner_item, mActivity.horasDisponiblesArray);
        adapterH.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerNuevaHora.setAdapter(adapterH);

        buttonContinuar = view.findViewById (R.id.buttonDoReagendarCita);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return view;
    }

    private void reagendar()
    {
        // Both spinners need a selected item here; the values are stored as the items' text.
        mActivity.citaReagendar.startDateDay = spinnerNuevaFecha.getSelectedItem().toString();
        mActivity.citaReagendar.startDateHour = spinnerNuevaHora.getSelectedItem().toString();

        // POP_BACK_STACK_INCLUSIVE removes the named entry as well as every entry above it.
        mActivity.getSupportFragmentManager().popBackStack(
                "fragCambiarCita", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        mActivity.displaySimpleAlert("Atenci\u00f3n", "Cita reagendada con \u00e9xito");
    }
}
