/*
 * Wraps the private SharedPreferences file "MojoData" with typed getters and setters. Each getter
 * reads a string or boolean with a fixed default, and each setter writes through an immediate
 * commit. Relative server paths are constants; only the two offer-wall getters join one to the
 * base URL, which lives in the separate "Settings" file so that clear leaves it. Static lists hold
 * data loaded for the current session and are shared by every instance, so clear on any instance
 * empties them for all. A user counts as signed in exactly when a non-empty user_id is stored.
 */
package com.free.data.recharge.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.free.data.recharge.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * The one preferences store of the signed-in session (SharedPreferences "MojoData", which sign-in wipes); values are kept
 * under the JSON field names the server uses. The sign-in email lives apart in the "Login" prefs.
 */
public class UserSession {
    /**
     * Relative paths with no leading slash; because getOfferWallUrl concatenates directly, the
     * base URL must end with "/".
     */
    public static final String LOGIN_ENDPOINT = "login";
    public static final String REGISTER_ENDPOINT = "register";
    public static final String COUPON_ENDPOINT = "coupon";
    public static final String EARNINGS_ENDPOINT = "history/earnings";
    public static final String RECHARGE_ENDPOINT = "history/recharges";
    public static final String DATA_ENDPOINT = "history/data";
    public static final String SOCIAL_TASKS_ENDPOINT = "social/tasks";
    public static final String SOCIAL_PROFILE_ENDPOINT = "social/profile";
    public static final String SHARE_REWARD_ENDPOINT = "social/reward";
    public static final String TASKS_PATH = "tasks";
    public static final String TRACK_TASK_PATH = "tasks/track";
    /**
     * Ends in "uid=" so the user id can be appended straight after it.
     */
    public static final String OFFER_WALL_PATH = "offerwall?uid=";
    public static final String ALT_OFFER_WALL_PATH = "offerwall/alt?uid=";
    public static final String PROFILE_PATH = "profile";
    public static final String UPDATE_PROFILE_PATH = "profile/update";
    public static final String PAYPAL_PATH = "profile/paypal";
    public static final String CHANGE_PASSWORD_PATH = "password/change";
    public static final String RESET_PASSWORD_PATH = "password/reset";
    public static final String SECURE_PASSWORD_PATH = "password/secure";
    public static final String DATA_PLANS_PATH = "data/plans";
    public static final String REDEEM_DATA_PATH = "data/redeem";
    public static final String RECHARGE_PATH = "recharge";
    public static final String OPERATORS_PATH = "recharge/operators";
    public static final String RECHARGE_VALUES_PATH = "recharge/values";
    public static final String PAYOUTS_PATH = "payouts";
    public static final String PAYOUT_PATH = "payout";
    public static final String MRUPEE_VERIFY_PATH = "payout/mrupee/verify";
    public static final String OTP_VERIFY_PATH = "payout/otp/verify";
    public static final String DEALS_PATH = "deals";
    public static final String CLAIM_PATH = "deals/claim";
    public static final String USAGE_PATH = "deals/usage";
    public static final String CAMPAIGN_PATH = "deals/campaign";
    public static final String UPLOAD_PATH = "profile/photo";
    public static final String REPORT_PATH = "report";
    public static final String SUPPORT_PATH = "support";

    /**
     * Static, so there is one copy per process, shared by every UserSession, emptied by clear and
     * lost when the process ends.
     */
    public static ArrayList<PageInfo> tasks = new ArrayList<PageInfo>();
    public static ArrayList<ArrayList<PageInfo>> taskChildren = new ArrayList<ArrayList<PageInfo>>();
    public static ArrayList<RewardItem> socialTasks = new ArrayList<RewardItem>();
    public static ArrayList<HistoryItem> earnings = new ArrayList<HistoryItem>();
    public static ArrayList<HistoryItem> recharges = new ArrayList<HistoryItem>();
    /**
     * Both payout lists are emptied together by clear.
     */
    public static ArrayList<LinkedHashMap<String, Object>> allPayouts = new ArrayList<LinkedHashMap<String, Object>>();
    public static ArrayList<LinkedHashMap<String, Object>> visiblePayouts = new ArrayList<LinkedHashMap<String, Object>>();
    /**
     * These static strings are not touched by clear, so they outlive a logout until something
     * overwrites them.
     */
    public static String specialCampaignType = "", specialCampaignLink = "", specialCampaignInfo = "";
    public static String webUrl = "";

