/*
 * Static helpers for number and name formatting, area summaries and small dialogs. Amounts are
 * parsed after dropping commas, and names are lowercased and then capitalized word by word. Area
 * lists arrive as comma-separated text. getAreas splits and capitalizes them, and strGetAreas
 * joins them into a Spanish phrase that names at most three. The rest build black-text TextViews
 * and alert dialogs, and check or request the record-audio permission.
 */
package com.bridavel.europiel.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridavel.europiel.activities.MainActivity;

import java.util.ArrayList;

public class Utils {

    /**
     * Commas are dropped as grouping marks, so "1,234.50" parses to 1234.5. Text that is still not
     * numeric makes Float.parseFloat throw NumberFormatException.
     */
    public static float parseAmount(String strAmount){
        String tmpStr = strAmount.replace(",", "");
        return Float.parseFloat(tmpStr);
    }

    /**
     * Null comes back unchanged and empty gives "". For example, "ANA MARIA" becomes "Ana Maria".
     */
    public static String getWordsCapitalizeCorrectly(String strFullName){
        if (strFullName != null){
            if (strFullName.isEmpty())
                return "";
            strFullName = strFullName.toLowerCase();
            if (strFullName.contains(" ")){
                String tmpFullName = "";
                for (int i=0; i < strFullName.length(); i++){
                    if (i == 0)
                        tmpFullName += strFullName.substring(0,1).toUpperCase();
                    else{
                        String tmpLine = "" + strFullName.charAt(i);
                        // A space that is not the last character is copied, and the loop consumes
                        // the next character as an uppercase letter; the extra i++ skips it. With
                        // two spaces in a row, the second space is consumed instead, so the word
                        // after it stays lowercase.
                        if (tmpLine.contains(" ") && i < strFullName.length()-1){
                            tmpFullName += ("" + strFullName.charAt(i)).toUpperCase();
                            i++;
                            tmpFullName += ("" + strFullName.charAt(i)).toUpperCase();
                        }else
                            tmpFullName += ("" + strFullName.charAt(i)).toLowerCase();
                    }
                }
                strFullName = tmpFullName;
            }else {
                // Single word: only the first letter is uppercase.
                String tmpName = strFullName.substring(0,1).toUpperCase();
                String tmpLastName = strFullName.substring(1, strFullName.length()).toLowerCase();
                strFullName = tmpName + tmpLastName;
            }
        }
        return strFullName;
    }

    /**
     * Keeps only the text before the first space and capitalizes it. The input must not be empty
     * or start with a space, since either leaves name empty and substring(0,1) then throws.
     */
    public static String strFirstName(String fullName){
        String name = fullName;
        if (name.contains(" ")){
            name = name.substring(0, name.indexOf(" "));
        }

        String tmpName = name.substring(0,1).toUpperCase();
        String tmpLastName = name.substring(1, name.length()).toLowerCase();
        name = tmpName + tmpLastName;

        return name;
    }

    /**
     * Capitalizes the whole string as one word without splitting it. Empty input throws at
     * substring(0,1).
     */
    public static String strLastName(String lastName){
        String tmpName = lastName.substring(0,1).toUpperCase();
        String tmpLastName = lastName.substring(1, lastName.length()).toLowerCase();
        lastName = tmpName + tmpLastName;
        return lastName;
    }

