/*
 * Fills one balance-movement row from a PaymentHistoryModel: date, time, payment method,
 * description, concept and amount. The date is cut at the "T" of the payment timestamp and turned
 * from year/month/day into day/month/year, with any leading zero of the day removed. The amount is
 * formatted by CurrencyHelper and colored green for "abono" charges, or with the primary color
 * otherwise.
 */
package com.bridavel.europiel.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.helpers.CurrencyHelper;
import com.bridavel.europiel.retrofit_models.PaymentHistoryModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BalanceMovementViewholder extends RecyclerView.ViewHolder {


    /**
     * Looked up once in the constructor, so each onBind only sets text and color.
     */
    TextView tvCardType, tvTitle, tvDescription, tvDate, tvTime, tvAmount;

    public BalanceMovementViewholder(@NonNull View itemView) {
        super(itemView);
        tvTitle = itemView.findViewById(R.id.tv_balance_movement_row_title);
        tvAmount = itemView.findViewById(R.id.tv_balance_movement_row_amount);
        tvDate = itemView.findViewById(R.id.tv_balance_movement_date);
        tvTime = itemView.findViewById(R.id.tv_balance_movement_time);
        tvCardType = itemView.findViewById(R.id.tv_balance_movement_payment_type);
        tvDescription = itemView.findViewById(R.id.tv_balance_movement_description_);
    }

    public void onBind(PaymentHistoryModel model){
        String strDate = model.getStrPaymentDate();
        // Keeps only the part before the first "T", then swaps dashes for slashes so the text
        // matches the yyyy/MM/dd pattern that getDate parses.
        strDate = strDate.substring(0, strDate.indexOf("T"));
        strDate = strDate.replace("-", "/");
        tvDate.setText(getDate(strDate));
        // The float amount becomes a string and any "$" is removed before CurrencyHelper formats
        // it.
        String strAmount = String.valueOf(model.getfAmount()).replace("$","");
        // Only an exact, case-sensitive "abono" picks green; both branches format the amount the
        // same way and differ only in color.
        if(model.getStrChargeType().compareTo("abono")==0){
            tvAmount.setText(new CurrencyHelper().strTotalCurrency(strAmount));
            tvAmount.setTextColor(ContextCompat.getColor(itemView.getContext(),R.color.green_for_voluntary_payment));
        }else{
            tvAmount.setText(new CurrencyHelper().strTotalCurrency(strAmount));
            tvAmount.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.new_colorPrimary_v2));

        }

        tvTime.setText(model.getStrPaymentHour());
        tvCardType.setText(model.getStrPaymentMethod());
        tvDescription.setText(model.getStrDescription());
        tvTitle.setText(model.getStrPaymentConcept());
    }

    /**
     * Parses yyyy/MM/dd and reformats the date as dd/MM/yyyy; if parsing fails it returns an empty
     * string and the date view shows nothing.
     */
    private String getDate(String strDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        String lastDate = "";
        try {
            Date date = simpleDateFormat.parse(strDate);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            lastDate = dateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";

        }
        strDate = lastDate;
        // The loop only copies the character at index 0 and then breaks, so strFirstDigit is that
        // first character, or stays empty for an empty date.
        String strFirstDigit = "";
        for (int i = 0; i < strDate.length(); i++) {
            if (i == 0) {
                strFirstDigit = strFirstDigit + strDate.charAt(i);
                break;
            }
        }
        // Drop a leading zero from the day.
        if (strFirstDigit.compareTo("0") == 0) {
            // For example, a result starting "05/" comes back starting "5/", while the month keeps
            // its zero.
            lastDate = strDate.substring(1);
        } else {
            lastDate = strDate;
        }
        return lastDate;
    }


}
