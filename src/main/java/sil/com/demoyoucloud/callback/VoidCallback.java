/*
 * Single-method listener told that an operation has completed, with no result value.
 */
package sil.com.demoyoucloud.callback;

public interface VoidCallback {

    public void onComplete();
}