    private Context context;
    private SharedPreferences prefs;

    public UserSession(Context context) {
        this.context = context;
        // MODE_PRIVATE restricts the file to this app.
        prefs = context.getSharedPreferences("MojoData", Context.MODE_PRIVATE);
    }

    /**
     * Returns the static field directly, not a stored preference; it stays empty until something
     * assigns webUrl.
     */
    public static String getWebUrl() {
        return webUrl;
    }

    private String get(String key, String fallback) {
        // The fallback is used only when the key is absent; a stored empty string is returned as
        // it is.
        return prefs.getString(key, fallback);
    }

    private void put(String key, String value) {
        // commit writes to disk before returning and blocks the calling thread; each setter is its
        // own transaction, so a run of setters is not atomic as a group.
        prefs.edit().putString(key, value).commit();
    }

    private void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    /** Logout: wipes the session and the lists loaded for it; the base URL setting stays. */
    public void clear() {
        // Clears every key of "MojoData" but leaves the "Settings" and "Login" files alone, then
        // empties the static session lists.
        prefs.edit().clear().commit();
        tasks.clear();
        taskChildren.clear();
        socialTasks.clear();
        earnings.clear();
        recharges.clear();
        allPayouts.clear();
        visiblePayouts.clear();
    }

    public boolean isLoggedIn() {
        // Depends on user_id alone; the token may still be empty while this returns true.
        return getUserId().length() > 0;
    }

    // Server and paths
    public String getBaseUrl() {
        // Read on every call, so a changed "Settings" base_url takes effect at once; without one,
        // the base_url string resource is used.
        return context.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("base_url", context.getString(R.string.base_url));
    }

    public String getLoginEndpoint() { return LOGIN_ENDPOINT; }
    public String getRegisterEndpoint() { return REGISTER_ENDPOINT; }
    public String getCouponEndpoint() { return COUPON_ENDPOINT; }
    public String getEarningsEndpoint() { return EARNINGS_ENDPOINT; }
    public String getRechargeEndpoint() { return RECHARGE_ENDPOINT; }
    public String getDataEndpoint() { return DATA_ENDPOINT; }
    public String getSocialTasksEndpoint() { return SOCIAL_TASKS_ENDPOINT; }
    public String getSocialProfileEndpoint() { return SOCIAL_PROFILE_ENDPOINT; }
    public String getShareRewardEndpoint() { return SHARE_REWARD_ENDPOINT; }
    public String getTasksPath() { return TASKS_PATH; }
    public String getTrackTaskPath() { return TRACK_TASK_PATH; }
    public String getOfferWallUrl() { return getBaseUrl() + OFFER_WALL_PATH; }
    public String getAltOfferWallUrl() { return getBaseUrl() + ALT_OFFER_WALL_PATH; }
    public String getProfilePath() { return PROFILE_PATH; }
    public String getUpdateProfilePath() { return UPDATE_PROFILE_PATH; }
    public String getPaypalPath() { return PAYPAL_PATH; }
    public String getChangePasswordPath() { return CHANGE_PASSWORD_PATH; }
    public String getResetPasswordPath() { return RESET_PASSWORD_PATH; }
    public String getSecurePasswordPath() { return SECURE_PASSWORD_PATH; }
    public String getDataPlansPath() { return DATA_PLANS_PATH; }
    public String getRedeemDataPath() { return REDEEM_DATA_PATH; }
    public String getRechargePath() { return RECHARGE_PATH; }
    public String getOperatorsPath() { return OPERATORS_PATH; }
    public String getRechargeValuesPath() { return RECHARGE_VALUES_PATH; }
    public String getPayoutsPath() { return PAYOUTS_PATH; }
    public String getPayoutPath() { return PAYOUT_PATH; }
    public String getMrupeeVerifyPath() { return MRUPEE_VERIFY_PATH; }
    public String getOtpVerifyPath() { return OTP_VERIFY_PATH; }
    public String getDealsPath() { return DEALS_PATH; }
    public String getClaimPath() { return CLAIM_PATH; }
    public String getUsagePath() { return USAGE_PATH; }
    public String getCampaignPath() { return CAMPAIGN_PATH; }
    public String getReportPath() { return REPORT_PATH; }
    public String getSupportPath() { return SUPPORT_PATH; }

