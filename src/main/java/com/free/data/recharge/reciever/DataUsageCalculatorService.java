/*
 * Runs a self-rescheduling count on a Handler created with the service. Each start cancels any
 * queued run and counts at once, and each later run comes COUNT_INTERVAL after a successful count.
 * Every run reads the stored campaign array from UserSession, updates each campaign's byte fields
 * from TrafficStats and writes the whole array back. The stored JSON string is the only state
 * shared with the rest of the app, so other screens see the new totals on their next read. A false
 * result from countUsage, for no campaign or for any failure while reading or writing, ends the
 * chain and stops the service.
 */
package com.free.data.recharge.reciever;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;

import com.free.data.recharge.DealsFragment2;
import com.free.data.recharge.utils.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Counts the traffic of each stored campaign's app (by the package's uid) into the campaign's
 * "data" field, in bytes, while the app runs. "last_data_count" holds the uid's byte total at the
 * previous count, so each count adds only the traffic since then; the first count of a newly stored
 * campaign ("counted" not yet set) only takes that total, so traffic from before the claim is not
 * added. It counts once a minute and stops itself when no campaign is stored.
 */
public class DataUsageCalculatorService extends Service {
    /**
     * Set by DealsFragment2: true while the device is not on mobile data. Traffic seen meanwhile
     * only moves last_data_count and is not added to "data".
     */
    public static boolean waitingForMobileData;
    /**
     * Sixty thousand milliseconds between counts.
     */
    private static final long COUNT_INTERVAL = 60 * 1000;
    private Handler handler = new Handler();
    /**
     * The Runnable reposts itself only after a successful count, so only one run is queued at a
     * time as long as every start goes through onStartCommand.
     */
    private Runnable counter = new Runnable() {
        @Override
        public void run() {
            if (countUsage())
                handler.postDelayed(this, COUNT_INTERVAL);
            else
                stopSelf();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing the queued run before counting now keeps repeated starts from building parallel
        // chains that would each add the same traffic.
        handler.removeCallbacks(counter);
        counter.run();
        // START_STICKY asks the system to recreate the service after it is killed, which starts
        // the count chain again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Without this, a queued run could still fire after the service is destroyed.
        handler.removeCallbacks(counter);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Index 0 of the stored array holds the campaign keys, the campaign objects follow. Returns
     * false when no campaign is stored.
     */
    private boolean countUsage() {
        UserSession session = new UserSession(this);
        try {
            JSONArray campaigns = new JSONArray(session.getLocalCampaigns());
            // Fewer than two entries means there is only the key entry or nothing, so there is no
            // campaign.
            if (campaigns.length() < 2)
                return false;
            for (int i = 1; i < campaigns.length(); i++) {
                JSONObject campaign = campaigns.getJSONObject(i);
                int uid;
                try {
                    // An uninstalled package throws NameNotFoundException, and that campaign is
                    // skipped with its old counts kept.
                    uid = getPackageManager().getApplicationInfo(campaign.optString("packageName"), 0).uid;
                } catch (PackageManager.NameNotFoundException e) {
                    continue;
                }
                // The sum of the uid's received and sent bytes since its counters last reset.
                // TrafficStats returns UNSUPPORTED (-1) when it has no figure, which makes the sum
                // negative.
                long total = TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
                if (total < 0)
                    continue;
                long last = campaign.optLong("last_data_count");
                // A total below the last one means the counters were reset (reboot), so all of it
                // is new.
                if (!waitingForMobileData && campaign.optBoolean("counted")) {
                    // Example: with last 5000 and total 8000, 3000 is added. After a reboot, a
                    // total of 1200, below last 5000, adds all 1200.
                    campaign.put("data", campaign.optLong("data") + (total >= last ? total - last : total));
                    // The deals page uploads the counted usage when it shows again.
                    DealsFragment2.refreshPending = true;
                }
                // Stored even when nothing was added, so traffic seen during the first count or
                // while waiting for mobile data is never added later.
                campaign.put("last_data_count", total);
                campaign.put("counted", true);
            }
            session.setLocalCampaigns(campaigns.toString());
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
