/*
 * Lets a customer confirm their identity by ticking the treatment areas they bought, before
 * showing their customer number. The checklist is built from the public areas field, which must be
 * set before the view is created. Continue checks that every purchased area is ticked and that the
 * tick count equals the purchased count. It then asks the customer to confirm customerName, shows
 * customerId, removes this fragment and writes the number into the activity's textCliente view.
 * Cancel removes the fragment without any checks.
 */
package com.bridavel.europiel.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.LoginActivity;
import com.bridavel.europiel.models.EuropielArea;
import com.bridavel.europiel.models.ListViewItemCheckboxBaseAdapter;
import com.bridavel.europiel.models.ListViewItemDTO;

import java.util.ArrayList;
import java.util.List;

public class AreasValidationFragment extends Fragment {
    private LoginActivity mActivity;

    /**
     * Must be assigned before onCreateView, which turns each element into one unchecked checklist
     * row.
     */
    public ArrayList<EuropielArea> areas;
    /**
     * Shown in the final dialog and copied into the activity's textCliente field on OK.
     */
    public String customerId = "";

    private Fragment thisFragment;

    public String customerName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (LoginActivity) getActivity();

        View view = inflater.inflate(R.layout.fragment_areas_validation,container,false);

        // Stored so the nested dialog listeners can remove this fragment from the activity's
        // fragment manager.
        thisFragment = this;

        ListView listView = view.findViewById(R.id.list_view_with_checkbox);

        // Final so the click listeners can read the same DTOs that back the adapter; checked state
        // lives in these DTOs.
        final List<ListViewItemDTO> initItemList = getInitViewItemDtoList();
        ListViewItemCheckboxBaseAdapter listViewItemAdapter = new ListViewItemCheckboxBaseAdapter(mActivity, initItemList);
        listViewItemAdapter.notifyDataSetChanged();
        listView.setAdapter(listViewItemAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips both the visible checkbox and the DTO, because the Continue check reads
                // only the DTOs.
                ListViewItemDTO itemDTO = (ListViewItemDTO) parent.getAdapter().getItem(position);

                CheckBox cb = view.findViewById(R.id.list_view_item_checkbox);
                if(itemDTO.isChecked())
                {
                    cb.setChecked(false);
                    itemDTO.setChecked(false);
                }else
                {
                    cb.setChecked(true);
                    itemDTO.setChecked(true);
                }
            }
        });

        Button cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.getSupportFragmentManager().beginTransaction().remove(thisFragment).commit();
            }
        });

        Button continueButton = view.findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkedItems counts every ticked row, while purchasedAreas counts purchased
                // entries in areas; both are compared after the per-area check.
                int checkedItems = 0;
                int purchasedAreas = 0;

                int sizeDTO = initItemList.size();
                for (int i = 0; i < sizeDTO; i++) {
                    ListViewItemDTO dto = initItemList.get(i);

                    if (dto.isChecked())
                        checkedItems++;
                }

                // Every purchased area must be among the checked items
                for (EuropielArea area : areas) {
                    // Areas that were not purchased are skipped, so ticking one is caught only by
                    // the count check below.
                    if (area.purchased) {
                        purchasedAreas++;

                        Boolean exists = false;

                        for (int i = 0; i < sizeDTO; i++) {
                            ListViewItemDTO dto = initItemList.get(i);

                            if (dto.isChecked()) {
                                // A purchased area counts as ticked when a checked row's text
                                // matches its description.
                                if (dto.getItemText() == area.description) {
                                    exists = true;
                                    break;
                                }
                            }
                        }

                        // The first purchased area without a matching ticked row aborts with the
                        // mismatch dialog; the later areas are not checked.
                        if (!exists) {
                            AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
                            alertDialog.setTitle("Error");
                            alertDialog.setMessage("Las áreas que seleccionaste no coinciden con las del sistema, favor de acercarte a tu sucursal");

                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            alertDialog.show();
                            return;
                        }
                    }
                }

                // Catches extra ticks: with 3 purchased areas all ticked plus 1 more, checkedItems
                // is 4, purchasedAreas is 3, and the mismatch dialog is shown.
                if (checkedItems != purchasedAreas) {
                    AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage("Las áreas que seleccionaste no coinciden con las del sistema, favor de acercarte a tu sucursal");

                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                    return;
                }

                // Validation passed; the customer now confirms the name before the number is
                // revealed.
                AlertDialog.Builder adb=new AlertDialog.Builder(mActivity);
                adb.setTitle("Nombre de cliente");
                adb.setMessage("Es tu nombre \"" + customerName + "\"?");
                adb.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        final AlertDialog confirmDialog = new AlertDialog.Builder(mActivity).create();
                        confirmDialog.setTitle("Información");
                        confirmDialog.setMessage("Tu número de socio es: " + customerId + " FAVOR DE COPIARLO en un lugar seguro. Se copiará esta vez automáticamente para poder entrar a la aplicación móvil!");

                        confirmDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The fragment is removed first, then customerId is
                                        // written into the textCliente view owned by the login
                                        // activity.
                                        mActivity.getSupportFragmentManager().beginTransaction().remove(thisFragment).commit();
                                        TextView c = mActivity.findViewById(R.id.textCliente);
                                        c.setText(customerId);
                                    }
                                });
                        confirmDialog.show();
                    }
                });

                // Answering NO only closes the dialog, leaving the checklist and its ticks as they
                // were.
                adb.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog ad=adb.create();
                ad.show();
            }
        });

        return view;
    }

    // Return list view item dto list shown in the listview.
    private List<ListViewItemDTO> getInitViewItemDtoList()
    {
        List<ListViewItemDTO> ret = new ArrayList<ListViewItemDTO>();

        Object[] areasArr = areas.toArray();
        for(Object area : areasArr) {
            // Each row's label comes from the area's toString, and every row starts unchecked.
            String areaStr = area.toString();

            ListViewItemDTO dto = new ListViewItemDTO();
            dto.setChecked(false);
            dto.setItemText(areaStr);
            ret.add(dto);
        }

        return ret;
    }
}