    // Identity
    public String getUserId() { return get("user_id", ""); }
    public void setUserId(String value) { put("user_id", value); }
    /**
     * token and auth_token are separate keys, and both default to empty.
     */
    public String getToken() { return get("token", ""); }
    public void setToken(String value) { put("token", value); }
    public String getAuthToken() { return get("auth_token", ""); }
    public void setAuthToken(String value) { put("auth_token", value); }
    public void setAccountName(String value) { put("account_name", value); }
    /**
     * Booleans use putBoolean; reading a key stored as a string with getBoolean would throw
     * ClassCastException.
     */
    public boolean isMobileVerificationRequired() { return prefs.getBoolean("mobile_verification_required", false); }
    public void setMobileVerificationRequired(boolean value) { put("mobile_verification_required", value); }

    /** Message of the last server reply. */
    public String getMessage() { return get("message", ""); }
    public void setMessage(String value) { put("message", value); }

    // Profile
    public String getEmail() { return get("email", context.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("email", "")); }
    public void setEmail(String value) { put("email", value); }
    public String getUserName() { return get("name", ""); }
    public void setUserName(String value) { put("name", value); }
    public String getAge() { return get("age", ""); }
    public void setAge(String value) { put("age", value); }
    public String getPhoneNumber() { return get("phone", ""); }
    public void setPhoneNumber(String value) { put("phone", value); }
    public String getDataUsage() { return get("data_usage", ""); }
    public void setDataUsage(String value) { put("data_usage", value); }
    public String getProfileImageUrl() { return get("profile_image", ""); }
    public void setProfileImageUrl(String value) { put("profile_image", value); }
    public String getReferralCode() { return get("referral_code", ""); }
    public void setReferralCode(String value) { put("referral_code", value); }
    public boolean isReferrerAdded() { return prefs.getBoolean("referrer_added", false); }
    public void setReferrerAdded(boolean value) { put("referrer_added", value); }
    /** Country sent at sign-in: the stored one, else the device's. */
    public String getCountry() { return get("country", Locale.getDefault().getCountry()); }
    public void setCountry(String value) { put("country", value); }
    /** ISO country code of the account. */
    public String getCountryCode() { return get("country_code", ""); }
    public void setCountryCode(String value) { put("country_code", value); }
    /**
     * Reads the same "paypal_email" key that setPaypalEmail writes.
     */
    public String getPayoutEmail() { return get("paypal_email", ""); }
    public void setPaypalEmail(String value) { put("paypal_email", value); }
    public boolean hasPassword() { return prefs.getBoolean("has_password", false); }
    public void setHasPassword(boolean value) { put("has_password", value); }
    /** Secure mode: payouts and recharges need the account password. */
    public boolean isPasswordRequired() { return prefs.getBoolean("secure_mode", false); }
    public void setSecureModeOn(boolean value) { put("secure_mode", value); }

    /** Where the camera writes the new profile photo. */
    public String getCameraImagePath() {
        // getExternalFilesDir returns null when external storage is unavailable, and the internal
        // files directory is then used.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // The file name is fixed, so each new photo replaces the previous one.
        return new File(dir, "profile_photo.jpg").getAbsolutePath();
    }

