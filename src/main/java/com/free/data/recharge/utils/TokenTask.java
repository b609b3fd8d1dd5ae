/*
 * Runs doInBackground on a new plain thread and posts its result to the main thread. There, a
 * non-null token is stored as the verified-email code and AuthManager's handler is sent message 1
 * to resume the pending action. A null result only hides the progress of a MainFragmentActivity.
 * The base doInBackground returns null, so only an override can reach the success path.
 */
package com.free.data.recharge.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.free.data.recharge.MainFragmentActivity;

/**
 * Gets a Google token on a background thread (doInBackground, see TokenLoader). A token marks the
 * email as verified and resumes the pending action through AuthManager.handler.
 */
public class TokenTask {
    /**
     * Shared by all instances and bound to the main looper, so onPostExecute always runs on the UI
     * thread, where views and the handler may be touched.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    Context context;
    AuthManager authManager;
    String accountName;
    String scope;

    public TokenTask(Context context, AuthManager authManager, String accountName, String scope) {
        this.context = context;
        this.authManager = authManager;
        this.accountName = accountName;
        this.scope = scope;
    }

    protected String doInBackground() {
        return null;
    }

    void onError(String message, Exception e) {
        authManager.showMessage(message);
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread; any blocking work belongs in doInBackground, not in
                // onPostExecute.
                final String token = doInBackground();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(token);
                    }
                });
            }
        }).start();
    }

    private void onPostExecute(String token) {
        // Null means no token was obtained, and the session is left unchanged.
        if (token != null) {
            UserSession session = new UserSession(context);
            session.setEmailVerified("1");
            session.setMailVerifiedCode(token);
            // Sent only after both prefs writes have committed, so whatever the handler resumes
            // already reads email_verified as "1".
            authManager.handler.sendEmptyMessage(1);
        } else if (context instanceof MainFragmentActivity) {
            ((MainFragmentActivity) context).hideProgress();
        }
    }
}
