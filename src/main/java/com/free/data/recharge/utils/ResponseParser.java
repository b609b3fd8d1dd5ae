/*
 * Every parse method first runs read, which parses the reply, sets status and copies each known
 * top-level field into UserSession. Methods that need more then walk the reply's arrays into
 * RewardItem, PageInfo, HistoryItem or PayoutItem objects. Those objects replace the contents of
 * UserSession's static lists or of the RechargeController's collections. Because status is an
 * instance field, callers read it from the same parser after the parse call.
 */
package com.free.data.recharge.utils;

import android.content.Context;

import com.free.data.recharge.RechargeController;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Reads the server's JSON replies: their status into status, their message and session fields into
 * UserSession (under the same field names), their lists into UserSession's static lists.
 */
public class ResponseParser {
    /**
     * Stays "" until the first parse. "1" is the success value the methods here test for, and read
     * sets "0" when a reply cannot be parsed.
     */
    public String status = "";

    /**
     * Sets status and stores every session field the reply carries. An unreadable reply (or none)
     * gives status "0" and an empty object.
     */
    private JSONObject read(String response, Context context) {
        JSONObject reply;
        try {
            reply = new JSONObject(response);
        } catch (Exception e) {
            status = "0";
            return new JSONObject();
        }
        // A reply without a status gives "", which matches none of the checks below, so it counts
        // as a failure everywhere.
        status = reply.optString("status");
        UserSession session = new UserSession(context);
        // keys lists only top-level names, so fields nested in arrays or objects are not stored
        // here.
        for (Iterator<String> keys = reply.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // optString turns any value into text, so a number 1 arrives as "1" and a boolean true
            // as "true".
            String value = reply.optString(key);
            // Flag fields accept 1 or true in any case: "TRUE" and "1" give true, while "0",
            // "false" or "yes" give false.
            boolean on = value.equals("1") || value.equalsIgnoreCase("true");
            // Each known key overwrites its stored value even when the new value is empty. Keys
            // absent from the reply leave their stored values alone, and unknown keys are ignored.
            switch (key) {
                case "message": session.setMessage(value); break;
                case "user_id": session.setUserId(value); break;
                case "token": session.setToken(value); break;
                case "auth_token": session.setAuthToken(value); break;
                case "email": session.setEmail(value); break;
                case "name": session.setUserName(value); break;
                case "age": session.setAge(value); break;
                case "phone": session.setPhoneNumber(value); break;
                case "data_usage": session.setDataUsage(value); break;
                case "profile_image": session.setProfileImageUrl(value); break;
                case "referral_code": session.setReferralCode(value); break;
                case "referrer_added": session.setReferrerAdded(on); break;
                case "country": session.setCountry(value); break;
                case "country_code": session.setCountryCode(value); break;
                case "paypal_email": session.setPaypalEmail(value); break;
                case "has_password": session.setHasPassword(on); break;
                case "secure_mode": session.setSecureModeOn(on); break;
                case "currency": session.setCurrency(value); break;
                case "total_data": session.setTotalData(value); break;
                case "main_balance": session.setMainBalance(value); break;
                case "minimum_balance": session.setMinimumBalance(value); break;
                case "email_verified": session.setEmailVerified(value); break;
                case "mail_verified_code": session.setMailVerifiedCode(value); break;
                case "mobile_verified": session.setMobileVerified(value); break;
                case "mobile_code": session.setMobileCode(value); break;
                case "payout_verification_type":
                // Both spellings go to the same setter; if a reply carried both, the one iterated
                // last wins.
                case "payoutVerificationType": session.setPayoutVerificationType(value); break;
                case "payout_mobile": session.setPayoutMobile(value); break;
                case "recharge_mode": session.setRechargeMode(value); break;
                case "mobile_verification_required": session.setMobileVerificationRequired(on); break;
                case "pages": session.setPages(value); break;
                case "campaign_title": session.setCampaignTitle(value); break;
                case "campaign_description": session.setCampaignDescription(value); break;
                case "campaign_icon": session.setCampaignIconUrl(value); break;
                case "campaign_package": session.setCampaignPackageName(value); break;
                case "campaign_amount": session.setCampaignAmount(value); break;
                // These three set static fields of UserSession directly instead of a setter, so
                // they are shared by every UserSession instance.
                case "campaign_type": UserSession.specialCampaignType = value; break;
                case "campaign_link": UserSession.specialCampaignLink = value; break;
                case "campaign_info": UserSession.specialCampaignInfo = value; break;
                default: break;
            }
        }
        return reply;
    }

    /** Sign-in and payout replies; true on status "1". */
    public boolean parseResponse(String response, Context context) {
        read(response, context);
        // Example: a numeric status 1 still passes, since optString turns it into "1".
        return status.equals("1");
    }

    public void parseProfile(String response, Context context) {
        read(response, context);
    }

    public void parseUpdate(String response, Context context) {
        read(response, context);
    }

    public void parsePaypalUpdate(String response, Context context) {
        read(response, context);
    }

    public void parseResetPassword(String response, Context context) {
        read(response, context);
    }

