/*
 * Shows a list of data-reward deals fetched from the server, keeps a stored list of tracked
 * campaigns in the user session in step with those deals, and uploads encrypted usage for the
 * stored campaigns. The stored list is one JSON array: slot 0 holds the campaign keys, and each
 * later slot holds one campaign object per key, in key order. Every method that changes it rereads
 * it from the session, edits it and writes it back. When the page becomes visible it fetches
 * deals, or, if refreshPending is set, it first uploads usage and then fetches from the upload
 * callback. DealAdapter renders the shared deals list and sends card taps to claiming, app launch
 * or the campaign screen.
 */
package com.free.data.recharge;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.free.data.recharge.api.ApiCallback;
import com.free.data.recharge.api.ApiRequest;
import com.free.data.recharge.reciever.DataUsageCalculatorService;
import com.free.data.recharge.utils.UserSession;
import com.free.data.recharge.utils.DeviceUtils;
import com.free.data.recharge.utils.BaseFragment;
import com.free.data.recharge.utils.CampaignData;
import com.free.data.recharge.utils.DialogUtils;
import com.free.data.recharge.utils.AesCipher;
import com.free.data.recharge.utils.JsonArrayUtils;
import com.free.data.recharge.utils.Logger;
import com.free.data.recharge.view.CustomAlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealsFragment2 extends BaseFragment {

    /**
     * Static, so one flag is shared by every instance. When it is set, the next onResume or
     * visible call uploads usage before fetching. Both of those paths clear it before they start
     * the upload.
     */
    public static boolean refreshPending = false;
    private CardView messageCard;
    private TextView messageText;
    private RecyclerView dealsList;
    private DealAdapter adapter;
    /**
     * This is the same list object the adapter holds, so it must be emptied and refilled in place
     * rather than replaced.
     */
    private ArrayList<JSONObject> deals;
    private UserSession preferences;

    private DisplayImageOptions imageOptions;
    /**
     * Limits the mobile-data prompt in setMenuVisibility to one showing per created view. It is
     * reset to true in onCreateView.
     */
    public boolean promptAllowed;

    public DealsFragment2() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so the layout params on the layout's root are not applied.
        View rootView = inflater.inflate(R.layout.frag_deals, null);

        preferences = new UserSession(getActivity());

        // The same logo shows while an icon loads, when the URL is empty and when loading fails.
        // Icons are cached in memory and on disk and fade in over 300 ms.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mojologo_header)
                .showImageForEmptyUri(R.drawable.mojologo_header)
                .showImageOnFail(R.drawable.mojologo_header)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        // Cleared here because the upload below already runs, so a pending refresh would only send
        // a second upload.
        refreshPending = false;

        messageCard = (CardView) rootView.findViewById(R.id.msgCV);
        messageText = (TextView) rootView.findViewById(R.id.msgTV);

        dealsList = (RecyclerView) rootView.findViewById(R.id.dealsRV);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        // Add, change and remove animations each last 1000 ms.
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(1000);
        itemAnimator.setChangeDuration(1000);
        itemAnimator.setRemoveDuration(1000);

        dealsList.setItemAnimator(itemAnimator);
        dealsList.setLayoutManager(llm);

        // The left and right sides share one value and the top takes the other. Bottom padding is
        // 0.
        int paddingY = (int) getResources().getDimension(R.dimen.abc_action_bar_overflow_padding_end_material);
        int paddingX = (int) getResources().getDimension(R.dimen.abc_action_bar_subtitle_bottom_margin_material);
        dealsList.setPadding(paddingX, paddingY, paddingX, 0);

        deals = new ArrayList<>();

        // The adapter gets the same list reference that fetchDeals refills.
        adapter = new DealAdapter(deals);
        dealsList.setAdapter(adapter);

        // Uploads usage without fetching deals afterwards. The deals are loaded when the page
        // becomes visible.
        uploadUsageData(false);
        // Reset on each new view, so the prompt can show once again.
        promptAllowed = true;
        return rootView;
    }

    /**
     * Posts the session credentials to the deals endpoint and rebuilds the list from the reply. It
     * also reconciles the stored campaigns with each deal's start_camp flag, then calls
     * syncLocalCampaigns. The progress indicator is shown here and hidden in the callback.
     */
    private void fetchDeals() {

        ((MainFragmentActivity) getActivity()).showProgress();
        //Fetch the deals
        ApiRequest request = new ApiRequest();

        ArrayList<NameValuePair> kvp = new ArrayList<NameValuePair>();

        kvp.add(new BasicNameValuePair("auth_token", preferences.getAuthToken()));
        kvp.add(new BasicNameValuePair("token", preferences.getToken()));
        kvp.add(new BasicNameValuePair("userId", preferences.getUserId()));

        request.post(getActivity(), preferences.getBaseUrl() + preferences.getDealsPath(), kvp, new ApiCallback() {

            @Override
            public void onResponse(String response) {

                // The reply can arrive after the fragment is detached. In that case nothing is
                // touched, including the progress indicator.
                if (getActivity() != null) {
                    if (response != null) {
                        // Any parse or storage error inside this block is only logged. The
                        // progress indicator is still hidden, because that call sits outside the
                        // try.
                        try {
                            JSONObject jData = new JSONObject(response);

                            String status = jData.getString("status");
                            // "1" rebuilds the list, "2" shows the session-expired dialog, and any
                            // other status shows the server's message both as a dialog and in the
                            // message card.
                            if (status.equals("1")) {
                                JSONArray jDeals = jData.getJSONArray("response");
                                // Empties the list in place, so the adapter's reference stays
                                // valid.
                                deals.removeAll(deals);

                                // An empty stored list gets a new key array in slot 0. That change
                                // stays in memory unless a later write saves it.
                                JSONArray localCampaigns = new JSONArray(preferences.getLocalCampaigns());
                                JSONArray offlineStrings;
                                if (localCampaigns.length() > 0)
                                    offlineStrings = localCampaigns.getJSONArray(0);
                                else {
                                    offlineStrings = new JSONArray();
                                    localCampaigns.put(offlineStrings);
                                }

                                for (int i = 0; i < jDeals.length(); i++) {
                                    JSONObject jDeal = jDeals.getJSONObject(i);

                                    // Every deal is added either way, and only the flag differs.
                                    // So when the loop completes, the list is empty only if the
                                    // server sent no deals.
                                    if (DeviceUtils.isPackageInstalled(jDeal.getString("packageName"), getActivity())) {
                                        jDeal.put("isInstalledCheck", true);
                                        deals.add(jDeal);
                                    } else {
                                        jDeal.put("isInstalledCheck", false);
                                        deals.add(jDeal);
                                    }

                                    // getString throws on a deal without campaignKey. That aborts
                                    // the rest of the loop through the catch below.
                                    String campKey = jDeal.getString("campaignKey");

                                    // A key counts as stored when it is one of the stored keys.
                                    if (JsonArrayUtils.indexOf(campKey, offlineStrings) != -1) {
                                        // optInt gives 0 when start_camp is absent, so a missing
                                        // flag counts as not started. The stored campaign is then
                                        // removed.
                                        if (jDeal.optInt("start_camp") == 0) {

                                            // The key sits at pos and its campaign object at pos +
                                            // 1, so both are removed together, from what is stored
                                            // now: campaigns stored earlier in this loop stay.
                                            localCampaigns = new JSONArray(preferences.getLocalCampaigns());
                                            // Reread because storeCampaign writes to the session
                                            // directly, which leaves the arrays fetched before the
                                            // loop out of date.
                                            offlineStrings = localCampaigns.getJSONArray(0);
                                            int pos = JsonArrayUtils.indexOf(campKey, offlineStrings);
                                            offlineStrings = JsonArrayUtils.removeAt(pos, offlineStrings);
                                            localCampaigns.put(0, offlineStrings);
                                            localCampaigns = JsonArrayUtils.removeAt(pos + 1, localCampaigns);
                                            preferences.setLocalCampaigns(localCampaigns.toString());
                                        }
                                    } else {
                                        // A deal the server marks as started but that is not
                                        // stored yet is added. storeCampaign rereads storage and
                                        // skips known keys, so the out-of-date local key list
                                        // cannot cause a duplicate.
                                        if (jDeal.optInt("start_camp") == 1)
                                            storeCampaign(jDeal, campKey);
                                    }
                                }

                                // Runs after the loop so it sees every change written above.
                                syncLocalCampaigns(jDeals);

                                // Example: a reply with an empty response array leaves deals
                                // empty, so the message card replaces the list.
                                if (deals.size() == 0) {
                                    messageCard.setVisibility(View.VISIBLE);
                                    messageText.setText("Your device do not contain applications on which we are providing free data. Please visit 'NEW' tab to get those application installed.");
                                    dealsList.setVisibility(View.GONE);
                                } else {
                                    messageCard.setVisibility(View.GONE);
                                    dealsList.setVisibility(View.VISIBLE);
                                }
                                // Called on both branches, so cards of a previous reply are
                                // cleared when the new one is empty.
                                adapter.notifyDataSetChanged();
                            } else if (status.equals("2")) {
                                DialogUtils.showSessionExpired(getActivity());
                            } else {
                                DialogUtils.showMessage(getActivity(), jData.optString("message"), true);
                                messageCard.setVisibility(View.VISIBLE);
                                messageText.setText(jData.optString("message"));
                                dealsList.setVisibility(View.GONE);
                            }
                        } catch (Exception ex) {
                            Logger.logError(ex.getMessage());
                        }
                    } else {
                        DialogUtils.showNetworkError(getActivity());
                    }
                    ((MainFragmentActivity) getActivity()).hideProgress();
                }
            }
        });
    }

    /**
     * Removes a stored campaign whose key text is not found anywhere in the JSON text of the deals
     * reply. At most one campaign goes per call, because of the break.
     */
    private void syncLocalCampaigns(JSONArray jDeals) throws JSONException {

        JSONArray localCampaigns = new JSONArray(preferences.getLocalCampaigns());
        JSONArray offlineStrings;
        // After this branch, localCampaigns always has a slot 0, so the length check below always
        // passes.
        if (localCampaigns.length() > 0)
            offlineStrings = localCampaigns.getJSONArray(0);
        else {
            offlineStrings = new JSONArray();
            localCampaigns.put(offlineStrings);
        }

        if (localCampaigns.length() > 0) {
            JSONArray runningCampaigns = localCampaigns.getJSONArray(0);
            for (int i = 0; i < runningCampaigns.length(); i++) {
                String campaign = runningCampaigns.optString(i);

                // A plain substring test on the whole reply text. A key counts as present if it
                // appears anywhere in that text, not only as a campaignKey value.
                if (!jDeals.toString().contains(campaign)) {
                    int pos = JsonArrayUtils.indexOf(campaign, offlineStrings);
                    // The key goes from slot 0 and its object from pos + 1 together, which keeps
                    // every later key lined up with its object.
                    localCampaigns.put(0, JsonArrayUtils.removeAt(pos, offlineStrings));
                    localCampaigns = JsonArrayUtils.removeAt(pos + 1, localCampaigns);
                    break;
                }
            }

            // Saved even when nothing was removed. This persists the key array created above for
            // an empty store.
            preferences.setLocalCampaigns(localCampaigns.toString());
        }
    }

    /**
     * Posts a claim for one campaign. On success it stores the deal as a tracked campaign, starts
     * the usage service only when the active network is mobile, and opens the deal's app. The deal
     * object is the adapter's own item.
     */
    private void claimCampaign(final String campaignKey, final JSONObject deal) {

        //send the claim request
        ((MainFragmentActivity) getActivity()).showProgress();
        ApiRequest request = new ApiRequest();

        ArrayList<NameValuePair> kvp = new ArrayList<NameValuePair>();

        kvp.add(new BasicNameValuePair("auth_token", preferences.getAuthToken()));
        kvp.add(new BasicNameValuePair("token", preferences.getToken()));
        kvp.add(new BasicNameValuePair("userId", preferences.getUserId()));
        // The campaign key is sent under the field name campId.
        kvp.add(new BasicNameValuePair("campId", campaignKey));

        request.post(getActivity(), preferences.getBaseUrl() + preferences.getClaimPath(), kvp, new ApiCallback() {

            @Override
            public void onResponse(String response) {

                if (getActivity() != null) {
                    if (response != null) {
                        try {
                            JSONObject jData = new JSONObject(response);

                            String status = jData.getString("status");
                            if (status.equals("1")) {
                                // Stored before the app is launched, so the campaign is already
                                // tracked when the service or the next upload reads storage.
                                storeCampaign(deal, campaignKey);

                                // The service starts right away only on mobile data. Otherwise the
                                // waiting flag is set instead, whether the network is other than
                                // mobile or absent.
                                if (DeviceUtils.isNetworkConnected(getActivity())) {

                                    if (DeviceUtils.networkType == ConnectivityManager.TYPE_MOBILE) {
                                        DataUsageCalculatorService.waitingForMobileData = false;
                                        Intent myIntent = new Intent(getActivity(), DataUsageCalculatorService.class);
                                        getActivity().startService(myIntent);
                                    } else {
                                        DataUsageCalculatorService.waitingForMobileData = true;
                                    }
                                } else {
                                    DataUsageCalculatorService.waitingForMobileData = true;
                                }

                                // getLaunchIntentForPackage returns null for a package with no
                                // launcher entry. Whatever startActivity then throws is caught and
                                // logged below.
                                Intent LaunchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(deal.optString("packageName"));
                                startActivity(LaunchIntent);

                            } else if (status.equals("2")) {
                                DialogUtils.showSessionExpired(getActivity());
                            } else {
                                DialogUtils.showMessage(getActivity(), getString(R.string.something_wrong_msg), true);
                            }
                        } catch (Exception ex) {
                            Logger.logError(ex.getMessage());
                        }
                    } else {
                        DialogUtils.showNetworkError(getActivity());
                    }
                    ((MainFragmentActivity) getActivity()).hideProgress();
                }
            }
        });
    }

    /**
     * Adds one campaign to the stored list unless its key is already present. The deal is copied
     * through its JSON text, so the removals below do not change the object the adapter shows. Any
     * error is swallowed and storage is left as it was.
     */
    private void storeCampaign(JSONObject deal, String campKey) {
        try {
            JSONObject local = new JSONObject(deal.toString());

            JSONArray localCampaigns = new JSONArray(preferences.getLocalCampaigns());
            JSONArray offlineStrings;
            // Same slot-0 setup as in fetchDeals, so the first stored campaign creates the key
            // array.
            if (localCampaigns.length() > 0)
                offlineStrings = localCampaigns.getJSONArray(0);
            else {
                offlineStrings = new JSONArray();
                localCampaigns.put(offlineStrings);
            }

            if (JsonArrayUtils.indexOf(campKey, offlineStrings) == -1) {
                // The key is appended to slot 0 and the object to the end of the outer array. This
                // keeps key k paired with object k + 1.
                offlineStrings.put(campKey);

                // The tracked copy starts with zeroed usage and isApp 0. Fields used only for
                // display or for the server's campaign state are dropped.
                local.put("data", 0);
                local.put("last_data_count", 0);
                local.put("isApp", 0);
                local.remove("imageUrl");
                local.remove("data_size");
                local.remove("start_data");
                local.remove("start_camp");
                localCampaigns.put(local);
            }
            // Written even when the key already existed. In that case the content is unchanged.
            preferences.setLocalCampaigns(localCampaigns.toString());
        } catch (Exception ex) {}
    }

    /**
     * Encrypts the stored campaign objects and posts them with the credentials. On success it
     * resets the stored usage and drops campaigns marked isApp. When fetchDeals is true, it
     * fetches deals after the reply. If either token is shorter than 16 characters, nothing is
     * sent and no fetch follows.
     */
    private void uploadUsageData(final boolean fetchDeals) {
        //Upload the usage data
        String encArray = "";
        if (preferences.getAuthToken().length() >= 16 && preferences.getToken().length() >= 16) {
            ApiRequest request = new ApiRequest();
            // The first 16 characters of each token are the two AesCipher arguments, which is why
            // both must be at least that long.
            AesCipher aes = new AesCipher(preferences.getAuthToken().substring(0, 16), preferences.getToken().substring(0, 16));

            try {
                JSONArray trackedApps;
                JSONArray localCampaigns = new JSONArray(preferences.getLocalCampaigns());
                if (localCampaigns.length() > 0) {
                    // Takes slot 0, the key array, out of the copy read here. Only campaign
                    // objects are sent, and storage itself is not changed by this.
                    trackedApps = JsonArrayUtils.removeAt(0, localCampaigns);
                } else
                    trackedApps = localCampaigns;

                for (int x = 0; x < trackedApps.length(); x++) {
                    JSONObject singleCamp = trackedApps.getJSONObject(x);
                    // Converts the stored byte count by 1024 × 1000. Example: 2048000 gives 2.0,
                    // which "##.##" formats as "2". 1536000 gives 1.5, formatted as "1.5". A
                    // missing data field gives 0.
                    float networkUsage = singleCamp.optLong("data", 0) / (1024f * 1000f);
                    singleCamp.put("data", new DecimalFormat("##.##").format(networkUsage));
                }

                String data = trackedApps.toString().trim();
                encArray = aes.encrypt(data);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            ArrayList<NameValuePair> kvp = new ArrayList<NameValuePair>();

            kvp.add(new BasicNameValuePair("auth_token", preferences.getAuthToken()));
            kvp.add(new BasicNameValuePair("token", preferences.getToken()));
            kvp.add(new BasicNameValuePair("userId", preferences.getUserId()));
            // rArraydata carries the encrypted campaign array.
            kvp.add(new BasicNameValuePair("rArraydata", encArray.trim()));

            request.post(getActivity(), preferences.getBaseUrl() + preferences.getUsagePath(), kvp, new ApiCallback() {

                @Override
                public void onResponse(String response) {

                    // A detached fragment skips all handling, including the chained fetch.
                    if (getActivity() != null) {
                        if (response != null) {
                            try {
                                JSONObject jData = new JSONObject(response);

                                String status = jData.getString("status");
                                if (status.equals("1")) {
                                    //the usage data uploaded successfully
                                    try {
                                        // Rebuilt from what is stored now, so campaigns stored
                                        // while the upload was in flight are kept.
                                        JSONArray trackedApps = new JSONArray(preferences.getLocalCampaigns());
                                        JSONArray updatedApps = new JSONArray();
                                        JSONArray campaignKeys = new JSONArray();
                                        // With nothing stored, updatedApps stays empty and an
                                        // empty array is saved.
                                        if (trackedApps.length() > 0) {
                                            campaignKeys = trackedApps.getJSONArray(0);
                                            updatedApps.put(campaignKeys);
                                        }

                                        // Objects start at index 1, so the key for the object at x
                                        // is at x - 1 of the stored key array. An app campaign is
                                        // dropped: its key by value, as the key array shrinks, and its
                                        // object by not being added.
                                        for (int x = 1; x < trackedApps.length(); x++) {
                                            JSONObject singleCamp = trackedApps.getJSONObject(x);
                                            // The uploaded count is zeroed, so the next upload
                                            // reports only new usage.
                                            singleCamp.put("data", 0);

                                            if (singleCamp.optInt("isApp") == 1) {
                                                campaignKeys = JsonArrayUtils.removeAt(JsonArrayUtils.indexOf(trackedApps.getJSONArray(0).optString(x - 1), campaignKeys), campaignKeys);
                                                // Slot 0 of the rebuilt array is overwritten with
                                                // the shrunken key array.
                                                updatedApps.put(0, campaignKeys);
                                            } else
                                                updatedApps.put(singleCamp);
                                        }

                                        // Errors in this rebuild are swallowed, and the stored
                                        // list is then left as it was before the reply.
                                        preferences.setLocalCampaigns(updatedApps.toString());
                                    } catch (Exception ex) {}
                                } else if (status.equals("2")) {
                                    DialogUtils.showSessionExpired(getActivity());
                                }
                            } catch (Exception ex) {
                                Logger.logError(ex.getMessage());
                            }
                        } else {
                            DialogUtils.showNetworkError(getActivity());
                        }
                        ((MainFragmentActivity) getActivity()).hideProgress();

                        // The fetch starts only after the upload has been answered. This way the
                        // deals request follows the usage report.
                        if (fetchDeals)
                            fetchDeals();
                    }
                }
            });
        }
    }

    /**
     * Catches a refresh requested while the fragment was in the background. Only the
     * upload-then-fetch path runs here.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (refreshPending) {
            refreshPending = false;
            uploadUsageData(true);
        }
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            if (refreshPending) {

                refreshPending = false;
                uploadUsageData(true);
            } else {
                fetchDeals();
            }
            //hide the overlay view of the home fragment if it is displayed
            FrontPageFragment frontPage = (FrontPageFragment) getParentFragment();
            // The parent is checked for null because this fragment can be hosted outside
            // FrontPageFragment.
            if (frontPage != null && frontPage.homeFragment != null)
                frontPage.homeFragment.otherOffersView.setVisibility(View.GONE);

            // Rebinds the current cards immediately, before the new reply arrives.
            adapter.notifyDataSetChanged();

            // Prompts only when some network is connected and it is not mobile. With no
            // connection, no prompt is shown.
            if (DeviceUtils.isNetworkConnected(getActivity()) && DeviceUtils.networkType != ConnectivityManager.TYPE_MOBILE) {
                if (promptAllowed) {
                    promptAllowed = false;
                    //Prompt for network change
                    ArrayList<Object> dialogObj = DialogUtils.showDialog
                            (getActivity(),
                                    "You are currently not connected to the mobile data. Click Setting button to turn it on.");

                    // showDialog returns the dialog and its positive and negative buttons in slots
                    // 0, 1 and 2, which these casts rely on.
                    final Dialog dialog = (Dialog) dialogObj.get(0);
                    Button positiveButton = (Button) dialogObj.get(1);
                    Button negativeButton = (Button) dialogObj.get(2);

                    negativeButton.setVisibility(View.VISIBLE);

                    positiveButton.setText("Settings");
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Opens the general settings screen, not a mobile-data screen.
                            startActivity(new Intent(Settings.ACTION_SETTINGS));
                        }
                    });

                    negativeButton.setText("Cancel");
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void refresh() {}

    /**
     * Binds each deal card and routes taps to one of three paths: launching an installed, claimed
     * deal; claiming an installed, unclaimed one; or opening the campaign screen for a deal that
     * is not installed.
     */
    class DealAdapter extends RecyclerView.Adapter {

        /**
         * The initial empty list is replaced in the constructor by the fragment's deals list.
         */
        ArrayList<JSONObject> items = new ArrayList<>();
        private CustomAlertDialog dealDialog;
        /**
         * The highest position animated so far. It is moved back when an earlier card binds, so
         * scrolling up and then down again replays the animation.
         */
        int lastAnimatedPosition = 0;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder itemHolder, int position) {
            DealViewHolder dealHolder = (DealViewHolder) itemHolder;
            bindDeal(dealHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
            return createDealHolder(container, viewType);
        }

        public DealAdapter(ArrayList<JSONObject> deals) {
            items = deals;
        }

        /**
         * Chooses the card layout from isInstalledCheck and start_camp, the same two flags the
         * click handler tests.
         */
        public void bindDeal(DealViewHolder dealHolder, int position) {
            animateItem(dealHolder.parentCard, position);

            final JSONObject deal = items.get(position);
            // The text is used as it is, so an absent data_size shows as "MB".
            final String dataSize = deal.optString("data_size") + "MB";
            dealHolder.nameText.setText(deal.optString("appName").trim());
            dealHolder.rewardText.setText("Get " + dataSize);

            if (deal.optBoolean("isInstalledCheck")) {
                dealHolder.installLayout.setVisibility(View.GONE);
                dealHolder.triangleIcon.setVisibility(View.VISIBLE);
                if (deal.optInt("start_camp") == 1) {

                    //the campaign is claimed
                    dealHolder.progressBar.setVisibility(View.VISIBLE);
                    dealHolder.rewardText.setVisibility(View.INVISIBLE);

                    //get used data
                    double usedData = deal.optDouble("use_data");
                    // optDouble gives NaN when use_data is absent, and that shows in the text as
                    // it is.
                    dealHolder.descText.setText(usedData + "MB of " + dataSize + " added");

                    // Example: use_data 50 with data_size 200 gives 0.25 × 100 = 25. Note that
                    // data_size is read as an int here but as text above.
                    int progress = (int) ((usedData / deal.optInt("data_size")) * 100);
                    dealHolder.progressBar.setProgress(progress);
                } else {
                    //the campaign is not claimed
                    dealHolder.progressBar.setVisibility(View.INVISIBLE);
                    dealHolder.rewardText.setVisibility(View.VISIBLE);

                    dealHolder.descText.setText("Use " + dataSize + " & Get " + dataSize + " back");
                }
            } else {
                dealHolder.installLayout.setVisibility(View.VISIBLE);
                dealHolder.triangleIcon.setVisibility(View.GONE);
                dealHolder.progressBar.setVisibility(View.INVISIBLE);
                dealHolder.rewardText.setVisibility(View.VISIBLE);

                dealHolder.descText.setText("Install & use to get " + dataSize + " back");
            }

            // An empty URL shows the logo set in imageOptions.
            ImageLoader.getInstance().displayImage(deal.optString("imageUrl"), dealHolder.appIcon, imageOptions);

            // The listener captures this position's deal, so a recycled card gets a new listener
            // on each bind.
            dealHolder.parentCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (deal.optBoolean("isInstalledCheck")) {
                        // Same network rule as in claimCampaign, but here a missing launch intent
                        // is skipped rather than left to throw.
                        if (deal.optInt("start_camp") == 1) {

                            if (DeviceUtils.isNetworkConnected(getActivity())) {
                                if (DeviceUtils.networkType == ConnectivityManager.TYPE_MOBILE) {
                                    DataUsageCalculatorService.waitingForMobileData = false;
                                    Intent myIntent = new Intent(getActivity(), DataUsageCalculatorService.class);
                                    getActivity().startService(myIntent);
                                } else {
                                    DataUsageCalculatorService.waitingForMobileData = true;
                                }
                            } else {
                                DataUsageCalculatorService.waitingForMobileData = true;
                            }

                            Intent LaunchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(deal.optString("packageName"));
                            if (LaunchIntent != null)
                                startActivity(LaunchIntent);
                        } else {
                            // The dialog is kept in a field so its confirm button can dismiss it
                            // before sending the claim.
                            dealDialog = DialogUtils.showClaimDialog(getActivity(), deal.optString("appName"), dataSize, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    //claim
                                    dealDialog.dismiss();

                                    claimCampaign(deal.optString("campaignKey"), deal);
                                }
                            });
                        }
                    } else {

                        //show the campaign fragment
                        CampaignData campData = new CampaignData();
                        campData.campaignKey = deal.optString("campaignKey");
                        // fromDeals marks the campaign screen as opened from this list.
                        campData.fromDeals = true;

                        CampaignHolder campHolder = new CampaignHolder();
                        campHolder.campaign = campData;
                        ((MainFragmentActivity) getActivity()).showFragment(campHolder, true);
                    }
                }
            });
        }

        public DealViewHolder createDealHolder(ViewGroup container, int viewType) {
            // Inflated against the RecyclerView without attaching, so the row keeps its layout
            // params.
            View dealView = getActivity().getLayoutInflater().inflate(R.layout.custom_free_data, container, false);
            return new DealViewHolder(dealView);
        }

        @Override
        public long getItemId(int position) {
            // Returns the default id, because the adapter does not enable stable ids.
            return super.getItemId(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private void animateItem(View viewToAnimate, int position) {
            // Animates only when the position grows. Example: after 5, binding 6 animates and
            // records 6. Binding 3 records 3 without animating, so a later 4 animates again.
            if (position > lastAnimatedPosition) {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in);
                animation.setDuration(400);
                viewToAnimate.startAnimation(animation);
                lastAnimatedPosition = position;
            } else if (position < lastAnimatedPosition)
                lastAnimatedPosition = position;
        }

        /**
         * Holds the views of one deal card. installText is looked up but never used by bindDeal.
         */
        class DealViewHolder extends RecyclerView.ViewHolder {

            CardView parentCard;
            TextView nameText;
            TextView descText;
            TextView rewardText;
            ImageView appIcon;
            ProgressBar progressBar;
            TextView installText;
            RelativeLayout installLayout;
            ImageView triangleIcon;

            public DealViewHolder(View view) {
                super(view);
                parentCard = (CardView) view.findViewById(R.id.parentCV);
                appIcon = (ImageView) view.findViewById(R.id.appIconIV);
                descText = (TextView) view.findViewById(R.id.appDescTV);
                rewardText = (TextView) view.findViewById(R.id.rewardData);
                nameText = (TextView) view.findViewById(R.id.appNameTV);
                progressBar = (ProgressBar) view.findViewById(R.id.dataProgress);

                installText = (TextView) view.findViewById(R.id.installTV);
                installLayout = (RelativeLayout) view.findViewById(R.id.installRL);
                triangleIcon = (ImageView) view.findViewById(R.id.triangleIV);
            }
        }
    }
}
