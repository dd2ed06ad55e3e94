package sil.com.demoyoucloud.utils.session;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionPrefs {


    public static String getString2(Context context, String key){
        SharedPreferences pref = context.getSharedPreferences("MySession", Context.MODE_APPEND);
        String result = pref.getString(key, "");
        return result;

    }

    public static String putString(Context context, String key, String value ){
        SharedPreferences pref = context.getSharedPreferences("MySession", Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();

        return "";

    }

    public static boolean putBoolean(Context context, String key, boolean value ){
        SharedPreferences pref = context.getSharedPreferences("MySession", Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();

        return true;

    }

    public static boolean getBoolean2(Context context, String key){
        SharedPreferences pref = context.getSharedPreferences("MySession", Context.MODE_APPEND);
        boolean result = pref.getBoolean(key, false);
        return result;

    }



    public static String getString(Context context, String key){
        return getString2(context, key);
    }

    public static boolean getBoolean(Context context, String key){
        return getBoolean2(context, key);
    }

}
