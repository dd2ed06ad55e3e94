package sil.com.demoyoucloud.utils.state;

public class AppState {

    public static String message;
    public static int status;

    public static void setStatus(int status) {
        AppState.status = status;
    }

    public static void setMessage(String message) {
        AppState.message = message;
    }

}
