/*
 * Drives the deals tab end to end against the test server: `openDeals` installs a fake WhatsApp,
 * signs in and selects the third tab, and `claim` goes through a row's dialog. After that, `count`
 * feeds traffic into `DataUsageCalculatorService` through the `UidTraffic` shadow, and `stored`
 * and `serverDeal` read back the device's campaign JSON and the server's deal record. The static
 * `UidTraffic.bytes` and the service's static `waitingForMobileData` flag are shared between the
 * test and the code under test. Each test sets them before counting, so results depend on that
 * order.
 */
package com.free.data.recharge;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.free.data.recharge.reciever.DataUsageCalculatorService;
import com.free.data.recharge.utils.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTrafficStats;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The FREE DATA deals, data usage counting and the IN PROGRESS tab. */
@Config(shadows = DealsTest.UidTraffic.class)
public class DealsTest extends AppTestBase {
    /**
     * The uid given to the package that `install` creates; the shadow reports traffic only for
     * this uid.
     */
    static final int UID = 10123;

    /** TrafficStats of the one installed app's uid (ShadowTrafficStats has no per-uid setter). */
    @Implements(TrafficStats.class)
    public static class UidTraffic extends ShadowTrafficStats {
        /**
         * Static, so it is visible to the static shadow methods; `count` writes it just before
         * each service run.
         */
        static long bytes;

        /**
         * Returns the configured byte count for `UID` and -1 for every other uid.
         */
        @Implementation
        protected static long getUidRxBytes(int uid) { return uid == UID ? bytes : -1; }

        /**
         * Sent bytes are always 0 for `UID`, so the received bytes alone make up the app's
         * traffic.
         */
        @Implementation
        protected static long getUidTxBytes(int uid) { return uid == UID ? 0 : -1; }
    }

    /**
     * Registers the package under `UID` together with a `.Main` activity that has a MAIN/LAUNCHER
     * filter. Without the filter the app finds no launch intent for the package, as the last step
     * of `countedTrafficUploadRaisesUseDataOnServer` shows by removing that activity.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = UID;
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /** Signs in with WhatsApp installed and opens the FREE DATA tab (page id 6, third tab). */
    private MainFragmentActivity openDeals(String email) {
        install("com.whatsapp");
        MainFragmentActivity main = signIn(email);
        showTab(main, 2);
        return main;
    }

