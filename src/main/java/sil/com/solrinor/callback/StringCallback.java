package sil.com.solrinor.callback;

public interface StringCallback {

    public void onResult(String input);
}
