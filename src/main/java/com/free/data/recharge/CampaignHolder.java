/*
 * Shows one CampaignData on a detail screen. The caller sets the public campaign field before the
 * fragment is shown, because onCreateView reads it at once. When fromDeals is set, a server post
 * fills the fields and the screen is drawn only after the reply; otherwise the fields already
 * present are drawn straight away. The open button starts an ACTION_VIEW intent for the campaign's
 * link when one is set.
 */
package com.free.data.recharge;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.data.recharge.api.ApiCallback;
import com.free.data.recharge.api.ApiRequest;
import com.free.data.recharge.utils.BaseFragment;
import com.free.data.recharge.utils.CampaignData;
import com.free.data.recharge.utils.DialogUtils;
import com.free.data.recharge.utils.UserSession;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one campaign (title, amount, description, icon) with a button that opens its link. A
 * campaign opened from the deals list carries only its key and is loaded from the server first.
 */
public class CampaignHolder extends BaseFragment {
    /**
     * Must be set before the view is created. loadCampaign writes the server's values into this
     * same object, so the caller's reference sees them too.
     */
    public CampaignData campaign;
    private TextView titleText;
    private TextView amountText;
    private TextView descText;
    private ImageView iconImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.campaign_holder, null);
        titleText = (TextView) view.findViewById(R.id.campaignTitleTV);
        amountText = (TextView) view.findViewById(R.id.campaignAmountTV);
        descText = (TextView) view.findViewById(R.id.campaignDescTV);
        iconImage = (ImageView) view.findViewById(R.id.campaignIconIV);
        view.findViewById(R.id.campaignOpenBT).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing or empty link leaves the tap doing nothing, so no intent is fired with
                // an empty URI.
                if (campaign.link != null && campaign.link.length() > 0)
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(campaign.link)));
            }
        });
        // The views are looked up before this branch because both paths write to them;
        // loadCampaign writes them only later, from its callback.
        if (campaign.fromDeals)
            loadCampaign();
        else
            showCampaign();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).hideMainViews();
    }

    private void showCampaign() {
        titleText.setText(campaign.title);
        amountText.setText(campaign.amount);
        descText.setText(campaign.description);
        // The icon loads asynchronously and is cached in memory and on disk, so reopening the same
        // campaign reuses the image.
        ImageLoader.getInstance().displayImage(campaign.iconUrl, iconImage,
                new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build());
    }

    /**
     * Posts user_id, token, auth_token and campaignKey; the reply is
     * {"status":"1","campaign":{"title","description","amount","imageUrl","packageName","link"}}.
     */
    private void loadCampaign() {
        ((MainFragmentActivity) getActivity()).showProgress();
        UserSession session = new UserSession(getActivity());
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", session.getUserId()));
        params.add(new BasicNameValuePair("token", session.getToken()));
        params.add(new BasicNameValuePair("auth_token", session.getAuthToken()));
        params.add(new BasicNameValuePair("campaignKey", campaign.campaignKey));
        // The post runs on a background thread and the callback comes back on the main thread,
        // possibly after this fragment has left its activity.
        new ApiRequest().post(getActivity(), session.getBaseUrl() + session.getCampaignPath(), params, new ApiCallback() {
            @Override
            public void onResponse(String response) {
                // A detached fragment has no activity, so the reply is dropped; the progress bar
                // is not hidden in that case.
                if (getActivity() == null)
                    return;
                ((MainFragmentActivity) getActivity()).hideProgress();
                // Null means the request failed: no connection, an I/O error or an HTTP status of
                // 400 or more.
                if (response == null) {
                    DialogUtils.showNetworkError(getActivity());
                    return;
                }
                try {
                    JSONObject reply = new JSONObject(response);
                    String status = reply.optString("status");
                    // Status "2" means the session expired; any other status shows the server's
                    // message. optString gives an empty string for a missing status, which falls
                    // to the message branch.
                    if (status.equals("1")) {
                        // getJSONObject throws when "campaign" is missing, and that lands in the
                        // catch, which shows the network error.
                        JSONObject loaded = reply.getJSONObject("campaign");
                        campaign.title = loaded.optString("title");
                        campaign.description = loaded.optString("description");
                        campaign.amount = loaded.optString("amount");
                        campaign.iconUrl = loaded.optString("imageUrl");
                        campaign.packageName = loaded.optString("packageName");
                        campaign.link = loaded.optString("link");
                        showCampaign();
                    } else if (status.equals("2")) {
                        DialogUtils.showSessionExpired(getActivity());
                    } else {
                        DialogUtils.showMessage(getActivity(), reply.optString("message"), true);
                    }
                } catch (JSONException e) {
                    DialogUtils.showNetworkError(getActivity());
                }
            }
        });
    }
}
