/*
 * Base class for Robolectric tests. Before each test it starts a StubServer on a free port, points
 * the stored base URL at it and reports Wi-Fi as the only connected network; after each test it
 * stops the server. Helpers add device accounts, drive sign-in through LoginActivity, start the
 * main screen, post forms to the server as the stored user and read dialog text. The app's replies
 * arrive on background threads, so tests call waitFor to pump the main looper until a condition
 * holds.
 */
package com.free.data.recharge;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.free.data.recharge.utils.UserSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared setup for the app's tests: the server stand-in on a free port and a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;
    protected Context context;

    @Before
    public void startServer() {
        // Port 0 asks for any free port, and server.port() reports the one chosen.
        server = StubServer.start(0);
        context = RuntimeEnvironment.getApplication();
        // Written before any activity starts, so UserSession.getBaseUrl returns the local server.
        // The trailing slash matters because paths are appended directly.
        context.getSharedPreferences("Settings", 0).edit()
                .putString("base_url", "http://127.0.0.1:" + server.port() + "/").commit();
        // The default network; a test can call setNetwork again to switch.
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    /** The host's network: only that type connected, -1 for none (Robolectric's networks have no type name). */
    protected void setNetwork(int connectedType) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = null;
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            // Fills in the type name through reflection so code that checks it sees "WIFI" or
            // "MOBILE"; every type other than Wi-Fi is named "MOBILE".
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(info).setConnectionStatus(info.getType() == connectedType);
            // With -1 no type matches, so nothing is connected and the active network stays null.
            if (info.getType() == connectedType) active = info;
        }
        shadowOf(cm).setActiveNetworkInfo(active);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void addAccount(String email) {
        // Added with the "com.google" type, so lookups by that account type find it.
        shadowOf(AccountManager.get(context)).addAccount(new Account(email, "com.google"));
    }

    /** Runs the main looper until the condition holds (replies arrive on background threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten-second limit; each pass runs queued main-thread tasks, then sleeps 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // fail throws AssertionError, which ends both the loop and the test.
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Signs in through LoginActivity as the app does and returns the main screen it opens. */
    protected MainFragmentActivity signIn(String email) {
        addAccount(email);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The click starts sign-in, and the reply comes on another thread, so the wait ends once
        // login starts the next screen or finishes.
        login.findViewById(R.id.btSignin).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        // If login finished without starting an activity, a plain main-screen intent is used
        // instead.
        return startMain(next == null ? new Intent(context, MainFragmentActivity.class) : next);
    }

    protected MainFragmentActivity startMain(Intent intent) {
        ActivityController<MainFragmentActivity> c = Robolectric.buildActivity(MainFragmentActivity.class, intent);
        // setup drives create, start, post-create, resume and visible in order.
        MainFragmentActivity main = c.setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Posts to the server stand-in as the signed-in user, as another screen of the app would. */
    protected JSONObject post(String path, String... keyValues) throws Exception {
        UserSession s = new UserSession(context);
        // Credentials come from what sign-in stored; user_id goes in as it is, and the two tokens
        // are URL-encoded.
        StringBuilder form = new StringBuilder("user_id=" + s.getUserId() + "&token=" + URLEncoder.encode(s.getToken(), "UTF-8")
                + "&auth_token=" + URLEncoder.encode(s.getAuthToken(), "UTF-8"));
        // Arguments are read as key, value pairs, and an odd trailing key is ignored. For example,
        // ("a", "1", "b") sends only a=1 after the credentials.
        for (int i = 0; i + 1 < keyValues.length; i += 2)
            form.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(s.getBaseUrl() + path).openConnection();
        // setDoOutput makes HttpURLConnection send a POST with the form as its body.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        // getInputStream throws IOException on an error status, failing the test. The "\A"
        // delimiter reads the whole body as one token.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** The text of the newest dialog, all its TextViews joined. */
    protected static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // With no dialog shown yet, the text is empty.
        return d == null ? "" : texts(d.getWindow().getDecorView());
    }

    protected static String texts(View v) {
        // Depth-first: each TextView, including subclasses such as Button, adds its text and a
        // newline, and its children are not searched.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
