/*
 * Turns a numeric page type into a new fragment for the main activity. Callers set the type with
 * setPageType, and for task pages the public url, on the shared singleton before calling
 * createPage. Both values persist for later calls. Several types map to the same fragment class,
 * and some set its currentPage to choose a tab. Types without a case, including 0 and 6, return
 * null.
 */
package com.free.data.recharge.utils;

import com.free.data.recharge.FrontPageFragment;
import com.free.data.recharge.HistoryFragment;
import com.free.data.recharge.MainFragmentActivity;
import com.free.data.recharge.OffersFragment2;
import com.free.data.recharge.SettingFragment;
import com.free.data.recharge.SupportFragment;

public class PageFactory {
    private static PageFactory instance = new PageFactory();
    private int pageType;
    /**
     * Read only for type 13, which takes its task id from the last path segment.
     */
    public String url = "";

    private PageFactory() {}

    public static PageFactory getInstance() {
        return instance;
    }

    public BaseFragment createPage(MainFragmentActivity mainActivity) {
        BaseFragment page = null;
        switch (pageType) {
            // Types 1 and 2 both give a front page with its default currentPage.
            case 1:
                FrontPageFragment offerpage = new FrontPageFragment();
                page = offerpage;
                break;
            case 2:
                FrontPageFragment creditpage = new FrontPageFragment();
                page = creditpage;
                break;
            case 3:
                FrontPageFragment referralPage = new FrontPageFragment();
                // Types 3, 14 and 16 give the same front page and differ only in the currentPage
                // they set: 2, 3 and 1.
                referralPage.currentPage = 2;
                page = referralPage;
                break;
            case 4:
                SettingFragment fragment = new SettingFragment();
                page = fragment;
                break;
            case 5:
                HistoryFragment historyFragment = new HistoryFragment();
                page = historyFragment;
                break;

            // Types 7, 8 and 9 all build a SupportFragment with nothing set to tell them apart.
            case 7:
                SupportFragment faqFragment = new SupportFragment();
                page = faqFragment;
                break;
            case 8:
                SupportFragment termsFragment = new SupportFragment();
                page = termsFragment;
                break;

            case 9:
                SupportFragment contactFragment = new SupportFragment();
                page = contactFragment;
                break;
            // Types 10 to 12 share a plain history fragment, the same one type 5 gives.
            case 10:
            case 11:
            case 12:
                HistoryFragment payoutHistoryFragment = new HistoryFragment();
                page = payoutHistoryFragment;
                break;

            case 13:
                // The task id is the last path segment of the url, -1 when it is empty or not a number
                int taskid;
                try {
                    // ".../42" gives 42, a url ending in "/" gives -1, and ".../abc" throws and
                    // falls back to -1. With no "/" at all, lastIndexOf is -1 and the whole url is
                    // parsed.
                    taskid = Integer.parseInt(url.substring(url.lastIndexOf("/")+1).equals("")?"-1":url.substring(url.lastIndexOf("/")+1));
                } catch (NumberFormatException e) {
                    taskid = -1;
                }
                // The id goes through a static field of OffersFragment2, set before the fragment
                // is created.
                OffersFragment2.pendingTaskId = taskid;
                page = new OffersFragment2();
                break;
            case 14:
                FrontPageFragment fragmentReferral = new FrontPageFragment();
                page = fragmentReferral;
                fragmentReferral.currentPage = 3;
                break;
            // Type 15 has no break and falls through to 16, so it gets the same profile page.
            case 15:

            case 16:
                FrontPageFragment profilePage = new FrontPageFragment();
                profilePage.currentPage = 1;
                page = profilePage;
                break;
            case 17:
                page = new SettingFragment();
                break;
        }

        return page;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }
}
