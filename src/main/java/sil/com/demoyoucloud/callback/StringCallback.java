/*
 * Single-method listener that receives a String result when an operation finishes.
 */
package sil.com.demoyoucloud.callback;

public interface StringCallback {

    public void onResult(String input);
}
