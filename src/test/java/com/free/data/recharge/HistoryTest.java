/*
 * Covers the History screen's three pages (earnings, recharges, earned data) and the report dialog
 * on a recharge row. Each test first creates rows through the server with `post`, then opens the
 * screen from the drawer and reads one page at a time with `page`. `page` clicks a tab, waits for
 * that page's fragment to show either rows or its empty text, and lays the view out so its rows
 * exist before their texts are collected. Because `UserSession.earnings` and
 * `UserSession.recharges` are static and kept across tests, `emptyCache` runs before each test.
 */
package com.free.data.recharge;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.free.data.recharge.utils.AesCipher;
import com.free.data.recharge.utils.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The History screen (earnings, recharges, earned data) and reporting a recharge. */
public class HistoryTest extends AppTestBase {
    /**
     * Matches a timestamp such as two-digit day and month, four-digit year, then hours, minutes
     * and AM or PM.
     */
    private static final String DATE = "\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d [AP]M";

    @Before
    public void emptyCache() {
        // The lists are static: a page fetches only while its list is empty.
        UserSession.earnings.clear();
        UserSession.recharges.clear();
    }

    @Test
    public void afterRechargeCouponAndUsageEachTabListsItsRows() throws Exception {
        MainFragmentActivity main = signIn("history@example.com");
        UserSession s = new UserSession(main);
        post("coupon", "code", "WELCOME10");
        post("recharge", "mobile", "9876543210", "operator", "Airtel", "amount", "15");
        post("deals/claim", "campId", "dk_whatsapp");
        // The usage upload is encrypted with the first 16 characters of the auth token and of the
        // token, which gives keys of fixed length.
        String usage = new AesCipher(s.getAuthToken().substring(0, 16), s.getToken().substring(0, 16))
                .encrypt("[{\"campaignKey\":\"dk_whatsapp\",\"data\":\"50\"}]");
        // Status `1` confirms the server accepted the usage, so the data page has a row to show.
        assertEquals("1", post("deals/usage", "rArraydata", usage).getString("status"));

        openHistory(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.historyTabs).getVisibility());
        String earnings = page(main, 0);
        assertTrue(earnings, earnings.matches("Coupon WELCOME10\nRs 10\n" + DATE + "\n"));
        String recharges = page(main, 1);
        HistoryFragment history = (HistoryFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainFrame);
        // A non-negative `scrollState` is taken as proof that the page-change listener was
        // attached.
        assertTrue("page listener registered", history.scrollState >= 0);
        // Only recharge rows carry the trailing `Report` link.
        assertTrue(recharges, recharges.matches("recharge Airtel 9876543210\n\u20b915\n" + DATE + "\nReport\n"));
        String data = page(main, 2);
        assertTrue(data, data.matches("WhatsApp\n50 MB\n" + DATE + "\n"));
    }

    @Test
    public void newUserSeesTheThreeEmptyTexts() throws Exception {
        MainFragmentActivity main = signIn("nohistory@example.com");
        openHistory(main);
        assertEquals("You have not earned till now.\n", page(main, 0));
        post("coupon", "code", "WELCOME10"); // the earnings page fetches again as it is left, and has a row
        // Moving to the recharge page is what triggers the earnings page to fetch again.
        assertEquals("You have not recharged till now.\n", page(main, 1));
        waitFor(() -> page(main, 0).startsWith("Coupon WELCOME10\n"));
        assertEquals("You have not started any data earning till now.\n", page(main, 2));
    }

    @Test
    public void reportOnARechargeRowReachesTheServer() throws Exception {
        MainFragmentActivity main = signIn("report@example.com");
        UserSession s = new UserSession(main);
        post("recharge", "mobile", "9876543210", "operator", "Vodafone", "amount", "10");
        openHistory(main);
        page(main, 1);
        // Clicks the first `reportTV` found, which is the single recharge row's link.
        main.findViewById(R.id.reportTV).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialogText(), dialogText().contains("Vodafone 9876543210\n10\n"));

        // An empty message is refused: a hint toast appears and the dialog stays open.
        dialog.findViewById(R.id.reportSend).performClick();
        assertEquals(main.getString(R.string.dlg_report_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.reportET)).setText("Not received");
        dialog.findViewById(R.id.reportSend).performClick();
        waitFor(() -> dialogText().contains("We have received your report"));
        // Reads the server's stored reports by reflection, then checks that name, amount, message
        // and the recharge id arrived together.
        Map<String, ?> users = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "api"), "users");
        JSONArray reports = ReflectionHelpers.getField(users.get("report@example.com"), "reports");
        JSONObject report = reports.getJSONObject(0);
        assertEquals("Vodafone 9876543210|10|Not received|" + UserSession.recharges.get(0).getId(),
                report.getString("app_name") + "|" + report.getString("amount") + "|" + report.getString("message")
                        + "|" + report.getString("id"));
    }

    @Test
    public void wrongTokenShowsSessionExpiredAndNoServerTheNetworkError() {
        MainFragmentActivity main = signIn("expired@example.com");
        // Overwrites the stored token directly in the `MojoData` preferences, so the next history
        // request is rejected.
        context.getSharedPreferences("MojoData", 0).edit().putString("token", "0000000000000000").commit();
        openHistory(main);
        waitFor(() -> dialogText().contains(main.getString(R.string.dlg_session_expired)));

        MainFragmentActivity next = signIn("down@example.com");
        // With the server stopped, the history request fails to connect and the network-error
        // dialog appears.
        server.stop();
        openHistory(next);
        waitFor(() -> dialogText().contains(next.getString(R.string.dlg_network_error)));
    }

    /** Taps the drawer's History row. */
    private void openHistory(MainFragmentActivity main) {
        main.findViewById(R.id.row_history).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.mainFrame) instanceof HistoryFragment);
    }

    /** Taps the tab, waits for the page's answer and returns its texts (rows, or the empty text). */
    private String page(MainFragmentActivity main, int position) {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.historyTabs)).getChildAt(0)).getChildAt(position).performClick();
        Fragment history = main.getSupportFragmentManager().findFragmentById(R.id.mainFrame);
        // A one-element array, because the lambda cannot assign a local variable.
        ViewGroup[] view = new ViewGroup[1];
        waitFor(() -> {
            for (Fragment f : history.getChildFragmentManager().getFragments())
                if (f != null && f.getArguments().getInt("position") == position && f.getView() != null)
                    view[0] = (ViewGroup) f.getView();
            // Child 1 is the empty text and child 0 the row list; the page is ready when either
            // one has content.
            return view[0] != null && (view[0].getChildAt(1).getVisibility() == View.VISIBLE
                    || ((RecyclerView) view[0].getChildAt(0)).getAdapter().getItemCount() > 0);
        });
        View shown = view[0].getChildAt(1).getVisibility() == View.VISIBLE ? view[0].getChildAt(1) : view[0].getChildAt(0);
        // A `RecyclerView` creates row views only during layout, so without measuring and laying
        // out at 480×800 the rows would give no text.
        shown.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        shown.layout(0, 0, 480, 800);
        return visibleTexts(shown);
    }

    /**
     * Walks the view tree and skips anything not `VISIBLE`, along with its children, so hidden
     * placeholders add no text.
     */
    private static String visibleTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (!(v instanceof ViewGroup)) return texts(v);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            b.append(visibleTexts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

}
