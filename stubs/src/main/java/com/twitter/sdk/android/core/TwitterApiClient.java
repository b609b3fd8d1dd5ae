// Stand-in for Twitter Kit's TwitterApiClient: its statuses service answers every lookup with a tweet whose
// user fields are empty (no Twitter service is reached).
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.Tweet;

public class TwitterApiClient {
    public TwitterApiClient(TwitterSession session) {
    }

    public StatusesService getStatusesService() {
        return new StatusesService();
    }

    public static class StatusesService {
        public void show(long id, boolean trimUser, boolean includeMyRetweet, boolean includeEntities,
                Callback<Tweet> callback) {
            // Calls success at once, before show returns, whereas Twitter Kit delivers the tweet
            // asynchronously.
            callback.success(new Result<Tweet>(new Tweet()));
        }
    }
}
