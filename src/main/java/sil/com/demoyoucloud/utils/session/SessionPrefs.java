/*
 * Static helpers over the "MySession" SharedPreferences file, which is reopened on every call.
 * Missing keys read back as "" or false. Writes use commit(), which saves synchronously and blocks
 * the caller until the write is done.
 */
package sil.com.demoyoucloud.utils.session;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionPrefs {


    public static String getString(Context context, String key){
        SharedPreferences pref = context.getSharedPreferences("MySession", Context.MODE_APPEND);
        return pref.getString(key, "");

    }

    public static String putString(Context context, String key, String value ){
        SharedPreferences pref = context.getSharedPreferences("MySession", Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();

        // Always returns "", whether or not commit succeeded.
        return "";

    }

    public static boolean putBoolean(Context context, String key, boolean value ){
        SharedPreferences pref = context.getSharedPreferences("MySession", Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();

        // Always returns true; the boolean result of commit is not passed on.
        return true;

    }

    public static boolean getBoolean(Context context, String key){
        SharedPreferences pref = context.getSharedPreferences("MySession", Context.MODE_APPEND);
        return pref.getBoolean(key, false);

    }

}
