// Stand-in for the Facebook SDK's LoginButton: a Button whose click (after the app's own click listener)
// signs in at once: it sets the current AccessToken and hands a LoginResult to the registered callback
// (no Facebook service is reached).
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {
    private OnClickListener externalListener;
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (externalListener != null)
                    externalListener.onClick(v);
                // Every click makes a new empty token and succeeds, whereas the Facebook SDK opens
                // a login flow that may also end in cancel or error.
                AccessToken token = new AccessToken();
                AccessToken.setCurrentAccessToken(token);
                if (callback != null)
                    callback.onSuccess(new LoginResult(token));
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        externalListener = listener;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }
}
