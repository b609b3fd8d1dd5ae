/*
 * Inflates the about layout and fills its version line from the package manager's versionName. If
 * the app's own package can't be looked up, the line is hidden instead. On resume it asks the
 * hosting MainFragmentActivity to hide its tabs and action icons, so it must be hosted by that
 * activity.
 */
package com.free.data.recharge;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The app's name and version.
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        TextView versionText = (TextView) view.findViewById(R.id.aboutVersionTV);
        try {
            String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            versionText.setText(getString(R.string.about_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            // Hiding the line keeps the screen from showing a version text with nothing filled in.
            versionText.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).hideMainViews();
    }
}