    /** Social tasks into UserSession.socialTasks. */
    public void parse(Context context, String response) {
        // The list sits under "response". Without it the old socialTasks are kept, though read has
        // still stored the session fields.
        JSONArray items = read(response, context).optJSONArray("response");
        if (items == null)
            return;
        // The list is cleared only once the array is found, so a failed reply keeps the previous
        // list.
        UserSession.socialTasks.clear();
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.optJSONObject(i);
            RewardItem item = new RewardItem();
            item.id = o.optString("id");
            item.title = o.optString("title");
            item.details = o.optString("details");
            item.reward = o.optString("reward");
            item.shareText = o.optString("share_text");
            item.shareUrl = o.optString("share_url");
            item.iconUrl = o.optString("icon_url");
            UserSession.socialTasks.add(item);
        }
    }

    /** Tasks into UserSession.tasks, the children of tasks.get(i) into taskChildren.get(i). */
    public void parseTasks(String response, Context context) {
        JSONArray items = read(response, context).optJSONArray("response");
        if (items == null)
            return;
        UserSession.tasks.clear();
        UserSession.taskChildren.clear();
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.optJSONObject(i);
            // tasks and taskChildren are filled in step, with one child list per task even when it
            // is empty, so index i of one always matches index i of the other.
            UserSession.tasks.add(page(o));
            ArrayList<PageInfo> children = new ArrayList<PageInfo>();
            JSONArray childItems = o.optJSONArray("children");
            // A missing children array gives an empty list.
            for (int j = 0; childItems != null && j < childItems.length(); j++)
                children.add(page(childItems.optJSONObject(j)));
            UserSession.taskChildren.add(children);
        }
    }

    private static PageInfo page(JSONObject o) {
        PageInfo page = new PageInfo();
        // type is 0 when the key is missing or not a number, and the label comes from the "name"
        // key.
        page.type = o.optInt("type");
        page.label = o.optString("name");
        page.hint = o.optString("hint");
        page.payload = o.optString("payload");
        return page;
    }

    /** 1: open the campaign (session campaign fields set); 0: show the server message; 2: already completed. */
    public int parseSpecialCampaign(String response, Context context) {
        JSONObject reply = read(response, context);
        if (status.equals("1"))
            return reply.optString("completed").equals("1") ? 2 : 1;
        return 0;
    }

    public void parseEarnings(String response, Context context) {
        // Without a "response" array the old list stays as it was; the same holds for recharges
        // below.
        readHistory(read(response, context).optJSONArray("response"), UserSession.earnings);
    }

    public void parseRecharges(String response, Context context) {
        readHistory(read(response, context).optJSONArray("response"), UserSession.recharges);
    }

    /** Fills the list in place (adapters hold it). */
    private static void readHistory(JSONArray items, ArrayList<HistoryItem> list) {
        if (items == null)
            return;
        list.clear();
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.optJSONObject(i);
            HistoryItem item = new HistoryItem();
            item.id = o.optString("id");
            item.date = o.optString("date");
            item.type = o.optString("type");
            item.amount = o.optString("amount");
            item.mojoAmount = o.optString("mojo_amount");
            item.appName = o.optString("app_name");
            list.add(item);
        }
    }

    /**
     * Payout groups into UserSession.allPayouts, products into the controller's giftCards (maps with
     * "name", "country", "imgUrl", "value" = ArrayList of PayoutItem), countries into its countryMap
     * (name -> code, in the server's order).
     */
    public void parsePayouts(Context context, String response, RechargeController controller) {
        JSONObject reply = read(response, context);
        // Only a successful reply replaces payouts, products and countries; otherwise all three
        // keep their previous contents.
        if (!status.equals("1"))
            return;
        // readPayouts clears its target even when the array is missing, unlike readHistory.
        readPayouts(reply.optJSONArray("payouts"), UserSession.allPayouts);
        readPayouts(reply.optJSONArray("products"), controller.giftCards);
        // Cleared first, so countries the server no longer sends disappear.
        controller.countryMap.clear();
        JSONArray countries = reply.optJSONArray("countries");
        for (int i = 0; countries != null && i < countries.length(); i++)
            controller.countryMap.put(countries.optJSONObject(i).optString("name"), countries.optJSONObject(i).optString("code"));
    }

    private static void readPayouts(JSONArray groups, ArrayList<LinkedHashMap<String, Object>> list) {
        // Cleared up front, so a missing or empty groups array leaves the list empty.
        list.clear();
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject group = groups.optJSONObject(i);
            ArrayList<PayoutItem> items = new ArrayList<PayoutItem>();
            JSONArray plans = group.optJSONArray("plans");
            for (int j = 0; plans != null && j < plans.length(); j++) {
                JSONObject o = plans.optJSONObject(j);
                PayoutItem item = new PayoutItem();
                item.id = o.optString("id");
                item.goalType = o.optString("goalType");
                item.title = o.optString("title");
                item.link = o.optString("link");
                // optInt gives 0 when the key is missing and cuts a decimal such as 4.99 down to
                // 4.
                item.amount = o.optInt("amount");
                item.currencyPrefix = o.optString("currencyPrefix");
                item.payMode = o.optString("payMode");
                item.excludedCountries = o.optString("excludedCountries");
                items.add(item);
            }
            // the screens read the first item of every group
            if (items.isEmpty())
                continue;
            LinkedHashMap<String, Object> payout = new LinkedHashMap<String, Object>();
            payout.put("name", group.optString("name"));
            payout.put("country", group.optString("country"));
            payout.put("imgUrl", group.optString("imgUrl"));
            // "value" holds the list built above, so its plans keep the order of the server's
            // plans array.
            payout.put("value", items);
            list.add(payout);
        }
    }
}
