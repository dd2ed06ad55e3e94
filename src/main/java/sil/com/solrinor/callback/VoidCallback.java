package sil.com.solrinor.callback;

public interface VoidCallback {

    public void onComplete();
}
