// Stand-in for Twitter Kit's TwitterLoginButton: a Button whose click signs in at once and hands a session
// to the callback given (no Twitter service is reached); onActivityResult does nothing.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every session has user id 0, whereas Twitter Kit gives the signed-in account's
                // id.
                if (callback != null)
                    callback.success(new Result<TwitterSession>(new TwitterSession(0L)));
            }
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
