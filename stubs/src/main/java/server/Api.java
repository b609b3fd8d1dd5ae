/*
 * Stand-in for the app's own server: the work behind each path of StubServer. Users live in memory by email;
 * the catalogue (tasks, deals, operators, plans, payouts, social tasks, coupons, preset users) comes from
 * stubs/server-data.json. Replies: {"status":"1"} ok, "0" refused + "message", "2" wrong token, "3" verification
 * needed + "payoutVerificationType"; profile fields use the names the app stores them under.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class Api {
    static final String JSON = "application/json; charset=utf-8";
    static final String EARN_DATE = "dd-MM-yyyy HH:mm:ss", RECHARGE_DATE = "yyyy-MM-dd HH:mm:ss";

    static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    /** Wrong or missing user id / token / auth_token. */
    static class Expired extends Exception {
    }

    static class User {
        final JSONObject p = new JSONObject(); // profile, under the field names the app stores
        String password = "", referrer = "", verify = "0"; // verify: "0" none, "1" Google, "2" phone
        double balance, data, earned;
        final JSONArray earnings = new JSONArray(), recharges = new JSONArray(), dataHistory = new JSONArray(),
                clicks = new JSONArray(), socialProfiles = new JSONArray(), reports = new JSONArray();
        final Set<String> coupons = new HashSet<>(), rewards = new HashSet<>();
        final Map<String, Double> deals = new HashMap<>(); // claimed campaign key -> MB credited so far
        JSONObject pendingOtp;

        String id() {
            return p.optString("user_id");
        }

        boolean secure() {
            return p.optString("secure_mode").equals("1");
        }
    }

    private final JSONObject cat;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final byte[] sharePicture; // what every share/ path answers
    private int nextId = 1001, nextItem = 1;

    Api(JSONObject catalogue, byte[] sharePicture) throws JSONException {
        cat = catalogue;
        this.sharePicture = sharePicture;
        JSONArray preset = cat.optJSONArray("users");
        for (int i = 0; preset != null && i < preset.length(); i++)
            createUser(preset.getJSONObject(i));
    }

    synchronized String otp(String mobile) {
        return otps.get(mobile);
    }

    synchronized Reply handle(String path, Map<String, String> p, byte[] file, String base) throws Exception {
        try {
            switch (path) {
                case "login": return login(false, p);
                case "register": return login(true, p);
                case "offerwall": case "offerwall/alt": return html("Offer wall", "<p>Offers for user " + param(p, "uid") + "</p>");
                case "support": return html("Support", "<p>Ask us anything about your account.</p>");
                case "coupon": return json(coupon(user(p), p));
                case "history/earnings": return json(ok("", "response", user(p).earnings));
                case "history/recharges": return json(ok("", "response", user(p).recharges));
                case "history/data": return json(ok("", "response", user(p).dataHistory));
                case "tasks": user(p); return json(ok("", "response", cat.getJSONArray("tasks")));
                case "tasks/track": return json(track(user(p), p));
                case "mojo/special_camp.json": return json(specialCampaign(user(p), p));
                case "social/tasks": user(p); return json(socialTasks(p, base));
                case "social/reward": return json(socialReward(user(p), p, base));
                case "social/profile": return json(socialProfile(user(p), p));
                case "profile": return json(merge(ok(""), profile(user(p))));
                case "profile/update": return json(updateProfile(user(p), p));
                case "profile/paypal": return json(paypal(user(p), p));
                case "profile/photo": return json(photo(user(p), file, base));
                case "password/change": return json(changePassword(user(p), p));
                case "password/reset": return json(resetPassword(user(p)));
                case "password/secure": return json(securePassword(user(p), p));
                case "data/plans": user(p); return json(ok("", "response", cat.getJSONArray("data_plans")));
                case "data/redeem": return json(redeem(user(p), p));
                case "recharge/operators": user(p); return json(operators());
                case "recharge/values": user(p); return json(rechargeValues(p));
                case "recharge": return json(recharge(user(p), p));
                case "payouts": user(p); return json(ok("", "countries", cat.getJSONArray("countries"),
                        "payouts", cat.getJSONArray("payouts"), "products", cat.getJSONArray("products")));
                case "payout": return json(payout(user(p), p));
                case "payout/otp/verify": case "payout/mrupee/verify": return json(verifyOtp(user(p), p));
                case "deals": return json(deals(user(p)));
                case "deals/claim": return json(claim(user(p), p));
                case "deals/usage": return json(usage(user(p), p));
                case "deals/campaign": return json(dealCampaign(user(p), p));
                case "report": return json(report(user(p), p));
                default:
                    if (path.startsWith("share/"))
                        return new Reply(200, "image/jpeg", sharePicture);
                    if (images.containsKey(path))
                        return new Reply(200, "image/jpeg", images.get(path));
                    return new Reply(404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Expired e) {
            return json(reply("2", "Your session has expired. Please sign in again."));
        }
    }

    // ---- helpers: replies, params, users ----

    static JSONObject reply(String status, String message, Object... keyValues) throws JSONException {
        JSONObject o = new JSONObject().put("status", status).put("message", message);
        for (int i = 0; i + 1 < keyValues.length; i += 2)
            o.put((String) keyValues[i], keyValues[i + 1]);
        return o;
    }

    static JSONObject ok(String message, Object... keyValues) throws JSONException {
        return reply("1", message, keyValues);
    }

    static JSONObject no(String message, Object... keyValues) throws JSONException {
        return reply("0", message, keyValues);
    }

    static JSONObject merge(JSONObject into, JSONObject from) throws JSONException {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String key = it.next();
            into.put(key, from.get(key));
        }
        return into;
    }

    static Reply json(JSONObject o) {
        return new Reply(200, JSON, o.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>"
                + title + "</h2>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String param(Map<String, String> p, String... names) {
        for (String name : names)
            if (p.get(name) != null && !p.get(name).trim().isEmpty())
                return p.get(name).trim();
        return "";
    }

    static String money(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(Math.round(d * 100) / 100.0);
    }

    static String now(String format) {
        return new SimpleDateFormat(format, Locale.US).format(new Date());
    }

    static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; array != null && i < array.length(); i++)
            if (array.getJSONObject(i).optString(key).equals(value))
                return array.getJSONObject(i);
        return null;
    }

    private String random(int bytes) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytes; i++)
            b.append(String.format("%02x", random.nextInt(256)));
        return b.toString();
    }

    private String cur() {
        return cat.optString("currency");
    }

    /** The signed-in user named by user_id / userId / ciruserId (or, with none, email) with both tokens. */
    private User user(Map<String, String> p) throws Expired {
        String id = param(p, "user_id", "userId", "ciruserId"), email = param(p, "email");
        for (User u : users.values())
            if ((id.isEmpty() ? !email.isEmpty() && u.p.optString("email").equalsIgnoreCase(email) : u.id().equals(id))
                    && !u.p.optString("token").isEmpty() && u.p.optString("token").equals(p.get("token"))
                    && u.p.optString("auth_token").equals(p.get("auth_token")))
                return u;
        throw new Expired();
    }

    private User byReferralCode(String code) {
        for (User u : users.values())
            if (code != null && !code.trim().isEmpty() && u.p.optString("referral_code").equals(code.trim()))
                return u;
        return null;
    }

    private User createUser(JSONObject init) throws JSONException {
        User u = new User();
        String email = init.getString("email").toLowerCase();
        u.p.put("user_id", String.valueOf(nextId)).put("referral_code", String.valueOf(100000 + nextId++))
                .put("email", email).put("name", email.replaceAll("@.*", "")).put("age", "").put("phone", "")
                .put("profile_image", "").put("referrer_added", "0").put("country", "IN").put("country_code", "IN")
                .put("paypal_email", "").put("secure_mode", "0").put("currency", cur())
                .put("minimum_balance", money(cat.optDouble("minimum_balance", 0))).put("email_verified", "0")
                .put("mail_verified_code", "").put("mobile_verified", "0").put("mobile_code", "")
                .put("payout_mobile", "").put("recharge_mode", "domestic").put("mobile_verification_required", "0");
        u.balance = cat.optDouble("signup_bonus", 0);
        for (Iterator<String> it = init.keys(); it.hasNext(); ) {
            String key = it.next();
            switch (key) {
                case "main_balance": u.balance = init.getDouble(key); break;
                case "total_data": u.data = init.getDouble(key); break;
                case "password": u.password = init.getString(key); break;
                case "payout_verification_type": u.verify = init.getString(key); break;
                case "deal_usage":
                    JSONObject usage = init.getJSONObject(key);
                    for (Iterator<String> k = usage.keys(); k.hasNext(); ) {
                        String deal = k.next();
                        u.deals.put(deal, usage.getDouble(deal));
                    }
                    break;
                case "email": break;
                default: u.p.put(key, init.get(key));
            }
        }
        users.put(email, u);
        return u;
    }

    /** The profile with its computed fields, as login, register and profile answer it. */
    private JSONObject profile(User u) throws JSONException {
        u.p.put("main_balance", money(u.balance)).put("total_data", String.valueOf((int) u.data))
                .put("data_usage", money(u.earned) + " MB").put("has_password", u.password.isEmpty() ? "0" : "1")
                .put("payout_verification_type", u.verify);
        return new JSONObject(u.p.toString());
    }

    private JSONObject history(String type, String appName, double amount, String dateFormat) throws JSONException {
        return new JSONObject().put("id", String.valueOf(nextItem++)).put("date", now(dateFormat)).put("type", type)
                .put("amount", money(amount)).put("mojo_amount", money(amount)).put("app_name", appName);
    }

    private void earn(User u, double amount, String type) throws JSONException {
        u.balance += amount;
        u.earnings.put(history(type, "", amount, EARN_DATE));
    }

    // ---- sign-in, profile, passwords ----

    private Reply login(boolean register, Map<String, String> p) throws JSONException {
        String email = param(p, "email").toLowerCase();
        if (!email.contains("@"))
            return json(no("Please choose a Google account to sign in."));
        User u = users.get(email);
        if (u == null && !register)
            return new Reply(404, JSON, no("No account for " + email + ".").toString().getBytes(StandardCharsets.UTF_8));
        String message = "Welcome back!";
        if (u == null) {
            JSONObject init = new JSONObject().put("email", email);
            String country = param(p, "additional_country");
            if (!country.isEmpty())
                init.put("country", country).put("country_code", country.length() == 2 ? country.toUpperCase() : "IN");
            u = createUser(init);
            User referrer = byReferralCode(p.get("referralUser"));
            if (referrer != null && referrer != u) {
                u.referrer = referrer.id();
                u.p.put("referrer_added", "1");
            }
            message = "Welcome! Your account has been created.";
        }
        u.p.put("token", random(16)).put("auth_token", random(16));
        return json(merge(ok(message, "pages", cat.getJSONArray("pages")), profile(u)));
    }

    private JSONObject updateProfile(User u, Map<String, String> p) throws JSONException {
        if (p.containsKey("age")) {
            String age = param(p, "age");
            if (!age.matches("\\d{1,3}") || Integer.parseInt(age) < 1)
                return no("Please enter a valid age.");
            u.p.put("age", age);
            return ok("Your age has been updated.", "age", age);
        }
        if (p.containsKey("userName")) {
            String name = param(p, "userName");
            if (name.isEmpty())
                return no("Please enter your name.");
            u.p.put("name", name);
            return ok("Your name has been updated.", "name", name);
        }
        if (p.containsKey("referral")) {
            if (!u.referrer.isEmpty())
                return no("You have already added a referrer.", "referal_updated", "1");
            User referrer = byReferralCode(p.get("referral"));
            if (referrer == null || referrer == u)
                return no(referrer == null ? "Invalid referral code." : "You cannot refer yourself.", "referal_updated", "0");
            u.referrer = referrer.id();
            u.p.put("referrer_added", "1");
            return ok("Your referrer has been added.", "referal_updated", "1");
        }
        return no("Nothing to update.");
    }

    private boolean wrongPassword(User u, Map<String, String> p) {
        return u.secure() && !u.password.equals(p.getOrDefault("password", ""));
    }

    private JSONObject paypal(User u, Map<String, String> p) throws JSONException {
        if (wrongPassword(u, p))
            return no("Wrong password.");
        String email = param(p, "paypalEmail");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return no("Please enter a valid PayPal email.");
        u.p.put("paypal_email", email);
        return ok("Your PayPal email has been saved.", "paypal_email", email);
    }

    private JSONObject photo(User u, byte[] file, String base) throws JSONException {
        if (file == null || file.length == 0)
            return no("No picture was received.");
        String name = "images/" + u.id() + "-" + (nextItem++) + ".jpg";
        images.put(name, file);
        u.p.put("profile_image", base + name);
        return ok("Your profile picture has been updated.", "profile_image", base + name);
    }

    private JSONObject changePassword(User u, Map<String, String> p) throws JSONException {
        if (!u.password.isEmpty() && !u.password.equals(p.getOrDefault("oPass", "")))
            return no("Your old password is wrong.");
        String password = p.getOrDefault("newPass", "");
        if (password.length() < 4)
            return no("The new password needs at least 4 characters.");
        u.password = password;
        return ok("Your password has been changed.", "has_password", "1");
    }

    private JSONObject resetPassword(User u) throws JSONException {
        u.password = "";
        u.p.put("secure_mode", "0");
        return ok("Your password has been reset and secure mode turned off. Set a new password in Settings.",
                "has_password", "0", "secure_mode", "0");
    }

    private JSONObject securePassword(User u, Map<String, String> p) throws JSONException {
        String password = p.getOrDefault("password", "");
        if (u.secure()) {
            if (!u.password.equals(password))
                return no("Wrong password.");
            u.p.put("secure_mode", "0");
            return ok("Secure mode is off.", "secure_mode", "0");
        }
        if (password.isEmpty() && u.password.isEmpty())
            return no("Please enter a password.");
        if (!password.isEmpty() && !u.password.isEmpty() && !u.password.equals(password))
            return no("Wrong password.");
        if (!password.isEmpty())
            u.password = password;
        u.p.put("secure_mode", "1");
        return ok("Secure mode is on: payouts and recharges need your password.", "secure_mode", "1", "has_password", "1");
    }

    // ---- earning: coupons, tasks, social, campaigns, deals ----

    private JSONObject coupon(User u, Map<String, String> p) throws JSONException {
        String code = param(p, "code").toUpperCase();
        JSONObject coupons = cat.getJSONObject("coupons");
        if (code.isEmpty())
            return no("Please enter a coupon code.");
        if (!coupons.has(code))
            return no("Invalid coupon code.");
        if (!u.coupons.add(code))
            return no("You have already used this coupon.");
        earn(u, coupons.getDouble(code), "Coupon " + code);
        return ok("Coupon applied: " + cur() + " " + money(coupons.getDouble(code)) + " added to your wallet.",
                "main_balance", money(u.balance));
    }

    private JSONObject track(User u, Map<String, String> p) throws JSONException {
        if (param(p, "type").isEmpty())
            return no("Unknown task.");
        u.clicks.put(new JSONObject().put("type", param(p, "type")).put("date", now(RECHARGE_DATE)));
        return ok("Recorded.");
    }

    /** The social tasks of the type asked for, their share_url (a path of this server's) made whole with base. */
    private JSONObject socialTasks(Map<String, String> p, String base) throws JSONException {
        JSONArray all = cat.getJSONArray("social_tasks"), list = new JSONArray();
        for (int i = 0; i < all.length(); i++)
            if (param(p, "type").isEmpty() || all.getJSONObject(i).optString("type").equals(param(p, "type")))
                list.put(new JSONObject(all.getJSONObject(i).toString())
                        .put("share_url", base + all.getJSONObject(i).optString("share_url")));
        return ok("", "response", list);
    }

    private JSONObject socialReward(User u, Map<String, String> p, String base) throws JSONException {
        JSONObject task = find(cat.getJSONArray("social_tasks"), "id", param(p, "id"));
        if (task == null)
            return no("Unknown task.");
        if (!u.rewards.add(task.getString("id")))
            return no("You have already earned this reward.");
        earn(u, task.getDouble("reward"), task.getString("title"));
        String link = task.optString("type").equals("share")
                ? base + task.optString("share_url") + "?ref=" + u.p.optString("referral_code") : "";
        return ok("You earned " + cur() + " " + money(task.getDouble("reward")) + ".", "link", link,
                "text", task.optString("share_text"), "main_balance", money(u.balance));
    }

    private JSONObject socialProfile(User u, Map<String, String> p) throws JSONException {
        JSONObject profile = new JSONObject(p);
        profile.remove("token");
        profile.remove("auth_token");
        u.socialProfiles.put(profile);
        return ok("Your profile has been saved.");
    }

    private JSONObject deal(String key) throws JSONException {
        return find(cat.getJSONArray("deals"), "campaignKey", key);
    }

    private double used(User u, JSONObject deal) {
        return u.deals.getOrDefault(deal.optString("campaignKey"), 0.0);
    }

    /** The special campaign of a sign-in link (campId); completed once the user has used up its deal. */
    private JSONObject specialCampaign(User u, Map<String, String> p) throws JSONException {
        JSONObject c = cat.getJSONObject("special_campaigns").optJSONObject(param(p, "campId"));
        if (c == null)
            return no("This campaign is not available any more.");
        JSONObject deal = deal(c.optString("deal"));
        boolean completed = deal != null && used(u, deal) >= deal.getDouble("data_size");
        return ok("", "completed", completed ? "1" : "0", "campaign_title", c.optString("title"),
                "campaign_description", c.optString("description"), "campaign_amount", c.optString("amount"),
                "campaign_icon", c.optString("icon"), "campaign_package", c.optString("package"),
                "campaign_type", c.optString("type"), "campaign_link", c.optString("link"),
                "campaign_info", c.optString("info"));
    }

    /** A deal as CampaignHolder shows it (campaign: title, description, amount, imageUrl, packageName, link, info). */
    private JSONObject dealCampaign(User u, Map<String, String> p) throws JSONException {
        JSONObject d = deal(param(p, "campaignKey", "campId"));
        if (d == null)
            return no("This campaign is not available any more.");
        JSONObject c = new JSONObject().put("title", d.optString("appName")).put("description", d.optString("description"))
                .put("amount", d.optString("data_size")).put("imageUrl", d.optString("imageUrl"))
                .put("packageName", d.optString("packageName"))
                .put("link", "https://play.google.com/store/apps/details?id=" + d.optString("packageName"))
                .put("info", "Install " + d.optString("appName") + ", claim it under FREE DATA and use "
                        + d.optString("data_size") + " MB on mobile data to get it back.");
        return ok("", "campaign", c, "completed", used(u, d) >= d.getDouble("data_size") ? "1" : "0");
    }

    private JSONObject deals(User u) throws JSONException {
        JSONArray all = cat.getJSONArray("deals"), list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject d = new JSONObject(all.getJSONObject(i).toString());
            boolean claimed = u.deals.containsKey(d.getString("campaignKey"));
            d.put("use_data", used(u, d)).put("start_camp", claimed && used(u, d) < d.getDouble("data_size") ? 1 : 0);
            list.put(d);
        }
        return ok("", "response", list);
    }

    private JSONObject claim(User u, Map<String, String> p) throws JSONException {
        JSONObject d = deal(param(p, "campId"));
        if (d == null)
            return no("Unknown campaign.");
        if (used(u, d) >= d.getDouble("data_size"))
            return no("You have already used this offer.");
        u.deals.putIfAbsent(d.getString("campaignKey"), 0.0);
        return ok("Campaign started: use " + d.optString("appName") + " on mobile data.", "campaignKey", d.getString("campaignKey"));
    }

    /** rArraydata: hex of AES/CBC/NoPadding over the space-padded JSON array of the stored campaigns. */
    private JSONObject usage(User u, Map<String, String> p) throws JSONException {
        String hex = param(p, "rArraydata");
        if (hex.isEmpty())
            return no("No usage data was received.");
        JSONArray apps;
        try {
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++)
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(u.p.getString("token").substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(u.p.getString("auth_token").substring(0, 16).getBytes(StandardCharsets.UTF_8)));
            apps = new JSONArray(new String(cipher.doFinal(bytes), StandardCharsets.UTF_8).trim());
        } catch (Exception e) {
            return no("The usage data could not be read.");
        }
        double total = 0;
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.optJSONObject(i), d = app == null ? null : deal(app.optString("campaignKey"));
            if (d == null || !u.deals.containsKey(d.getString("campaignKey")))
                continue;
            double mb;
            try {
                mb = Double.parseDouble(app.optString("data", "0").replace(',', '.'));
            } catch (NumberFormatException e) {
                continue;
            }
            double credit = Math.min(mb, d.getDouble("data_size") - used(u, d));
            if (credit <= 0)
                continue;
            u.deals.put(d.getString("campaignKey"), Math.round((used(u, d) + credit) * 100) / 100.0);
            if (used(u, d) < d.getDouble("data_size"))
                continue; // the data balance is credited once the campaign's data_size is used up
            credit = d.getDouble("data_size");
            u.data += credit;
            u.earned += credit;
            total += credit;
            u.dataHistory.put(new JSONObject().put("app_name", d.optString("appName")).put("data", money(credit))
                    .put("create_date", now(EARN_DATE)));
        }
        return ok(money(total) + " MB added to your data balance.", "total_data", String.valueOf((int) u.data));
    }

    /** A report on a recharge row (user_id, id, app_name, amount, date, message). */
    private JSONObject report(User u, Map<String, String> p) throws JSONException {
        if (param(p, "message").isEmpty())
            return no("Please describe the problem.");
        if (!param(p, "id").isEmpty() && find(u.recharges, "id", param(p, "id")) == null)
            return no("This recharge is not in your history.");
        JSONObject report = new JSONObject(p).put("received", now(RECHARGE_DATE));
        report.remove("token");
        report.remove("auth_token");
        u.reports.put(report);
        return ok("Thank you. We have received your report and will look into it.");
    }

    // ---- spending: data redeem, recharges, payouts ----

    private JSONObject redeem(User u, Map<String, String> p) throws JSONException {
        JSONObject plan = find(cat.getJSONArray("data_plans"), "id", param(p, "plan_id"));
        if (plan == null)
            return no("Unknown data plan.");
        int mb = plan.getInt("data_in_mb");
        if (u.data < mb)
            return no("You need at least " + mb + " MB to redeem this plan.");
        u.data -= mb;
        earn(u, plan.getDouble("data_price"), "Data redeem " + mb + " MB");
        return ok("You redeemed " + mb + " MB for " + cur() + " " + money(plan.getDouble("data_price")) + ".",
                "main_balance", money(u.balance), "total_data", String.valueOf((int) u.data));
    }

    private JSONObject operators() throws JSONException {
        JSONObject intl = cat.getJSONObject("international");
        return ok("", "prefix", intl.getString("prefix"), "operator_data", new JSONObject().put("response",
                new JSONObject().put("status", "ok").put("operators", intl.getJSONArray("operators"))));
    }

    private JSONObject rechargeValues(Map<String, String> p) throws JSONException {
        JSONArray all = cat.getJSONObject("international").getJSONArray("values"), values = new JSONArray();
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).optString("operator_id").equals(param(p, "operator_id")))
                values.put(all.getJSONObject(i));
        if (values.length() == 0)
            return no("Unknown operator.");
        return ok("", "recharge_value", new JSONObject().put("response",
                new JSONObject().put("status", "ok").put("values", values)));
    }

    /** Null when the user may spend: password (secure mode), verification, minimum and enough balance. */
    private JSONObject refusal(User u, Map<String, String> p, double cost, boolean checkPassword, boolean recharge)
            throws JSONException {
        if (checkPassword && wrongPassword(u, p))
            return no("Wrong password.", "payoutVerificationType", u.verify);
        if (u.verify.equals("1") && "1".equals(p.get("emailVerified")) && !param(p, "mailVerifedCode").isEmpty()) {
            u.verify = "0";
            u.p.put("email_verified", "1").put("mail_verified_code", param(p, "mailVerifedCode"));
        } else if (u.verify.equals("2") && "1".equals(p.get("mobile_verified")) && !param(p, "mobile_code").isEmpty()) {
            u.verify = "0";
            u.p.put("mobile_verified", "1").put("mobile_code", param(p, "mobile_code"));
        }
        if (!u.verify.equals("0"))
            return reply("3", u.verify.equals("1") ? "Please verify your Google account to continue."
                    : "Please verify your mobile number to continue.", "payoutVerificationType", u.verify);
        double minimum = cat.optDouble("minimum_balance", 0);
        if (recharge && u.balance < minimum)
            return no("You need a minimum balance of " + cur() + " " + money(minimum) + " in your wallet to recharge.",
                    "payoutVerificationType", u.verify);
        if (u.balance < cost)
            return no("Insufficient balance: you have " + cur() + " " + money(u.balance) + ".", "payoutVerificationType", u.verify);
        return null;
    }

    /** Deducts the cost, records it in the recharge history, answers the new balance. */
    private JSONObject charge(User u, double cost, String type, String name, String message, Object... extra)
            throws JSONException {
        u.balance -= cost;
        u.recharges.put(history(type, name, cost, RECHARGE_DATE));
        return merge(ok(message, extra), new JSONObject().put("main_balance", money(u.balance))
                .put("amount", money(u.balance)).put("payoutVerificationType", u.verify));
    }

    private JSONObject recharge(User u, Map<String, String> p) throws JSONException {
        String mobile = param(p, "mobile"), operator = param(p, "operator"), amount = param(p, "amount");
        String mode = u.p.optString("recharge_mode");
        double cost;
        if (mode.equals("international")) {
            JSONObject intl = cat.getJSONObject("international"), value = null;
            JSONArray values = intl.getJSONArray("values");
            for (int i = 0; i < values.length(); i++)
                if (values.getJSONObject(i).optString("operator_id").equals(operator)
                        && values.getJSONObject(i).optString("operator_value").equals(amount))
                    value = values.getJSONObject(i);
            if (value == null)
                return no("Please choose an operator and an amount.");
            if (!mobile.matches(java.util.regex.Pattern.quote(intl.getString("prefix")) + "\\d{6,12}"))
                return no("Please enter a valid mobile number.");
            cost = value.getDouble("cost");
        } else {
            if (!mobile.matches("\\d{10}"))
                return no("Please enter a valid 10 digit mobile number.");
            if (operator.isEmpty() || mode.equals("acharya") && param(p, "circle").isEmpty())
                return no("Please choose your operator" + (mode.equals("acharya") ? " and circle." : "."));
            try {
                cost = Double.parseDouble(amount);
            } catch (NumberFormatException e) {
                cost = 0;
            }
            if (cost <= 0)
                return no("Please enter a valid amount.");
        }
        JSONObject refusal = refusal(u, p, cost, true, true);
        if (refusal != null)
            return refusal;
        return charge(u, cost, "recharge", operator + " " + mobile,
                "Recharge of " + (mode.equals("international") ? amount + " " : cur() + " " + money(cost) + " ")
                        + "to " + mobile + " is successful.");
    }

    private JSONObject plan(String id) throws JSONException {
        for (String group : new String[]{"payouts", "products"}) {
            JSONArray groups = cat.getJSONArray(group);
            for (int i = 0; i < groups.length(); i++) {
                JSONObject plan = find(groups.getJSONObject(i).getJSONArray("plans"), "id", id);
                if (plan != null)
                    return plan;
            }
        }
        return null;
    }

    private JSONObject payout(User u, Map<String, String> p) throws JSONException {
        JSONObject plan = plan(param(p, "goalId"));
        if (plan == null)
            return no("Unknown payout option.");
        double amount = plan.getDouble("amount");
        JSONObject refusal = refusal(u, p, amount, true, false);
        if (refusal != null)
            return refusal;
        String mode = plan.getString("payMode"), title = plan.optString("title"), to = param(p, "paypal_email");
        switch (mode) {
            case "paypal":
            case "paytm":
                boolean email = to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
                if (!email && !(mode.equals("paytm") && to.matches("\\d{10}")))
                    return no(mode.equals("paypal") ? "Please enter a valid PayPal email." : "Please enter a valid Paytm number or email.");
                if (mode.equals("paypal"))
                    u.p.put("paypal_email", to);
                return charge(u, amount, "payout", title, "Your payout of " + cur() + " " + money(amount) + " to " + to
                        + " has been accepted.");
            case "giftcard":
                return charge(u, amount, "payout", title, "Your " + title + " code is " + random(6).toUpperCase() + ".");
            case "coupon":
            case "mrupee":
                String mobile = param(p, "mobile");
                if (!mobile.matches("\\d{10}"))
                    return no("Please enter a valid 10 digit mobile number.");
                String otp = String.format("%06d", random.nextInt(1000000));
                u.pendingOtp = new JSONObject().put("otp", otp).put("goalId", plan.getString("id")).put("mobile", mobile);
                otps.put(mobile, otp);
                // Nothing is sent by SMS: the code is only printed here and kept in otps, where
                // otp(mobile) reads it back.
                System.out.println("server stand-in: OTP for " + mobile + " is " + otp);
                return ok("An OTP has been sent to " + mobile + ".", "payoutVerificationType", u.verify);
            default:
                return no("This payout is not available.");
        }
    }

    private JSONObject verifyOtp(User u, Map<String, String> p) throws JSONException {
        JSONObject pending = u.pendingOtp, plan = plan(param(p, "goalId"));
        if (pending == null || plan == null || !pending.getString("mobile").equals(param(p, "mobile"))
                || !pending.getString("goalId").equals(param(p, "goalId")))
            return no("Please ask for a new OTP.");
        if (!pending.getString("otp").equals(param(p, "otp")))
            return no("Invalid OTP. Please try again.");
        double amount = plan.getDouble("amount");
        JSONObject refusal = refusal(u, p, amount, false, false);
        if (refusal != null)
            return refusal;
        u.pendingOtp = null;
        u.p.put("payout_mobile", pending.getString("mobile"));
        return charge(u, amount, "payout", plan.optString("title"), plan.optString("title") + " sent to "
                + pending.getString("mobile") + ": code " + random(5).toUpperCase() + ".", "payout_mobile", pending.getString("mobile"));
    }
}
