/*
 * Shows one reserved area as a bullet line.
 */
package com.bridavel.europiel.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;

public class ReservedAppointmentViewholder extends RecyclerView.ViewHolder {

    TextView tvAreaReserved;

    public ReservedAppointmentViewholder(View itemView) {
        super(itemView);
        tvAreaReserved = itemView.findViewById(R.id.tv_area_reserved);
    }

    public void onBind(String strArea){
        // strArea must be non-empty. The first character is kept and the rest lowercased, so
        // "AXILAS" shows as "• Axilas".
        Character letter = strArea.charAt(0);
        String strTemp = strArea.substring(1).toLowerCase();

        strTemp = letter + strTemp;

        tvAreaReserved.setText("\u2022 " + strTemp);
    }
}
