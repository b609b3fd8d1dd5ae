/*
 * Builds every dialog from one frame. frame inflates a body layout into a CustomAlertDialog, and
 * build adds a message and OK/cancel buttons that only close it. The public methods then relabel
 * or rewire those buttons for their purpose. Both logout paths go through showLoggingOut, which
 * clears UserSession and restarts at LoginActivity. The report dialog posts to the server through
 * ApiRequest and answers with a further dialog. The static activity, kept current by setActivity,
 * serves showDigitsLoginDialog, whose caller has no Context.
 */
package com.free.data.recharge.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.digits.sdk.android.DigitsSession;
import com.free.data.recharge.LoginActivity;
import com.free.data.recharge.MainFragmentActivity;
import com.free.data.recharge.R;
import com.free.data.recharge.api.ApiCallback;
import com.free.data.recharge.api.ApiRequest;
import com.free.data.recharge.view.CustomAlertDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The app's dialogs, one method per purpose.
 */
public class DialogUtils {
    /** The activity in front (set by activities' onResume), for callers without a Context. */
    private static Activity activity;

    /**
     * Passing null is allowed and makes showDigitsLoginDialog do nothing until a later call sets
     * an activity.
     */
    public static void setActivity(Activity current) {
        activity = current;
    }

    /** The app's dialog frame with the given body layout in its content_frame. */
    private static CustomAlertDialog frame(Context context, int bodyLayout, String title, boolean cancelable) {
        CustomAlertDialog dialog = new CustomAlertDialog(context, .85f, android.R.color.white, cancelable);
        // The body goes inside content_frame, so its views can then be found on the dialog itself
        // with findViewById, as build and showReportDialog do.
        View.inflate(context, bodyLayout, (LinearLayout) dialog.findViewById(R.id.content_frame));
        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /** Lets each of the buttons close the dialog. */
    private static void closeOnClick(final Dialog dialog, int... buttonIds) {
        // Each listener only dismisses the dialog. A caller that needs another action sets its own
        // listener afterwards, since a view keeps only the last one set.
        for (int buttonId : buttonIds) {
            dialog.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /** Message dialog with a title, an OK button that closes it and a hidden cancel button. */
    private static CustomAlertDialog build(Context context, String title, String message, boolean cancelable) {
        CustomAlertDialog dialog = frame(context, R.layout.dialog_message, title, cancelable);
        ((TextView) dialog.findViewById(R.id.dialogMessage)).setText(message);
        // dialogCancel gets the closing listener too, so callers that reveal it need no listener
        // of their own.
        closeOnClick(dialog, R.id.dialogOk, R.id.dialogCancel);
        return dialog;
    }

    /** The server could not be reached or gave no usable answer. */
    public static void showNetworkError(Context context) {
        build(context, context.getString(R.string.dlg_error_title), context.getString(R.string.dlg_network_error), true).show();
    }

    /** The server refused the token: tells the user, then logs out. */
    public static void showSessionExpired(Context context) {
        // The dialog is not cancelable, so the user can leave it only through OK, which logs out.
        showLoggingOut(build(context, context.getString(R.string.dlg_session_title), context.getString(R.string.dlg_session_expired), false), context);
    }

    /** Asks for confirmation, then logs out. */
    public static void showLogoutDialog(Activity context) {
        CustomAlertDialog dialog = build(context, context.getString(R.string.dlg_logout_title), context.getString(R.string.dlg_logout_confirm), true);
        // The revealed cancel button keeps build's closing listener, so cancelling only closes the
        // dialog and the user stays signed in.
        dialog.findViewById(R.id.dialogCancel).setVisibility(View.VISIBLE);
        showLoggingOut(dialog, context);
    }

    /** Shows the dialog; its OK button closes it and logs out. */
    private static void showLoggingOut(final CustomAlertDialog dialog, final Context context) {
        // This replaces build's close-only listener on OK. The dialog is dismissed before logout
        // finishes the activity it belongs to.
        dialog.findViewById(R.id.dialogOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                logout(context);
            }
        });
        dialog.show();
    }

    /** Clears the session and returns to the sign-in screen. */
    private static void logout(Context context) {
        // The session is wiped before the new screen starts, so the sign-in screen finds no stored
        // user.
        new UserSession(context).clear();
        Intent intent = new Intent(context, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity of the task, so Back cannot
        // return to a signed-in screen. NEW_TASK also lets a Context that is not an Activity start
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // A Context that is not an Activity has nothing to finish, and the cleared task ends the
        // activities anyway.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /** Plain message with an OK button. */
    public static void showMessage(Context context, String message, boolean cancelable) {
        build(context, context.getString(R.string.app_name), message, cancelable).show();
    }

    /**
     * Shows a message dialog and returns [Dialog, ok Button, cancel Button]; the cancel button is
     * GONE until the caller shows it, both buttons close the dialog until the caller sets others.
     */
    public static ArrayList<Object> showDialog(Context context, String message) {
        // The dialog is shown before it is returned, so the caller's changes to its buttons apply
        // to a dialog already on screen.
        CustomAlertDialog dialog = build(context, context.getString(R.string.app_name), message, true);
        dialog.show();
        ArrayList<Object> objects = new ArrayList<Object>();
        // LoginPrompt reads this list by position, so the order of the adds must stay as it is.
        objects.add(dialog);
        objects.add((Button) dialog.findViewById(R.id.dialogOk));
        objects.add((Button) dialog.findViewById(R.id.dialogCancel));
        return objects;
    }

    /** Sign-in failed: the server's message; closing it lets the user tap sign in again. */
    public static void showRetryDialog(Activity context, String message, boolean cancelable) {
        // An empty or missing server message falls back to the generic sign-in failure text.
        if (message == null || message.equals("")) {
            message = context.getString(R.string.dlg_signin_failed);
        }
        CustomAlertDialog dialog = build(context, context.getString(R.string.app_name), message, cancelable);
        ((Button) dialog.findViewById(R.id.dialogOk)).setText(R.string.dlg_retry);
        dialog.show();
    }

    /** Offer of a deal: the claim button calls onClaim (which closes the dialog). */
    public static CustomAlertDialog showClaimDialog(Activity context, String appName, String dataSize, View.OnClickListener onClaim) {
        // dlg_claim_msg is formatted with the app name and the data size, in that order.
        CustomAlertDialog dialog = build(context, appName, context.getString(R.string.dlg_claim_msg, appName, dataSize), true);
        Button claimButton = (Button) dialog.findViewById(R.id.dialogOk);
        claimButton.setText(R.string.dlg_claim);
        // This replaces the closing listener, so onClaim has to dismiss the dialog itself; the
        // returned dialog lets it do so.
        claimButton.setOnClickListener(onClaim);
        dialog.findViewById(R.id.dialogCancel).setVisibility(View.VISIBLE);
        dialog.show();
        return dialog;
    }

    /** Report of a recharge row (app_name, mojo, date, id): the user's text is sent to the server. */
    public static void showReportDialog(final Activity context, final LinkedHashMap<String, String> row, boolean cancelable) {
        final CustomAlertDialog dialog = frame(context, R.layout.dialog_report, context.getString(R.string.dlg_report_title), cancelable);
        ((TextView) dialog.findViewById(R.id.reportInfo)).setText(row.get("app_name") + "\n" + row.get("mojo") + "\n" + row.get("date"));
        final EditText reportText = (EditText) dialog.findViewById(R.id.reportET);
        // Only the cancel button closes the dialog on its own. Send closes it only after the text
        // passes the empty check.
        closeOnClick(dialog, R.id.reportCancel);
        dialog.findViewById(R.id.reportSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = reportText.getText().toString().trim();
                // Input made only of whitespace is trimmed to empty and rejected with a toast, and
                // the dialog stays open for another try.
                if (text.equals("")) {
                    Toast.makeText(context, context.getString(R.string.dlg_report_hint), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog closes before the request goes out, so the answer arrives in a new
                // dialog rather than in this one.
                dialog.dismiss();
                UserSession session = new UserSession(context);
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("user_id", session.getUserId()));
                params.add(new BasicNameValuePair("token", session.getToken()));
                params.add(new BasicNameValuePair("auth_token", session.getAuthToken()));
                params.add(new BasicNameValuePair("app_name", row.get("app_name")));
                params.add(new BasicNameValuePair("amount", row.get("mojo")));
                params.add(new BasicNameValuePair("date", row.get("date")));
                params.add(new BasicNameValuePair("id", row.get("id")));
                params.add(new BasicNameValuePair("message", text));
                // The URL is the session's base URL followed by its report path.
                new ApiRequest().post(context, session.getBaseUrl() + session.getReportPath(), params, new ApiCallback() {
                    @Override
                    public void onResponse(String response) {
                        // A null response means the request got no answer; text that cannot be
                        // parsed is handled the same way below.
                        if (response == null) {
                            showNetworkError(context);
                            return;
                        }
                        JSONObject reply = null;
                        try {
                            reply = new JSONObject(response);
                        } catch (Exception e) {
                            showNetworkError(context);
                            return;
                        }
                        // Status "2" leads to the session-expired logout. Any other status shows
                        // the server's message, which may be empty.
                        if (reply.optString("status").equals("2")) {
                            showSessionExpired(context);
                        } else {
                            showMessage(context, reply.optString("message"), true);
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Digits verified the phone: stores it as the verified mobile and resumes the action that
     * waited for it (as AuthManager.handler does after a Google sign-in).
     */
    public static void showDigitsLoginDialog(DigitsSession digitsSession, String phoneNumber) {
        // With no activity recorded there is no Context for the session or the toast, so the
        // verification is not stored.
        if (activity == null) {
            return;
        }
        UserSession session = new UserSession(activity);
        session.setMobileVerified("1");
        // The verified phone number is kept as the session's mobile code.
        session.setMobileCode(phoneNumber);
        Toast.makeText(activity, activity.getString(R.string.dlg_mobile_verified), Toast.LENGTH_SHORT).show();
        // Only the main screen with a pending offerLauncher has an action to resume; elsewhere the
        // number is only stored.
        if (activity instanceof MainFragmentActivity && ((MainFragmentActivity) activity).offerLauncher != null) {
            AuthManager.attach(((MainFragmentActivity) activity).offerLauncher).handler.sendEmptyMessage(1);
        }
    }
}
