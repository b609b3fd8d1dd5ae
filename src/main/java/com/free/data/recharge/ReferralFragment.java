/*
 * Shows the referral code stored in the user session and shares it as plain text through the
 * system chooser, with the app name and the code filled into a message string. The code is read
 * once, when the view is built. The host must be MainFragmentActivity, which hides its tabs and
 * icons on resume.
 */
package com.free.data.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.data.recharge.utils.UserSession;

/**
 * The user's referral code, with a button that shares it.
 */
public class ReferralFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_referral, container, false);
        final String code = new UserSession(getActivity()).getReferralCode();
        ((TextView) view.findViewById(R.id.referralCodeTV)).setText(code);
        view.findViewById(R.id.referralShareBT).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // The chooser lets the user pick any app that accepts ACTION_SEND text.
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.referral_share_msg, getString(R.string.app_name), code));
                startActivity(Intent.createChooser(share, getString(R.string.share_txt)));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).hideMainViews();
    }
}
