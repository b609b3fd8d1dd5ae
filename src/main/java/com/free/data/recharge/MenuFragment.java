/*
 * Navigation drawer fragment for MainFragmentActivity: it wires five menu rows, a profile header,
 * logout and a coupon form, and owns the drawer toggle that the activity installs through
 * setupDrawer. Row clicks go through onClick, which clears every row's selected state, marks the
 * tapped row and calls navigateTo; navigateTo swaps fragments with showFragment or opens
 * RechargeController dialogs for payout. The profile picture, email and name are refreshed from
 * UserSession each time the drawer opens, not when the view is created. submitCoupon posts the
 * code with the user id and tokens, then shows the server's message, or the session-expired dialog
 * when status is 2. getActivity() is cast to MainFragmentActivity throughout, so any other host
 * makes those casts throw ClassCastException.
 */
package com.free.data.recharge;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.free.data.recharge.api.ApiCallback;
import com.free.data.recharge.api.ApiRequest;
import com.free.data.recharge.utils.BaseFragment;
import com.free.data.recharge.utils.DialogUtils;
import com.free.data.recharge.utils.DeviceUtils;
import com.free.data.recharge.utils.UserSession;
import com.free.data.recharge.utils.ViewStyler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MenuFragment extends BaseFragment implements OnClickListener {

    private TextView taskRow;
    private TextView payoutRow;
    private TextView historyRow;
    private TextView supportRow;
    private TextView aboutRow;
    private DisplayImageOptions imageOptions;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private View drawerContent;
    private TextView emailText;
    private TextView nameText;
    private ImageView profileImage;
    /**
     * Created in onCreateView and read by the drawer-open callback and by submitCoupon.
     */
    UserSession session;
    private EditText couponField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list, null);
        session = new UserSession(getActivity());
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        profileImage = (ImageView) view.findViewById(R.id.ivProfile);
        // The bundled profile_pic shows while loading, for an empty URI and on failure; images are
        // cached in memory and on disk and fade in over 300 ms.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.profile_pic).showImageForEmptyUri(R.drawable.profile_pic)
                .showImageOnFail(R.drawable.profile_pic).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).displayer(new FadeInBitmapDisplayer(300)).build();
        TextView rateUs = (TextView) view.findViewById(R.id.copyright);
        rateUs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-home.example/"));
                startActivity(browserIntent);
            }
        });
        taskRow = (TextView) view.findViewById(R.id.row_task);
        payoutRow = (TextView) view.findViewById(R.id.row_payout);
        historyRow = (TextView) view.findViewById(R.id.row_history);
        supportRow = (TextView) view.findViewById(R.id.row_support);
        aboutRow = (TextView) view.findViewById(R.id.row_about);
        emailText = (TextView) view.findViewById(R.id.emailId);
        nameText = (TextView) view.findViewById(R.id.nameTV);
        RelativeLayout userDetailsRL = (RelativeLayout) view.findViewById(R.id.userDetailsRL);
        userDetailsRL.setOnClickListener(profileClickListener);
        ImageView logoutIV = (ImageView) view.findViewById(R.id.logoutIV);
        logoutIV.setOnClickListener(logoutListener);
        // The task row starts selected; clearRowSelection resets it on the first click on another
        // row or on the header.
        taskRow.setSelected(true);
        taskRow.setOnClickListener(this);
        payoutRow.setOnClickListener(this);
        historyRow.setOnClickListener(this);
        supportRow.setOnClickListener(this);
        aboutRow.setOnClickListener(this);
        ViewStyler.applyStyle(taskRow, getActivity());
        ViewStyler.applyStyle(payoutRow, getActivity());
        ViewStyler.applyStyle(historyRow, getActivity());
        ViewStyler.applyStyle(supportRow, getActivity());
        ViewStyler.applyStyle(aboutRow, getActivity());
        couponField = (EditText) view.findViewById(R.id.couponET);
        TextView enterCouponButton = (TextView) view.findViewById(R.id.couponEnter);
        ViewStyler.applyStyle(enterCouponButton, getActivity());
        ViewStyler.applyStyle(couponField, getActivity());
        ViewStyler.applyFooterStyle((TextView) view.findViewById(R.id.copyright), getActivity());
        enterCouponButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text is rejected locally with no_coupon_msg; the text is not trimmed, so
                // whitespace-only input is sent to the server.
                if (!couponField.getText().toString().equals(""))
                    submitCoupon();
                else
                    Toast.makeText(getActivity(), getString(R.string.no_coupon_msg), Toast.LENGTH_LONG).show();
            }
        });
    }

    View.OnClickListener profileClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ((MainFragmentActivity) getActivity()).showFragment(new SettingFragment(), true);
            // Opening settings from the header clears all row highlights and leaves none selected.
            clearRowSelection();
        }
    };

    /**
     * Does nothing while detached, because getActivity() is null then; in that case toggleDrawer
     * does nothing and isDrawerOpen returns false until a later call succeeds.
     */
    public void setupDrawer(int fragmentId, DrawerLayout layout) {
        if (getActivity() != null) {
            drawerContent = getActivity().findViewById(fragmentId);
            this.drawerLayout = layout;
            drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
            // app_name serves as both the open and the close accessibility description.
            drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, R.string.app_name, R.string.app_name) {

                @Override
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    // isAdded guards against drawer events that arrive after the fragment has
                    // detached, when getActivity() would be null.
                    if (isAdded()) {
                        getActivity().supportInvalidateOptionsMenu();
                        DeviceUtils.hideKeyboard(getActivity());
                    }
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    if (isAdded()) {
                        getActivity().supportInvalidateOptionsMenu();
                        DeviceUtils.hideKeyboard(getActivity());
                        if (profileImage != null) {
                            // The URL must be non-null and non-blank after trimming; otherwise the
                            // default profile_pic is set directly.
                            if (session.getProfileImageUrl() != null && session.getProfileImageUrl().trim().length() > 0 && !session.getProfileImageUrl().equals(""))
                                ImageLoader.getInstance().displayImage(session.getProfileImageUrl(), profileImage, imageOptions);
                            else
                                profileImage.setImageResource(R.drawable.profile_pic);
                        }
                        emailText.setText(session.getEmail());
                        nameText.setText(session.getUserName());
                    }
                }
            };
            // syncState is posted to run after the current layout pass, so the toggle indicator
            // matches the drawer's state once it is laid out.
            drawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    drawerToggle.syncState();
                }
            });
            // setDrawerListener replaces any earlier listener, so calling setupDrawer again swaps
            // in the new toggle.
            drawerLayout.setDrawerListener(drawerToggle);
        }
    }

    public void toggleDrawer() {
        if (drawerLayout != null && drawerContent != null) {
            if (isDrawerOpen())
                drawerLayout.closeDrawer(drawerContent);
            else
                drawerLayout.openDrawer(drawerContent);
        }
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerContent);
    }

    @Override
    public void onClick(View v) {
        // The payout row is also left marked, even though it opens a dialog instead of a fragment.
        clearRowSelection();
        v.setSelected(true);
        navigateTo(v.getId());
    }

    /**
     * Public, so callers can navigate by view id; ids not covered by the switch do nothing.
     */
    public void navigateTo(int clickedId) {
        if (getActivity() != null) {
            switch (clickedId) {
                case R.id.row_task:
                    FrontPageFragment frag = new FrontPageFragment();
                    frag.currentPage = 0;
                    ((MainFragmentActivity) getActivity()).showFragment(frag, true);
                    break;
                case R.id.row_payout:
                    // Called from a drawer row while the drawer is open, the toggle closes the
                    // drawer before a dialog appears.
                    toggleDrawer();
                    MainFragmentActivity activity = ((MainFragmentActivity) getActivity());
                    // The RechargeController is created lazily on the host activity and reused on
                    // later clicks.
                    if (activity.offerLauncher == null) {
                        activity.offerLauncher = new RechargeController();
                    }
                    // Enough balance opens the recharge dialog with a null second argument;
                    // otherwise the wallet dialog opens with false.
                    if (activity.hasEnoughBalance()) {
                        activity.offerLauncher.showRechargeDialog(activity, null);
                    } else {
                        activity.offerLauncher.showWalletDialog(activity, false);
                    }
                    break;
                case R.id.row_history:
                    ((MainFragmentActivity) getActivity()).showFragment(new HistoryFragment(), true);
                    break;
                case R.id.row_support:
                    ((MainFragmentActivity) getActivity()).showFragment(new SupportFragment(), true);
                    break;
                case R.id.row_about:
                    ((MainFragmentActivity) getActivity()).showFragment(new AboutFragment(), true);
                    break;
            }
        }

    }

    private void clearRowSelection() {
        // Skipped while detached; otherwise all five rows lose their highlight.
        if (getActivity() != null) {
            taskRow.setSelected(false);
            payoutRow.setSelected(false);
            historyRow.setSelected(false);
            supportRow.setSelected(false);
            aboutRow.setSelected(false);
        }
    }

    OnClickListener logoutListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogUtils.showLogoutDialog(getActivity());
        }
    };

    private void submitCoupon() {
        ((MainFragmentActivity) getActivity()).showProgress();
        String code = couponField.getText().toString();
        ArrayList<NameValuePair> request = new ArrayList<>();
        request.add(new BasicNameValuePair("userId", session.getUserId()));
        request.add(new BasicNameValuePair("code", code));
        request.add(new BasicNameValuePair("token", session.getToken()));
        request.add(new BasicNameValuePair("auth_token", session.getAuthToken()));
        new ApiRequest().post(getActivity(), session.getBaseUrl() + session.getCouponEndpoint(), request, new ApiCallback() {
            @Override
            public void onResponse(String response) {
                if (getActivity() != null) {
                    if (response != null) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            String status = obj.optString("status");
                            String message = obj.optString("message");
                            // A status of 2 after trimming means the session expired; optString
                            // gives an empty string for a missing key, so a missing status falls
                            // into the message branch, and an empty message shows nothing.
                            if (status.trim().equals("2")) {
                                DialogUtils.showSessionExpired(getActivity());
                            } else {
                                if (!message.equals(""))
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            // JSON that cannot be parsed is reported as a network error, the same
                            // as a null response.
                            DialogUtils.showNetworkError(getActivity());
                        }
                    } else {
                        DialogUtils.showNetworkError(getActivity());
                    }
                }
                // The coupon field is cleared after every response, success or failure, even when
                // the fragment has detached.
                couponField.setText("");
                if (getActivity() != null) {
                    ((MainFragmentActivity) getActivity()).hideProgress();
                }
            }
        });
    }

    @Override
    public void refresh() {
        // The empty catch swallows the exception thrown when the fragment is detached or its host
        // is not a MainFragmentActivity.
        try {
            ((MainFragmentActivity) getActivity()).hideProgress();
        } catch (Exception e) {
        }
    }
}