    // Money and data
    public String getCurrency() { return get("currency", ""); }
    public void setCurrency(String value) { put("currency", value); }
    /** Data balance in MB, an int as text. */
    public String getDataBalance() { return get("total_data", "0"); }
    public void setTotalData(String value) { put("total_data", value); }

    public float getMainBalance() {
        try {
            // Example: stored "12.5" gives 12.5f; a stored non-numeric value gives 0 instead of
            // throwing.
            return Float.parseFloat(get("main_balance", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setMainBalance(String value) { put("main_balance", value); }

    /** HTML text of the main balance with the currency ("mojo" or none: the bare amount). */
    public String getWalletBalance() {
        // Example: currency "INR" and balance "40" give "INR 40"; "MOJO" in any case, or an empty
        // currency, gives "40". The balance text is returned as stored, not reformatted.
        String currency = getCurrency();
        String balance = get("main_balance", "0");
        if (currency.equalsIgnoreCase("mojo") || currency.equals("")) {
            return balance;
        }
        return currency + " " + balance;
    }

    public String getMinimumBalance() { return get("minimum_balance", "0"); }
    public void setMinimumBalance(String value) { put("minimum_balance", value); }

    // Verification and payouts
    public String getEmailVerified() { return get("email_verified", ""); }
    public void setEmailVerified(String value) { put("email_verified", value); }
    public String getMailVerifiedCode() { return get("mail_verified_code", ""); }
    public void setMailVerifiedCode(String value) { put("mail_verified_code", value); }
    public String getMobileVerified() { return get("mobile_verified", ""); }
    public void setMobileVerified(String value) { put("mobile_verified", value); }
    public String getMobileCode() { return get("mobile_code", ""); }
    public void setMobileCode(String value) { put("mobile_code", value); }
    /**
     * Empty means no payout verification; "1" and "2" are the only types VerificationChecker acts
     * on.
     */
    public String getPayoutVerificationType() { return get("payout_verification_type", ""); }
    public void setPayoutVerificationType(String value) { put("payout_verification_type", value); }
    public String getPayoutMobile() { return get("payout_mobile", ""); }
    public void setPayoutMobile(String value) { put("payout_mobile", value); }
    /** "domestic", "acharya" or "international". */
    public String getRechargeMode() { return get("recharge_mode", "domestic"); }
    public void setRechargeMode(String value) { put("recharge_mode", value); }
    /**
     * Any stored mode other than these two, including an unknown one, counts as domestic for these
     * checks.
     */
    public boolean isAcharyaRecharge() { return getRechargeMode().equals("acharya"); }
    public boolean isInternationalRecharge() { return getRechargeMode().equals("international"); }

    // Pages, tasks and campaigns
    /** JSON text of [{"id","name"}]. */
    public String getPages() { return get("pages", "[]"); }
    public void setPages(String value) { put("pages", value); }
    /** JSON text: index 0 the campaign keys, index i+1 the campaign of key i. */
    public String getLocalCampaigns() { return get("local_campaigns", "[]"); }
    public void setLocalCampaigns(String value) { put("local_campaigns", value); }
    public void setTasksLoaded(boolean value) { put("tasks_loaded", value); }
    public String getCampaignTitle() { return get("campaign_title", ""); }
    public void setCampaignTitle(String value) { put("campaign_title", value); }
    public String getCampaignDescription() { return get("campaign_description", ""); }
    public void setCampaignDescription(String value) { put("campaign_description", value); }
    public String getCampaignIconUrl() { return get("campaign_icon", ""); }
    public void setCampaignIconUrl(String value) { put("campaign_icon", value); }
    public String getCampaignPackageName() { return get("campaign_package", ""); }
    public void setCampaignPackageName(String value) { put("campaign_package", value); }
    public String getCampaignAmount() { return get("campaign_amount", ""); }
    public void setCampaignAmount(String value) { put("campaign_amount", value); }
}
