// Stand-in for Twitter Kit's TwitterApiClient (obfuscated name com.twitter.sdk.android.core.n): its statuses
// service answers every lookup with a tweet whose user fields are empty (no Twitter service is reached).
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.a.i;

public class n {
    public n(u session) {
    }

    // getStatusesService()
    public StatusesService c() {
        return new StatusesService();
    }

    public static class StatusesService {
        public void show(long id, boolean trimUser, boolean includeMyRetweet, boolean includeEntities,
                e<i> callback) {
            callback.a(new k<i>(new i()));
        }
    }
}
