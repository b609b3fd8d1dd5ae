/*
 * Reuses the message dialog from DialogUtils.showDialog and rewires it. Its OK button becomes a
 * sign-in button that clears the task and opens LoginActivity, and its cancel button is revealed
 * so the user can decline. The returned list is read by position, so this code depends on the
 * order showDialog adds the dialog and its buttons.
 */
package com.free.data.recharge.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.free.data.recharge.LoginActivity;
import com.free.data.recharge.R;

import java.util.ArrayList;

/**
 * Asks a user who is not signed in to sign in.
 */
public class LoginPrompt {
    private Context context;

    public LoginPrompt(Context context) {
        this.context = context;
    }

    public void show(boolean cancelable) {
        final ArrayList<Object> objects = DialogUtils.showDialog(context, context.getString(R.string.dlg_signin_prompt));
        final Dialog dialog = (Dialog) objects.get(0);
        // Set after showDialog has already shown the dialog. It still controls whether Back or a
        // touch outside can close it from now on.
        dialog.setCancelable(cancelable);
        Button signIn = (Button) objects.get(1);
        signIn.setText(R.string.signin);
        ((Button) objects.get(2)).setVisibility(View.VISIBLE);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, LoginActivity.class);
                // The same flags as DialogUtils.logout: the task is cleared, so Back cannot reach
                // the screens opened before sign-in.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }
}
