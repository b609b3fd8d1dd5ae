/*
 * Drives the wallet, data and other-payout dialogs of a signed-in main screen through Robolectric,
 * against the stub server that AppTestBase supplies. Each test then checks the dialog text, the
 * stored balance and the title-bar labels. Each test signs in with its own account, and the
 * differing results show that the account's state on the server selects the case: low balance,
 * secure mode, international, or a verification step. The helpers share the main field that
 * openWallet or signIn sets. Server answers arrive asynchronously, so every network step goes
 * through waitFor or a looper idle before any assertion.
 */
package com.free.data.recharge;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.free.data.recharge.utils.UserSession;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wallet dialog, recharge and its verification, redeem data, other payouts. */
public class RechargeTest extends AppTestBase {

    /**
     * Set by openWallet, or directly by tests that call signIn; tapPlan's callers and the walletTV
     * assertions read it, so it must be set before them.
     */
    private MainFragmentActivity main;

    /** Signs in and taps the title bar's wallet row; returns the dialog it opens. */
    private Dialog openWallet(String email) {
        main = signIn(email);
        main.findViewById(R.id.walletTR).performClick();
        // The dialog is read straight after the click with no wait, so it must already be showing;
        // content that loads later is awaited separately by each test.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Writes straight into the dialog's EditText with no key events; an id that is not in the
     * dialog makes findViewById return null and this cast throws.
     */
    private static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    /** Lets the dialog lay out (spinner selections and pager pages happen there). */
    private static void layout() {
        // Runs the main looper's queued and delayed tasks for 100 ms of simulated time; spinner
        // selections and pager pages are posted, so without this the next assertion would still
        // see the old state.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Clicks recharge and waits for the answer dialog; returns its text. */
    private String recharge(Dialog d) {
        // Remembered so the wait ends only when a new dialog replaces it; a plain non-null check
        // would already be met by the wallet dialog or by a previous answer.
        Dialog before = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.rechargeTV).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        // After the wait, dialogText reads the answer dialog rather than the wallet dialog.
        return dialogText();
    }

    private float balance() {
        // A fresh UserSession shows what the app stored from the server's answer, independent of
        // the title-bar label.
        return new UserSession(context).getMainBalance();
    }

    /** Lays the dialog out: its message takes a few lines and its OK button shows and closes it. */
    private static void assertReadableAndClosedByOk(Dialog d) {
        // Layout comes first so that getLineCount and getHeight report measured values; before
        // layout, both are zero and the checks would fail.
        layout();
        TextView message = (TextView) d.findViewById(R.id.walletMsgTV);
        // The count goes into the failure message, so an overflow reports how many lines the text
        // took.
        assertTrue(message.getLineCount() + " lines", message.getLineCount() > 0 && message.getLineCount() <= 4);
        // In this below-the-limit state, the rechargeTV button acts as the dialog's OK button.
        View ok = d.findViewById(R.id.rechargeTV);
        assertTrue(ok.getHeight() > 0 && ok.isShown());
        ok.performClick();
        assertFalse(d.isShowing());
    }

    /**
     * The four-line bound in assertReadableAndClosedByOk is only meaningful when wrapping follows
     * real font metrics, which is why this test needs the native mode.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring
    public void walletAndDataDialogsBelowTheLimits() {
        Dialog wallet = openWallet("poor@test.com");
        assertTrue(dialogText(), dialogText().contains("minimum balance of Rs 10"));
        assertReadableAndClosedByOk(wallet);
        // The wallet dialog is closed by now, so the data row must open a second dialog, and the
        // identity check proves it is not the old one.
        main.findViewById(R.id.dataTR).performClick();
        assertTrue(ShadowDialog.getLatestDialog() != wallet);
        assertTrue(dialogText(), dialogText().contains("0 MB") && dialogText().contains("minimum 100 MB"));
        assertReadableAndClosedByOk(ShadowDialog.getLatestDialog());
    }

    @Test
    public void domesticRechargeLowersBalanceThenRefusesBeyondIt() {
        Dialog d = openWallet("rich@test.com");
        // An account without secure mode hides the password row, so no password is typed before
        // recharging.
        assertEquals(View.GONE, d.findViewById(R.id.passwordTR).getVisibility());
        type(d, R.id.mobileNumET, "9876543210");
        type(d, R.id.amountET, "100");
        assertTrue(recharge(d).contains("successful"));
        // The session and the title bar must both show 400 after a recharge of 100, so a single
        // answer updates both.
        assertEquals(400f, balance(), 0);
        assertTrue(((TextView) main.findViewById(R.id.walletTV)).getText().toString().contains("400"));
        // The same dialog stays usable after a success; 1000 exceeds the 400 left, and the refusal
        // must leave the balance unchanged.
        type(d, R.id.amountET, "1000");
        assertTrue(dialogText(), recharge(d).contains("Insufficient balance"));
        assertEquals(400f, balance(), 0);
    }

    @Test
    public void rechargeValidationMessages() {
        Dialog d = openWallet("rich@test.com");
        // Nine digits, one short of the valid ten-digit number below; the app refuses it with an
        // immediate toast, read without waiting.
        type(d, R.id.mobileNumET, "987654321");
        type(d, R.id.amountET, "100");
        d.findViewById(R.id.rechargeTV).performClick();
        assertEquals(main.getString(R.string.enter_valid_number), ShadowToast.getTextOfLatestToast());
        type(d, R.id.mobileNumET, "9876543210");
        // A valid number with an empty amount isolates the amount check.
        type(d, R.id.amountET, "");
        d.findViewById(R.id.rechargeTV).performClick();
        assertEquals(main.getString(R.string.enter_valid_amount), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secureModeNeedsThePasswordAndTheServerChecksIt() {
        Dialog d = openWallet("secure@test.com");
        // Secure mode shows the password row; leaving it empty gets an immediate toast, before the
        // wrong and right passwords are tried against the server.
        assertEquals(View.VISIBLE, d.findViewById(R.id.passwordTR).getVisibility());
        type(d, R.id.mobileNumET, "9876543210");
        type(d, R.id.amountET, "50");
        d.findViewById(R.id.rechargeTV).performClick();
        assertEquals(main.getString(R.string.enter_valid_password), ShadowToast.getTextOfLatestToast());
        type(d, R.id.mojoPasswordET, "9999");
        assertTrue(recharge(d).contains("Wrong password"));
        type(d, R.id.mojoPasswordET, "1234");
        assertTrue(recharge(d).contains("successful"));
        // After the accepted password, the stored balance becomes 150.
        assertEquals(150f, balance(), 0);
    }

    @Test
    public void internationalRechargeUsesTheLoadedOperatorAndValue() {
        Dialog d = openWallet("intl@test.com");
        Spinner operators = (Spinner) d.findViewById(R.id.operatorSP);
        // The operator list arrives asynchronously, and three entries mean it has loaded; the
        // country code is checked only after that.
        waitFor(() -> operators.getAdapter().getCount() == 3);
        assertEquals("+977", ((TextView) d.findViewById(R.id.intCountryCodeTV)).getText().toString());
        Spinner values = (Spinner) d.findViewById(R.id.acharyaCircleSP);
        // Selecting an operator starts loading that operator's values, and the click below comes
        // before they arrive, so no amount is chosen and the amount toast appears.
        operators.setSelection(1);
        type(d, R.id.intMobileNumET, "9812345678");
        d.findViewById(R.id.rechargeTV).performClick(); // before the operator's values load
        assertEquals(main.getString(R.string.enter_valid_amount), ShadowToast.getTextOfLatestToast());
        // Idling runs the selection listener and lets the value request go out; the values spinner
        // then fills with at least two entries.
        layout();
        waitFor(() -> values.getAdapter().getCount() >= 2);
        values.setSelection(1);
        // The answer must name the selected value 100 and the number prefixed with the loaded
        // +977, so both come from the loaded lists; the balance ends at 237.
        assertTrue(dialogText(), recharge(d).contains("100 to +9779812345678"));
        assertEquals(237f, balance(), 0);
    }

    @Test
    public void googleVerificationResumesTheRecharge() {
        Dialog d = openWallet("verify@test.com");
        type(d, R.id.mobileNumET, "9876543210");
        type(d, R.id.amountET, "100");
        d.findViewById(R.id.rechargeTV).performClick();
        // An account needing Google verification starts an account picker for result instead of
        // recharging; the test requires request code 1000, and the result below goes back to the
        // activity through that picker request.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1000, picker.requestCode);
        // Returning the chosen account name resumes the recharge; the wait ends at a balance of
        // 100, and the email flag is then stored as "1".
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "verify@test.com"));
        waitFor(() -> balance() == 100f);
        assertEquals("1", new UserSession(context).getEmailVerified());
        assertTrue(dialogText().contains("successful"));
    }

    @Test
    public void phoneVerificationResumesTheRecharge() {
        Dialog d = openWallet("phone@test.com");
        type(d, R.id.mobileNumET, "9876543210");
        type(d, R.id.amountET, "100");
        d.findViewById(R.id.rechargeTV).performClick();
        // No result is delivered here, yet the recharge finishes by itself; the stored mobile code
        // afterwards shows the number the verification saved.
        waitFor(() -> balance() == 100f);
        assertEquals("9000000005", new UserSession(context).getMobileCode());
        assertTrue(dialogText().contains("successful"));
    }

    @Test
    public void expiredSessionAndNoServerShowTheirDialogs() {
        Dialog d = openWallet("rich@test.com");
        type(d, R.id.mobileNumET, "9876543210");
        type(d, R.id.amountET, "100");
        // The server does not accept this token, so the answer is the session-expired dialog; with
        // the server stopped, the same click yields the network-error dialog.
        new UserSession(context).setToken("wrong");
        assertTrue(recharge(d).contains(main.getString(R.string.dlg_session_expired)));
        server.stop();
        assertTrue(recharge(d).contains(main.getString(R.string.dlg_network_error)));
    }

    @Test
    public void redeemingAPlanUpdatesBothBalances() {
        main = signIn("rich@test.com");
        main.findViewById(R.id.dataTR).performClick();
        // The data dialog appears only after a load, so the test waits for it instead of reading
        // it at once.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        LinearLayout plans = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.dataPlanLL);
        assertEquals(3, plans.getChildCount());
        // INVISIBLE rather than GONE keeps the second row's layout while its redeem button is
        // hidden.
        assertEquals(View.INVISIBLE, plans.getChildAt(1).findViewById(R.id.redeemTV).getVisibility());
        plans.getChildAt(0).findViewById(R.id.redeemTV).performClick();
        // Redeeming the first plan must set the data label to 200 MB and the wallet label to
        // contain 510, so one answer updates both balances.
        waitFor(() -> ((TextView) main.findViewById(R.id.dataBalanceTV)).getText().toString().equals("200 MB"));
        assertTrue(((TextView) main.findViewById(R.id.walletTV)).getText().toString().contains("510"));
    }

    /** Opens other payouts from recharge dialog d, picks the country and taps a plan of a gift-card row. */
    private void tapPlan(Dialog d, int country, String card, int plan) {
        d.findViewById(R.id.otherPayoutsTV).performClick();
        // The other-payouts dialog is read at once, so it must open synchronously on the click.
        Dialog other = ShadowDialog.getLatestDialog();
        Spinner countries = (Spinner) other.findViewById(R.id.countrySp);
        // The country list comes from the server; three entries mark the load as done before the
        // selection is made.
        waitFor(() -> countries.getAdapter().getCount() == 3);
        countries.setSelection(country);
        // The gift-card rows are built while the selection is handled, which runs during this
        // idle.
        layout();
        ViewGroup rows = (ViewGroup) other.findViewById(R.id.giftcardParentLL);
        // Rows are matched on their exact name text; when nothing matches, the loop falls through
        // to the AssertionError, which lists every row's text.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((TextView) rows.getChildAt(i).findViewById(R.id.giftcardNameTV)).getText().toString().equals(card)) {
                ViewPager pager = (ViewPager) rows.getChildAt(i).findViewById(R.id.payoutPager);
                // Lets the pager create its pages before its children are counted.
                layout();
                // pages are added at index 0, so the last child is the first plan
                ViewGroup page = (ViewGroup) pager.getChildAt(pager.getChildCount() - 1 - plan);
                // The page's first child is the clickable plan view.
                page.getChildAt(0).performClick();
                return;
            }
        throw new AssertionError("no row " + card + " in " + texts(rows));
    }

