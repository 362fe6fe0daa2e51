/*
 * Turns numeric strings into dollar-prefixed display text. Each method strips "," grouping marks,
 * parses what is left as a double and reformats it with "," every three digits and at most two
 * decimals, then adds its own prefix or suffix. strShowTotal and strTotalCurrency pick a country
 * suffix from the static code set by setCountryCode, so that call must come first, and the code is
 * shared by every instance. Each result is also stored in strCurrency before being returned.
 */
package com.bridavel.europiel.helpers;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class CurrencyHelper {

    /**
     * "," groups and "." marks decimals whatever the device's locale, as the parsing below reads
     * them, so a formatted amount reads back as the same number.
     */
    static final DecimalFormatSymbols SYMBOLS = DecimalFormatSymbols.getInstance(Locale.US);

    /**
     * Holds the last result built by this instance; strShowTotal and strTotalCurrency return it
     * unchanged when the country code is neither "MX" nor "CO".
     */
    String strCurrency;
    /**
     * Static, so one value is shared by all instances; it stays null until setCountryCode runs.
     */
    static String strCountryCode;

    public String addCurrencyToNumber(String strNumber) {

        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(true);

        double dobPrice = 0.0;

        // Double.parseDouble rejects grouping marks, so they are removed first; empty or
        // non-numeric input still throws NumberFormatException.
        if (strNumber.contains(",")){
            strNumber = strNumber.replace(",","");
        }

        dobPrice = Double.parseDouble(strNumber);

        // Example: "1,234.567" becomes 1234.567 and formats as "1,234.57" (half-even rounding),
        // while "1000" gives "1,000" with no decimals.
        DecimalFormat df = new DecimalFormat("#,###.##", SYMBOLS);
        String strReturn = df.format(dobPrice);

        strCurrency = "$" + strReturn;

        return strCurrency;
    }

    public String addCurrencyWithMinusOperator(String strNumber){

        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(true);

        double dobPrice = 0.0;

        if (strNumber.contains(",")){
            strNumber = strNumber.replace(",","");
        }

        dobPrice = Double.parseDouble(strNumber);

        DecimalFormat df = new DecimalFormat("#,###.##", SYMBOLS);
        String strReturn = df.format(dobPrice);

        // The number's own sign is kept, so "-5" gives "- $-5".
        strCurrency = "- $" + strReturn;

        return strCurrency;
    }

    public String addCurrencyWithSimbols(String strNumber) {

        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(true);

        // Lets already formatted text such as "$1,000" be passed back in.
        if (strNumber.contains("$")){
            strNumber = strNumber.replace("$","");
        }

        double dobPrice = 0.0;

        if (strNumber.contains(",")){
            strNumber = strNumber.replace(",","");
        }

        dobPrice = Double.parseDouble(strNumber);

        DecimalFormat df = new DecimalFormat("#,###.##", SYMBOLS);
        String strReturn = df.format(dobPrice);

        strCurrency = "$" + strReturn;

        // Pads only when there is no decimal point: "$1,000" becomes "$1,000.00", but "$1,234.5"
        // keeps one decimal.
        if (!strCurrency.contains(".")){
            strCurrency = strCurrency + ".00";
        }

        return strCurrency;
    }

    public static void setCountryCode(String pstrCountryCode){

            strCountryCode = pstrCountryCode;
    }

    public String strShowTotal(String pstrNumber){

        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(true);

        double dobPrice = 0.0;

        if (pstrNumber.contains(",")){
            pstrNumber = pstrNumber.replace(",","");
        }

        dobPrice = Double.parseDouble(pstrNumber);
        DecimalFormat df = new DecimalFormat("#,###.##", SYMBOLS);
        String strReturn = df.format(dobPrice);

        // Example: "1234.5" gives "$1,234.5MXN" for "MX" and "$1,234.5 COP" for "CO"; a null code
        // throws here.
        if (this.strCountryCode.compareTo("MX") == 0){

            strCurrency = "$" + strReturn + "MXN" ;
        }
        else if (this.strCountryCode.compareTo("CO") == 0){

            strCurrency = "$" + strReturn + " COP";
        }

        return strCurrency;
    }

    public String strTotalCurrency(String pstrNumber){

        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(true);

        double dobPrice = 0.0;

        if (pstrNumber.contains(",")){
            pstrNumber = pstrNumber.replace(",","");
        }

        dobPrice = Double.parseDouble(pstrNumber);
        // No decimals in this pattern, so "1234.56" rounds to "1,235" before the suffix is added.
        DecimalFormat df = new DecimalFormat("#,###", SYMBOLS);
        String strReturn = df.format(dobPrice);

        if (this.strCountryCode.compareTo("MX") == 0){

            strCurrency = "$" + strReturn + "MXN" ;
        }
        else if (this.strCountryCode.compareTo("CO") == 0){

            strCurrency = "$" + strReturn + " COP";
        }

        return strCurrency;
    }


}