    /**
     * Sets the pager on every `FrontPageFragment` present. For tab 2 it also waits until three
     * deal rows are bound and some dialog text is showing; on the default network that dialog is
     * the mobile-data prompt.
     */
    private void showTab(MainFragmentActivity main, int tab) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof FrontPageFragment) ((ViewPager) f.getView().findViewById(R.id.pager)).setCurrentItem(tab);
        if (tab == 2) waitFor(() -> rows(main).getChildCount() == 3 && !dialogText().isEmpty());
    }

    private static RecyclerView rows(MainFragmentActivity main) {
        return (RecyclerView) main.findViewById(R.id.dealsRV);
    }

    /** Claims WhatsApp (the first row) through its claim dialog; returns the launched app, if any. */
    private Intent claim(MainFragmentActivity main) {
        // Closes the dialog still open from loading the tab, so the next dialog read is the claim
        // dialog.
        ShadowDialog.getLatestDialog().dismiss();
        rows(main).getChildAt(0).findViewById(R.id.parentCV).performClick();
        assertTrue(dialogText().contains("Use WhatsApp and get 50MB of free data."));
        Dialog claimDialog = ShadowDialog.getLatestDialog();
        claimDialog.findViewById(R.id.dialogOk).performClick();
        // The wait ends either when an app is launched or when a different dialog replaces the
        // claim dialog, for example the error shown when a used-up deal is claimed again.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != claimDialog);
        // Takes the started intent off the queue, so later checks see only newer starts; null when
        // nothing was launched.
        return shadowOf(main).getNextStartedActivity();
    }


    /**
     * Posts to `deals` and scans the `response` array for the matching `campaignKey`; returns null
     * when no entry matches.
     */
    private JSONObject serverDeal(String key) throws Exception {
        JSONArray deals = post("deals").getJSONArray("response");
        for (int i = 0; i < deals.length(); i++)
            if (deals.getJSONObject(i).getString("campaignKey").equals(key)) return deals.getJSONObject(i);
        return null;
    }

    /**
     * Builds a fresh service, sets the traffic it will read, and runs one start command (flags 0,
     * start id 1).
     */
    private static void count(long uidBytes) {
        UidTraffic.bytes = uidBytes;
        Robolectric.buildService(DataUsageCalculatorService.class).create().startCommand(0, 1);
    }

    /**
     * From the assertions, element 0 holds the array of claimed keys, and each following element
     * is a campaign object with `campaignKey`, `data` and `last_data_count`.
     */
    private JSONArray stored() throws Exception {
        return new JSONArray(new UserSession(context).getLocalCampaigns());
    }

    @Test
    public void dealsLoadWithInstalledAndNotInstalledRowsAndMobileDataPrompt() {
        MainFragmentActivity main = openDeals("rich@test.com");
        String rows = texts(rows(main));
        assertTrue(rows, rows.contains("WhatsApp\nGet 50MB\nUse 50MB & Get 50MB back"));
        assertTrue(rows, rows.contains("Chrome\nGet 100MB\nInstall & use to get 100MB back"));
        // The installed app's row hides its install panel; the row for the app that is not
        // installed shows one.
        assertEquals(View.GONE, rows(main).getChildAt(0).findViewById(R.id.installRL).getVisibility());
        assertEquals(View.VISIBLE, rows(main).getChildAt(1).findViewById(R.id.installRL).getVisibility());

        // The tests start off mobile data, so loading the tab raises this prompt; its OK button
        // opens the system settings.
        assertTrue(dialogText().contains("not connected to the mobile data"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogOk).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void notInstalledDealOpensCampaignLoadedByItsKey() {
        MainFragmentActivity main = openDeals("rich@test.com");
        // Row 1 is the app that is not installed, so tapping it opens the campaign page instead of
        // a claim dialog.
        rows(main).getChildAt(1).findViewById(R.id.parentCV).performClick();
        waitFor(() -> main.findViewById(R.id.campaignTitleTV) != null
                && texts(main.findViewById(R.id.campaignTitleTV)).equals("Chrome\n"));
        assertEquals("100\n", texts(main.findViewById(R.id.campaignAmountTV)));
        main.findViewById(R.id.campaignOpenBT).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().endsWith("id=com.android.chrome"));
    }

    @Test
    public void claimStoresCampaignLaunchesAppAndServerMarksItStarted() throws Exception {
        MainFragmentActivity main = openDeals("poor@test.com");
        // With mobile data on, the claim starts the counting service at once and clears the
        // waiting flag.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        Intent launched = claim(main);
        assertEquals("com.whatsapp", launched.getPackage());
        assertEquals(DataUsageCalculatorService.class.getName(),
                shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertFalse(DataUsageCalculatorService.waitingForMobileData);
        JSONArray stored = stored();
        // The claim is stored locally with zero counted data, and the server now reports the deal
        // as started.
        assertEquals("dk_whatsapp", stored.getJSONArray(0).getString(0));
        assertEquals(0, stored.getJSONObject(1).getLong("data"));
        assertEquals(1, serverDeal("dk_whatsapp").getInt("start_camp"));
    }

    @Test
    public void countedTrafficUploadRaisesUseDataOnServer() throws Exception {
        MainFragmentActivity main = openDeals("poor@test.com");
        // Worked trace: 5,000,000 sets the baseline and 6,000,000 on Wi-Fi moves it to 6,000,000.
        // 7,536,000 on mobile then adds 7,536,000 − 6,000,000 = 1,536,000; had Wi-Fi traffic
        // counted, the total would be 2,536,000.
        claim(main); // on Wi-Fi: no service
        assertTrue(DataUsageCalculatorService.waitingForMobileData);
        assertNull(shadowOf(main).getNextStartedService());
        DataUsageCalculatorService.waitingForMobileData = false;
        count(5000000); // the first count only takes the traffic from before the claim as the baseline
        assertEquals(0, stored().getJSONObject(1).getLong("data"));
        DataUsageCalculatorService.waitingForMobileData = true;
        count(6000000); // on Wi-Fi traffic only moves last_data_count
        assertEquals(0, stored().getJSONObject(1).getLong("data"));
        DataUsageCalculatorService.waitingForMobileData = false;
        count(7536000);
        assertEquals(1536000, stored().getJSONObject(1).getLong("data"));
        assertEquals(7536000, stored().getJSONObject(1).getLong("last_data_count"));
        // A count that adds data asks the deals tab to reload, which uploads the usage.
        assertTrue(DealsFragment2.refreshPending);
        UserSession session = new UserSession(context);
        session.setLocalCampaigns(session.getLocalCampaigns().replace("WhatsApp", "WhatsApp \u00fc")); // two-byte letters

        // Leaving the tab and coming back makes it load again and send the pending usage.
        showTab(main, 0);
        showTab(main, 2);
        // 1,536,000 bytes are shown as 1.5MB, and the server stores 1.5, so these assertions imply
        // 1,024,000 bytes per MB.
        waitFor(() -> texts(rows(main)).contains("1.5MB of 50MB added"));
        View row = rows(main).getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.dataProgress).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.rewardData).getVisibility());
        assertEquals(1.5, serverDeal("dk_whatsapp").getDouble("use_data"), 0.001);
        assertEquals(0, post("profile").getInt("total_data")); // credited only once 50 MB are used
        // The local counter returns to 0 after the upload, so the same bytes are not sent twice.
        assertEquals(0, stored().getJSONObject(1).getLong("data"));

        shadowOf(context.getPackageManager()).removeActivity(new ComponentName("com.whatsapp", "com.whatsapp.Main")); // no launcher now
        row.findViewById(R.id.parentCV).performClick();
        // Without a launcher activity, tapping the claimed row starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void loadStoresServerStartedDealByWholeKeyAndKeepsItWhileDroppingEndedOnes() throws Exception {
        install("com.whatsapp");
        MainFragmentActivity main = signIn("poor@test.com");
        // The deal exists only on the server, while the device holds two other keys; loading must
        // replace the local list with exactly the server's started deal.
        post("deals/claim", "campId", "dk_whatsapp"); // started on the server, not stored on this device
        new UserSession(context).setLocalCampaigns("[[\"dk_whatsapp_lite\",\"dk_chrome\"],"
                + "{\"campaignKey\":\"dk_whatsapp_lite\"},{\"campaignKey\":\"dk_chrome\"}]");
        showTab(main, 2);
        assertEquals("[\"dk_whatsapp\"]", stored().getJSONArray(0).toString());
        assertEquals("dk_whatsapp", stored().getJSONObject(1).getString("campaignKey"));
    }

    @Test
    public void inProgressTabListsClaimedCampaignsOrSaysNone() {
        MainFragmentActivity main = openDeals("poor@test.com");
        showTab(main, 1);
        // Before any claim the in-progress tab shows its empty text.
        assertEquals(View.VISIBLE, main.findViewById(R.id.inProgressEmptyTV).getVisibility());
        showTab(main, 2);
        claim(main);
        showTab(main, 1);
        ListView list = (ListView) main.findViewById(R.id.inProgressLV);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.inProgressEmptyTV).getVisibility());
        assertTrue(list.getAdapter().getItem(0).toString().contains("WhatsApp"));
    }

    @Test
    public void usingUpTheDealCreditsDataBalanceAndEndsTheCampaign() throws Exception {
        MainFragmentActivity main = openDeals("poor@test.com");
        claim(main);
        DataUsageCalculatorService.waitingForMobileData = false;
        // `count(0)` sets the baseline. Then 60 × 1,024,000 = 61,440,000 bytes, which is 60 MB at
        // the rate above and more than the deal's 50.
        count(0);
        count(60 * 1024000L);
        // Set directly, so the reload below is sure to upload the usage.
        DealsFragment2.refreshPending = true;
        showTab(main, 0);
        showTab(main, 2);
        // `[[]]` is an empty key list with no campaign objects, meaning the finished deal was
        // removed from the device.
        waitFor(() -> new UserSession(context).getLocalCampaigns().equals("[[]]"));
        // The balance gains exactly the deal's 50, not the 60 MB that were counted.
        assertEquals(50, post("profile").getInt("total_data"));
        assertEquals(0, serverDeal("dk_whatsapp").getInt("start_camp"));
        // The server refuses this claim; the error dialog shows and local storage stays empty.
        claim(main); // used up: the server refuses a second claim
        assertTrue(dialogText().contains(main.getString(R.string.something_wrong_msg)));
        assertEquals("[[]]", new UserSession(context).getLocalCampaigns());
    }

    @Test
    public void noServerAndWrongTokenShowTheirDialogs() {
        MainFragmentActivity main = openDeals("poor@test.com");
        String url = new UserSession(context).getBaseUrl();
        // Port 1 on loopback gives a connection failure, so the reload below shows the network
        // error.
        context.getSharedPreferences("Settings", 0).edit().putString("base_url", "http://127.0.0.1:1/").commit();
        showTab(main, 0);
        showTab(main, 2);
        waitFor(() -> dialogText().contains(main.getString(R.string.dlg_network_error)));
        context.getSharedPreferences("Settings", 0).edit().putString("base_url", url).commit();
        // The server is reachable again, but the token no longer matches, so the answer is a
        // session-expired dialog.
        new UserSession(context).setToken("0123456789abcdef-wrong");
        showTab(main, 0);
        showTab(main, 2);
        waitFor(() -> dialogText().contains(main.getString(R.string.dlg_session_expired)));
    }
}
