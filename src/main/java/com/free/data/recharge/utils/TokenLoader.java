/*
 * Fetches a Google OAuth token in the background for the account and scope given to the
 * constructor, and returns it or null. Recoverable errors go to the AuthManager so it can show a
 * consent or Play services screen, and other auth errors go to onError.
 */
package com.free.data.recharge.utils;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

public class TokenLoader extends TokenTask {

	public TokenLoader(Context context, AuthManager manager, String name, String scope) {
		super(context, manager, name, scope);
	}
	
	@Override
	protected String doInBackground() {
		try {
			// Catch order matters: UserRecoverableAuthException is a GoogleAuthException, so it
			// must be caught first to reach handleError.
			return GoogleAuthUtil.getToken(this.context, this.accountName, this.scope);
		} catch (UserRecoverableAuthException userRecoverableException) {
			this.authManager.handleError(userRecoverableException);
		} catch (GoogleAuthException authException) {
			onError("Unrecoverable error " + authException.getMessage(), authException);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
