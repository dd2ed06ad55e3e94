/*
 * Delegates the null-or-empty string test to CommonUtils, so both give the same answer.
 */
package sil.com.demoyoucloud.utils.ui_utils;

public class ValidationUtils {

    /** The same test as CommonUtils.isNullOrEmpty. */
    public static boolean isNullOrEmpty(String str) {
        return CommonUtils.isNullOrEmpty(str);
    }
}
