/*
 * Covers the login screen and the first main screen against the stub server: the Google account
 * spinner, registration and repeat login, the refusal and error dialogs, and the install referrer
 * that sign-in sends. Accounts are added before LoginActivity is built, because the spinner is
 * read right after setup. Tests that stop the server start a new one before returning.
 */
package com.free.data.recharge;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Spinner;

import com.free.data.recharge.utils.ReferrerReceiver;
import com.free.data.recharge.utils.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App start, sign-in, the main screen, the install referrer. */
public class SignInTest extends AppTestBase {

    @Test
    public void appStartListsTheGoogleAccounts() {
        // The test runner must create MyApplication as the context.
        assertTrue(context instanceof MyApplication);
        addAccount("one@example.com");
        addAccount("two@example.com");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Spinner spinner = (Spinner) login.findViewById(R.id.SpEmail);
        // Both accounts are listed, with the first one selected.
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("one@example.com", spinner.getSelectedItem().toString());
    }

    @Test
    public void newEmailRegistersAndKnownEmailLogsIn() {
        MainFragmentActivity main = signIn("new@example.com");
        UserSession session = new UserSession(main);
        String firstId = session.getUserId();
        assertFalse(firstId.isEmpty());
        // The login email is kept in the Login preferences.
        assertEquals("new@example.com", context.getSharedPreferences("Login", 0).getString("email", ""));
        // Signing in again with the same email after finishing must return the same user id, so
        // the second sign-in is a login and not a new registration.
        main.finish();

        main = signIn("new@example.com");
        assertEquals(firstId, new UserSession(main).getUserId());
    }

    @Test
    public void mainScreenShowsTitleBarDrawerAndServerPages() {
        MainFragmentActivity main = signIn("rich@test.com");
        assertNotNull(main.findViewById(R.id.llTitle));
        assertNotNull(main.drawerFragment);
        ViewPager pager = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof FrontPageFragment) pager = f.getView().findViewById(R.id.pager);
        assertNotNull(pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The server gives three pages, and the second is titled IN PROGRESS.
        assertEquals("IN PROGRESS", pager.getAdapter().getPageTitle(1).toString());
    }

    @Test
    public void refusedSignInShowsRetryWithServerMessage() {
        addAccount("not-an-address");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This account name is not an email address; the server's refusal shows with a retry
        // button, and login stays open.
        login.findViewById(R.id.btSignin).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogText(), dialogText().contains("Please choose a Google account to sign in."));
        assertTrue(dialogText().contains(login.getString(R.string.dlg_retry)));
        assertFalse(login.isFinishing());
    }

    @Test
    public void mobileVerificationRequiredShowsItsMessage() {
        addAccount("mobile@test.com");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btSignin).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogText().contains(login.getString(R.string.mobile_verificaton_signup_msg)));
        assertFalse(login.isFinishing());
    }

    @Test
    public void noAccountShowsNoAccountMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btSignin).performClick();
        // With no account added, the click gets an immediate toast.
        assertEquals(login.getString(R.string.noaccount_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverDownShowsErrorDialog() {
        addAccount("new@example.com");
        server.stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btSignin).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogText().contains(login.getString(R.string.dlg_network_error)));
        // Restarted so that the server field again holds a running server.
        server = StubServer.start(0);
    }

    @Test
    public void noNetworkAtStartShowsErrorDialog() {
        setNetwork(-1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The error dialog appears during setup, with no click, when the network is set to -1
        // beforehand.
        assertTrue(dialogText().contains(login.getString(R.string.dlg_network_error)));
    }

    @Test
    public void referrerIsSentWithSignInThenCleared() {
        Intent referral = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "101001");
        // The receiver stores the referrer extra; sign-in must send it, mark it added in the
        // session, and clear the stored value to the empty string.
        new ReferrerReceiver().onReceive(context, referral);
        assertEquals("101001", ReferrerReceiver.getReferrer(context));
        MainFragmentActivity main = signIn("invited@example.com");
        assertTrue(new UserSession(main).isReferrerAdded());
        assertEquals("", ReferrerReceiver.getReferrer(context));
    }
}
