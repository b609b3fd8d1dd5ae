/*
 * Login screen that lists the device's Google accounts in a spinner, sends the chosen email with
 * device identifiers to the login endpoint, and opens MainFragmentActivity on success. onCreate
 * records a campaign id from the launching intent and styles the button. onStart fills the
 * spinner, checks connectivity and sets up Google Analytics. The sign-in listener builds
 * requestParams and hands off to submitLogin, which adds referral and country fields before
 * sending the request. The button is disabled on each click, re-enabled on each early exit of the
 * listener and again when a response arrives; the static showSpecialCampaign and paused flags are
 * shared with MainFragmentActivity.
 */
package com.free.data.recharge;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.processbutton.iml.ActionProcessButton;
import com.free.data.recharge.api.ApiCallback;
import com.free.data.recharge.api.ApiRequest;
import com.free.data.recharge.utils.DialogUtils;
import com.free.data.recharge.utils.Logger;
import com.free.data.recharge.utils.ReferrerReceiver;
import com.free.data.recharge.utils.ResponseParser;
import com.free.data.recharge.utils.StartupChecker;
import com.free.data.recharge.utils.UserSession;
import com.free.data.recharge.utils.ViewStyler;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseInstallation;

import java.util.ArrayList;

import ly.count.android.sdk.Countly;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends ActionBarActivity {

    /**
     * Assigned in onStart; onStop calls reportActivityStop on it, which relies on onStart having
     * run first.
     */
    private GoogleAnalytics analytics;
    private Tracker analyticsTracker;

    private ActionProcessButton signInButton;
    private Spinner emailSpinner;
    private SharedPreferences loginPrefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Rebuilt in onStart, onResume and submitLogin; the response callback reads whatever instance
     * the field holds when the response arrives.
     */
    private UserSession session;
    /**
     * Created fresh by the sign-in listener and then extended by submitLogin, so submitLogin must
     * only run after the listener has filled it.
     */
    private ArrayList<NameValuePair> requestParams;
    /**
     * Public and static, so the value outlives this activity instance; nothing in this class
     * clears it, so a launch without the extra keeps any earlier value.
     */
    public static String campId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        Bundle extras = getIntent().getExtras();
        // Both the extras bundle and the campId key are checked before reading, so a plain launch
        // leaves showSpecialCampaign untouched.
        if (extras != null)
            if (extras.containsKey("campId")) {
                MainFragmentActivity.showSpecialCampaign = true;
                campId = extras.getString("campId");
            }
        signInButton = (ActionProcessButton) findViewById(R.id.btSignin);
        ViewStyler.applyButtonStyle(signInButton, this);
        if (Countly.sharedInstance().isInitialized()) {
            // The event key joins the app name, the word Login and the mojo_clone_number string
            // with hyphens, counted once per onCreate.
            Countly.sharedInstance().recordEvent(getString(R.string.app_name) + "-" + "Login" + "-" + getString(R.string.mojo_clone_number), 1);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (Countly.sharedInstance().isInitialized()) {
            Countly.sharedInstance().onStart(this);
        }
        // The instance is discarded, so anything StartupChecker does happens inside its
        // constructor.
        new StartupChecker(this);
        session = new UserSession(this);
        loginPrefs = getSharedPreferences("Login", MODE_PRIVATE);
        emailSpinner = (Spinner) findViewById(R.id.SpEmail);
        try {

            // Only accounts of type com.google are listed; any exception from the lookup or the
            // adapter setup is caught below and printed, leaving the spinner without an adapter.
            Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");

            // Two passes over the same array: the first counts entries, the second copies names,
            // so accountNames has exactly accounts.length slots; with two accounts countGmail ends
            // at 2 and indices 0 and 1 are filled. Each email is also logged at error level.
            int countGmail = 0;
            for (Account account : accounts) {
                countGmail++;
                Log.e("LOGGER", " EMAIL " + account.name);
            }
            String[] accountNames = new String[countGmail];
            int iCount = 0;
            for (Account account : accounts) {
                accountNames[iCount] = account.name;
                iCount++;
            }
            // With no accounts the toast appears but an empty adapter is still set, so
            // getSelectedItem returns null and the sign-in listener shows noaccount_msg.
            if (accountNames.length <= 0) {
                Toast.makeText(this, "Please signin to your google account from settings.", Toast.LENGTH_LONG).show();
            }

            EmailAdapter adapter = new EmailAdapter(this, accountNames);
            emailSpinner.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed check only shows a dialog; the rest of onStart still runs and the button stays
        // clickable.
        if (!isNetworkConnected()) {
            try {
                DialogUtils.showNetworkError(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        signInButton.setOnClickListener(signInClickListener);
        analytics = GoogleAnalytics.getInstance(this);
        // Hits are batched locally and dispatched every 1800 seconds, that is every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);
        analyticsTracker = analytics.newTracker(getResources().getString(R.string.ga_trackingId));
        analyticsTracker.enableExceptionReporting(true);
        analyticsTracker.enableAdvertisingIdCollection(true);
        analyticsTracker.enableAutoActivityTracking(true);
        // A new tracker is created and a HOME event with value 0 is sent each time onStart runs,
        // including returns from the background.
        analyticsTracker.send(new HitBuilders.EventBuilder()
                .setCategory("HOME")
                .setAction("HOME")
                .setValue(0L)
                .setLabel("HOME")
                .build());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (MainFragmentActivity.paused) {
            MainFragmentActivity.paused = false;
        }
        session = new UserSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        analytics.reportActivityStop(this);
        if (Countly.sharedInstance().isInitialized()) {
            Countly.sharedInstance().onStop();
        }
    }

    OnClickListener signInClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Disabled first so repeated taps cannot start a second request while this one is
            // prepared.
            signInButton.setEnabled(false);
            if (emailSpinner.getSelectedItem() != null) {
                // An empty selected string re-enables the button silently, unlike the null case
                // below, which also shows noaccount_msg.
                if (!emailSpinner.getSelectedItem().toString().equals("")) {
                    // The chosen email is committed synchronously to the Login preferences before
                    // the request, so it is stored even if the login then fails.
                    loginPrefs = getSharedPreferences("Login", MODE_PRIVATE);
                    prefsEditor = loginPrefs.edit();
                    prefsEditor.putString("email", emailSpinner.getSelectedItem().toString());
                    prefsEditor.commit();
                    // The TelephonyManager device id is sent as imeiNo; getDeviceId returns null
                    // when the id is unavailable, and that null goes into the pair unchanged.
                    String imeiNumber = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                    requestParams = new ArrayList<>();
                    requestParams.add(new BasicNameValuePair("email", emailSpinner.getSelectedItem().toString()));
                    // The empty-string prefix turns a null installation id into the text null
                    // rather than a null value.
                    requestParams.add(new BasicNameValuePair("parseid", "" + ParseInstallation
                            .getCurrentInstallation().getInstallationId()));
                    requestParams.add(new BasicNameValuePair("imeiNo", imeiNumber));
                    Logger.logDebug(ParseInstallation.getCurrentInstallation().getInstallationId());
                    submitLogin();
                } else {
                    signInButton.setEnabled(true);
                }
            } else {
                signInButton.setEnabled(true);
                Toast.makeText(LoginActivity.this, getString(R.string.noaccount_msg), Toast.LENGTH_LONG).show();
            }
        }
    };

    private void submitLogin() {
        // Progress 50 puts the ActionProcessButton into its in-progress state; the response
        // branches below set it to 100.
        signInButton.setProgress(50);
        SharedPreferences prefs = getSharedPreferences("MojoData", MODE_PRIVATE);
        // All of MojoData is wiped with a synchronous commit before the request, so the wipe
        // happens even if the login then fails.
        prefs.edit().clear().commit();
        // Built after the wipe; this instance supplies the country and URLs here and, unless
        // onStart or onResume replace the field first, isMobileVerificationRequired in the
        // callback.
        session = new UserSession(this);
        // The referrer is cleared only after a successful parse, so a failed login sends it again
        // on the next attempt.
        requestParams.add(new BasicNameValuePair("referralUser", ReferrerReceiver.getReferrer(this)));
        requestParams.add(new BasicNameValuePair("additional_country", session.getCountry()));

        // Both the login and the register URL are passed, each formed as base URL plus endpoint.
        new ApiRequest().execute(this, session.getBaseUrl() + session.getLoginEndpoint(), session.getBaseUrl() + session.getRegisterEndpoint(), requestParams,
                new ApiCallback() {
                    @Override
                    public void onResponse(String responseBody) {
                        try {
                            if (signInButton != null) {
                                signInButton.setEnabled(true);
                            }
                            ResponseParser responseParser = new ResponseParser();
                            // A null body is treated as a network failure; a non-null body that
                            // parseResponse rejects shows the retry dialog with
                            // session.getMessage().
                            if (responseBody != null) {
                                if (responseParser.parseResponse(responseBody, LoginActivity.this)) {
                                    ReferrerReceiver.clearReferrer(LoginActivity.this);

                                    // When mobile verification is required the user stays here and
                                    // only a message is shown; otherwise MainFragmentActivity
                                    // starts and finish removes this screen from the back stack.
                                    if (!session.isMobileVerificationRequired()) {
                                        Intent in = new Intent(LoginActivity.this, MainFragmentActivity.class);
                                        startActivity(in);
                                        finish();
                                    } else {
                                        DialogUtils.showMessage(LoginActivity.this, getString(R.string.mobile_verificaton_signup_msg), true);
                                    }
                                    signInButton.setProgress(100);
                                } else {
                                    DialogUtils.showRetryDialog(LoginActivity.this, session.getMessage(), true);
                                    signInButton.setProgress(100);
                                    // Failure paths reset the button label to signin; the success
                                    // path leaves the label as it is.
                                    signInButton.setText(getString(R.string.signin));
                                }
                            } else {
                                try {
                                    DialogUtils.showNetworkError(LoginActivity.this);
                                    signInButton.setProgress(100);
                                    signInButton.setText(getString(R.string.signin));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            signInButton.setProgress(100);
                            signInButton.setText(getString(R.string.signin));
                        }
                    }
                });
    }

    /**
     * Rows are inflated through the enclosing activity's getLayoutInflater rather than the context
     * argument.
     */
    private class EmailAdapter extends BaseAdapter {
        public EmailAdapter(Context context, String[] array) {
            items = array;
        }

        @Override
        public Object getItem(int position) {
            // Returns the account name string, which is what getSelectedItem().toString() in the
            // sign-in listener reads.
            return getItemText(position);
        }

        @Override
        public int getCount() {
            return items.length;
        }

        public String getItemText(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are told apart only by position.
            return 0;
        }

        String[] items;

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row without reusing convertView.
            View row = getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item, null);
            String item = getItemText(position);
            TextView name = (TextView) row.findViewById(android.R.id.text1);
            name.setPadding(7, 7, 7, 7);
            name.setText(item);
            return row;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The collapsed view differs from the dropdown row only in black, horizontally centred
            // text.
            View row = getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item, null);
            String item = getItemText(position);
            TextView name = (TextView) row.findViewById(android.R.id.text1);
            name.setPadding(7, 7, 7, 7);
            name.setTextColor(Color.BLACK);
            name.setGravity(Gravity.CENTER_HORIZONTAL);
            name.setText(item);
            return row;
        }
    }

    /**
     * Returns true if any network whose type name matches WIFI, MOBILE or Cellular, ignoring case,
     * is connected; every other type name is ignored. For example, with WIFI disconnected and
     * MOBILE connected, mobile becomes true and the result is true.
     */
    private boolean isNetworkConnected() {
        boolean mobile = false, wifi = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
        for (NetworkInfo net : netInfo) {
            if (net.getTypeName().equalsIgnoreCase("WIFI"))
                if (net.isConnected()) {
                    wifi = true;
                }
            if (net.getTypeName().equalsIgnoreCase("MOBILE"))
                if (net.isConnected()) {
                    mobile = true;
                }
            if (net.getTypeName().equalsIgnoreCase("Cellular"))
                if (net.isConnected()) {
                    mobile = true;
                }
        }
        if (wifi || mobile) {
            return true;
        } else {
            return false;
        }
    }

}
