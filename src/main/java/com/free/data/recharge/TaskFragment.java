/*
 * Hosts one task screen as a child fragment: a WebViewFragment for web pages, otherwise a
 * SocialTasksFragment. Its settings are handed on through static fields (UserSession.webUrl,
 * SocialTasksFragment.socialType and shareType). They must be set on this fragment before its view
 * is created, and the task opened last wins. Back presses reach the web page through handleBack.
 */
package com.free.data.recharge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.free.data.recharge.utils.BaseFragment;
import com.free.data.recharge.utils.UserSession;

/**
 * A task opened from the task list: the web page at url (offer walls) when isWebPage, else the
 * social tasks of socialType ("facebook", "twitter", "googleplus"; any other type is a plain
 * share).
 */
public class TaskFragment extends BaseFragment {

    public String url;
    public boolean isWebPage;
    public boolean isAltOfferWall;
    public String socialType;
    private WebViewFragment webPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseFragment page;
        if (isWebPage) {
            UserSession.webUrl = url;
            webPage = new WebViewFragment();
            page = webPage;
        } else {
            SocialTasksFragment.socialType = socialType;
            SocialTasksFragment.shareType = getShareType(socialType);
            page = new SocialTasksFragment();
        }
        // The child is added on every view creation. webPage stays null for social tasks, so
        // handleBack then returns false.
        getChildFragmentManager().beginTransaction().replace(R.id.taskFrame, page).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).hideMainViews();
    }

    /**
     * True when the web page went back in its own history.
     */
    public boolean handleBack() {
        return webPage != null && webPage.handleBack();
    }

    /**
     * Maps "facebook", "twitter" and "googleplus" to 1, 2 and 3, and anything else, null included,
     * to 4.
     */
    private static int getShareType(String type) {
        if ("facebook".equals(type))
            return 1;
        if ("twitter".equals(type))
            return 2;
        if ("googleplus".equals(type))
            return 3;
        return 4;
    }
}
