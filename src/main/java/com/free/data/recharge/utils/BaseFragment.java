/*
 * Gives every screen no-op refresh and loading hooks, so callers such as ContentController can
 * call them on any screen without knowing which one overrides them.
 */
package com.free.data.recharge.utils;

import android.support.v4.app.Fragment;

/**
 * Base of the app's screens. The hooks do nothing here; screens override the ones they need.
 */
public class BaseFragment extends Fragment {

    public void refresh() {
    }

    public void hideLoading() {
    }

    public void stopLoading() {
    }

    public void hideProgress() {
    }
}
