/*
 * Base fragment that gives every subclass a VoidCallback whose onComplete does nothing unless
 * overridden.
 */
package sil.com.demoyoucloud.fragments;

import android.support.v4.app.Fragment;

import sil.com.demoyoucloud.callback.VoidCallback;

public class BaseFragment extends Fragment implements VoidCallback {
    @Override
    public void onComplete() {

    }
}
