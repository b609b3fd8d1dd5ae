/*
 * Process-wide setup run once per app start. It starts Fabric with Crashlytics, Twitter,
 * TweetComposer and Digits, sets up Parse with automatic anonymous users, initializes the shared
 * ImageLoader and Zopim chat, and builds the Digits callback returned by getDigitsCallback.
 * attachBaseContext installs MultiDex before onCreate, so classes from secondary dex files can
 * load.
 */
package com.free.data.recharge;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.digits.sdk.android.AuthCallback;
import com.digits.sdk.android.Digits;
import com.digits.sdk.android.DigitsException;
import com.digits.sdk.android.DigitsSession;
import com.free.data.recharge.utils.DialogUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.zopim.android.sdk.api.ZopimChat;
import io.fabric.sdk.android.Fabric;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        String twitterConsumerKey = getString(R.string.twitter_key);
        String twitterConsumerSecret = getString(R.string.twitter_secret);

        TwitterAuthConfig authConfig = new TwitterAuthConfig(twitterConsumerKey, twitterConsumerSecret);
        Fabric.with(this, new Crashlytics(), new Twitter(authConfig), new TweetComposer(), new Digits());
        // Parse.initialize must come before the ParseInstallation and ParseUser calls below; the
        // saves run in the background, so onCreate does not block.
        Parse.initialize(this, getString(R.string.parse_appid), getString(R.string.parse_clientkey));
        ParseInstallation.getCurrentInstallation().saveInBackground();
        initImageLoader(getApplicationContext());
        // With automatic users on, getCurrentUser returns an anonymous user instead of null, which
        // the next line relies on.
        ParseUser.enableAutomaticUser();
        ParseUser.getCurrentUser().saveInBackground();
        // On success the session and phone number go to DialogUtils; on failure the exception
        // message is toasted with the application as context.
        digitsCallback = new AuthCallback() {
            @Override
            public void success(DigitsSession session, String phoneNumber) {
                DialogUtils.showDigitsLoginDialog(session, phoneNumber);
            }

            @Override
            public void failure(DigitsException exception) {
                Toast.makeText(MyApplication.this, exception.getMessage(), Toast.LENGTH_LONG).show();
            }
        };
        ZopimChat.init(getString(R.string.zopim_account_id)).build();
    }

    /**
     * Null until onCreate assigns it, so getDigitsCallback returns null if called earlier.
     */
    private AuthCallback digitsCallback;

    public AuthCallback getDigitsCallback() {
        return digitsCallback;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before any class from a secondary dex file is loaded.
        MultiDex.install(this);
    }

    public static void initImageLoader(Context context) {
        // Loader threads run at priority 3, memory keeps one size per image, the disk cache holds
        // up to 50 * 1024 * 1024 = 52,428,800 bytes under MD5-hashed file names, and the newest
        // requests are processed first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }
}
