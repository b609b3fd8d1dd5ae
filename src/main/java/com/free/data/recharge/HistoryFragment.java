/*
 * Hosts a three-page history screen. A ViewPager's adapter gives each page a HistoryListFragment
 * and passes the page index in a "position" argument. The pager is tied to a tab strip that lives
 * in the activity's layout. The strip is stored on the activity so onResume can show it while the
 * activity's main views are hidden. Page changes reach this fragment through the strip, and the
 * last scroll state is kept so onPageSelected logs only selections made while idle.
 */
package com.free.data.recharge;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.free.data.recharge.utils.BaseFragment;
import com.free.data.recharge.utils.Logger;
import com.free.data.recharge.view.PagerSlidingTabStrip;

import java.util.ArrayList;

public class HistoryFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private ViewPager pager;
    private MainFragmentActivity activity;
    /**
     * Last state from onPageScrollStateChanged. -1 matches no ViewPager state, so a selection made
     * before any state change is not logged.
     */
    int scrollState = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.history_fragment, null);
        activity = (MainFragmentActivity) getActivity();
        // The activity's content controller is reset and then refreshed each time this view is
        // built, before the pager and tabs are bound.
        activity.contentController.reset();
        activity.contentController.refresh();
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        pager = (ViewPager) view.findViewById(R.id.pager);
        // The action-bar padding dimension is reused as the gap between pages as they slide.
        int pagerPadding = (int) getResources().getDimension(R.dimen.abc_action_bar_default_padding_material);
        pager.setPageMargin(pagerPadding);

        // The titles also set the page count, because getCount returns their size, so a new label
        // needs a matching case in getItem.
        ArrayList<String> labels = new ArrayList<String>();
        labels.add("EARNINGS");
        labels.add("RECHARGES");
        labels.add("EARNED DATA");

        HistoryPagerAdapter pagerAdapter = new HistoryPagerAdapter(getChildFragmentManager(), labels);
        pager.setAdapter(pagerAdapter);

        // The strip is looked up in the activity's view, not this fragment's, and kept on the
        // activity for onResume.
        activity.secondaryTabStrip = (PagerSlidingTabStrip) getActivity().findViewById(R.id.historyTabs);
        activity.secondaryTabStrip.setViewPager(pager);
        // The page callbacks below come through the strip once it is bound to the pager.
        activity.secondaryTabStrip.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // A page is logged only when it is selected while idle, not during a swipe.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            switch (position) {
                case 0:
                    Logger.logDebug("HistoryFrag 0");
                    break;
                case 1:
                    Logger.logDebug("HistoryFrag 1");
                    break;
                case 2:
                    Logger.logDebug("HistoryFrag 2");
                    break;
            }
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }


    class HistoryPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<String> titles;

        public HistoryPagerAdapter(FragmentManager fm, ArrayList<String> labels) {
            super(fm);
            this.titles = labels;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it holds no fragment for the position.
            // Each page reads its index from "position" to choose earnings (0), recharges (1) or
            // earned data (2).
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new HistoryListFragment();
                    Bundle b = new Bundle();
                    b.putInt("position", 0);
                    fragment.setArguments(b);
                    break;
                case 1:
                    fragment = new HistoryListFragment();
                    Bundle b1 = new Bundle();
                    b1.putInt("position", 1);
                    fragment.setArguments(b1);
                    break;
                case 2:
                    fragment = new HistoryListFragment();
                    Bundle b2 = new Bundle();
                    b2.putInt("position", 2);
                    fragment.setArguments(b2);
                    break;
            }
            return fragment;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).hideMainViews();
        activity.secondaryTabStrip.setVisibility(View.VISIBLE);
    }


    @Override
    public void hideLoading() {
        {
            // Any failure, such as having no activity once detached, is swallowed so hiding the
            // loader never throws.
            try {
                ((MainFragmentActivity) getActivity()).hideProgress();
            } catch (Exception e) {
            }
        }
    }

}