    public static TextView generateLinkedTextViewForCancelMessage(String strText,
                                                              final String strTitle,
                                                              final MainActivity mActivity,
                                                              String strAreas){
        // The areas arrive as list text such as "[Axila,Bozo]"; with the brackets gone, the alert
        // shows "Axila,Bozo".
        final String strAllAreas = strAreas.replace("[", "").replace("]", "");
        SpannableString ss = new SpannableString(strText);
        ClickableSpan cs = new ClickableSpan()  {
            @Override
            public void onClick(View view) {
                mActivity.displaySimpleAlert("\u00c1rea(s):", strAllAreas);
            }
        };
        // A tap anywhere on the text shows the areas.
        ss.setSpan(cs, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        strGetAreas(getAreas(strAllAreas));

        // Padding values are raw pixels, not dp.
        TextView tv = new TextView(mActivity);
        tv.setTextColor(mActivity.getResources().getColor(android.R.color.black));
        tv.setText(ss);
        tv.setPadding(70, 0, 40, 0);
        tv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        return tv;
    }

    /**
     * Scans the lowercased text one character at a time and closes an area at each comma. "1/2
     * pierna" is renamed to "media pierna". For example, "axila,bozo" gives ["Axila", "Bozo"].
     * Text without a comma, including "", gives a one-element list.
     */
    public static ArrayList<String> getAreas(String strAreas){
        strAreas = strAreas.toLowerCase();
        String tmpArea = "";
        ArrayList<String> areas = new ArrayList<>();

        if (strAreas.contains(",")){
            for (int i=0; i<strAreas.length(); i++){
                String chSp = String.valueOf(strAreas.charAt(i));
                int result = chSp.compareTo(",");
                if (result == 0){
                    if (tmpArea.toLowerCase().compareTo("1/2 pierna") == 0)
                        tmpArea = "media pierna";

                    areas.add(getWordsCapitalizeCorrectly(tmpArea));
                    tmpArea = "";
                }else{
                    tmpArea += chSp;
                    // The last character closes the final area, because no comma follows it. A
                    // trailing comma therefore adds no empty entry.
                    if (i+1 == strAreas.length()){
                        if (tmpArea.toLowerCase().compareTo("1/2 pierna") == 0)
                            tmpArea = "media pierna";

                        tmpArea = getWordsCapitalizeCorrectly(tmpArea);
                        areas.add(tmpArea);
                    }
                }
            }
        }
        else {
            areas.add(getWordsCapitalizeCorrectly(strAreas));
        }
        return areas;
    }

    /**
     * Title styling, 20sp text, matching the title built in displayCustomAlert.
     */
    public static TextView tvAlertTitle(String title,
                                        Activity context){
        TextView tv = new TextView(context);
        tv.setTextColor(context.getResources().getColor(android.R.color.black));
        tv.setText(title);
        tv.setTextSize(20f);
        tv.setPadding(70, 30, 40, 0);
        tv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        return tv;
    }

    public static TextView tvMessage(SpannableString ss,
                                     Activity context){
        TextView tv = new TextView(context);
        tv.setTextColor(context.getResources().getColor(android.R.color.black));
        tv.setText(ss);
        tv.setTextSize(15f);
        tv.setPadding(70, 10, 30, 0);
        tv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        return tv;
    }

    /**
     * Same layout as the SpannableString overload, but with 14sp text instead of 15sp.
     */
    public static TextView tvMessage(String message,
                                     Activity context){
        TextView tv = new TextView(context);
        tv.setTextColor(context.getResources().getColor(android.R.color.black));
        tv.setText(message);
        tv.setTextSize(14f);
        tv.setPadding(70, 10, 30, 0);
        tv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        return tv;
    }

    public static void displayCustomAlert(String title ,String msg, Activity activity){

        TextView info = new TextView(activity);
        info.setTextColor(activity.getResources().getColor(android.R.color.black));
        info.setText(title);
        info.setTextSize(20f);
        info.setPadding(70, 30, 40, 0);
        info.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

        TextView msgContent = new TextView(activity);
        msgContent.setTextColor(activity.getResources().getColor(android.R.color.black));
        msgContent.setText(msg);
        msgContent.setTextSize(15f);
        msgContent.setPadding(70, 30, 40, 0);
        msgContent.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The dialog is created first, and its custom title, view and button are set on it before
        // show().
        final AlertDialog alertd = builder.create();
        alertd.setCustomTitle(info);
        alertd.setView(msgContent);
        // The listener is empty, so tapping Ok only dismisses the dialog.
        alertd.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {

                    }
                });
        alertd.show();
    }

    // Lists up to three areas; beyond that, the remainder is summarized as a count.
    public static String strGetAreas(ArrayList<String> areas){
        String strAreas = "";
        int totalAreas = areas.size();
        // countI counts the areas written and stops at 3, so totalAreas - countI is the number of
        // areas left over.
        int countI = 0;
        for (String area: areas) {
            if (countI < 3){
                if (totalAreas == 1){
                    if (countI == 0)
                        strAreas += area;
                }else if (totalAreas == 2){
                    if (countI == 0)
                        strAreas += area + " y ";
                    else if (countI == 1)
                        strAreas += area;
                }else if (totalAreas == 3){
                    if (countI == 0)
                        strAreas += area + ", ";
                    else if (countI == 1)
                        strAreas += area + " y ";
                    else if (countI == 2){
                        strAreas += area;
                    }
                }else if (totalAreas > 3){
                    // With more than three areas, each of the first three gets ", ". For a..e this
                    // builds "a, b, c, ".
                    strAreas += area + ", ";
                }
                countI++;
            }
        }
        if (totalAreas > 3){
            // Drops the trailing ", " before the count is added. For five areas the result is "a,
            // b, c y 2 área(s) más". An empty list skips this and returns "".
            strAreas = strAreas.substring(0, strAreas.length()-2);
            strAreas += " y " + (totalAreas - countI) + " \u00e1rea(s) m\u00e1s";
        }

        // Lowercases the whole phrase, which undoes the capitalization done by getAreas.
        strAreas = strAreas.toLowerCase();

        return strAreas;
    }

    /**
     * Summarizes the areas of every package together. An empty package list gives an empty area
     * list and so an empty string.
     */
    public static String strGetAreasFromAllPackage(ArrayList<String> strPackages){
        // All packages' areas go into one list, so the three-area limit and the leftover count
        // apply across packages.
        ArrayList<String> areas = new ArrayList<>();
        for (String pkg: strPackages) {
            areas.addAll(getAreas(pkg));
        }
        return strGetAreas(areas);
    }

    /**
     * Reports only the current grant state and does not ask the user.
     */
    public static Boolean isMicrophonePermissionEnable(Context fContext){
        return ContextCompat.checkSelfPermission(fContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissionForMicrophone(final MainActivity activity){
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        // There is no negative button; the dialog can be dismissed by cancelling.
        builder.setCancelable(true);
        builder.setTitle("Permiso para micrófono necesario.");
        builder.setMessage("Tu App de Europiel desea activar la funcionalidad de call center, para esto, es necesario que autorices el uso de tu micrófono.");
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The grant result comes back to the activity's onRequestPermissionsResult with
                // request code 1.
                activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            }
        });
        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
    }

    public static boolean verifyUrl(String urlLink){
        return URLUtil.isValidUrl( urlLink );
    }
}
