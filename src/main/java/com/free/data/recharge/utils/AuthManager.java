/*
 * Drives Google sign-in: it picks an account, then requests an OAuth2 token for the
 * userinfo.profile scope on a background TokenTask and sends recoverable errors back to the
 * activity. start must run first, because it stores the Context that the other methods cast to
 * Activity. The picker and recovery screens are launched with startActivityForResult, and
 * onAuthResult starts the token request again when a result is handed to it. One shared instance
 * keeps accountName, while attach sets a static RechargeController whose pendingAction the handler
 * replays on message 1.
 */
package com.free.data.recharge.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.free.data.recharge.RechargeController;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class AuthManager {
	public String accountName;
	private Context context;
	/**
	 * Created eagerly; attach always returns this same object, so accountName and context carry
	 * over between calls.
	 */
	private static AuthManager instance = new AuthManager();
	private static RechargeController controller;

	private AuthManager() {
	}

	/**
	 * Each call replaces the static controller, so the handler acts on whichever controller was
	 * attached last.
	 */
	public static AuthManager attach(RechargeController controller) {
		AuthManager.controller = controller;
		return instance;
	}

	public void onAuthResult(int resultCode, Intent data) {
		// A null Intent counts as an error even when resultCode is RESULT_OK.
		if (data == null) {
			showMessage("Unknown error, click the button again");
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			// Uses the accountName field as already set; nothing is read from data here.
			TokenTask task = this.createTokenLoader(this,accountName, "oauth2:https://www.googleapis.com/auth/userinfo.profile");
			task.execute();
		} else if (resultCode == Activity.RESULT_CANCELED) {
			showMessage("User rejected authorization.");
		} else {
			showMessage("Unknown error, click the button again");
		}
	}

	public void start(Context context) {
		this.context = context;
		// The context is stored before the null check, so calling with null also clears the
		// context stored earlier.
		if (context == null) {
			return;
		}

		// With no account yet, the picker is shown and its result returns to the activity under
		// request code 1000.
		if (accountName == null) {
			startAccountPicker();
		} else if (isNetworkAvailable()) {
			TokenTask task = this.createTokenLoader(this,accountName, "oauth2:https://www.googleapis.com/auth/userinfo.profile");
			task.execute();
		} else {
			Toast.makeText(context, "No network connection available", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void startAccountPicker() {
		try {
			// Only accounts of type "com.google" are offered. Any failure, including a context
			// that is not an Activity, ends in the toast.
			Intent intent = AccountPicker.newChooseAccountIntent(null,null,
					new String[] { "com.google" }, false, null, null,null, null);
			((Activity) context).startActivityForResult(intent, 1000);
		} catch (Exception e) {
			Toast.makeText(context, "No account picker available", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// A null active network means no network at all.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Posts to the UI thread so that the background token task can call it.
	 */
	public void showMessage(final String message) {
		 ((Activity) context).runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	        		Toast.makeText(context,"Message: "+message, Toast.LENGTH_LONG).show();
	            }
	        });
		
	}

	public void handleError(final Exception exception) {
		 ((Activity) context).runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	    			// Play services problems show the system error dialog, and recoverable auth
	    			// errors launch the consent screen, both under request code 1002. Other
	    			// exception types do nothing.
	    			if (exception instanceof GooglePlayServicesAvailabilityException) {
    				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(((GooglePlayServicesAvailabilityException)exception).getConnectionStatusCode(),
    						(Activity)context, 1002);
    				dialog.show();
	    			} else if (exception instanceof UserRecoverableAuthException) {
	    				Intent authorizationIntent = ((UserRecoverableAuthException)exception).getIntent();
	    				((Activity) context).startActivityForResult(authorizationIntent, 1002);
	    			}
	            }
	        });
	}
	
	/**
	 * Message 1 replays controller.pendingAction. A value of 1 submits the recharge, and 2 or 3
	 * reopen the payout or gift card dialog for the selected plan. Other messages, or no attached
	 * controller, return false and stay unhandled.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what==1 && controller!=null){
				if (controller.pendingAction==1){
					controller.submitRecharge();
				}else if (controller.pendingAction==2){
					if (controller.selectedPlan!=null) controller.showPayoutDialog(controller.selectedPlan);
				}else if (controller.pendingAction==3){
					if (controller.selectedPlan!=null) controller.showGiftCardPayout(controller.selectedPlan);
					
				}
				return true;
			}
			return false;
		}
	});

    /**
     * Always builds a TokenLoader on the stored context; the manager is passed on so the task can
     * report errors back.
     */
    private TokenTask createTokenLoader(AuthManager manager, String accountName,String scope) {
            return new TokenLoader(this.context, manager, accountName, scope);
    }
}
