// Stand-in for Twitter Kit's TwitterLoginButton: a Button whose click signs in at once and hands a session
// to the callback given (no Twitter service is reached); a(...) is onActivityResult and does nothing.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.e;
import com.twitter.sdk.android.core.k;
import com.twitter.sdk.android.core.u;

public class TwitterLoginButton extends Button {
    private e<u> callback;

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.a(new k<u>(new u(0L)));
            }
        });
    }

    public void setCallback(e<u> callback) {
        this.callback = callback;
    }

    public void a(int requestCode, int resultCode, Intent data) {
    }
}