    @Test
    public void paypalPayoutCompletes() {
        // Country index 2 and the PayPal row open a form whose etoldPass field must already hold
        // the account's PayPal address, so it is submitted without typing.
        tapPlan(openWallet("rich@test.com"), 2, "PayPal", 0);
        Dialog form = ShadowDialog.getLatestDialog();
        assertEquals("rich@paypal.test", ((EditText) form.findViewById(R.id.etoldPass)).getText().toString());
        form.findViewById(R.id.btChange).performClick();
        waitFor(() -> dialogText().contains("has been accepted"));
        // The payout is deducted: 430 both in the session and in the title bar.
        assertEquals(430f, balance(), 0);
        assertTrue(((TextView) main.findViewById(R.id.walletTV)).getText().toString().contains("430"));
    }

    @Test
    public void couponPayoutAsksForTheOtpThenCompletes() {
        tapPlan(openWallet("rich@test.com"), 0, "Mobile Coupon", 0);
        Dialog other = ShadowDialog.getLatestDialog();
        // This row shows the OTP row, so the first submit only asks for the code.
        assertEquals(View.VISIBLE, other.findViewById(R.id.otpRow).getVisibility());
        other.findViewById(R.id.btChange).performClick();
        waitFor(() -> dialogText().contains("OTP has been sent"));
        // Closes the message dialog so the code can be typed into the payout dialog behind it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogOk).performClick();
        // server.otp returns the code the stub server issued for that number, standing for the
        // message the user would read.
        type(other, R.id.etnewPass, server.otp("9000000001"));
        String url = new UserSession(context).getBaseUrl(); // first with no server answering
        // Nothing listens on port 1 of the loopback address, so the next submit fails to connect;
        // the test relies on the app reading base_url from these preferences for that request.
        context.getSharedPreferences("Settings", 0).edit().putString("base_url", "http://127.0.0.1:1/").commit();
        other.findViewById(R.id.btChange).performClick();
        waitFor(() -> dialogText().contains(main.getString(R.string.dlg_network_error)));
        // The failed request must also hide the progress bar.
        assertEquals(View.GONE, main.findViewById(R.id.progressPB).getVisibility());
        // Restoring the saved URL lets the same code succeed; the answer contains ": code " and
        // the balance becomes 480.
        context.getSharedPreferences("Settings", 0).edit().putString("base_url", url).commit();
        other.findViewById(R.id.btChange).performClick();
        waitFor(() -> dialogText().contains(": code "));
        assertEquals(480f, balance(), 0);
        assertTrue(((TextView) main.findViewById(R.id.walletTV)).getText().toString().contains("480"));
    }

    @Test
    public void payoutAboveTheBalanceShowsSufficientMojoMsg() {
        main = signIn("secure@test.com");
        // The drawer's row opens the same other-payouts dialog as the wallet's button, which is
        // why tapPlan can take it.
        main.findViewById(R.id.row_payout).performClick(); // the drawer's payout row
        tapPlan(ShadowDialog.getLatestDialog(), 0, "Amazon Gift Card", 1);
        // The second plan of the Amazon row must be answered with the sufficient_mojo_msg text.
        assertTrue(dialogText().contains(main.getString(R.string.sufficient_mojo_msg)));
    }
}
