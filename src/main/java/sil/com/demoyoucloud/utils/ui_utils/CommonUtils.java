/*
 * Static helpers that do not depend on one another: formatting the current time, building random
 * digit strings and clock-based reference numbers, cutting amount strings down to a digit budget,
 * checking for an active Wi-Fi or mobile network, and testing strings for blank values. No method
 * shares state with another, so they can be called in any order.
 */
package sil.com.demoyoucloud.utils.ui_utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtils {
    public static String getCurrentDateTime() {
        try {
            // The hh pattern gives a 12-hour value with no AM/PM field. Null comes back only if
            // formatting throws.
            return new SimpleDateFormat("dd/MM/yyyy hh:mm:ss").format(new Date());
        } catch (Exception e) {

        }
        return null;
    }

    // Builds a string of n distinct random digits that does not start with 0
    public static String generateRandomDigits(int n) {
        String random = "";
        do {
            int data = (int) (Math.random() * 10);


            // A leading 0 is turned into 1, so a first draw of 0 appends "1". A later draw of 1
            // then fails the contains check and is drawn again through continue.
            if (random.length() == 0 && data == 0) {
                data = data + 1;
                random = random + data;
            } else if (!random.contains(Integer.toString(data))) {
                random = random + Integer.toString(data);
            } else {
                continue;
            }


        } while (random.length() < n);

        return random;

    }


    // Truncates to at most conversionFactor integer digits and roundFactor fraction digits
    public static String formatAmount(String enter_amount, int conversionFactor,int roundFactor) {
        // enter_amount must be non-null and non-empty, because charAt(0) is read before any check.
        // ".5" becomes "0.5" here.
        if (enter_amount.charAt(0) == '.') {
            enter_amount = '0' + enter_amount;

        }

        int length = enter_amount.length();
        boolean gotDecimal = false;
        int decimal_no_count = 0;
        int digit_count = 0;
        String number = "";
        for (int index = 0; index < length; index++) {
            char tempChar = enter_amount.charAt(index);
            // Traced: "12.345" with factors 3 and 2 gives "12.34". With factors 1 and 2, the loop
            // stops at the second integer digit and returns "1", so the fraction is dropped
            // entirely.
            if (tempChar == '.' || gotDecimal) {
                if (tempChar == '.')
                    gotDecimal = true;
                else {
                    digit_count++;
                    if (digit_count > roundFactor)
                        break;
                }


            } else {
                decimal_no_count++;
                if (decimal_no_count > conversionFactor)
                    break;

            }
            number = number + tempChar;

        }
        return number;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

        if (netInfo != null) {  // Check if wifi or mobile network is available or not. If any of them is
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI)   //available then it will return true otherwise false;
                return true;
            if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                return true;
        }
        return false;
    }

    public static boolean isNullOrEmpty(String str) {
        // Whitespace-only text and the literal word null, in any letter case, both count as empty.
        return (str == null || str.trim().length() == 0 || str.trim().equalsIgnoreCase("null"));
    }

    // Last digit of the year, day of year and hour, followed by mid
    public static String generateRrn(String mid) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyDDDHH");
        // DDD pads the day of year to three digits, so for a four-digit year substring(3) keeps
        // six characters. For example, a year ending in 7, day 45 and hour 13 give 704513 before
        // mid is appended.
        String nwDt = sdf.format(new Date()).substring(3);
        nwDt = nwDt + mid;

        System.out.println("RRN : " + nwDt);
        return nwDt;


    }
}
