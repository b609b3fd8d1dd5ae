/*
 * Plain field holder whose strings start empty rather than null, so readers can use them without
 * null checks.
 */
package com.free.data.recharge.utils;

/**
 * A campaign shown by CampaignHolder: the special campaign of a sign-in link, or a deal.
 */
public class CampaignData {
    public String title = "", description = "", amount = "", iconUrl = "", packageName = "", type = "", link = "",
            info = "", campaignKey = "";
    public boolean isSpecialCampaign, fromDeals;
}
