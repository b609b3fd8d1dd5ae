/*
 * Lists the claimed campaigns stored in UserSession as a JSON array, one row per campaign with its
 * app name and its counted data in MB. The list is rebuilt from the stored string on every resume
 * and whenever the page becomes visible in the pager, so changes stored elsewhere show up on
 * return. An empty or unreadable store shows the empty text instead.
 */
package com.free.data.recharge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.free.data.recharge.utils.BaseFragment;
import com.free.data.recharge.utils.UserSession;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The IN PROGRESS page: the claimed campaigns stored by DealsFragment2, with the data that
 * DataUsageCalculatorService has counted for each since the last upload.
 */
public class InProgressFragment extends BaseFragment {
    private ListView campaignList;
    private TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.in_progress, null);
        campaignList = (ListView) view.findViewById(R.id.inProgressLV);
        emptyText = (TextView) view.findViewById(R.id.inProgressEmptyTV);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showCampaigns();
    }

    /** The pager keeps this page resumed, so coming back to its tab shows the campaigns again. */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // campaignList is null until onCreateView has run, so a visibility change that comes
        // before the view exists is skipped.
        if (visible && campaignList != null)
            showCampaigns();
    }

    private void showCampaigns() {
        // Index 0 of the stored array holds the campaign keys, the campaign objects follow.
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        try {
            JSONArray campaigns = new JSONArray(new UserSession(getActivity()).getLocalCampaigns());
            // Starting at 1 skips the keys entry, so an array holding only that entry gives no
            // rows.
            for (int i = 1; i < campaigns.length(); i++) {
                JSONObject campaign = campaigns.getJSONObject(i);
                HashMap<String, String> row = new HashMap<String, String>();
                row.put("name", campaign.optString("appName").trim());
                // "data" is in bytes, shown in MB as the usage upload counts them.
                float megabytes = campaign.optLong("data") / (1024f * 1000f);
                row.put("data", getString(R.string.in_progress_data, new DecimalFormat("##.##").format(megabytes)));
                rows.add(row);
            }
        } catch (JSONException e) {}
        campaignList.setAdapter(new SimpleAdapter(getActivity(), rows, R.layout.item_in_progress,
                new String[]{"name", "data"}, new int[]{R.id.progressAppTV, R.id.progressDataTV}));
        emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
