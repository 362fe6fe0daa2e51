/*
 * Binds one payment history record into an appointment row. The name is cut to the first given
 * name plus the last name, and the status text is colored for two known values. The date gets
 * lowercase am/pm, and the areas and branch strings are rebuilt by two private helpers that split
 * on commas or spaces and capitalize each piece. Every getter used here must return a non-null
 * string.
 */
package com.bridavel.europiel.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.retrofit_models.PaymentHistory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class HistoryAppoitmentViewholder extends RecyclerView.ViewHolder {

    private TextView tvName;
    private TextView tvDate;
    private TextView tvAreas;
    private TextView tvStatus;
    private TextView tvBranch;

    public HistoryAppoitmentViewholder(View itemView) {
        super(itemView);
        tvName = itemView.findViewById(R.id.tv_history_appointment_name);
        tvDate = itemView.findViewById(R.id.tv_history_appointment_date);
        tvAreas = itemView.findViewById(R.id.tv_history_appointment_areas);
        tvBranch =  itemView.findViewById(R.id.tv_history_appoinment_branch);
        tvStatus = itemView.findViewById(R.id.tv_history_appointment_status);
    }


    public void onBind(PaymentHistory paymentHistory){
        String strNames = paymentHistory.getStrFirstName();

        // Only the first given name is shown
        if (strNames.contains(" ")){
            // Cuts at the first space, so "ANA MARIA" with last name "LOPEZ" becomes "ANA LOPEZ";
            // letter case is not changed.
            int indexOfSpace = strNames.indexOf(" ");
            strNames = strNames.substring(0, indexOfSpace);
        }

        strNames = strNames +  " " + paymentHistory.getStrLastName();

        tvName.setText(strNames);

        String strStatus = paymentHistory.getStrAppointmentStatus();


        // These are exact, case-sensitive matches. Any other status leaves the text color as it
        // already was, from the layout or from an earlier bind of this recycled row.
        if (strStatus.compareTo("Programada")==0){
            tvStatus.setTextColor(ContextCompat.getColor(itemView.getContext(),R.color.green_area_selected));
        } else if(strStatus.compareTo("Realizada")==0){
            tvStatus.setTextColor(ContextCompat.getColor(itemView.getContext(),R.color.new_shadowTextColor_v2));
        }

        tvStatus.setText(strStatus);

        String strDate = paymentHistory.getStrDate();

        // Lowercases every AM/PM marker, so "10:30 AM" shows as "10:30 am".
        strDate = strDate.replace("AM", "am").replace("PM", "pm");

        tvDate.setText(strDate);

        // Empty areas skip the helper, which would fail on charAt(0); the areas view then keeps
        // its current text.
        if (!paymentHistory.getStrAppoitmentAreas().isEmpty()){
            tvAreas.setText(strGetAreas(paymentHistory.getStrAppoitmentAreas()));
        }

        // The branch must be non-empty, since the helper reads its first character.
        tvBranch.setText(strGetBranch(paymentHistory.getStrBranch()));


    }

    public String getAppointmentDurationHour(String strStartTime){
        final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a",
                Locale.getDefault());

        try {
            Date dateStartHour = sdf.parse(strStartTime);

            SimpleDateFormat formatFrom = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            formatFrom.format(dateStartHour);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        String strTimeFinal = "";

        // Capitalizes the first character only when there is one.
        if (!strTimeFinal.isEmpty()) {
            strTimeFinal = (strTimeFinal.charAt(0)+"").toUpperCase() + strTimeFinal.substring(1);
        }

        return strStartTime;
    }



    /**
     * Returns each comma-separated piece with its first character uppercased and the rest
     * lowercased, each followed by a space. For example, "PIERNAS,AXILAS" becomes "Piernas, Axilas
     * ": the comma stays on the first piece and the result ends with a space.
     */
    private String strGetAreas(String strAreas){
        ArrayList<String> darrString = new ArrayList<>();
        String strtemp = "";

        // Splits on commas, capitalizing each area
        if (strAreas.contains(",")){
            for (int i = 0; i < strAreas.length(); i++) {
                String strLetter = String.valueOf(strAreas.charAt(i));

                strtemp = strtemp + strLetter;

                // The comma is appended before this check, so it stays at the end of the piece it
                // closes.
                if (strLetter.compareTo(",")==0){
                    String strFirst = strtemp.substring(0, 1).toUpperCase();
                    String strwithoutFirst = strtemp.substring(1).toLowerCase();

                    strtemp = strFirst + strwithoutFirst;

                    darrString.add(strtemp);
                    strtemp = "";
                } else {
                    // The last character closes the final piece when it is not a comma; a trailing
                    // comma was already handled by the branch above, so no empty piece is added.
                    if (i==strAreas.length()-1){
                        if (strLetter.compareTo(",")!=0){
                            String strFirst = strtemp.substring(0, 1).toUpperCase();
                            String strwithoutFirst = strtemp.substring(1).toLowerCase();

                            strtemp = strFirst + strwithoutFirst;

                            darrString.add(strtemp);
                        }
                    }
                }
            }
        } else {
            // Without a comma the first character is kept as it is rather than uppercased, so
            // "aXILAS" becomes "axilas".
            strAreas = strAreas.charAt(0) + strAreas.substring(1).toLowerCase();
            darrString.add(strAreas);
        }


        String strFinal = "";

        for (String strArea: darrString) {
            strFinal += strArea + " ";
        }

        return strFinal;
    }


    /**
     * Rebuilds the branch word by word, keeping each first character and lowercasing the rest. For
     * example, "SUC CENTRO" gives "Suc " then "Centro ", joined as "Suc Centro " with a trailing
     * space.
     */
    private String strGetBranch(String strBranch){
        ArrayList<String> darrString = new ArrayList<>();
        String strtemp = "";

        // Keeps the first letter of each word and lowercases the rest
        if (strBranch.contains(" ")){
            for (int i = 0; i < strBranch.length(); i++) {
                String strLetter = String.valueOf(strBranch.charAt(i));

                if (strLetter.compareTo(" ") == 0) {
                    // A space right after another space, or at the start, closes an empty word,
                    // which is kept as just its space.
                    strtemp = strtemp.isEmpty() ? "" : strtemp.charAt(0) + strtemp.substring(1).toLowerCase();
                    strtemp += " ";

                    darrString.add(strtemp);

                    strtemp = "";
                } else {
                    strtemp += strLetter;

                    if (i == strBranch.length() - 1) {
                        // The last character closes the final word, which also gets a trailing
                        // space.
                        strtemp = strtemp.charAt(0) + strtemp.substring(1).toLowerCase();
                        strtemp += " ";

                        darrString.add(strtemp);
                    }
                }
            }
        } else {
            // A single word gets no trailing space, unlike the split case.
            strBranch = strBranch.charAt(0) + strBranch.substring(1).toLowerCase();
            darrString.add(strBranch);
        }

        String strFinal = "";

        for (String strWord: darrString) {
            strFinal += strWord;
        }

        return strFinal;
    }
}
